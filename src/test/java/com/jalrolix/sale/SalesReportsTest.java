package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalrolix.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The General group of the sales staff's drawer: general statistic, the KPI report (daily and
 * accumulated) and the customers without sales this month, checked against the stand-in's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesReportsTest {

	@Test
	public void generalStatisticShowsTodaysCounters() throws Exception {
		AppLauncher app = SaleApp.signIn();
		SaleApp.menu(app, "General", "General statistic view");
		assertEquals("General statistic view", SaleApp.text(app, "tvTitle"));
		assertEquals("2,327,600", SaleApp.text(app, "tvSalesAttain"));
		assertEquals("3", SaleApp.text(app, "tvVisitedCustomerAttain"));
		assertEquals("1", SaleApp.text(app, "tvAddedCustomerAttain"));
	}

	@Test
	public void kpiMenuOpensKpiReportDailyThenAccumulated() throws Exception {
		AppLauncher app = SaleApp.signIn();
		SaleApp.menu(app, "General", "Report kpi");
		assertEquals("Kpi report view", SaleApp.text(app, "tvTitle"));
		assertEquals("2,222,222", SaleApp.text(app, "tvKPIPlan"));
		app.run("click rbReportAccumulation");
		app.run("wait 2000");
		assertEquals("60,000,000", SaleApp.text(app, "tvKPIPlan"));
		assertEquals("4,330,520", SaleApp.text(app, "tvKPIAttain"));
	}

	@Test
	public void notPsdsMenuListsCustomersWithoutSalesThisMonth() throws Exception {
		AppLauncher app = SaleApp.signIn();
		SaleApp.menu(app, "General", "Customer not psds in month");
		assertEquals("Customer not psds in month sale", SaleApp.text(app, "tvTitle"));
		ListView list = (ListView) AppLauncher.find(app.top(), "lvKHNotPSDS");
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(SaleApp.text(app, "tvCustomerCode").startsWith("KH107"));
	}
}
