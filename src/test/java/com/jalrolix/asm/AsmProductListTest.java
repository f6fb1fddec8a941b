/*
 * Signs in as asm01 and checks two catalogue screens against the seed. The first is the product
 * list, its count and first code, and a text search that leaves one product. The second is the
 * promotion programme list in its shown order. Each test awaits its first row before reading texts
 * from app.top().
 */
package com.jalrolix.asm;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.jalrolix.AppLauncher;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product list, and a search in it. */
@RunWith(RobolectricTestRunner.class)
public class AsmProductListTest {
    @Test
    public void productListAndSearch() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Category", "Product list");
        // The check waits for a product code to be drawn so that the count label already holds its
        // loaded value.
        RoleSession.await(app, "tvProductCode");
        // the seed's 9 products, first BEV001
        assertEquals("9", RoleSession.texts(app.top(), "tv_customer_not_sale").get(0));
        assertEquals(9, ((ListView) AppLauncher.find(app.top(), "listProduct")).getAdapter().getCount());
        List<String> codes = RoleSession.texts(app.top(), "tvProductCode");
        assertEquals("BEV001", codes.get(0));

        // The text command fills the search field. Nothing is filtered until id_tv_search is
        // clicked.
        app.run("text etInputProductInfo Orange");
        app.run("click id_tv_search");
        app.run("wait 3000");
        // RoleSession.FRAME runs after the wait so that the redrawn rows are in place before
        // tvProductName is read.
        app.run(RoleSession.FRAME);
        List<String> names = RoleSession.texts(app.top(), "tvProductName");
        assertEquals(1, names.size());
        // startsWith allows a size or unit after the product name.
        assertTrue(names.get(0).startsWith("Orange juice"));
    }

    @Test
    public void promotionProgrammes() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Category", "Promotion program list view");
        RoleSession.await(app, "tvProgramCode");
        // the seed's three programmes, newest first
        assertEquals("3", RoleSession.texts(app.top(), "tv_customer_not_sale").get(0));
        // An exact list checks both the count and the order, newest first, with KM-OLD last.
        assertEquals(List.of("KM-MART5", "KM-BEV10", "KM-OLD"), RoleSession.texts(app.top(), "tvProgramCode"));
    }
}
