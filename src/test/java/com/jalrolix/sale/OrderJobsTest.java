package com.jalrolix.sale;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sales staff's order jobs from the drawer's Order and Category groups, signed in as sale01. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @Test
    public void explore() throws Exception {
        AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
        String[][] entries = {{"Order", "Module list order"}, {"Order", "Total bill list view"}, {"Order", "Total bill accumulated list view"},
                {"Category", "Product list"}, {"Category", "Promotion program list view"}, {"Stock lock", null}, {"Header menu need done", null}};
        for (String[] e : entries) {
            try {
                System.out.println("=== " + e[0] + " / " + e[1]);
                RoleSession.menu(app, e[0], e[1]);
                app.run("wait 3000");
                app.run("dump");
            } catch (Throwable t) {
                System.out.println("=== FAILED " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
