/*
 * Opens a routed customer's screen from sale01's Visit menu, edits it or places it on the map, and
 * checks the local SQLite database right after saving and again after
 * SyncManager.downloadDatabase("31") has run, so each value is seen both as stored by the app and
 * as the downloaded snapshot brings it back. phoneOf102 and NeedDoneTest.local read the database
 * file at DatabaseManager.getDatabasePath() read-only.
 */
package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.util.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Edit a routed customer from its screen; the change is saved over its row and synced. */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerTest {

	@Test
	public void editedPhoneIsSavedAndReachesTheStandIn() throws Exception {
		AppLauncher app = openKH102();
		// The edit button is sought from the current activity's decor view rather than app.top().
		AppLauncher.find(app.current().getWindow().getDecorView(), "fabEditInfor").performClick();
		RoleSession.await(app, "et_customer_name");
		app.run("wait 2000");
		assertEquals("Mini mart Hoa Binh", RoleSession.text(app, "et_customer_name"));
		app.run("text et_customer_phone_number 0241999102");
		app.run("text et_customer_name Mini mart Hoa Binh 2");
		app.run("click ll_add_customer");
		app.run("wait 1000");
		// Saving first asks for confirmation; Agree sends the edit.
		assertTrue(RoleSession.shownText(app.top()).contains("Notify action edit customer"));
		app.run("click Agree");
		app.run("wait 3000");
		assertTrue(RoleSession.shownText(app.top()).contains("Edit customer success"));
		// Checked before any sync, so the local row must already hold the new phone when the
		// success message shows.
		assertEquals("0241999102", phoneOf102());
		app.run("click Agree");
		// back on the customer's screen
		RoleSession.await(app, "tvCustomerCodeName");
		app.run("click ivSync");
		app.run("wait 6000");
		// the stand-in applied it: the staff's next snapshot holds the new phone
		SyncManager.downloadDatabase("31");
		assertEquals("0241999102", phoneOf102());
		assertEquals("Mini mart Hoa Binh 2", NeedDoneTest.local("SELECT CUSTOMER_NAME FROM CUSTOMER WHERE CUSTOMER_ID = 102"));
	}

	/** A routed customer with no position yet (KH108): on its map a tap places the flag, and update stores it. */
	@Test
	public void positionIsSetOnTheMap() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0384, 105.8533);
		RoleSession.menu(app, "Visit", "Customer routed view");
		ListView list = (ListView) AppLauncher.find(app.top(), "lvRoutedCustomer");
		// Every row whose text contains KH108 is clicked; performItemClick gets the position as
		// both position and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (BillsTest.texts(list.getAdapter().getView(i, null, list)).contains("KH108"))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		RoleSession.await(app, "tvCustomerCodeName");
		AppLauncher.find(app.current().getWindow().getDecorView(), "fabLookingMap").performClick();
		app.run("wait 4000");
		assertEquals("KH108 - Tap hoa Duc Thinh", RoleSession.text(app, "tvCustomerName"));
		RoleSession.setPosition(app);
		// the stand-in stored it: the next snapshot has KH108 at the tapped point
		SyncManager.downloadDatabase("31");
		// IFNULL turns a missing position into -1, so a never-stored LAT fails the > 21 check
		// instead of breaking the parse.
		assertTrue(Double.parseDouble(NeedDoneTest.local("SELECT IFNULL(LAT, -1) FROM CUSTOMER WHERE CUSTOMER_ID = 108")) > 21);
	}

	/** Signs in as sale01 and opens KH102 from the routed customers. */
	private static AppLauncher openKH102() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "Visit", "Customer routed view");
		ListView list = (ListView) AppLauncher.find(app.top(), "lvRoutedCustomer");
		// Position 2 is expected to be KH102 by the seed's order; the name assertion after the
		// edit button opens confirms it.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		RoleSession.await(app, "tvCustomerCodeName");
		return app;
	}

	private static String phoneOf102() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT PHONE FROM CUSTOMER WHERE CUSTOMER_ID = 102", null);
		// moveToFirst's result is not checked, so with no row getString throws rather than
		// returning null.
		c.moveToFirst();
		String phone = c.getString(0);
		c.close();
		db.close();
		return phone;
	}
}
