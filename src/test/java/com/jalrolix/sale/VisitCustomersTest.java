package com.jalrolix.sale;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Visit group: today's route customer list with its name search, and the routed customers
 * of the staff, checked against the stand-in's seed (8 customers on route R-N01).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitCustomersTest {

	@Test
	public void customerListSearchesByName() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		assertEquals("Customer list view", RoleSession.text(app, "tvTitle"));
		app.run("text edCusName Cafe");
		app.run("click ll_search");
		app.run("wait 2000");
		ListView list = (ListView) AppLauncher.find(app.top(), "lstCustomerList");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", RoleSession.text(app, "tv_customer_not_sale"));
		assertEquals("KH103", ((TextView) AppLauncher.find(list.getAdapter().getView(0, null, list), "tvCustomerCode")).getText().toString());
		assertEquals("KH107", ((TextView) AppLauncher.find(list.getAdapter().getView(1, null, list), "tvCustomerCode")).getText().toString());
		// KH107 has not been visited today: it can be checked in
		assertEquals("Checkin", ((TextView) AppLauncher.find(list.getAdapter().getView(1, null, list), "visitCus")).getText().toString());
	}

	@Test
	public void routedCustomersListsTheStaffsRoute() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "Visit", "Customer routed view");
		assertEquals("Total: 8", RoleSession.text(app, "tvCustomerTotal"));
		ListView list = (ListView) AppLauncher.find(app.top(), "lvRoutedCustomer");
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("KH107 - Cafe Long Bien", RoleSession.text(app, "tvRoutedCustomer"));
	}

	@Test
	public void createCustomerMenuOpensTheListOfCreatedCustomers() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "Visit", "Create new customer");
		assertEquals("Create new customer", RoleSession.text(app, "tvTitle"));
		android.widget.Spinner state = (android.widget.Spinner) AppLauncher.find(app.top(), "spinnerState");
		assertEquals("All", state.getSelectedItem().toString());
	}
}
