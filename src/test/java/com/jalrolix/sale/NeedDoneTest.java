/*
 * Opens the need-done list from sale01's drawer, checks its seed items, opens one problem's
 * detail, sends a reply and marks the problem done, then checks both steps in the local database.
 * local is the helper the other tests of the package also use to read one value from that
 * database.
 */
package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import com.jalrolix.common.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The need-done list (problems and notes) from the drawer, signed in as sale01. */
@RunWith(RobolectricTestRunner.class)
public class NeedDoneTest {

	/**
	 * Opens the database read-only for each call and closes it before returning, binding args to
	 * the ? placeholders; yields the first column of the first row as a string, or null when the
	 * query returns no rows.
	 */
	static String local(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		// getString converts numeric columns too, so a STATUS of 2 comes back as "2".
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return v;
	}

	@Test
	public void listOpensADetailThatTakesAReplyAndMarksItDone() throws Exception {
		AppLauncher app = OrderJobsTest.signIn("sale01");
		OrderJobsTest.open(app, "Menu need done", null);
		// sale01's four problems and notes of the seed
		assertEquals("4", RoleSession.text(app, "tv_count_note"));
		String shown = BillsTest.rows(app, "tbNoteList");
		assertTrue(shown, shown.contains("Put up the new poster at the counter. KH103 - Cafe Pho Co"));
		assertTrue(shown, shown.contains("Collect the signed contract. KH102 - Mini mart Hoa Binh"));
		// the problem's detail screen, with the reply already given
		BillsTest.tap(app, "tbNoteList", "Put up the new poster at the counter.");
		String detail = BillsTest.rows(app, "lvEvaluation");
		assertTrue(detail, detail.contains("Put up the new poster at the counter."));
		assertTrue(detail, detail.contains("Poster is out of stock at the warehouse"));
		// a reply is stored and shown
		app.run("text edContent Poster is up now");
		app.run("click btSendProblemDetail");
		app.run("wait 3000");
		assertTrue(BillsTest.rows(app, "lvEvaluation").contains("Poster is up now"));
		// The reply is linked to feedback 2, the same id the status check below reads, so the
		// tapped problem is feedback 2.
		assertEquals("2", local("SELECT FEEDBACK_ID FROM FEEDBACK_DETAIL WHERE CONTENT = ?", "Poster is up now"));
		// marked done (status 2) after the confirmation
		app.run("click btDoneProblemDetail");
		app.run("wait 1000");
		app.run("click Agree");
		app.run("wait 3000");
		// Status 2 is the done state, set only after Agree on the confirmation.
		assertEquals("2", local("SELECT STATUS FROM FEEDBACK WHERE FEEDBACK_ID = 2"));
	}

	/** A new problem's customer field opens the customer picker. */
	@Test
	public void newProblemPicksItsCustomer() throws Exception {
		AppLauncher app = OrderJobsTest.signIn("sale01");
		OrderJobsTest.open(app, "Menu need done", null);
		app.run("click btAddNote");
		app.run("wait 2000");
		// The customer field reacts to a touch, which opens the picker listing lvMain.
		app.run("touch edCustomerName");
		app.run("wait 3000");
		assertTrue(BillsTest.rows(app, "lvMain"), BillsTest.rows(app, "lvMain").contains("Cafe Long Bien"));
	}
}
