package com.jalrolix.supervisor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.jalrolix.AppLauncher;
import java.util.ArrayList;
import java.util.List;

/** The supervisor's way into the app: sign in as sup01 and open drawer entries (not a test). */
final class SupervisorSession {
    static final String FRAME = "shot " + System.getProperty("java.io.tmpdir") + "/sup-frame.png";

    private SupervisorSession() {
    }

    static AppLauncher signIn() throws Exception {
        AppLauncher app = new AppLauncher();
        app.startApp();
        app.run("wait 3500");
        app.run("text etUserName sup01");
        app.run("text etPassword sup01pass");
        app.run("click btnLogin");
        app.run("wait 8000");
        return app;
    }

    /** Opens the drawer, the group and its entry; frames are drawn so the drawer moves. */
    static void menu(AppLauncher app, String group, String child) throws Exception {
        app.run(FRAME);
        if (!AppLauncher.find(app.top(), "lvMenu").isShown()) {
            app.run("click llMenuButton");
            for (int i = 0; i < 10 && !AppLauncher.find(app.top(), "lvMenu").isShown(); i++) {
                app.run("wait 300");
                app.run(FRAME);
            }
        }
        if (group != null && AppLauncher.find(app.top(), child) == null) {
            app.run("click " + group);
            app.run("wait 500");
            app.run(FRAME);
        }
        app.run("click " + child);
        app.run("wait 4000");
        app.run(FRAME);
    }

    /** The texts of the shown views with this id, in screen order. */
    static List<String> texts(View root, String id) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** Taps the shown view with this id whose text ends so, as a person taps a row's label. */
    static void tap(AppLauncher app, String id, String ending) throws Exception {
        for (View v : views(app.top(), id))
            if (((TextView) v).getText().toString().endsWith(ending)) {
                v.performClick();
                app.run("wait 3000");
                app.run(FRAME);
                return;
            }
        throw new AssertionError("no " + id + " ending " + ending);
    }

    /** Every shown text of the window, one a line (a dialog's message, its buttons). */
    static String shownText(View v) {
        if (!v.isShown()) return "";
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(shownText(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static List<View> views(View root, String id) {
        List<View> out = new ArrayList<>();
        collect(root, root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()), out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (!v.isShown()) return;
        if (v.getId() == id && v instanceof TextView) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }
}
