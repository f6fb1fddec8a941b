/*
 * Signs in as sup01, checks the first product row against the seed data, then checks the promotion
 * programme list under the same Category menu. Each value is read back from the top screen by view
 * id.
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

/** The product list and the promotion programmes from the Category menu. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorProductPromotionTest {
    @Test
    public void productsAndPromotions() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Category", "Product list");
        assertEquals("Product list", RoleSession.texts(app.top(), "tvTitle").get(0));
        // the seed's products with their prices (BEV001 Green tea 500ml at 10,000)
        List<String> codes = RoleSession.texts(app.top(), "tvProductCode");
        assertFalse(codes.isEmpty());
        assertEquals("BEV001", codes.get(0));
        assertEquals("Green tea 500ml", RoleSession.texts(app.top(), "tvProductName").get(0));
        // The price is compared as it is displayed, with its thousands separator, so 10000 must
        // show as 10,000.
        assertEquals("10,000", RoleSession.texts(app.top(), "tvPrice").get(0));
        // The count parsed from this text must be at least the number of product rows. Text that
        // is not a number throws NumberFormatException rather than failing the assertion.
        assertTrue(Integer.parseInt(RoleSession.texts(app.top(), "tv_customer_not_sale").get(0)) >= codes.size());

        // CF_USE_PROMOTION_TYPE 2 shows the promotion programmes under Category
        RoleSession.menu(app, "Category", "Promotion program list view");
        List<String> programs = RoleSession.texts(app.top(), "tvProgramCode");
        assertFalse(programs.isEmpty());
        assertTrue(programs.contains("KM-BEV10"));
        // Passing the code as the message makes a failure name the programme that broke the prefix
        // rule.
        for (String p : programs) assertTrue(p, p.startsWith("KM-"));
    }
}
