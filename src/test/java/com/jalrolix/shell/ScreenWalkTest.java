/*
 * Walks the app under Robolectric by simulated taps only, and checks every clickable, enabled view
 * on each screen it reaches. touch finds a view by id or text and asserts that it is shown,
 * visible and the topmost touch target at its centre. It then sends a down and up pair to the root
 * from app.top(). assertUsable walks the tree with collect, which uses scrolls to excuse clipping
 * inside scrolling containers and reaches, built on hit, to confirm that a centre tap lands on the
 * view. Waits and frame commands through app.run let screens and the drawer settle between steps.
 */
package com.jalrolix.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A person's walk from the start on a phone of 360 by 740 dp, by touch only: sign in, the day's
 * customer list and a customer's detail, the drawer and each of its entries. On every screen each
 * control must have a size, lie on the screen (or in something that scrolls) and be the view that
 * a finger's touch at its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

	@Test
	public void everyControlWithinThreeTouchesIsShownAndReached() throws Exception {
		AppLauncher app = new AppLauncher();
		app.startApp();
		app.run("wait 3500");
		assertUsable(app, "sign-in");
		app.run("text etUserName sale01");
		app.run("text etPassword sale01pass");
		touch(app, "btnLogin");
		app.run("wait 8000");
		app.run("fix 21.0390 105.8521");
		app.run("wait 3000");
		assertUsable(app, "customer list");
		touch(app, "btnDetail");
		app.run("wait 3000");
		assertUsable(app, "customer detail");
		app.run("back");
		app.run("wait 2000");
		// A null first item means no group header is touched. A null second item means the header
		// itself is the target, and its text then names the screen in the failure message.
		String[][] entries = { { "General", "General statistic view" }, { null, "Report kpi" },
				{ null, "Customer not psds in month" }, { "Visit", "Customer routed view" }, { null, "Create new customer" },
				{ null, "View image list" }, { "Order", "Module list order" }, { null, "Total bill list view" },
				{ null, "Total bill accumulated list view" }, { "Category", "Product list" },
				{ null, "Promotion program list view" }, { "Menu need done", null }, { "Help", null } };
		for (String[] entry : entries) {
			touch(app, "llMenuButton");
			frames(app);
			if (entry[0] != null) {
				touch(app, entry[0]);
				frames(app);
			}
			if (entry[1] != null) touch(app, entry[1]);
			app.run("wait 4000");
			frames(app);
			// Checked before assertUsable, so a drawer left open is reported as such rather than
			// as a list of covered controls.
			assertFalse("the drawer stays open after " + entry[1], AppLauncher.find(app.top(), "lvMenu").isShown());
			assertUsable(app, entry[1] == null ? entry[0] : entry[1]);
		}
	}

	/** Lets the screen draw its frames, as a drawer slides. */
	private static void frames(AppLauncher app) throws Exception {
		// Eight rounds of a 150 ms wait plus a frame, about 1.2 s in all.
		for (int i = 0; i < 8; i++) {
			app.run("wait 150");
			app.run(RoleSession.FRAME);
		}
	}

	/** A finger's tap at the middle of the view with this id or text, delivered to the window. */
	private static void touch(AppLauncher app, String target) throws Exception {
		View root = app.top();
		View v = AppLauncher.find(root, target);
		assertTrue("no " + target, v != null && v.isShown());
		Rect r = new Rect();
		assertTrue(target + " is off the screen", v.getGlobalVisibleRect(r));
		// Checking before dispatching makes a covered target fail under its own name instead of
		// quietly tapping whatever lies on top.
		assertTrue(target + " is not reached by a touch", reaches(root, v, r.centerX(), r.centerY()));
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up is stamped 50 ms later, so the pair reads
		// as a short tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		app.run("wait 300");
	}

	private static void assertUsable(AppLauncher app, String screen) {
		View root = app.top();
		List<String> faults = new ArrayList<>();
		collect(root, root, faults);
		assertTrue(screen + ": " + faults, faults.isEmpty());
	}

	private static void collect(View root, View v, List<String> faults) {
		if (!v.isShown()) return;
		// An AdapterView is not checked itself, but the recursion below still visits its rows.
		if (v.isClickable() && v.isEnabled() && !(v instanceof AdapterView)) {
			// Views without a positive id are named by toString so that their faults can still be
			// told apart.
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
			Rect r = new Rect();
			boolean seen = v.getGlobalVisibleRect(r);
			// Only the first fault of each view is recorded. A view is off the screen when no part
			// is visible, or when its visible rect is smaller than its size, e.g. a 200 px button
			// showing 150 px. Inside a scroller that clipping is allowed, but a visible part must
			// still be reached at its centre.
			if (v.getWidth() == 0 || v.getHeight() == 0) faults.add(name + " is 0 px");
			else if (!scrolls(root, v) && (!seen || r.width() < v.getWidth() || r.height() < v.getHeight()))
				faults.add(name + " is off the screen");
			else if (seen && !reaches(root, v, r.centerX(), r.centerY())) faults.add(name + " is covered");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(root, ((ViewGroup) v).getChildAt(i), faults);
	}

	/** Whether something between the view and the window scrolls, so that the view can be brought on screen. */
	private static boolean scrolls(View root, View v) {
		// The walk stops at root, so root itself never counts, and any class whose simple name
		// ends in Pager is taken to scroll.
		for (Object p = v.getParent(); p instanceof View && p != root; p = ((View) p).getParent())
			if (p instanceof AdapterView || p instanceof ScrollView || p instanceof HorizontalScrollView
					|| p.getClass().getSimpleName().endsWith("Pager"))
				return true;
		return false;
	}

	/**
	 * Whether a touch at x,y reaches the view: the topmost shown view there that takes touches is
	 * it, inside it, or (for a label in a list row or a button) holds it.
	 */
	private static boolean reaches(View root, View v, int x, int y) {
		View hit = hit(root, x, y);
		// True when the hit view is v or lies inside v.
		for (View h = hit; h != null; h = h.getParent() instanceof View ? (View) h.getParent() : null)
			if (h == v) return true;
		// True when v lies inside the hit view, e.g. a label in a clickable row. The null check on
		// hit covers a point that nothing takes.
		for (View h = v; hit != null && h != null; h = h.getParent() instanceof View ? (View) h.getParent() : null)
			if (h == hit) return true;
		return false;
	}

	private static View hit(View v, int x, int y) {
		Rect r = new Rect();
		if (!v.isShown() || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) return null;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View h = hit(((ViewGroup) v).getChildAt(i), x, y);
				if (h != null) return h;
			}
		// A view that takes no touches yields null, so the search moves on to earlier siblings and
		// then the parent.
		return v.isClickable() || v.isLongClickable() || v instanceof AdapterView ? v : null;
	}
}
