package com.jalrolix.sale;

import android.view.View;
import android.widget.ExpandableListView;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import com.jalrolix.common.menu.MenuItem2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sales staff's order jobs from the drawer's Order and Category groups, signed in as sale01. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** Taps the drawer's group (and its entry) by title, as a person scrolls to it and taps it. */
    static void open(AppLauncher app, String group, String entry) throws Exception {
        ExpandableListView menu = (ExpandableListView) AppLauncher.find(app.current().getWindow().getDecorView(), "lvMenu");
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            if (!group.equals(((MenuItem2) menu.getExpandableListAdapter().getGroup(g)).title)) continue;
            if (entry == null) {
                menu.performItemClick(new View(app.current()), menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            } else {
                menu.expandGroup(g);
                for (int c = 0; c < menu.getExpandableListAdapter().getChildrenCount(g); c++)
                    if (entry.equals(((MenuItem2) menu.getExpandableListAdapter().getChild(g, c)).title))
                        menu.performItemClick(new View(app.current()), menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
            }
            app.run("wait 5000");
            return;
        }
        throw new AssertionError("no menu " + group);
    }

    static String screen(AppLauncher app) {
        return RoleSession.shownText(app.current().getWindow().getDecorView());
    }

    static AppLauncher signIn(String user) throws Exception {
        AppLauncher app = RoleSession.signIn(user, user + "pass");
        app.run("click Button close"); // no position fix yet
        return app;
    }

    @Test
    public void orderListShowsTheStaffsOrders() throws Exception {
        AppLauncher app = signIn("sale01");
        open(app, "Order", "Module list order");
        String shown = screen(app);
        assertTrue(shown, shown.contains("IN-31-0002"));
        assertTrue(shown, shown.contains("KH102 - Mini mart Hoa Binh"));
        assertTrue(shown, shown.contains("1,582,000"));
    }

    @Test
    public void productListAndPromotionProgrammes() throws Exception {
        AppLauncher app = signIn("sale01");
        open(app, "Category", "Product list");
        String shown = screen(app);
        assertTrue(shown, shown.contains("BEV001\nGreen tea 500ml"));
        open(app, "Category", "Promotion program list view");
        shown = screen(app);
        assertTrue(shown, shown.contains("Mini mart 5% dairy\nKM-MART5"));
    }
}
