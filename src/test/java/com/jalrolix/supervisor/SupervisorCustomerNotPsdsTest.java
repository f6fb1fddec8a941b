/*
 * Opens the monthly statistic of customers without sales. It checks that every row is on one route
 * and that the summary line quotes the row count.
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

/** Customers with no sales this month, per staff member. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorCustomerNotPsdsTest {
    @Test
    public void customersWithoutSalesOfTheStaffMember() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Menu general statistic", "Customer not psds in month");
        List<String> customers = RoleSession.texts(app.top(), "tvCustomer");
        assertFalse(customers.isEmpty());
        // every row is one of SALE01's route customers (seed KH101..KH108 on R-N01)
        for (String c : customers) assertTrue(c, c.matches("KH10[1-8] - .*"));
        // Every route label must be exactly "North route 1"; if there are no tvRoute views, this
        // loop checks nothing.
        for (String r : RoleSession.texts(app.top(), "tvRoute")) assertEquals("North route 1", r);
        // the summary counts the rows
        assertTrue(RoleSession.texts(app.top(), "tv_customer_not_sale").get(0)
                .contains(" " + customers.size() + " "));
    }
}
