/*
 * Drives the supervisor's new-customer form from start to finish. It opens the form, counts the
 * extra attribute rows, triggers the code check and then the name check, has an existing code
 * refused, and saves a valid customer. After the save it reads the SQLite file directly to find a
 * SYNC_LOG entry. It then presses the sync button, calls SyncManager.downloadDatabase("20"), and
 * checks the stored CUSTOMER and ATTRIBUTE_VALUE rows. All steps share one form, so later checks
 * rely on earlier input staying in place. The hinted helper finds attribute inputs by hint or by
 * type, not by id.
 */
package com.jalrolix.supervisor;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import com.jalrolix.AppLauncher;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.util.SyncManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new-customer form, its own input checks and the confirmation before saving. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorCreateCustomerTest {
    @Test
    @SuppressWarnings("unchecked")
    public void formChecksCodeAndNameBeforeSaving() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Customer", "Create new customer");
        assertEquals("Create new customer", RoleSession.texts(app.top(), "tvTitle").get(0));
        // the customer types of the seed (CHANNEL_TYPE of type 3) fill the type spinner
        assertTrue(RoleSession.shownText(app.top()).contains("Cafe"));

        // the extra attributes of the seed (area, opening date, shop kind, note) open below the form;
        // the shop kind is a choice ("Choose value" first)
        app.run("click ll_option");
        // Only the total number of child views across the three containers is checked, so the test
        // holds however the four attributes are split among them.
        assertEquals(4, ((ViewGroup) AppLauncher.find(app.top(), "llExtraAttribute1")).getChildCount()
                + ((ViewGroup) AppLauncher.find(app.top(), "llExtraAttribute2")).getChildCount()
                + ((ViewGroup) AppLauncher.find(app.top(), "llExtraAttribute3")).getChildCount());
        assertTrue(RoleSession.shownText(app.top()).contains("Choose value"));

        // nothing typed: the code is asked for first
        app.run("click id_tv_add");
        assertEquals("Request input customer code", RoleSession.texts(app.top(), "tvErrorCode").get(0));
        // a code but no name: the name is asked for
        app.run("text et_customer_code KH900");
        app.run("click id_tv_add");
        assertEquals("Request input customer name", RoleSession.texts(app.top(), "tvErrorUsername").get(0));
        // both given: the screen asks to confirm the creation
        app.run("text et_customer_name Tap hoa Binh Minh");
        app.run("text et_customer_phone_number 0912345678");
        // its area, and "Street store" (ATTRIBUTE_DETAIL 2) as its shop kind
        ((EditText) hinted(AppLauncher.find(app.top(), "llExtraAttribute1"), "Shop area (m2)")).setText("40");
        Spinner kind = (Spinner) hinted(AppLauncher.find(app.top(), "llExtraAttribute3"), null);
        // getPosition returns the index of the label "Street store" in the spinner's adapter, and
        // that index is then selected.
        kind.setSelection(((ArrayAdapter<String>) kind.getAdapter()).getPosition("Street store"));
        // a code the shop already has is refused, and the form is kept for another code
        app.run("text et_customer_code KH101");
        app.run("click id_tv_add");
        app.run("wait 500");
        app.run("click Agree");
        app.run("wait 3000");
        // ShadowToast returns the latest toast that Robolectric recorded, so the refusal is
        // checked without any view lookup.
        assertEquals("Warning customer code exists", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        app.run("text et_customer_code KH900");
        app.run("click id_tv_add");
        app.run("wait 500");
        String dialog = RoleSession.shownText(app.top());
        assertTrue(dialog, dialog.contains("Agree"));

        // agreed: no similar customer in the shop, the customer is stored and queued in the sync log
        app.run("click Agree");
        app.run("wait 3000");
        assertTrue(RoleSession.shownText(app.top()).contains("Create customer success"));
        // The file is opened read-only by its path, apart from the app's own connection, and
        // closed again before the sync step.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        // The LIKE pattern matches any request data that contains the code, and exactly one such
        // SYNC_LOG row must exist.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM SYNC_LOG WHERE REQUEST_DATA LIKE ?", new String[] { "%KH900%" });
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        db.close();
        // the answer opens the address picker; without a position fix it says so
        app.run("click Agree");
        app.run("wait 1000");
        assertTrue(RoleSession.shownText(app.top()).contains("Alert cant locate your position"));
        app.run("click Close");
        app.run("back");
        app.run("wait 1000");
        // the sync sends it: the stand-in holds the customer, made by the supervisor
        app.run("click ivSync");
        app.run("wait 6000");
        // The file is reopened after downloadDatabase("20"), so the queries below read whatever
        // that call left in it.
        SyncManager.downloadDatabase("20");
        db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        c = db.rawQuery("SELECT CUSTOMER_NAME, CREATE_USER_ID, PHONE FROM CUSTOMER WHERE CUSTOMER_CODE = 'KH900'", null);
        assertTrue(c.moveToFirst());
        assertEquals("Tap hoa Binh Minh", c.getString(0));
        assertEquals(20, c.getInt(1));
        assertEquals("0912345678", c.getString(2));
        c.close();
        // and its attribute values: the area, and the shop kind with its choice
        c = db.rawQuery("SELECT v.ATTRIBUTE_ID, v.VALUE, d.ATTRIBUTE_DETAIL_ID FROM ATTRIBUTE_VALUE v JOIN CUSTOMER k"
                + " ON k.CUSTOMER_ID = v.TABLE_ID AND k.CUSTOMER_CODE = 'KH900' LEFT JOIN ATTRIBUTE_VALUE_DETAIL d"
                + " ON d.ATTRIBUTE_VALUE_ID = v.ATTRIBUTE_VALUE_ID ORDER BY v.ATTRIBUTE_ID", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("1 40", c.getInt(0) + " " + c.getString(1));
        c.moveToNext();
        // The second row is checked by its detail id through getInt(2), not by its VALUE column.
        assertEquals("3 2", c.getInt(0) + " " + c.getInt(2));
        c.close();
        db.close();
    }

    /** The first input under v with the given hint, or the first spinner when hint is null. */
    private static View hinted(View v, String hint) {
        if (hint == null ? v instanceof Spinner : v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) {
            return v;
        }
        // The instanceof test is part of the loop condition, so a leaf view skips the loop and
        // falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = hinted(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
