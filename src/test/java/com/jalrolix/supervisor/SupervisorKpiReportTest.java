/*
 * Checks the KPI report, which shows a totals header followed by one staff row, each listing the
 * same KPI names. Both the tvKPIName and tvKPIAttain lists are split in half and the halves
 * compared. The first figure of the accumulated view is then compared with the daily one.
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

/** KPI per staff member with the totals header, daily and accumulated. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorKpiReportTest {
    /**
     * Drops every non-digit before parsing, so "1,250,000 d" gives 1250000. A text with no digits
     * throws NumberFormatException, and a minus sign or decimal point is lost.
     */
    private static long number(String s) {
        return Long.parseLong(s.replaceAll("[^0-9]", ""));
    }

    @Test
    public void kpiPerStaffWithTotals() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Menu general statistic", "Report kpi");
        assertEquals("Kpi report view", RoleSession.texts(app.top(), "tvTitle").get(0));
        // the totals header and SALE01's row each show every KPI of the seed
        List<String> names = RoleSession.texts(app.top(), "tvKPIName");
        assertTrue(names.contains("Doanh so"));
        // An even count is needed for the list to split into a header half and a staff-row half.
        assertEquals(0, names.size() % 2);
        int kpis = names.size() / 2;
        assertEquals(names.subList(0, kpis), names.subList(kpis, names.size()));
        assertTrue(RoleSession.texts(app.top(), "tvStaffInfo").get(0).endsWith("SALE01 - Nguyen Van Cuong"));
        // one staff member: the totals equal the row
        List<String> attained = RoleSession.texts(app.top(), "tvKPIAttain");
        assertEquals(attained.subList(0, kpis), attained.subList(kpis, attained.size()));
        long daySales = number(attained.get(0));

        app.run("click rbReportAccumulation");
        app.run("wait 500");
        long monthSales = number(RoleSession.texts(app.top(), "tvKPIAttain").get(0));
        // The accumulated figure is only required to be at least the day's, since the day is part
        // of the accumulation.
        assertTrue(monthSales >= daySales);
    }
}
