package com.jalrolix.asm;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;
import com.jalrolix.AppLauncher;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: the customer list per staff member and weekday opens on the area manager's staff and today. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AsmCustomerListTest {
    private static String selected(AppLauncher app, String id) {
        return ((TextView) ((Spinner) AppLauncher.find(app.top(), id)).getSelectedView()).getText().toString();
    }

    @Test
    public void customerListOpensOnStaffAndToday() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Customer", "Customer list view");
        assertEquals("SUP01-Le Thi Binh", selected(app, "spNVBH"));
        assertEquals(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US), selected(app, "spTuyen"));
    }
}
