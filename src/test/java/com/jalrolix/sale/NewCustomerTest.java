/*
 * Checks the list of customers sale01 created: its first load, the status filter and deleting a
 * rejected customer, read through BillsTest's row helpers and NeedDoneTest.local. The deleted
 * customer stays in the local database with a changed status.
 */
package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list of the customers one created, with its status filter and delete, signed in as sale01. */
@RunWith(RobolectricTestRunner.class)
public class NewCustomerTest {

	@Test
	public void listFiltersAndDeletesTheCustomersOneCreated() throws Exception {
		AppLauncher app = OrderJobsTest.signIn("sale01");
		OrderJobsTest.open(app, "Visit", "Create new customer");
		String shown = "";
		// the list loads off the main thread
		for (int i = 0; i < 20 && shown.isEmpty(); i++) {
			app.run("wait 500");
			shown = BillsTest.rows(app, "lvNewCustomer");
		}
		// KH117, KH118 (waiting) and KH119 (rejected) were created by SALE01; KH101 is an approved, routed one
		assertTrue(shown, shown.contains("Tap hoa Moi Mo"));
		assertTrue(shown, shown.contains("Cafe Sang"));
		assertTrue(shown, shown.contains("Tap hoa Nha Tho"));
		assertFalse(shown, shown.contains("Tap hoa Minh Anh"));
		// the status filter: the third state keeps the rejected one only
		((Spinner) AppLauncher.find(app.top(), "spinnerState")).setSelection(3);
		app.run("wait 3000");
		shown = BillsTest.rows(app, "lvNewCustomer");
		assertTrue(shown, shown.contains("Tap hoa Nha Tho"));
		assertFalse(shown, shown.contains("Cafe Sang"));

		// only the rejected one offers delete
		BillsTest.tapIn(app, "lvNewCustomer", "Tap hoa Nha Tho", "btnXoa", "ivXoa");
		assertTrue(RoleSession.shownText(app.top()).contains("Tap hoa Nha Tho"));
		// The first Agree confirms the delete, the second closes the result message.
		app.run("click Agree");
		app.run("wait 3000");
		app.run("click Agree");
		app.run("wait 3000");
		shown = BillsTest.rows(app, "lvNewCustomer");
		assertFalse(shown, shown.contains("Tap hoa Nha Tho"));
		// The row is kept with STATUS -1 rather than removed.
		assertEquals("-1", NeedDoneTest.local("SELECT STATUS FROM CUSTOMER WHERE CUSTOMER_ID = 119"));
	}
}
