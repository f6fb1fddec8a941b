/*
 * Signs in as sup01 and opens the progress report. It checks the single route row of the group in
 * the daily view, then switches to the accumulated view and compares its amounts with the daily
 * ones. Last, a tap on the route row opens the staff detail, and from there the list of customers
 * without sales.
 */
package com.jalrolix.supervisor;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.AppLauncher;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The progress report per route, daily and accumulated, and a staff member's detail from a row. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorProgressReportTest {
    /**
     * Keeps only the digits before parsing, so "1,250,000" gives 1250000. Signs and decimal points
     * are dropped as well, so "1.5" gives 15. Text with no digits throws NumberFormatException.
     */
    private static long number(String s) {
        return Long.parseLong(s.replaceAll("[^0-9]", ""));
    }

    @Test
    public void dailyAccumulatedAndStaffDetail() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Menu general statistic", "Menu report progress");
        // sup01's group North has one route, R-N01, sold by SALE01 (seed ROUTING / VISIT_PLAN)
        List<String> routes = RoleSession.texts(app.top(), "tvRoutingCode");
        assertEquals(1, routes.size());
        assertTrue(routes.get(0).endsWith("R-N01"));
        assertTrue(RoleSession.texts(app.top(), "tvStaffInfo").get(0).endsWith("SALE01 - Nguyen Van Cuong"));
        long dayAttained = number(RoleSession.texts(app.top(), "tvAmountAttain").get(0));
        // the month's working days: sold / planned
        assertTrue(number(RoleSession.texts(app.top(), "tvPlanDate").get(0)) > 0);

        app.run("click rbReportAccumulation");
        app.run("wait 500");
        long monthAttained = number(RoleSession.texts(app.top(), "tvAmountAttain").get(0));
        long monthPlan = number(RoleSession.texts(app.top(), "tvAmountPlan").get(0));
        // The month's accumulated amount includes the day's, so it may not be lower than the daily
        // figure read before the toggle.
        assertTrue(monthAttained >= dayAttained);
        assertTrue(monthPlan > 0);

        // the route's row opens its staff member's detail, and from there the customers without sales
        RoleSession.tap(app, "tvRoutingCode", "R-N01");
        assertEquals("SALE01", RoleSession.texts(app.top(), "tvStaffCode").get(0));
        assertEquals("R-N01 - North route 1", RoleSession.texts(app.top(), "tvRoute").get(0));
        app.run("click btCusNotPsds");
        app.run("wait 2000");
        List<String> customers = RoleSession.texts(app.top(), "tvCusCode");
        assertFalse(customers.isEmpty());
        for (String c : customers) assertTrue(c.startsWith("KH"));
    }
}
