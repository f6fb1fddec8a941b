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
import org.robolectric.annotation.Config;

/** Job 7: a salesman's customers of the weekday, the allow-order box and a customer's position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupervisorCustomerListTest {
    @Test
    public void customersAllowOrderAndPosition() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Customer", "Customer list view");
        List<String> customers = RoleSession.texts(app.top(), "tvCustomer");
        assertFalse(customers.isEmpty());
        // SALE01's customers of the day (seed ROUTING_CUSTOMER of R-N01, KH101..KH108)
        for (String c : customers) assertTrue(c, c.matches("KH10[1-8] - .*"));
        // the count above the list is the day's total; the screen shows its first rows
        assertTrue(Integer.parseInt(RoleSession.texts(app.top(), "tv_customer_not_sale").get(0)) >= customers.size());
        String first = customers.get(0);

        // the allow-order box asks first, naming the salesman and the customer's address
        app.run("click cb_allow_order");
        app.run("wait 1000");
        String question = RoleSession.shownText(app.top());
        assertTrue(question, question.contains("Nguyen Van Cuong - SALE01"));
        app.run("click Agree");
        app.run("wait 3000");
        // the list is loaded again after the answer
        assertEquals(first, RoleSession.texts(app.top(), "tvCustomer").get(0));

        // the row's map button opens the customer's position screen
        app.run("click btnMap");
        app.run("wait 3000");
        assertEquals(first, RoleSession.texts(app.top(), "tvSubTitle").get(0));
    }

}
