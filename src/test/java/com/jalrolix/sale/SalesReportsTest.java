/*
 * Opens each report of sale01's General group and checks its figures against the seed. Text fields
 * are read through RoleSession.text, and the visited-customer count is compared with
 * RPT_ROUTING_SALE in the local database rather than a fixed number, since other tests of the run
 * may add visits.
 */
package com.jalrolix.sale;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "General", "General statistic view");
		assertEquals("General statistic view", RoleSession.text(app, "tvTitle"));
		// 2,327,600 equals today's two orders, 1,582,000 for IN-31-0002 plus 745,600 for
		// IN-31-0001.
		assertEquals("2,327,600", RoleSession.text(app, "tvSalesAttain"));
		// the customers visited today as the stand-in counts them: the seed's three, and any visit
		// another test of the run has sent since
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				com.jalrolix.common.database.DatabaseManager.getDatabasePath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		// Read from the same row the screen shows; the string comparison below needs a count under
		// 1,000, which carries no grouping separator.
		android.database.Cursor c = db.rawQuery("SELECT DAY_CUS_VISIT FROM RPT_ROUTING_SALE WHERE STAFF_ID = 31", null);
		assertTrue(c.moveToFirst());
		assertTrue(c.getInt(0) >= 3);
		assertEquals(c.getString(0), RoleSession.text(app, "tvVisitedCustomerAttain"));
		c.close();
		db.close();
		assertEquals("1", RoleSession.text(app, "tvAddedCustomerAttain"));
	}

	@Test
	public void kpiMenuOpensKpiReportDailyThenAccumulated() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "General", "Report kpi");
		assertEquals("Kpi report view", RoleSession.text(app, "tvTitle"));
		assertEquals("2,222,222", RoleSession.text(app, "tvKPIPlan"));
		// Switching to accumulation replaces both figures with the month's plan and attainment.
		app.run("click rbReportAccumulation");
		app.run("wait 2000");
		assertEquals("60,000,000", RoleSession.text(app, "tvKPIPlan"));
		assertEquals("4,330,520", RoleSession.text(app, "tvKPIAttain"));
	}

	@Test
	public void notPsdsMenuListsCustomersWithoutSalesThisMonth() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "General", "Customer not psds in month");
		assertEquals("Customer not psds in month sale", RoleSession.text(app, "tvTitle"));
		ListView list = (ListView) AppLauncher.find(app.top(), "lvKHNotPSDS");
		// Three customers have no sales this month; KH107 is expected first.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(RoleSession.text(app, "tvCustomerCode").startsWith("KH107"));
	}

	@Test
	public void notPsdsDetailShowsTheCustomersVisitsThisMonth() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "General", "Customer not psds in month");
		ListView list = (ListView) AppLauncher.find(app.top(), "lvKHNotPSDS");
		// the row's detail icon, on the row as the adapter builds it
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			// startsWith, since the code view may hold more text after the code.
			if (((TextView) row.findViewById(row.getResources().getIdentifier("tvCustomerCode", "id", row.getContext().getPackageName())))
					.getText().toString().startsWith("KH103"))
				row.findViewById(row.getResources().getIdentifier("img_detail", "id", row.getContext().getPackageName())).performClick();
		}
		app.run("wait 3000");
		// KH103 was visited once today, with the shop closed
		assertEquals("(KH103 - Cafe Pho Co)", RoleSession.text(app, "tv_customer_name"));
		ListView visits = (ListView) AppLauncher.find(app.top(), "lvDetail");
		// One visit this month: the single visit today.
		assertEquals(1, visits.getAdapter().getCount());
	}
}
