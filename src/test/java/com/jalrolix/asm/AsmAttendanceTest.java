/*
 * Signs in with the asm01 account, opens the attendance screen from the route manage group and
 * checks its counts against the server's check-ins. It then taps one group's row to read that
 * group's check-ins.
 */
package com.jalrolix.asm;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.AppLauncher;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Today's attendance summary per supervisor group, and a group's check-ins. */
@RunWith(RobolectricTestRunner.class)
public class AsmAttendanceTest {
    @Test
    public void attendancePerGroup() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Menu route manage", "Menu attendance");
        RoleSession.await(app, "tvNhomBH");
        List<String> groups = RoleSession.texts(app.top(), "tvNhomBH");
        // Two group rows are expected, in this order.
        assertEquals(2, groups.size());
        assertTrue(groups.get(0).endsWith("GRP-N - Group North"));
        assertTrue(groups.get(1).endsWith("GRP-S - Group South"));
        // total row first: sale01 and sale02, one in each group; every staff member is counted once
        List<String> staff = RoleSession.texts(app.top(), "tvTongSoNV");
        List<String> onTime = RoleSession.texts(app.top(), "tvDungGio");
        List<String> late = RoleSession.texts(app.top(), "tvDiTre");
        List<String> absent = RoleSession.texts(app.top(), "tvChuaChamCong");
        assertEquals("2", staff.get(0));
        // Three count rows: the total first, then one per group.
        assertEquals(List.of("2", "1", "1"), staff);
        // Each row's on-time, late and absent counts must add up to its staff count, for example 1
        // = 1 + 0 + 0.
        for (int i = 0; i < 3; i++)
            assertEquals(Integer.parseInt(staff.get(i)), Integer.parseInt(onTime.get(i)) + Integer.parseInt(late.get(i)) + Integer.parseInt(absent.get(i)));
        // both checked in within the window (SALE01 08:05, SALE02 08:00)
        assertEquals(List.of("2", "1", "1"), onTime);

        // a group opens its salesmen's check-ins
        RoleSession.tap(app, "tvNhomBH", "GRP-N - Group North");
        // After the tap, only that group's one salesman is shown, with the check-in time and a
        // distance.
        assertEquals(List.of("SALE01 - Nguyen Van Cuong"), RoleSession.texts(app.top(), "tvPromotionCodeName"));
        assertEquals(List.of("08:05:00 - (11 m)"), RoleSession.texts(app.top(), "tvTime"));
    }
}
