/*
 * Signs in as asm01 and checks the default screen shown after sign-in, its two groups and their
 * supervisor. It then opens route management from the menu, which shows the same two groups, and
 * taps one group to open that group's route table of salesmen.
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

/** Route management, the area manager's default screen, and a supervisor group's sales-route table. */
@RunWith(RobolectricTestRunner.class)
public class AsmRouteManageTest {
    @Test
    public void routeManageAndGroupTable() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        // the default screen after sign-in
        RoleSession.await(app, "tvNhomBH");
        List<String> groups = RoleSession.texts(app.top(), "tvNhomBH");
        assertEquals(2, groups.size());
        assertTrue(groups.get(0).endsWith("GRP-N - Group North"));
        assertTrue(RoleSession.texts(app.top(), "tvGiamSat").get(0).endsWith("SUP01 - Le Thi Binh"));

        RoleSession.menu(app, "Menu route manage", "Menu manage");
        // The route management screen repeats the same two groups.
        assertEquals(2, RoleSession.texts(app.top(), "tvNhomBH").size());
        // a group opens the route table of its salesmen (GRP-N: sale01)
        RoleSession.tap(app, "tvNhomBH", "GRP-N - Group North");
        RoleSession.await(app, "tvNVBH");
        List<String> staff = RoleSession.texts(app.top(), "tvNVBH");
        assertEquals(1, staff.size());
        // The route table shows the salesman's name without his code, unlike the "code - name"
        // labels elsewhere.
        assertEquals("Nguyen Van Cuong", staff.get(0));
    }
}
