/*
 * Signs in as asm01, opens the KPI report and checks that both seeded sales groups and the
 * expected KPI names appear. The await has to finish before tvKPIName or tvGroupName are read.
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

/** The KPI report by sales group. */
@RunWith(RobolectricTestRunner.class)
public class AsmKpiReportTest {
    @Test
    public void kpiByGroup() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Menu general statistic", "Report kpi");
        RoleSession.await(app, "tvKPIName");
        List<String> groups = RoleSession.texts(app.top(), "tvGroupName");
        // anyMatch is used because the order of the group rows is not checked here.
        assertTrue(groups.stream().anyMatch(g -> g.endsWith("GRP-N - Group North")));
        assertTrue(groups.stream().anyMatch(g -> g.endsWith("GRP-S - Group South")));
        // the seed's KPI list: sales, orders, visited customers, new customers, SKUs; a total row and a row per group
        List<String> kpis = RoleSession.texts(app.top(), "tvKPIName");
        assertEquals("Doanh so", kpis.get(0));
        // Five KPIs times three rows (the total and two groups) gives 15 names, and "Doanh so"
        // comes first.
        assertEquals(15, kpis.size());
    }
}
