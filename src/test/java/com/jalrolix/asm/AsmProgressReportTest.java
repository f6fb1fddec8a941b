package com.jalrolix.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.AppLauncher;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: the progress report by sales group, daily and accumulated, and a group's KPI from a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AsmProgressReportTest {
    private static long number(String s) {
        return Long.parseLong(s.replaceAll("[^0-9]", ""));
    }

    @Test
    public void progressByGroupDailyAndAccumulated() throws Exception {
        AppLauncher app = AsmApp.signIn();
        AsmApp.menu(app, "Menu general statistic", "Header menu report progress");
        AsmApp.await(app, "tvGroupName");
        // the two groups of sup01, the area manager's supervisor (seed STAFF_GROUP 1 and 2)
        List<String> groups = AsmApp.texts(app.top(), "tvGroupName");
        assertEquals(2, groups.size());
        assertTrue(groups.get(0).endsWith("GRP-N - Group North"));
        assertTrue(groups.get(1).endsWith("GRP-S - Group South"));
        long dayAttained = number(AsmApp.texts(app.top(), "tvAmountAttain").get(0));

        app.run("click rbReportAccumulation");
        app.run("wait 1000");
        assertEquals(2, AsmApp.texts(app.top(), "tvGroupName").size());
        long monthAttained = number(AsmApp.texts(app.top(), "tvAmountAttain").get(0));
        assertTrue(monthAttained >= dayAttained);
        // the working days of the month are shown as sold / planned
        assertTrue(number(AsmApp.texts(app.top(), "tvPlanDate").get(0)) > 0);

        // a group's row opens that group's KPI
        AsmApp.tap(app, "tvGroupName", "GRP-N - Group North");
        AsmApp.await(app, "tvKPIName");
        assertTrue(AsmApp.texts(app.top(), "tvKPIName").size() > 0);
    }
}
