package com.jalrolix.asm;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 8: the area manager's image list and its date search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AsmImageListTest {
    @Test
    public void imageList() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Customer", "View image list");
        app.run("wait 3000");
        ListView list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        // the customers the salesmen photographed
        assertEquals(5, list.getAdapter().getCount());
        app.run("click btSearch");
        app.run("wait 4000");
        list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        // the date range (dd/MM/yyyy) passes the screen's pattern check and the search runs
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("5", RoleSession.text(app, "tv_customer_not_sale"));
    }
}
