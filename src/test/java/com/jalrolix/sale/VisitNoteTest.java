/*
 * Checks the note action of an open visit: the save button follows the note text, and after one
 * save the visit menu no longer offers a note. The visit is opened through RoleSession.visit after
 * a position fix, and each menu tap is followed by a wait so the popup or dialog exists before it
 * is read.
 */
package com.jalrolix.sale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A visit note from the visit bar's menu; one note per visit, an empty note can't be saved. */
@RunWith(RobolectricTestRunner.class)
public class VisitNoteTest {

	@Test
	public void noteIsSavedOncePerVisit() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0390, 105.8521);
		RoleSession.visit(app, "Long");
		app.run("click ivVisitMenu");
		app.run("wait 1000");
		app.run("click Take note");
		app.run("wait 1000");
		// the screen's own check: an empty note leaves the save button off
		assertFalse(AppLauncher.find(app.top(), "btTakeNote").isEnabled());
		// Typing any text turns the button on without another tap.
		app.run("text textErea Shelf needs restock");
		assertTrue(AppLauncher.find(app.top(), "btTakeNote").isEnabled());
		app.run("click btTakeNote");
		app.run("wait 3000");
		// the dialog closed; the visit's menu no longer offers a second note
		assertTrue(AppLauncher.find(app.top(), "tvVisitCustomer") != null);
		app.run("click ivVisitMenu");
		app.run("wait 1000");
		// shownText gathers the visible text of the top window, so the menu is checked as shown,
		// with Problem still offered and the note entry gone.
		String menu = RoleSession.shownText(app.top());
		assertTrue(menu.contains("Problem"));
		assertFalse(menu.contains("Take note"));
	}
}
