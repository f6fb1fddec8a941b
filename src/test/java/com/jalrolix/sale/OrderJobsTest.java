package com.jalrolix.sale;

import android.view.View;
import android.widget.ExpandableListView;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import com.jalrolix.common.menu.MenuItem2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.util.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sales staff's order jobs from the drawer's Order and Category groups, signed in as sale01. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** Taps the drawer's group (and its entry) by title, as a person scrolls to it and taps it. */
    static void open(AppLauncher app, String group, String entry) throws Exception {
        ExpandableListView menu = (ExpandableListView) AppLauncher.find(app.current().getWindow().getDecorView(), "lvMenu");
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            if (!group.equals(((MenuItem2) menu.getExpandableListAdapter().getGroup(g)).title)) continue;
            if (entry == null) {
                menu.performItemClick(new View(app.current()), menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            } else {
                menu.expandGroup(g);
                for (int c = 0; c < menu.getExpandableListAdapter().getChildrenCount(g); c++)
                    if (entry.equals(((MenuItem2) menu.getExpandableListAdapter().getChild(g, c)).title))
                        menu.performItemClick(new View(app.current()), menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
            }
            app.run("wait 5000");
            return;
        }
        throw new AssertionError("no menu " + group);
    }

    /** The texts of every row of the order list, one a line. */
    static String orders(AppLauncher app) {
        android.widget.ListView list = (android.widget.ListView) AppLauncher.find(app.current().getWindow().getDecorView(), "lvOrder");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.append(rowText(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    private static String rowText(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (v instanceof android.widget.TextView) out.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.append(rowText(((android.view.ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static String screen(AppLauncher app) {
        return RoleSession.shownText(app.current().getWindow().getDecorView());
    }

    static AppLauncher signIn(String user) throws Exception {
        AppLauncher app = RoleSession.signIn(user, user + "pass");
        closeFixAlert(app); // no position fix yet
        return app;
    }

    /** Closes the alert that no position fix came, when it shows (the screen under it has a Close button too). */
    static void closeFixAlert(AppLauncher app) throws Exception {
        if (app.top() != app.current().getWindow().getDecorView()) app.run("click Close");
    }

    @Test
    public void orderListShowsTheStaffsOrders() throws Exception {
        AppLauncher app = signIn("sale01");
        open(app, "Order", "Module list order");
        String shown = orders(app);
        assertTrue(shown, shown.contains("IN-31-0002"));
        assertTrue(shown, shown.contains("KH102 - Mini mart Hoa Binh"));
        assertTrue(shown, shown.contains("1,582,000"));
        // the list is free to tap once loaded: an order opens on the order screen with its lines
        android.widget.ListView list = (android.widget.ListView) AppLauncher.find(app.top(), "lvOrder");
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (rowText(list.getAdapter().getView(i, null, list)).contains("IN-31-0001")) list.setSelection(i);
        app.run("wait 500");
        app.run("click IN-31-0001");
        app.run("wait 4000");
        assertTrue(RoleSession.shownText(app.top()).contains("Customer name abb Tap hoa Minh Anh"));
        assertEquals("745,600 VND", RoleSession.text(app, "tvTotalAmount").trim());
    }

    @Test
    public void productListAndPromotionProgrammes() throws Exception {
        AppLauncher app = signIn("sale01");
        open(app, "Category", "Product list");
        String shown = screen(app);
        assertTrue(shown, shown.contains("BEV001\nGreen tea 500ml"));
        open(app, "Category", "Promotion program list view");
        shown = screen(app);
        assertTrue(shown, shown.contains("Mini mart 5% dairy\nKM-MART5"));
    }

    /**
     * The order list by state, customer and date, with each order's state (seed: IN-31-0002
     * approved, IN-31-0001 waiting, IN-31-0004 rejected); a rejected order is deleted after the
     * confirmation.
     */
    @Test
    public void orderListFiltersByCustomerAndDate() throws Exception {
        AppLauncher app = signIn("sale01");
        open(app, "Order", "Module list order");
        String shown = orders(app);
        assertTrue(shown, shown.contains("IN-31-0002\nKH102 - Mini mart Hoa Binh"));
        assertTrue(shown, shown.contains("1,582,000\nSuccess"));
        assertTrue(shown, shown.contains("IN-31-0001\nKH101 - Tap hoa Minh Anh"));
        assertTrue(shown, shown.contains("745,600\nWaiting process"));
        android.view.View root = app.current().getWindow().getDecorView();
        android.widget.Spinner state = (android.widget.Spinner) AppLauncher.find(root, "spinnerState");
        assertEquals("Success", state.getItemAtPosition(3).toString());
        state.setSelection(3);
        app.run("wait 3000");
        shown = orders(app);
        assertTrue(shown, shown.contains("IN-31-0002") && !shown.contains("IN-31-0001"));
        state.setSelection(0);
        app.run("wait 3000");
        ((com.jalrolix.common.control.DMSEditTextDatePicker) AppLauncher.find(root, "edTN")).setDateText(
                new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() - 2L * 86400000L)));
        ((android.widget.TextView) AppLauncher.find(root, "edCustomerInfo")).setText("KH105");
        AppLauncher.find(root, "ll_search").performClick();
        app.run("wait 3000");
        shown = orders(app);
        assertTrue(shown, shown.contains("IN-31-0004\nKH105 - Mini mart Phuong Nam"));
        assertTrue(shown, shown.contains("Reject Customer over credit limit"));
        assertTrue(shown, !shown.contains("IN-31-0002"));

        // the rejected order is deleted after the confirmation: it is cancelled (APPROVED 3)
        closeFixAlert(app); // the position fix that never came
        AppLauncher.find(app.current().getWindow().getDecorView(), "ivDelete").performClick();
        app.run("wait 1000");
        assertTrue(RoleSession.shownText(app.top()), RoleSession.shownText(app.top()).contains("Confirm delete order"));
        app.run("click Agree");
        app.run("wait 4000");
        assertEquals("Delete order success", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT APPROVED FROM SALE_ORDER WHERE ORDER_NUMBER = 'IN-31-0004'", null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(0));
        c.close();
        db.close();
    }

    /**
     * An order taken during a visit, with its promotions, is saved, and the sync log carries
     * it to the stand-in. 23 bottles are less than the carton KM-BEV10 asks for; picked again as 24,
     * the line holds the carton, which earns its 10 %.
     */
    @Test
    public void orderFromAVisitReachesTheServer() throws Exception {
        AppLauncher app = signIn("sale01");
        RoleSession.fixAt(app, 21.0390, 105.8521);
        RoleSession.visit(app, "Long");
        orderGreenTea(app, "23");
        android.widget.ListView lines = (android.widget.ListView) AppLauncher.find(app.current().getWindow().getDecorView(), "lvProducts");
        android.view.View line = lines.getAdapter().getView(lines.getHeaderViewsCount(), null, lines);
        assertEquals("230,000", ((android.widget.TextView) AppLauncher.find(line, "tvAmount")).getText().toString());
        assertEquals("0 VND", RoleSession.text(app, "tvTotalDiscount").trim());
        orderGreenTea(app, "24");
        assertEquals("24,000 VND", RoleSession.text(app, "tvTotalDiscount").trim());
        assertEquals("216,000 VND", RoleSession.text(app, "tvTotalAmount").trim());
        // a lone decimal point typed as a percent discount counts as no discount
        app.run("click rbDiscountPercent");
        app.run("text edDiscount .");
        assertEquals("216,000 VND", RoleSession.text(app, "tvTotalAmount").trim());
        app.run("text edDiscount");

        app.run("click btSaveAndSend");
        app.run("wait 1000");
        assertTrue(RoleSession.shownText(app.top()), RoleSession.shownText(app.top()).contains("Confirm save order: KH107"));
        app.run("click Agree");
        app.run("wait 5000");
        assertTrue(RoleSession.shownText(app.top()).contains("Create order success"));
        app.run("click Close");
        app.run("click ivSync");
        app.run("wait 6000");
        SyncManager.downloadDatabase("31");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT so.TOTAL, d.QUANTITY, d.AMOUNT, d.DISCOUNT FROM SALE_ORDER so JOIN SALE_ORDER_DETAIL d"
                + " ON d.SALE_ORDER_ID = so.SALE_ORDER_ID WHERE so.CUSTOMER_ID = 107 AND so.STAFF_ID = 31 AND (d.PRODUCT_ID ="
                + " (SELECT PRODUCT_ID FROM PRODUCT WHERE PRODUCT_CODE = 'BEV001') OR d.PROGRAM_CODE = 'KM-BEV10' AND d.IS_FREE_ITEM = 1)"
                + " ORDER BY d.IS_FREE_ITEM", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(216000, c.getDouble(0), 0.001);
        assertEquals(24, c.getInt(1));
        assertEquals(240000, c.getDouble(2), 0.001);
        c.moveToNext();
        assertEquals(24000, c.getDouble(3), 0.001);
        c.close();
        db.close();

        // the visit goes on: taken up again from the list, its close-door question names the customer
        RoleSession.visit(app, "Long");
        app.run("click ivVisitCloseDoor");
        app.run("wait 1000");
        assertTrue(RoleSession.shownText(app.top()), RoleSession.shownText(app.top()).contains("Confirm customer KH107 - Cafe Long Bien"));
    }

    /** A product's stock total counts its sold lines and every qualifying returned line, also those after a bundle. */
    @Test
    public void stockTotalsCountReturnedLinesAfterABundle() {
        com.jalrolix.function.dto.view.RouteSheetView order = new com.jalrolix.function.dto.view.RouteSheetView();
        com.jalrolix.function.dto.view.ProductPriceStock sold = new com.jalrolix.function.dto.view.ProductPriceStock();
        com.jalrolix.function.dto.view.ProductPriceStock bundle = new com.jalrolix.function.dto.view.ProductPriceStock();
        com.jalrolix.function.dto.view.ProductPriceStock part = new com.jalrolix.function.dto.view.ProductPriceStock();
        com.jalrolix.function.dto.view.ProductPriceStock returned = new com.jalrolix.function.dto.view.ProductPriceStock();
        sold.detail.productId = part.detail.productId = returned.detail.productId = 7;
        sold.detail.quantity = 3;
        part.detail.quantity = 2;
        returned.detail.quantity = 4;
        part.checked = returned.checked = 1;
        bundle.itemType = 2;
        bundle.subItems.add(part);
        order.sellItems.add(sold);
        order.returnItems.add(bundle);
        order.returnItems.add(returned);
        order.aggregateByRouting();
        assertEquals(9, sold.totalQuantity);
        assertEquals(9, returned.totalQuantity);
    }

    /** Picks the bottles of green tea for the order; saving waits for the promotions, which are then taken. */
    private static void orderGreenTea(AppLauncher app, String bottles) throws Exception {
        app.run("click btAddBill");
        app.run("wait 4000");
        assertTrue(RoleSession.shownText(app.top()).contains("BEV001\nGreen tea 500ml"));
        typeQuantity(app, "BEV001", bottles);
        app.run("click btChoose");
        app.run("wait 3000");
        assertFalse(AppLauncher.find(app.top(), "btSaveAndSend").isEnabled());
        app.run("click btnPromotionAuto");
        app.run("wait 3000");
    }

    /** Types a quantity into the picker's row of the product, as a person scrolls to it and types. */
    static void typeQuantity(AppLauncher app, String productCode, String quantity) throws Exception {
        android.widget.ListView list = (android.widget.ListView) AppLauncher.find(app.top(), "lvProductOrderList");
        list.setSelection(0);
        app.run("wait 500");
        for (android.view.View code : RoleSession.views(list, "tvProductCode"))
            if (productCode.equals(((android.widget.TextView) code).getText().toString())) {
                ((android.widget.TextView) AppLauncher.find((android.view.View) code.getParent(), "etQuantityProduct")).setText(quantity);
                app.run("wait 500");
                return;
            }
        throw new AssertionError("no row " + productCode);
    }
}
