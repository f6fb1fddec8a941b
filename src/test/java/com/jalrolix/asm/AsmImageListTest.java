/*
 * Signs in as asm01 and exercises the customer image list. The first test checks the initial list,
 * a search with the default date range, a narrowing to one salesman, a customer's album grid and
 * the photos of one album. The second test runs on a large-screen configuration and checks that
 * the table layout's name cell opens the same album grid. Every step waits and then reads
 * app.top() again, because each click can replace the screen in front.
 */
package com.jalrolix.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The area manager's image list and its date search. */
@RunWith(RobolectricTestRunner.class)
public class AsmImageListTest {
    @Test
    public void imageList() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Customer", "View image list");
        // The list loads asynchronously, so the adapter is read only after this wait.
        app.run("wait 3000");
        ListView list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        // the customers the salesmen photographed (a photo another test of the run uploaded may join them)
        int all = list.getAdapter().getCount();
        // At least 5, not exactly 5, because photos uploaded earlier in the same run can add
        // customers.
        assertTrue(all >= 5);
        app.run("click btSearch");
        app.run("wait 4000");
        list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        // the date range (dd/MM/yyyy) passes the screen's pattern check and the search runs
        assertEquals(all, list.getAdapter().getCount());
        assertEquals(String.valueOf(all), RoleSession.text(app, "tv_customer_not_sale"));
        // the staff to choose are the salesmen under the area manager's supervisors
        Spinner staff = (Spinner) AppLauncher.find(app.top(), "spStaff");
        // Two entries, and index 1 is SALE02. Selecting index 1 filters the next search to that
        // salesman.
        assertEquals(2, staff.getCount());
        assertEquals("SALE02-Pham Thi Dung", staff.getItemAtPosition(1));
        staff.setSelection(1);
        app.run("click btSearch");
        app.run("wait 4000");
        list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        // After the staff filter is applied, two customers remain.
        assertEquals(2, list.getAdapter().getCount());
        // a customer's albums
        AppLauncher.find(list.getAdapter().getView(0, null, list), "ll_list_picture").performClick();
        app.run("wait 4000");
        // RoleSession.FRAME is run after the wait so that the album screen's pending work is
        // processed before its grid is read.
        app.run(RoleSession.FRAME);
        GridView albums = (GridView) AppLauncher.find(app.top(), "gvImageUserAlbumView");
        assertEquals(4, albums.getAdapter().getCount());
        // Either KH109 or KH111 can head the filtered list, so the title may end in either code.
        assertTrue(RoleSession.text(app, "tvKH").matches(".*KH1(09|11)"));
        // the date-searched album (the fourth, type 4) opens its photos: the seed's one "Shop closed" of each
        albums.performItemClick(albums.getAdapter().getView(3, null, albums), 3, 0);
        app.run("wait 4000");
        app.run(RoleSession.FRAME);
        // The photo grid must hold exactly one photo.
        assertEquals(1, ((GridView) AppLauncher.find(app.top(), "gvImageView")).getAdapter().getCount());
    }

    /** On a large screen the list shows table rows whose cells open the customer's albums. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-large-mdpi")
    public void tableRowsOnALargeScreen() throws Exception {
        // The @Config qualifiers give a large 800×1280 dp screen, so the list inflates its
        // table-row layout with tvSTT and tvCustomerName cells.
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Customer", "View image list");
        app.run("wait 3000");
        ListView list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        android.view.View row = list.getAdapter().getView(0, null, list);
        // tvSTT is the row's sequence number, so the first row reads "1".
        assertEquals("1", ((android.widget.TextView) AppLauncher.find(row, "tvSTT")).getText().toString());
        android.view.View name = AppLauncher.find(row, "tvCustomerName");
        // The name cell needs its own click listener; the test clicks the cell, not the row.
        assertTrue(name.hasOnClickListeners());
        name.performClick();
        app.run("wait 4000");
        app.run(RoleSession.FRAME);
        GridView albums = (GridView) AppLauncher.find(app.top(), "gvImageUserAlbumView");
        assertEquals(4, albums.getAdapter().getCount());
    }
}
