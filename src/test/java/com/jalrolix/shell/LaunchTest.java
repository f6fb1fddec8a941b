/*
 * Starts the app from its launcher entry without signing in and follows the first two screens: the
 * splash with its spin_kit loader, then, after a 3.5 s wait, the login screen with its user name
 * and password fields and its Login button. SignInTest.text reads the button's label from the
 * current activity.
 */
package com.jalrolix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalrolix.AppLauncher;
import com.jalrolix.common.view.LoginView;
import com.jalrolix.function.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher icon opens the splash screen, which hands over to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashThenLogin() throws Exception {
		AppLauncher app = new AppLauncher();
		app.startApp();
		assertEquals(SplashActivity.class, app.current().getClass());
		assertNotNull(AppLauncher.find(app.top(), "spin_kit"));
		app.run("wait 3500");
		assertEquals(LoginView.class, app.current().getClass());
		assertNotNull(AppLauncher.find(app.top(), "etUserName"));
		assertNotNull(AppLauncher.find(app.top(), "etPassword"));
		assertEquals("Login", SignInTest.text(app.current(), "btnLogin"));
	}
}
