/*
 * Signs in as asm01 and checks the followed-problem list, its count label and its newest row. It
 * then narrows the list to one customer through the customer picker and the search button. Finally
 * it switches to the need-done screen through the same menu and checks that its list is visible
 * and its count is zero.
 */
package com.jalrolix.asm;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.jalrolix.AppLauncher;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The problems the area manager follows, and the need-done list. */
@RunWith(RobolectricTestRunner.class)
public class AsmFollowProblemTest {
    @Test
    public void followProblemsAndNeedDone() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Notify problem", "Follow problem");
        // The checks below run only once a problem row has been drawn.
        RoleSession.await(app, "tvKH");
        // the seed's open problems, newest first
        assertEquals("5", RoleSession.texts(app.top(), "tv_follow_problem").get(0));
        // The count label above and the adapter must both give the seed's 5 problems.
        assertEquals(5, ((ListView) AppLauncher.find(app.top(), "listFollowProblem")).getAdapter().getCount());
        List<String> customers = RoleSession.texts(app.top(), "tvKH");
        assertEquals("KH110 - Mini mart Lieu Giai", customers.get(0));
        // the customer filter: a tap on the field opens the picker, and the chosen customer narrows the list
        RoleSession.pickCustomer(app, "KH110");
        app.run("click id_tv_search");
        app.run("wait 3000");
        // List.of makes the check exact: only KH110's row may remain, and it may appear only once.
        assertEquals(List.of("KH110 - Mini mart Lieu Giai"), RoleSession.texts(app.top(), "tvKH"));

        // The need-done screen reuses the tv_customer_not_sale id as its count label, so index 0
        // is its count.
        RoleSession.menu(app, "Notify problem", "Menu need done");
        assertTrue(AppLauncher.find(app.top(), "srl_note_list").isShown());
        assertEquals("0", RoleSession.texts(app.top(), "tv_customer_not_sale").get(0));
    }
}
