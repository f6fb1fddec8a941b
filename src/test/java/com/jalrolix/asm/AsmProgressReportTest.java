/*
 * Signs in as asm01 and checks the progress report by sales group in two modes. The daily mode
 * checks that the totals row's progress matches attained over plan. The accumulated mode is
 * reached through a radio button and must report at least the daily amount. Tapping a group row
 * then opens that group's KPI screen. Number parsing goes through one helper because the screen
 * formats amounts with separators and symbols.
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

/** The progress report by sales group, daily and accumulated, and a group's KPI from a row. */
@RunWith(RobolectricTestRunner.class)
public class AsmProgressReportTest {
    /**
     * Keeps only the digits and parses them, so "1,250,000" gives 1250000 and "85%" gives 85. A
     * decimal point is dropped too, so "85.5%" would give 855. A string with no digits throws
     * NumberFormatException.
     */
    private static long number(String s) {
        return Long.parseLong(s.replaceAll("[^0-9]", ""));
    }

    @Test
    public void progressByGroupDailyAndAccumulated() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Menu general statistic", "Menu report progress");
        RoleSession.await(app, "tvGroupName");
        // the two groups of sup01, the area manager's supervisor (seed STAFF_GROUP 1 and 2)
        List<String> groups = RoleSession.texts(app.top(), "tvGroupName");
        assertEquals(2, groups.size());
        assertTrue(groups.get(0).endsWith("GRP-N - Group North"));
        assertTrue(groups.get(1).endsWith("GRP-S - Group South"));
        long dayAttained = number(RoleSession.texts(app.top(), "tvAmountAttain").get(0));
        // the totals row's progress is what it attained against its plan
        long dayPlan = number(RoleSession.texts(app.top(), "tvAmountPlan").get(0));
        // The result is an integer percentage: 850000 attained against a plan of 1000000 gives 85.
        // The delta of 1 allows for rounding in the screen's figure. A plan of 0 would throw
        // ArithmeticException.
        assertEquals(dayAttained * 100 / dayPlan, number(RoleSession.texts(app.top(), "tvAmountProgress").get(0)), 1);

        // The radio button switches the same list to accumulated figures, and the group count must
        // stay at two.
        app.run("click rbReportAccumulation");
        app.run("wait 1000");
        assertEquals(2, RoleSession.texts(app.top(), "tvGroupName").size());
        long monthAttained = number(RoleSession.texts(app.top(), "tvAmountAttain").get(0));
        // A month's accumulated amount includes the current day, so it can never be lower than the
        // daily amount.
        assertTrue(monthAttained >= dayAttained);
        // the working days of the month are shown as sold / planned
        assertTrue(number(RoleSession.texts(app.top(), "tvPlanDate").get(0)) > 0);

        // a group's row opens that group's KPI
        RoleSession.tap(app, "tvGroupName", "GRP-N - Group North");
        RoleSession.await(app, "tvKPIName");
        assertTrue(RoleSession.texts(app.top(), "tvKPIName").size() > 0);
    }
}
