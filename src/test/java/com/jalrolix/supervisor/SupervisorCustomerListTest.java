package com.jalrolix.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import com.jalrolix.AppLauncher;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.util.DateUtils;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: a salesman's customers of the weekday, the allow-order box and a customer's position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupervisorCustomerListTest {
    @Test
    public void customersAllowOrderAndPosition() throws Exception {
        AppLauncher app = SupervisorSession.signIn();
        SupervisorSession.menu(app, "Customer", "Customer list view");
        List<String> customers = SupervisorSession.texts(app.top(), "tvCustomer");
        assertFalse(customers.isEmpty());
        // SALE01's customers of the day (seed ROUTING_CUSTOMER of R-N01, KH101..KH108)
        for (String c : customers) assertTrue(c, c.matches("KH10[1-8] - .*"));
        assertEquals(String.valueOf(customers.size()), SupervisorSession.texts(app.top(), "tv_customer_not_sale").get(0));
        String first = customers.get(0);
        String code = first.substring(0, first.indexOf(' '));

        // the allow-order box asks first, naming the salesman, then stores today's exception date
        app.run("click cb_allow_order");
        app.run("wait 1000");
        assertTrue(SupervisorSession.shownText(app.top()).contains("Nguyen Van Cuong - SALE01"));
        app.run("click Agree");
        app.run("wait 3000");
        Cursor c = DatabaseManager.getInstance().rawQuery2("SELECT sc.EXCEPTION_ORDER_DATE FROM STAFF_CUSTOMER sc"
                + " JOIN CUSTOMER cu ON cu.CUSTOMER_ID = sc.CUSTOMER_ID WHERE sc.STAFF_ID = 31 AND cu.CUSTOMER_CODE = ?",
                new String[]{code});
        assertTrue(c.moveToFirst());
        assertNotNull(c.getString(0));
        assertTrue(c.getString(0).startsWith(DateUtils.getCurrentDate("yyyy-MM-dd")));
        c.close();

        // the row's map button opens the customer's position screen
        app.run("click btnMap");
        app.run("wait 3000");
        assertEquals(first, SupervisorSession.texts(app.top(), "tvSubTitle").get(0));
    }

}
