/*
 * Exercises the problem form opened from a visit's menu. The form is filled in for the visited
 * customer, refuses a save without content and asks to confirm a save with content. The second
 * test then saves, syncs, and reads the problem back from a freshly downloaded database snapshot.
 * Both tests open the same visit (search "Long", customer KH107) from the same fix before they
 * touch the form.
 */
package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.util.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Report a problem of the visited customer from the visit bar's menu. */
@RunWith(RobolectricTestRunner.class)
public class VisitProblemTest {

	@Test
	public void problemFormOpensForTheVisitedCustomerAndChecksContent() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0390, 105.8521);
		RoleSession.visit(app, "Long");
		app.run("click ivVisitMenu");
		app.run("wait 1000");
		app.run("click Problem");
		app.run("wait 3000");
		// The customer field is filled in from the visit, so it holds KH107's code and name
		// without any typing.
		assertEquals("KH107 - Cafe Long Bien", RoleSession.text(app, "edCustomerName"));
		Spinner type = (Spinner) AppLauncher.find(app.top(), "spTypeProblem");
		// Position 1 is picked below, which is why the spinner must hold more than one entry.
		assertTrue(type.getCount() > 1);
		type.setSelection(1);
		app.run("click btnAddProblem");
		app.run("wait 1000");
		// With a type but no text, the save shows a prompt for content instead of saving; Close
		// dismisses it before the text is typed.
		assertTrue(RoleSession.shownText(app.top()).contains("Input content"));
		app.run("click Close");
		app.run("wait 500");
		app.run("text textErea Fridge broken");
		app.run("click btnAddProblem");
		app.run("wait 1000");
		// with content, the screen asks to confirm the save
		assertTrue(RoleSession.shownText(app.top()).contains("Notify action save"));
	}

	@Test
	public void savedProblemReachesTheStandIn() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0390, 105.8521);
		RoleSession.visit(app, "Long");
		app.run("click ivVisitMenu");
		app.run("wait 1000");
		app.run("click Problem");
		app.run("wait 3000");
		((Spinner) AppLauncher.find(app.top(), "spTypeProblem")).setSelection(1);
		app.run("text textErea Fridge broken");
		app.run("click btnAddProblem");
		app.run("wait 1000");
		// Agree confirms the save prompt; the long wait covers the request before the result
		// dialog is read.
		app.run("click Agree");
		app.run("wait 4000");
		assertTrue(RoleSession.shownText(app.top()).contains("Save success"));
		app.run("click Close");
		app.run("wait 500");
		// saved: the form closed and the visit goes on
		assertEquals(2, app.current().getFragmentManager().getBackStackEntryCount());
		assertTrue(AppLauncher.find(app.top(), "textErea") == null);
		// The sync sends the saved problem; only a snapshot downloaded afterwards for staff 31 can
		// show that the server applied it.
		app.run("click ivSync");
		app.run("wait 6000");
		// the stand-in applied it: the staff's next snapshot holds the problem of KH107
		SyncManager.downloadDatabase("31");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		// The row is found by its content, then its customer id must be 107 (KH107) and its staff
		// id 31, the id used for sale01 throughout these tests.
		Cursor c = db.rawQuery("SELECT CUSTOMER_ID, STAFF_ID FROM FEEDBACK WHERE CONTENT = ?", new String[] { "Fridge broken" });
		assertTrue(c.moveToFirst());
		assertEquals(107, c.getInt(0));
		assertEquals(31, c.getInt(1));
		c.close();
		db.close();
	}
}
