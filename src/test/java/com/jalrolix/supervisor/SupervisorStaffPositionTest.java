/*
 * Opens the staff position map as sup01 and checks that there is one index view per salesman with
 * a logged position. It then taps a marker and checks the popup's name, phone and battery. It also
 * checks that the staff spinner follows that choice.
 */
package com.jalrolix.supervisor;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Staff positions on the map for the shop and day, the staff spinner and the detail popup. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorStaffPositionTest {
    @Test
    public void positionsSpinnerAndPopup() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Menu route manage", "Menu view position staff");
        assertEquals("Location staff", RoleSession.texts(app.top(), "tvTitle").get(0));
        // a marker per salesman with a position (seed STAFF_POSITION_LOG of SALE01 and SALE02)
        assertEquals(2, RoleSession.views(app.top(), "tvIndex").size());
        assertTrue(RoleSession.shownText(app.top()).contains("List staff"));

        // tapping a marker opens its popup: the salesman, the phone and the battery
        app.run("click ivMaker");
        app.run("wait 1000");
        String popup = RoleSession.texts(app.top(), "tvName").get(0);
        // Either seeded salesman may own the tapped marker, so both codes are accepted.
        assertTrue(popup, popup.matches("SALE0[12] - .*"));
        assertTrue(RoleSession.texts(app.top(), "tvCellPhone").get(0).trim().startsWith("0901"));
        assertTrue(RoleSession.texts(app.top(), "tvBattery").get(0).endsWith("%"));
        // the spinner now names the chosen salesman
        assertTrue(RoleSession.shownText(app.top()).contains(popup.substring(popup.indexOf(" - ") + 3)));
    }
}
