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

/** Job 5: edit a routed customer from its screen; the change is saved over its row and synced. */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerTest {

	@Test
	public void editedPhoneIsSavedAndReachesTheStandIn() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.menu(app, "Visit", "Customer routed view");
		ListView list = (ListView) AppLauncher.find(app.top(), "lvRoutedCustomer");
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		RoleSession.await(app, "tvCustomerCodeName");
		AppLauncher.find(app.current().getWindow().getDecorView(), "fabEditInfor").performClick();
		RoleSession.await(app, "et_customer_name");
		app.run("wait 2000");
		assertEquals("Mini mart Hoa Binh", RoleSession.text(app, "et_customer_name"));
		app.run("text et_customer_phone_number 0241999102");
		app.run("click ll_add_customer");
		app.run("wait 1000");
		app.run("click Agree");
		app.run("wait 3000");
		assertTrue(RoleSession.shownText(app.top()).contains("Edit customer success"));
		assertEquals("0241999102", phoneOf102());
		app.run("click Agree");
		// back on the customer's screen
		RoleSession.await(app, "tvCustomerCodeName");
		app.run("click ivSync");
		app.run("wait 6000");
		// the stand-in applied it: the staff's next snapshot holds the new phone
		SyncManager.downloadDatabase("31");
		assertEquals("0241999102", phoneOf102());
	}

	private static String phoneOf102() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT PHONE FROM CUSTOMER WHERE CUSTOMER_ID = 102", null);
		c.moveToFirst();
		String phone = c.getString(0);
		c.close();
		db.close();
		return phone;
	}
}
