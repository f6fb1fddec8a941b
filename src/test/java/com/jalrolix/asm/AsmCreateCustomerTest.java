package com.jalrolix.asm;

import com.jalrolix.RoleSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9: create a customer; the form's own check refuses a customer without a code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AsmCreateCustomerTest {
    @Test
    public void customerWithoutCodeIsRefused() throws Exception {
        AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
        RoleSession.menu(app, "Customer", "Create new customer");
        assertTrue(AppLauncher.find(app.top(), "et_customer_name").isShown());
        app.run("text et_customer_name Tap hoa Minh");
        app.run("text et_customer_phone_number 0912345678");
        app.run("click id_tv_add");
        app.run("wait 1500");
        assertEquals(1, RoleSession.texts(app.top(), "tvErrorCode").size());
        assertTrue(RoleSession.texts(app.top(), "tvErrorCode").get(0).length() > 0);
    }
}
