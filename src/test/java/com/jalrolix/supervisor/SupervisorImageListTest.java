package com.jalrolix.supervisor;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Spinner;
import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 8: the image list by staff. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupervisorImageListTest {
    @Test
    public void imagesByStaff() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Customer", "View image list");
        app.run("wait 3000");
        Spinner staff = (Spinner) AppLauncher.find(app.top(), "spStaff");
        ListView list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        // the supervisor's two salesmen, and the customers photographed by either
        assertEquals(2, staff.getCount());
        assertEquals(5, list.getAdapter().getCount());
        // SALE02 photographed two customers
        staff.setSelection(1);
        app.run("click btSearch");
        app.run("wait 4000");
        list = (ListView) AppLauncher.find(app.top(), "lvCustomer");
        assertEquals(2, list.getAdapter().getCount());
    }
}
