/*
 * Drives the Order group's bill screens under Robolectric and checks their rows by reading the
 * views each adapter builds, not views laid out on screen. rows, tap and tapIn each look up a
 * ListView by id under app.top(), ask its adapter for a fresh row per position, and walk that tree
 * with texts or find. tap and tapIn then click and wait, so the caller reads the screen that
 * follows. texts and rows are also used by the other tests of the package.
 */
package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The total bill and the accumulated bill from the drawer's Order group, signed in as sale01. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

	/** The shown texts of the list's rows, one row a line. */
	static String rows(AppLauncher app, String list) {
		// Each row is built with a null convertView, so no recycled row carries earlier text;
		// texts ends every visible text with a space, so a row of "A" and "B" reads "A B " and its
		// line keeps that trailing space.
		ListView lv = (ListView) AppLauncher.find(app.top(), list);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.append(texts(lv.getAdapter().getView(i, null, lv))).append('\n');
		return out.toString();
	}

	/**
	 * Taps the row of the list that shows this text, on its first clickable view (the row as the
	 * adapter builds it: the generated layouts leave the lists no height to draw rows in).
	 */
	static void tap(AppLauncher app, String list, String text) throws Exception {
		ListView lv = (ListView) AppLauncher.find(app.top(), list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			View v = find(row, text);
			if (v == null) continue;
			while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			v.performClick();
			// The wait lets the click's work finish before the caller reads the next screen.
			app.run("wait 3000");
			return;
		}
		// Reached only when no row's visible text contains the text.
		throw new AssertionError("no row " + text + " in " + list);
	}

	/** Taps the first shown view with one of these ids in the row that shows rowText. */
	static void tapIn(AppLauncher app, String list, String rowText, String... ids) throws Exception {
		ListView lv = (ListView) AppLauncher.find(app.top(), list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// The match runs on the joined text of the row's visible views, so rowText may span
			// two TextViews only as "first second" with one space between.
			if (!texts(row).contains(rowText)) continue;
			for (String id : ids) {
				// Id names are resolved at run time in the app's package and tried in the order
				// given; a matching row with none of them shown falls through to the next matching
				// row.
				View v = row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
				if (v != null && shown(v, row)) {
					v.performClick();
					app.run("wait 3000");
					return;
				}
			}
		}
		throw new AssertionError("no " + String.join("/", ids) + " in the row " + rowText);
	}

	private static boolean shown(View v, View root) {
		// Checks v and each parent up to root inclusive; stopping at root keeps the ListView's own
		// visibility out of the answer.
		for (; v != null; v = v == root ? null : (View) v.getParent())
			if (v.getVisibility() != View.VISIBLE) return false;
		return true;
	}

	private static View find(View v, String text) {
		// A GONE or INVISIBLE view hides its whole subtree, so its children are never searched.
		if (v.getVisibility() != View.VISIBLE) return null;
		// Depth-first in child order, the first TextView whose text contains text wins, even when
		// a later one matches it exactly.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder out = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
		return out.toString();
	}

	@Test
	public void totalBillListsTodaysProductsAndFilters() throws Exception {
		AppLauncher app = OrderJobsTest.signIn("sale01");
		OrderJobsTest.open(app, "Order", "Total bill list view");
		assertEquals("Total bill list view", RoleSession.text(app, "tvTitle"));
		// today's orders IN-31-0001 and IN-31-0002: five products, packages/units
		String shown = rows(app, "lvTotalBill");
		// split drops trailing empty strings, so the final newline adds no row; an empty list
		// would still count as 1, since "".split("\n") yields one empty string.
		assertEquals(shown, 5, shown.split("\n").length);
		assertTrue(shown, shown.contains("1 BEV001 Green tea 500ml 24 Beverages 585,600 VND 2/12"));
		assertTrue(shown, shown.contains("DAI001 Fresh milk 180ml 48 Dairy 493,920 VND 1/24"));
		// the category filter: Snacks (after All, Beverages, Dairy, Equipment)
		((Spinner) AppLauncher.find(app.top(), "spNganh")).setSelection(4);
		app.run("wait 3000");
		shown = rows(app, "lvTotalBill");
		assertEquals(shown, 2, shown.split("\n").length);
		assertTrue(shown, shown.contains("SNK001") && shown.contains("SNK002"));
	}

	@Test
	public void accumulatedBillListsTheMonthsPlanAndFilters() throws Exception {
		AppLauncher app = OrderJobsTest.signIn("sale01");
		OrderJobsTest.open(app, "Order", "Total bill accumulated list view");
		assertEquals("Total bill accumulated list view", RoleSession.text(app, "tvTitle"));
		String shown = rows(app, "lvTotalBill");
		// The accumulated view lists the month's plan, so it holds more rows than today's five.
		assertEquals(shown, 8, shown.split("\n").length);
		assertTrue(shown, shown.contains("1 BEV001 Green tea 500ml 1,600,000 3,033,600"));
		// the product code filter
		app.run("text edMaHang DAI");
		app.run("click ll_search");
		app.run("wait 3000");
		shown = rows(app, "lvTotalBill");
		assertEquals(shown, 2, shown.split("\n").length);
		assertTrue(shown, shown.contains("DAI001") && shown.contains("DAI002"));
	}
}
