/*
 * Follows a visit through the route list: starting it from a row's visit button, ending it from
 * the bar with a confirm, and the distance check that refuses a start from too far away. Each test
 * sets the position either with RoleSession.fixAt or with a raw "fix" command, and every step that
 * loads data is followed by a wait before its views are read.
 */
package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start a visit from today's route list, then end it from the visit bar. */
@RunWith(RobolectricTestRunner.class)
public class VisitStartEndTest {

	@Test
	public void visitStartsFromTheListAndEndsFromTheBar() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0390, 105.8521);
		RoleSession.visit(app, "Long");
		// the visit bar names the customer and the order screen of that customer opens
		assertEquals("KH107 - Cafe Long Bien", RoleSession.text(app, "tvVisitCustomer"));
		// tvMKH is on the order screen; ending with the code shows that the screen was opened for
		// KH107.
		assertTrue(RoleSession.text(app, "tvMKH").endsWith("KH107"));

		app.run("click ivVisitEnd");
		app.run("wait 2000");
		// The end confirm names the customer; Agree ends the visit and returns to the route list.
		assertTrue(RoleSession.shownText(app.top()).contains("Cafe Long Bien"));
		app.run("click Agree");
		app.run("wait 4000");
		// back on the route list, the bar is gone and the customer is marked visited
		assertFalse(AppLauncher.find(app.top(), "llVisitBar") != null && AppLauncher.find(app.top(), "llVisitBar").isShown());
		assertEquals("Customer list view", RoleSession.text(app, "tvTitle"));
		ListView list = (ListView) AppLauncher.find(app.top(), "lstCustomerList");
		boolean checked = false;
		// Every row is scanned because KH107's place in the list is not fixed; the last KH107 row
		// found decides the result.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if ("KH107".equals(((TextView) AppLauncher.find(row, "tvCustomerCode")).getText().toString()))
				checked = "Checked".equals(((TextView) AppLauncher.find(row, "visitCus")).getText().toString());
		}
		assertTrue(checked);
	}

	/**
	 * The distance check: after a first fix about 6.7 km away, with no relocate, the searched rows
	 * carry their distance and KH107 (radius 300 m) is refused; from 11 m the visit starts.
	 */
	@Test
	public void aCustomerTooFarAwayIsRefusedANearOneIsVisited() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		// The raw fix is the first position; the 3 s wait lets the route load with distances
		// measured from it.
		app.run("fix 21.0800 105.9000");
		app.run("wait 3000");
		app.run("text edCusName Long");
		app.run("click ll_search");
		app.run("wait 2000");
		// Large distances show two decimals in km; 6.74 km is far outside KH107's 300 m radius.
		assertEquals("6.74 km", RoleSession.text(app, "tvDistance"));
		app.run("click visitCus");
		app.run("wait 1000");
		assertEquals("You are too far from customer Cafe Long Bien - KH107 to start a visit.",
				RoleSession.shownText(app.top()).split("\n")[0]);
		app.run("click Close");
		assertFalse(AppLauncher.find(app.top(), "llVisitBar") != null && AppLauncher.find(app.top(), "llVisitBar").isShown());

		// Moving 0.0001 degree of latitude is about 11 m, which is inside the radius; the regex
		// accepts any decimals on the metre value.
		RoleSession.fixAt(app, 21.0391, 105.8521);
		assertTrue(RoleSession.text(app, "tvDistance"), RoleSession.text(app, "tvDistance").matches("11(\\.\\d+)? m"));
		app.run("click visitCus");
		app.run("wait 3000");
		assertEquals("KH107 - Cafe Long Bien", RoleSession.text(app, "tvVisitCustomer"));
	}
}
