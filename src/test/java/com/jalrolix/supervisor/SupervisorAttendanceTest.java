/*
 * Signs in as sup01, opens the attendance screen from the route-management menu, and checks the
 * rendered rows by reading view texts through the RoleSession helpers. The same AppLauncher
 * carries the session from the list to the map screen that the row's icon opens, so every
 * assertion depends on the steps running in order.
 */
package com.jalrolix.supervisor;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.AppLauncher;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Attendance, one row per salesman against the working hours and the shop's distance; a salesman's map. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorAttendanceTest {
    @Test
    public void oneRowPerSalesman() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Menu route manage", "Menu attendance");
        List<String> staff = RoleSession.texts(app.top(), "tvPromotionCodeName");
        assertFalse(staff.isEmpty());
        // several position logs of one salesman merge into one row
        assertEquals(staff.size(), new HashSet<>(staff).size());
        assertTrue(staff.contains("SALE01 - Nguyen Van Cuong"));
        // each row repeats the working window of the CF_ settings
        assertTrue(RoleSession.texts(app.top(), "tvPromotionNameHeader").get(0).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d:"));
        // SALE01's first fix today (08:05, 11 m from the shop) is its on-time check-in
        assertEquals(List.of("08:05:00 - (11 m)"), RoleSession.texts(app.top(), "tvTime"));

        // the row's map icon opens the salesman's position
        app.run("click img_location");
        // app.top() is read again after the click and the wait, so the assertions below see
        // whichever screen is on top by then.
        app.run("wait 4000");
        assertEquals("Location staff", RoleSession.text(app, "tvTitle"));
        assertEquals(List.of("SALE01 - Nguyen Van Cuong"), RoleSession.texts(app.top(), "tvName"));
    }
}
