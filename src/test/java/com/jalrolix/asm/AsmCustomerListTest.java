/*
 * Signs in as the area manager asm01, opens the customer list from the menu, and checks the
 * screen's starting filters and first row against the seeded data. It then follows a row's map
 * icon to the position screen. Every check reads views from app.top(), which is the screen
 * currently in front, so each assertion has to come after the step that brings its screen forward.
 */
package com.jalrolix.asm;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;
import com.jalrolix.AppLauncher;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The customer list per staff member and weekday opens on the area manager's staff and today; a customer's position. */
@RunWith(RobolectricTestRunner.class)
public class AsmCustomerListTest {
    /**
     * Returns the text of a Spinner's selected item. The view with this id must be a Spinner whose
     * selected view is a TextView; a missing id or another view type throws instead of failing an
     * assertion.
     */
    private static String selected(AppLauncher app, String id) {
        return ((TextView) ((Spinner) AppLauncher.find(app.top(), id)).getSelectedView()).getText().toString();
    }

    @Test
    public void customerListOpensOnStaffAndToday() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Customer", "Customer list view");
        // load 66 reaches the salesmen under the area manager's supervisor
        assertEquals(2, ((Spinner) AppLauncher.find(app.top(), "spNVBH")).getCount());
        assertEquals("SALE01-Nguyen Van Cuong", selected(app, "spNVBH"));
        // The count label must equal the list adapter's row count. The two are compared as strings
        // because the label holds the bare number.
        assertEquals(String.valueOf(((android.widget.ListView) AppLauncher.find(app.top(), "lvCusList")).getAdapter().getCount()),
                RoleSession.text(app, "tv_customer_not_sale"));
        // The weekday filter starts on the current day, so the expected value is worked out at run
        // time in US English; a run on a Wednesday expects "Wednesday".
        assertEquals(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US), selected(app, "spTuyen"));
        // the rows show under the filters: the customer, and the salesman whose route holds it
        assertEquals("KH101 - Tap hoa Minh Anh", RoleSession.texts(app.top(), "tvCustomer").get(0));
        assertEquals("Nguyen Van Cuong - SALE01", RoleSession.texts(app.top(), "tvNVBH").get(0));
        // the row's map icon opens the customer's position, named with its address
        app.run("click ivMap");
        // The wait gives the position screen time to load before its title and address are read.
        app.run("wait 3000");
        assertEquals("KH101 - Tap hoa Minh Anh", RoleSession.text(app, "tvSubTitle"));
        // endsWith lets the address label carry a prefix before the seeded address.
        assertTrue(RoleSession.text(app, "tvAddress").endsWith("5 Hang Bac, Hoan Kiem, Ha Noi"));
    }
}
