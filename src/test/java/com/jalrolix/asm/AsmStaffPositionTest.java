package com.jalrolix.asm;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.jalrolix.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: the positions of the area manager's supervisors and salesmen on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AsmStaffPositionTest {
    private static int markers(View v) {
        int n = v.isShown() && v.getClass().getSimpleName().equals("TextMarkerView2") ? 1 : 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += markers(((ViewGroup) v).getChildAt(i));
        return n;
    }

    @Test
    public void staffOnTheMap() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Menu route manage", "Menu view position staff");
        assertTrue(AppLauncher.find(app.top(), "cbGSBH").isShown());
        assertTrue(AppLauncher.find(app.top(), "cbNVBH").isShown());
        // sup01 and his salesmen sale01 and sale02 (seed STAFF_POSITION_LOG)
        assertEquals(3, markers(app.top()));
    }
}
