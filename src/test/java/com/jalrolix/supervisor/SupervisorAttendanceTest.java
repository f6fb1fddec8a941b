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
import org.robolectric.annotation.Config;

/** Job 6: attendance, one row per salesman against the working hours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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

    }
}
