/*
 * Signs in as asm01, opens the staff position map and counts the visible staff markers with a
 * recursive view walk. It then clicks markers until the popup names SALE01 and follows the popup's
 * info button to his route screen. There it checks that today's visits inside and outside the
 * route add up to the seed's three.
 */
package com.jalrolix.asm;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.jalrolix.AppLauncher;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The positions of the area manager's supervisors and salesmen on the map, and a salesman's route customers. */
@RunWith(RobolectricTestRunner.class)
public class AsmStaffPositionTest {
    /**
     * Walks the whole view tree depth-first and collects every shown view whose class's simple
     * name is TextMarkerView2. Matching on the name avoids a type dependency on the marker class.
     * Hidden markers are skipped, but their children are still visited.
     */
    private static List<View> markers(View v, List<View> out) {
        if (v.isShown() && v.getClass().getSimpleName().equals("TextMarkerView2")) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) markers(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void staffOnTheMap() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Menu route manage", "Menu view position staff");
        assertTrue(AppLauncher.find(app.top(), "cbGSBH").isShown());
        assertTrue(AppLauncher.find(app.top(), "cbNVBH").isShown());
        // sup01 and his salesmen sale01 and sale02 (seed STAFF_POSITION_LOG)
        List<View> markers = markers(app.top(), new ArrayList<>());
        // Three markers: one supervisor and two salesmen.
        assertEquals(3, markers.size());

        // a salesman's marker, then the popup's info button: his route customers on the map
        for (View marker : markers) {
            AppLauncher.find(marker, "ivMaker").performClick();
            app.run("wait 1000");
            if (RoleSession.texts(app.top(), "tvName").contains("SALE01 - Nguyen Van Cuong")) break;
        }
        // tvInfo is in the popup left open by the loop, so the loop has to run first.
        app.run("click tvInfo");
        app.run("wait 4000");
        app.run(RoleSession.FRAME);
        assertTrue(RoleSession.text(app, "tvSubTitle").endsWith("SALE01-Nguyen Van Cuong"));
        // SALE01 visited KH101, KH102 and KH103 today, on or off the weekday's plan
        int in = Integer.parseInt(RoleSession.text(app, "tvVisitedInRoute"));
        int out = Integer.parseInt(RoleSession.text(app, "tvVisitedOutRoute"));
        // Only the sum is checked, because whether a visit counts as inside or outside the route
        // depends on the weekday the test runs.
        assertEquals(3, in + out);
    }
}
