/*
 * Builds a person's steps for the tests out of AppLauncher commands: sign in, open drawer entries,
 * set a position, pick customers, start visits, and read or tap views by id. Every step goes
 * through app.run, so the app settles after each one, and most steps end with waits long enough
 * for background loads. The readers look only at shown views of the topmost window, so text on a
 * hidden screen is never counted.
 */
package com.jalrolix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.maps.MapView;
import java.util.ArrayList;
import java.util.List;

/** A person's way into the app for the tests: sign in through the launcher, open drawer entries, read the screen. */
public final class RoleSession {
    /**
     * Run as a command by several steps; each run overwrites the same file.
     */
    public static final String FRAME = "shot " + System.getProperty("java.io.tmpdir") + "/role-frame.png";

    private RoleSession() {
    }

    /**
     * Starts a fresh launcher, waits 3.5 s of app time for the login screen, fills both fields by
     * id, taps login and gives sign-in 8 s.
     */
    public static AppLauncher signIn(String user, String password) throws Exception {
        AppLauncher app = new AppLauncher();
        app.startApp();
        app.run("wait 3500");
        app.run("text etUserName " + user);
        app.run("text etPassword " + password);
        app.run("click btnLogin");
        app.run("wait 8000");
        return app;
    }

    /**
     * Opens the drawer, then the group's entry (or the group itself when entry is null). Frames are
     * drawn between the steps, as a screen shows them, so that the drawer slides.
     */
    public static void menu(AppLauncher app, String group, String entry) throws Exception {
        app.run(FRAME);
        // The drawer is opened only when its list is hidden, then polled for up to ten waits of
        // 300 ms while it slides open.
        if (!AppLauncher.find(app.top(), "lvMenu").isShown()) {
            app.run("click llMenuButton");
            for (int i = 0; i < 10 && !AppLauncher.find(app.top(), "lvMenu").isShown(); i++) {
                app.run("wait 300");
                app.run(FRAME);
            }
        }
        // The group is tapped only when there is no entry or the entry is not yet found; an entry
        // already shown is tapped directly.
        if (group != null && (entry == null || AppLauncher.find(app.top(), entry) == null)) {
            app.run("click " + group);
            app.run("wait 500");
            app.run(FRAME);
        }
        if (entry != null) app.run("click " + entry);
        app.run("wait 5000");
        app.run(FRAME);
    }

    /**
     * The device's position fix, here at this point: the screen waiting for a fix takes it (today's
     * route list loads on the first), then the relocate button takes it again.
     */
    public static void fixAt(AppLauncher app, double lat, double lng) throws Exception {
        app.run("fix " + lat + " " + lng);
        app.run("wait 500");
        app.run("click img_relocate");
        app.run("fix " + lat + " " + lng);
        app.run("wait 500");
    }

    /**
     * Sets the customer's position on the position screen: a finger's tap on the map, a third of
     * the way in from its top left corner, places the flag; update, and Agree to its question.
     */
    public static void setPosition(AppLauncher app) throws Exception {
        // Finds the first MapView depth-first; it is null when the window has none.
        View map = mapView(app.top());
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart: on a 300 by 300 map that point is (100,
        // 100).
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 3f, map.getHeight() / 3f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 3f, map.getHeight() / 3f, 0));
        app.run("wait 1000");
        app.run("click btUpdate");
        app.run("wait 1000");
        app.run("click Agree");
        app.run("wait 4000");
        // Passes only if some shown text of the top window contains the success message.
        assertTrue(shownText(app.top()).contains("Update location success"));
    }

    private static View mapView(View v) {
        if (v instanceof MapView) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View m = mapView(((ViewGroup) v).getChildAt(i));
                if (m != null) return m;
            }
        return null;
    }

    /** A tap on a follow-problem list's customer field opens the picker; the customer with this code is chosen. */
    public static void pickCustomer(AppLauncher app, String code) throws Exception {
        // touch dispatches real motion events to the field, rather than calling performClick.
        app.run("touch tvCustomerCode");
        app.run("wait 3000");
        ListView picker = (ListView) AppLauncher.find(app.top(), "lvMain");
        // Every item whose customerCode equals the code gets an item click, with its position used
        // as the id and a freshly built row view; each item must be a CustomerDto.
        for (int i = 0; i < picker.getAdapter().getCount(); i++)
            if (code.equals(((CustomerDto) picker.getAdapter().getItem(i)).customerCode))
                picker.performItemClick(picker.getAdapter().getView(i, null, picker), i, i);
        app.run("wait 500");
    }

    /** Searches today's route list for the customer and starts a visit to the first row. */
    public static void visit(AppLauncher app, String search) throws Exception {
        app.run("text edCusName " + search);
        app.run("click ll_search");
        app.run("wait 2000");
        app.run("click visitCus");
        app.run("wait 3000");
    }

    /** Lets the app work (its loads run on background threads) until a view with this id shows. */
    public static void await(AppLauncher app, String id) throws Exception {
        // Polls up to 30 times, with one second of app time each, until a shown TextView has the
        // id; it does not fail when none appears, leaving that to the caller's assertions.
        for (int i = 0; i < 30 && texts(app.top(), id).isEmpty(); i++) {
            app.run("wait 1000");
            app.run(FRAME);
        }
    }

    /**
     * Fails the test when neither the id nor the text is found; the view must be a TextView.
     */
    public static String text(AppLauncher app, String id) {
        View v = AppLauncher.find(app.top(), id);
        assertNotNull("no view " + id, v);
        return ((TextView) v).getText().toString();
    }

    /** The texts of the shown views with this id, in screen order. */
    public static List<String> texts(View root, String id) {
        List<String> out = new ArrayList<>();
        // Each match is a TextView, since collect keeps only those.
        for (View v : views(root, id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** Taps the shown view with this id whose text ends so, as a person taps a row's label. */
    public static void tap(AppLauncher app, String id, String ending) throws Exception {
        // Only the first match is tapped; then 4 s of app time and a frame let whatever it opens
        // appear. No match fails the test.
        for (View v : views(app.top(), id))
            if (((TextView) v).getText().toString().endsWith(ending)) {
                // Clicks the label itself, without climbing to a clickable parent as AppLauncher's
                // click does.
                v.performClick();
                app.run("wait 4000");
                app.run(FRAME);
                return;
            }
        throw new AssertionError("no " + id + " ending " + ending);
    }

    /** Every shown text of the window, one a line (a dialog's message, its buttons). */
    public static String shownText(View v) {
        // A hidden view adds nothing, and neither do its children.
        if (!v.isShown()) return "";
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(shownText(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    public static List<View> views(View root, String id) {
        List<View> out = new ArrayList<>();
        // A name that is no id resolves to 0.
        collect(root, root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()), out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        // Depth-first in child order, which gives list rows in screen order.
        if (!v.isShown()) return;
        if (v.getId() == id && v instanceof TextView) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }
}
