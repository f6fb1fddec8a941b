/*
 * Three independent tests of the follow-problem screens. Each signs in afresh as sup01 and waits
 * for a tvKH row before acting. The first opens a problem's detail, posts a reply, and reopens a
 * problem, checking which of the update and reopen buttons are enabled for each status. The second
 * uses the staff and type filters and the post form, then reads FEEDBACK and SYNC_LOG from the
 * SQLite file. The third filters by a date range and then by a picked customer. All counts rest on
 * the seed's five problems.
 */
package com.jalrolix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.Spinner;
import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import com.jalrolix.common.database.DatabaseManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The problems the supervisor follows for its salesmen, a problem's detail and a reply. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorFollowProblemTest {
    @Test
    public void followProblemsOfTheSalesmen() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Notify problem", "Follow problem");
        // Waiting for a tvKH row before reading the adapter keeps the count from being taken on a
        // list that has not loaded.
        RoleSession.await(app, "tvKH");
        // the seed's five problems of SALE01 and SALE02, newest first
        assertEquals(5, ((ListView) AppLauncher.find(app.top(), "listFollowProblem")).getAdapter().getCount());
        assertTrue(RoleSession.texts(app.top(), "tvKH").get(0).endsWith("KH110 - Mini mart Lieu Giai"));

        // a problem's detail: the row opens it with its replies
        RoleSession.tap(app, "btnChiTiet", "");
        RoleSession.await(app, "tvProblemContent");
        assertTrue(RoleSession.text(app, "tvProblemContent").contains("Owner says the competitor is 5% cheaper"));
        ListView replies = (ListView) AppLauncher.find(app.top(), "lvEvaluation");
        assertEquals(2, replies.getAdapter().getCount()); // the header and the one reply in the seed
        app.run("text edContent Checked, price matched");
        app.run("click btSendFollowProblemDetail");
        app.run("wait 5000");
        // the reply is saved and the detail reloads with it
        replies = (ListView) AppLauncher.find(app.top(), "lvEvaluation");
        assertEquals(3, replies.getAdapter().getCount());
        assertTrue(RoleSession.shownText(app.top()).contains("Checked, price matched"));

        // a problem only sent can be neither closed nor reopened
        assertEquals("Feedback type create", RoleSession.text(app, "tvStatus").trim());
        assertFalse(AppLauncher.find(app.top(), "btUpdateFollowProblemDetail").isEnabled());
        assertFalse(AppLauncher.find(app.top(), "btNewFollowProblemDetail").isEnabled());
        // the one the salesman did (KH102) can: reopened after the question, it is open again and
        // can no longer be closed
        app.run("back");
        app.run("wait 2000");
        ((ListView) AppLauncher.find(app.top(), "listFollowProblem")).setSelection(4);
        app.run("wait 500");
        List<String> customers = RoleSession.texts(app.top(), "tvKH");
        for (int i = 0; i < customers.size(); i++)
            if (customers.get(i).endsWith("KH102 - Mini mart Hoa Binh")) RoleSession.views(app.top(), "btnChiTiet").get(i).performClick();
        app.run("wait 4000");
        assertEquals("Feedback type gsnpp done", RoleSession.text(app, "tvStatus").trim());
        assertTrue(AppLauncher.find(app.top(), "btUpdateFollowProblemDetail").isEnabled());
        app.run("click btNewFollowProblemDetail");
        app.run("click Agree");
        app.run("wait 4000");
        assertEquals("Feedback type create", RoleSession.text(app, "tvStatus").trim());
        assertFalse(AppLauncher.find(app.top(), "btUpdateFollowProblemDetail").isEnabled());
    }

    @Test
    public void filtersAndPostAProblem() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Notify problem", "Follow problem");
        RoleSession.await(app, "tvKH");
        // the filters offer the supervisor's salesmen and the seed's four problem types, each with "All"
        Spinner staff = (Spinner) AppLauncher.find(app.top(), "spinnerStaffCode");
        Spinner type = (Spinner) AppLauncher.find(app.top(), "spinnerTypeProblem");
        // Each filter spinner has one "All" entry ahead of its items: 3 is All plus two salesmen
        // and 5 is All plus four types. So position 1 is the first salesman.
        assertEquals(3, staff.getCount());
        assertEquals(5, type.getCount());
        assertEquals("Nguyen Van Cuong", staff.getItemAtPosition(1));
        staff.setSelection(2); // SALE02: one problem
        app.run("wait 3000");
        assertEquals(List.of("SALE02 - Pham Thi Dung"), RoleSession.texts(app.top(), "tvStaffCode"));
        staff.setSelection(1); // SALE01 and "Other": two of his four
        app.run("wait 3000");
        // Position 2 of the type spinner, combined with staff position 1, must leave exactly two
        // rows.
        type.setSelection(2);
        app.run("wait 3000");
        assertEquals(2, ((ListView) AppLauncher.find(app.top(), "listFollowProblem")).getAdapter().getCount());

        // post a problem for both salesmen: the form checks the type, then stores one row each
        app.run("click btAddNote");
        app.run("wait 3000");
        app.run("text textErea Count the shelf facings");
        // Saving with content but no chosen type raises the type alert, which is closed before the
        // spinner is set.
        app.run("click id_tv_save");
        assertTrue(RoleSession.shownText(app.top()).contains("Choose feedback type"));
        app.run("click Close");
        ((Spinner) AppLauncher.find(app.top(), "spinnerType")).setSelection(0);
        app.run("click id_tv_save");
        app.run("click Agree");
        app.run("wait 4000");
        assertTrue(RoleSession.shownText(app.top()).contains("Create a success issue"));
        app.run("click Close");
        app.run("wait 1000");
        // then the need-done list opens: the supervisor's own problems (none in the seed), with its filters
        assertEquals("Menu need done", RoleSession.text(app, "tvTitle"));
        assertEquals("0", RoleSession.text(app, "tv_customer_not_sale"));
        assertEquals(4, ((Spinner) AppLauncher.find(app.top(), "spinnerStatus")).getCount());
        assertEquals(5, ((Spinner) AppLauncher.find(app.top(), "spinnerTypeProblem")).getCount());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by STAFF_ID puts the row for STAFF_ID 31 first, whatever order the two rows
        // were inserted in.
        Cursor c = db.rawQuery("SELECT STAFF_ID, TYPE FROM FEEDBACK WHERE CONTENT = ? ORDER BY STAFF_ID", new String[] { "Count the shelf facings" });
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(31, c.getInt(0));
        assertEquals("FB_DISPLAY", c.getString(1));
        c.close();
        // and queued in the sync log for the stand-in
        c = db.rawQuery("SELECT STATE FROM SYNC_LOG WHERE REQUEST_DATA LIKE ?", new String[] { "%Count the shelf facings%" });
        // Only the existence of a matching SYNC_LOG row is checked; the selected STATE is not
        // compared.
        assertTrue(c.moveToFirst());
        c.close();
        db.close();
    }

    /** The list's date filter: the problems made 6 to 2 days ago. */
    @Test
    public void filterByDates() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Notify problem", "Follow problem");
        RoleSession.await(app, "tvKH");
        // Both dates are typed in dd/MM/yyyy relative to the current day, so the range of 6 to 2
        // days ago moves with the run date.
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        app.run("text edTN " + java.time.LocalDate.now().minusDays(6).format(f));
        app.run("text edDN " + java.time.LocalDate.now().minusDays(2).format(f));
        app.run("click id_tv_search");
        app.run("wait 3000");
        // the seed's problems 2, 4 and 5 (of KH103, KH102, KH105)
        assertEquals(3, ((ListView) AppLauncher.find(app.top(), "listFollowProblem")).getAdapter().getCount());

        // the customer filter: a tap on the field opens the picker, and the chosen customer narrows the list
        RoleSession.pickCustomer(app, "KH103");
        assertTrue(RoleSession.text(app, "tvCustomerCode").startsWith("KH103"));
        app.run("click id_tv_search");
        app.run("wait 3000");
        assertEquals(List.of("Put up the new poster at the counter."), RoleSession.texts(app.top(), "tvContent"));
    }
}
