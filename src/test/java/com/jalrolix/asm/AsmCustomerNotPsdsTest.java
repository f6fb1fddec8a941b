/*
 * Signs in as asm01, opens the report of customers with no sales this month, and checks the
 * per-group rows and the arithmetic of the total row. The await must finish before any texts are
 * read, because the rows appear only after the report loads.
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

/** The customers with no sales this month, per supervisor and sales group. */
@RunWith(RobolectricTestRunner.class)
public class AsmCustomerNotPsdsTest {
    @Test
    public void notPsdsPerGroup() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Menu general statistic", "Customer not psds in month");
        // The lists stay empty until at least one tvGroupSale view exists, so this wait has to
        // come first.
        RoleSession.await(app, "tvGroupSale");
        List<String> groups = RoleSession.texts(app.top(), "tvGroupSale");
        assertEquals(2, groups.size());
        assertTrue(groups.get(0).endsWith("GRP-N - Group North"));
        assertTrue(RoleSession.texts(app.top(), "tvMonitoring").get(0).endsWith("SUP01 - Le Thi Binh"));
        // the total row adds the groups: customers = with sales + remaining
        List<String> total = RoleSession.texts(app.top(), "tvTotalCustomer");
        List<String> sold = RoleSession.texts(app.top(), "tvPSDSInMonth");
        List<String> remain = RoleSession.texts(app.top(), "tvRemain");
        // Index 0 is the total row and indexes 1 and 2 are the two groups. With groups of 10 and 8
        // customers, the total must read 18.
        assertEquals(Integer.parseInt(total.get(1)) + Integer.parseInt(total.get(2)), Integer.parseInt(total.get(0)));
        // Within the total row, 18 customers split, for example, as 11 with sales and 7 remaining.
        assertEquals(Integer.parseInt(total.get(0)), Integer.parseInt(sold.get(0)) + Integer.parseInt(remain.get(0)));
    }
}
