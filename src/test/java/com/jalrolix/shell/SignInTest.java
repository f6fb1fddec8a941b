/*
 * Signs in from the program's start through RoleSession.signIn and checks where each role lands.
 * The checks cover the activity class, the staff code in the drawer header, the screen title and a
 * non-empty list. Other cases check that two encrypted preference files keep their values apart,
 * and that a wrong password and an emptied field each raise their own alert on the login screen.
 * Helpers read a text view by id and tap a drawer group by title.
 */
package com.jalrolix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import com.jalrolix.common.view.LoginView;
import com.jalrolix.common.menu.MenuItem2;
import com.jalrolix.function.view.ASMActivity;
import com.jalrolix.function.view.SalesPersonActivity;
import com.jalrolix.function.view.SupervisorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Signing in from the program's start: each role lands on its activity with the staff in the
 * drawer's header and its default screen; a wrong password shows the server's refusal and an
 * empty field is refused by the login screen itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** Taps the drawer's menu group of that title, as a person does with the drawer open. */
	static void tapMenu(AppLauncher app, String title) throws Exception {
		ExpandableListView menu = (ExpandableListView) AppLauncher.find(app.current().getWindow().getDecorView(), "lvMenu");
		// getCount counts the flat rows, groups plus the children of expanded groups, and each row
		// is mapped back to a packed position.
		for (int i = 0; i < menu.getCount(); i++) {
			long packed = menu.getExpandableListPosition(i);
			// Only group rows are compared by title; child rows are skipped even if they carry the
			// same text.
			if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
					&& title.equals(((MenuItem2) menu.getExpandableListAdapter()
							.getGroup(ExpandableListView.getPackedPositionGroup(packed))).title)) {
				// Clicks with the flat position and that row's id, the same arguments a touch on
				// the row would pass.
				menu.performItemClick(new View(app.current()), i, menu.getItemIdAtPosition(i));
				app.run("wait 500");
				return;
			}
		}
		// Reached only when no group row has the title.
		throw new AssertionError("no menu " + title);
	}

	static String text(Activity activity, String id) {
		View v = AppLauncher.find(activity.getWindow().getDecorView(), id);
		// Fails with the missing id rather than a NullPointerException from the cast below.
		assertNotNull("no view " + id, v);
		return ((TextView) v).getText().toString();
	}

	@Test
	public void salesStaffLandsOnTodaysCustomerList() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		assertEquals(SalesPersonActivity.class, app.current().getClass());
		// The header shows the staff code in upper case, unlike the lower-case user name typed at
		// sign-in.
		assertEquals("SALE01", text(app.current(), "tvStaffCode"));
		assertEquals("Customer list view", text(app.current(), "tvTitle"));
		// today's route loads once the device has a position fix
		RoleSession.fixAt(app, 21.0285, 105.8542);
		ListView list = (ListView) AppLauncher.find(app.top(), "lstCustomerList");
		assertTrue(list.getAdapter().getCount() > 0);
	}

	@Test
	public void supervisorLandsOnRouteSupervision() throws Exception {
		AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
		assertEquals(SupervisorActivity.class, app.current().getClass());
		assertEquals("SUP01", text(app.current(), "tvStaffCode"));
		// Only the start of the supervisor's title is checked, while the area manager's title
		// below must match exactly.
		assertTrue(text(app.current(), "tvTitle").startsWith("Monitoring sales route view"));
		ListView list = (ListView) AppLauncher.find(app.top(), "lstList");
		assertTrue(list.getAdapter().getCount() > 0);
	}

	@Test
	public void areaManagerLandsOnRouteSupervision() throws Exception {
		AppLauncher app = RoleSession.signIn("asm01", "asm01pass");
		assertEquals(ASMActivity.class, app.current().getClass());
		assertEquals("ASM01", text(app.current(), "tvStaffCode"));
		assertEquals("Monitoring sales route view", text(app.current(), "tvTitle"));
		ListView list = (ListView) AppLauncher.find(app.top(), "lstList");
		assertTrue(list.getAdapter().getCount() > 0);
	}

	/** Each encrypted preference file reads back with its own key, whichever file was opened last. */
	@Test
	public void preferenceFilesKeepTheirOwnKeys() throws Exception {
		RoleSession.signIn("sale01", "sale01pass");
		android.content.SharedPreferences first = new com.jalrolix.common.util.PrefsFactory("first", 0);
		first.edit().putString("user", "sale01").commit();
		// Opening a second file after the first has been written is the step under test: the first
		// file must still decrypt with its own key.
		new com.jalrolix.common.util.PrefsFactory("second", 0);
		assertEquals("sale01", first.getString("user", null));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		// A refused sign-in leaves the app on the login activity.
		AppLauncher app = RoleSession.signIn("sale01", "wrongpass");
		assertEquals(LoginView.class, app.current().getClass());
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(refusal);
		assertEquals("Wrong password", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());

		// Dismissed, so the next latest dialog can only be one raised afterwards.
		refusal.dismiss();
		// No text follows the id, so the password field is left empty before the login is pressed
		// again.
		app.run("text etPassword");
		app.run("click btnLogin");
		assertEquals(LoginView.class, app.current().getClass());
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog object that is showing proves the empty-field check raised its own
		// alert.
		assertTrue(check != refusal && check.isShowing());
		assertEquals("Input user name password", ((TextView) check.findViewById(android.R.id.message)).getText().toString());
	}
}
