package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: report a problem of the visited customer from the visit bar's menu. */
@RunWith(RobolectricTestRunner.class)
public class VisitProblemTest {

	@Test
	public void problemFormOpensForTheVisitedCustomerAndChecksContent() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		app.run("text edCusName Long");
		app.run("click ll_search");
		app.run("wait 2000");
		app.run("click visitCus");
		app.run("wait 3000");
		app.run("click ivVisitMenu");
		app.run("wait 1000");
		app.run("click Problem");
		app.run("wait 3000");
		assertEquals("KH107 - Cafe Long Bien", RoleSession.text(app, "edCustomerName"));
		Spinner type = (Spinner) AppLauncher.find(app.top(), "spTypeProblem");
		assertTrue(type.getCount() > 1);
		type.setSelection(1);
		app.run("click btnAddProblem");
		app.run("wait 1000");
		assertTrue(RoleSession.shownText(app.top()).contains("Input content"));
		app.run("click Button close");
		app.run("wait 500");
		app.run("text textErea Fridge broken");
		app.run("click btnAddProblem");
		app.run("wait 1000");
		// with content, the screen asks to confirm the save
		assertTrue(RoleSession.shownText(app.top()).contains("Notify action save"));
	}
}
