/*
 * Checks the route supervision screen that sign-in opens. The first test reads the salesman's
 * visited count from the table and makes sure a zero wrong-route cell opens nothing. It then
 * matches that count against the in-route and out-of-route totals on the visit map. The second
 * test switches to group South and checks each count column, and the wrong-route and
 * under-two-minute popups, against the seed visits.
 */
package com.jalrolix.supervisor;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.AppLauncher;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Route supervision, the default screen: the salesmen's table, the wrong-route and
 * under-two-minute popups and a salesman's visits on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorRouteSupervisionTest {
    @Test
    public void salesmenTableAndVisitRoute() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        // sign-in lands on route supervision with sup01's salesman of group North
        assertEquals("Monitoring sales route view", RoleSession.texts(app.top(), "tvTitle").get(0));
        assertEquals(List.of("Nguyen Van Cuong"), RoleSession.texts(app.top(), "tvNVBH"));
        String visited = RoleSession.texts(app.top(), "tvSodiemban").get(0);
        // The cell reads visited/planned, so "2/4" gives 2. Text without a slash makes indexOf
        // return -1, and substring then throws.
        int visits = Integer.parseInt(visited.substring(0, visited.indexOf('/')));
        assertTrue(visits > 0);

        // a zero wrong-route cell opens nothing (the screen asks only for positive counts)
        assertEquals("0", RoleSession.texts(app.top(), "tvSaituyen").get(0));
        RoleSession.tap(app, "tvSaituyen", "0");
        // The table still showing the same salesman is how the test sees that no popup came up.
        assertEquals(List.of("Nguyen Van Cuong"), RoleSession.texts(app.top(), "tvNVBH"));

        // the row's visit button opens the salesman's visits of today on the map
        app.run("click btnVisitCus");
        app.run("wait 3000");
        assertTrue(RoleSession.texts(app.top(), "tvSubTitle").get(0).endsWith("SALE01-Nguyen Van Cuong"));
        int in = Integer.parseInt(RoleSession.texts(app.top(), "tvVisitedInRoute").get(0));
        int out = Integer.parseInt(RoleSession.texts(app.top(), "tvVisitedOutRoute").get(0));
        // Every visit counted in the table must appear on the map as either in route or out of
        // route.
        assertEquals(visits, in + out);
        assertTrue(RoleSession.texts(app.top(), "tvName").size() >= visits);
    }

    @Test
    public void wrongRouteAndShortVisitPopups() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Switch team", null);
        app.run("click Group South");
        app.run("wait 3000");
        // SALE02 today: KH109 (out of route, 30 min) and KH110 (1 min); 4 customers planned on the weekday
        assertEquals(List.of("Pham Thi Dung"), RoleSession.texts(app.top(), "tvNVBH"));
        // Matches exactly two visits over a positive planned count with no leading zero.
        assertTrue(RoleSession.texts(app.top(), "tvSodiemban").get(0).matches("2/[1-9]\\d*"));
        assertEquals(List.of("1"), RoleSession.texts(app.top(), "tvDungtuyen"));
        assertEquals(List.of("1"), RoleSession.texts(app.top(), "tv2phut"));
        // The 30-minute KH109 visit is counted in this 2-30 column and not in the over-30 one, so
        // exactly 30 minutes falls in the lower range.
        assertEquals(List.of("1"), RoleSession.texts(app.top(), "tv230phut"));
        assertEquals(List.of("0"), RoleSession.texts(app.top(), "tv30phut"));

        RoleSession.tap(app, "tvSaituyen", "1");
        assertEquals("Wrong plan list", RoleSession.text(app, "tvTitleAbstractAlert"));
        assertEquals(List.of("KH109 - Tap hoa Kim Ma"), RoleSession.texts(app.top(), "tvCusName"));
        // The popup is closed before the next tap, so that the tap reaches the table's cell.
        app.run("click btnClose");
        app.run("wait 500");

        RoleSession.tap(app, "tv2phut", "1");
        assertEquals("Less than 2 min", RoleSession.text(app, "tvTitleAbstractAlert"));
        assertEquals(List.of("Mini mart Lieu Giai"), RoleSession.texts(app.top(), "tvCusName"));
        assertEquals(List.of("Owner absent"), RoleSession.texts(app.top(), "tvNote"));
    }
}
