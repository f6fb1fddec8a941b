/*
 * Drives the create-customer form through its checks. Adding without a code shows one code error,
 * and an existing code is refused with a toast. A new code with a similar name lists the
 * look-alike before Save stores it. Finally the app's database is opened read-only to count both
 * codes.
 */
package com.jalrolix.asm;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.jalrolix.AppLauncher;
import com.jalrolix.common.database.DatabaseManager;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Create a customer; the form's own check refuses a customer without a code. */
@RunWith(RobolectricTestRunner.class)
public class AsmCreateCustomerTest {
    @Test
    public void customerWithoutCodeIsRefused() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Customer", "Create new customer");
        assertTrue(AppLauncher.find(app.top(), "et_customer_name").isShown());
        app.run("text et_customer_name Tap hoa Minh");
        app.run("text et_customer_phone_number 0912345678");
        app.run("click id_tv_add");
        app.run("wait 1500");
        // Exactly one code error shows, with some text; its wording is not checked.
        assertEquals(1, RoleSession.texts(app.top(), "tvErrorCode").size());
        assertTrue(RoleSession.texts(app.top(), "tvErrorCode").get(0).length() > 0);

        // the similar-customer check: a code the shop has (seed KH101) is refused
        app.run("text et_customer_code kh101");
        app.run("click id_tv_add");
        // Agree answers the question shown after add.
        app.run("click Agree");
        app.run("wait 2000");
        assertEquals("Warning customer code exists", ShadowToast.getTextOfLatestToast());
        // a new code with a known name lists the look-alike; Save goes on and stores it
        app.run("text et_customer_code KH901");
        app.run("text et_customer_name Tap hoa Minh Anh");
        app.run("click id_tv_add");
        app.run("click Agree");
        app.run("wait 2000");
        assertTrue(RoleSession.shownText(app.top()).contains("Tap hoa Minh Anh"));
        app.run("click Save");
        app.run("wait 3000");
        assertTrue(RoleSession.shownText(app.top()).contains("Create customer success"));
        // Reads the app's database directly: the seeded KH101 and the just-saved KH901 give a
        // count of 2.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM CUSTOMER WHERE CUSTOMER_CODE IN ('KH101', 'KH901')", null);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        c.close();
        db.close();
    }
}
