/*
 * Walks the supervisor's customer list for a salesman's day. It checks the row pattern and count,
 * answers the allow-order question, and opens the map screen, where the stored position is deleted
 * and a new one is set through RoleSession.setPosition. It then calls
 * SyncManager.downloadDatabase("20") and checks STAFF_CUSTOMER, CUSTOMER and
 * CUSTOMER_POSITION_LOG. The saved first label ties the steps together: that row must still be
 * first after the reload, and the map screen must open for it.
 */
package com.jalrolix.supervisor;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import com.jalrolix.AppLauncher;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.util.SyncManager;
import com.jalrolix.function.util.DateUtils;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A salesman's customers of the weekday, the allow-order box and a customer's position. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorCustomerListTest {
    @Test
    public void customersAllowOrderAndPosition() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Customer", "Customer list view");
        List<String> customers = RoleSession.texts(app.top(), "tvCustomer");
        assertFalse(customers.isEmpty());
        // SALE01's customers of the day (seed ROUTING_CUSTOMER of R-N01, KH101..KH108)
        for (String c : customers) assertTrue(c, c.matches("KH10[1-8] - .*"));
        // the count above the list is the day's total; the screen shows its first rows
        assertTrue(Integer.parseInt(RoleSession.texts(app.top(), "tv_customer_not_sale").get(0)) >= customers.size());
        String first = customers.get(0);

        // the allow-order box asks first, naming the salesman and the customer's address
        app.run("click cb_allow_order");
        app.run("wait 1000");
        String question = RoleSession.shownText(app.top());
        assertTrue(question, question.contains("Nguyen Van Cuong - SALE01"));
        app.run("click Agree");
        app.run("wait 3000");
        // the list is loaded again after the answer, the row now allowed to order today
        assertEquals(first, RoleSession.texts(app.top(), "tvCustomer").get(0));
        assertEquals("Confirmed", RoleSession.texts(app.top(), "btnAllowOrder").get(0));

        // the row's map button opens the customer's position screen
        app.run("click btnMap");
        app.run("wait 3000");
        assertEquals(first, RoleSession.texts(app.top(), "tvSubTitle").get(0));
        // KH101 has a stored position: the screen names it with the address; the seed's two changes in the history
        String shown = RoleSession.text(app, "tvAddress");
        assertTrue(shown, shown.startsWith("Messeger current position of customer") && shown.endsWith("5 Hang Bac, Hoan Kiem, Ha Noi"));
        assertEquals(2, ((Spinner) AppLauncher.find(app.top(), "spHistoryUpdate")).getCount());

        // delete the position (after the question)
        app.run("click btReset");
        app.run("wait 1000");
        app.run("click Agree");
        app.run("wait 4000");
        assertEquals("Messeger position not customer", RoleSession.text(app, "tvAddress"));
        // set a new one: a tap on the map places the flag, then update
        RoleSession.setPosition(app);
        app.run("click Close");
        assertTrue(RoleSession.text(app, "tvAddress").startsWith("Messeger current position of customer"));

        // the stand-in holds the allowed day, the customer's new position and both changes in its log
        SyncManager.downloadDatabase("20");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT EXCEPTION_ORDER_DATE FROM STAFF_CUSTOMER WHERE STAFF_ID = 31 AND CUSTOMER_ID = 101", null);
        assertTrue(c.moveToFirst());
        // Only the date prefix, built by DateUtils in SQL_DATE_PATTERN, is compared, so any time
        // part stored after it does not matter.
        assertTrue(c.getString(0), c.getString(0).startsWith(DateUtils.getCurrentDate(DateUtils.SQL_DATE_PATTERN)));
        c.close();
        c = db.rawQuery("SELECT LAT, LNG FROM CUSTOMER WHERE CUSTOMER_ID = 101", null);
        assertTrue(c.moveToFirst());
        // Both coordinates must be positive, and the latitude must differ from 21.0342, so a
        // latitude still at 21.0342 fails the check.
        assertTrue(c.getDouble(0) > 0 && c.getDouble(1) > 0 && c.getDouble(0) != 21.0342);
        // The new latitude is kept to compare with the second log row below.
        double lat = c.getDouble(0);
        c.close();
        c = db.rawQuery("SELECT LAT FROM CUSTOMER_POSITION_LOG WHERE CUSTOMER_ID = 101 AND STAFF_ID = 20 ORDER BY CUSTOMER_POSITION_LOG_ID", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // Rows come in id order: the first log row has latitude -1 and the second equals the new
        // latitude read above. A delta of 0 demands exact equality.
        assertEquals(-1, c.getDouble(0), 0);
        c.moveToNext();
        assertEquals(lat, c.getDouble(0), 0);
        c.close();
        db.close();
    }


}
