package com.jalrolix.supervisor;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9: the new-customer form, its own input checks and the confirmation before saving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupervisorCreateCustomerTest {
    @Test
    public void formChecksCodeAndNameBeforeSaving() throws Exception {
        AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
        RoleSession.menu(app, "Customer", "Create new customer");
        assertEquals("Create new customer", RoleSession.texts(app.top(), "tvTitle").get(0));
        // the customer types of the seed (CHANNEL_TYPE of type 3) fill the type spinner
        assertTrue(RoleSession.shownText(app.top()).contains("Cafe"));

        // nothing typed: the code is asked for first
        app.run("click id_tv_add");
        assertEquals("Request input customer code", RoleSession.texts(app.top(), "tvErrorCode").get(0));
        // a code but no name: the name is asked for
        app.run("text et_customer_code KH900");
        app.run("click id_tv_add");
        assertEquals("Request input customer name", RoleSession.texts(app.top(), "tvErrorUsername").get(0));
        // both given: the screen asks to confirm the creation
        app.run("text et_customer_name Tap hoa Binh Minh");
        app.run("click id_tv_add");
        app.run("wait 500");
        String dialog = RoleSession.shownText(app.top());
        assertTrue(dialog, dialog.contains("Agree"));
    }
}
