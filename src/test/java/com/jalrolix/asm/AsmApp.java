package com.jalrolix.asm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.jalrolix.AppLauncher;
import java.util.ArrayList;
import java.util.List;

/** The area manager's way into the app: sign in as asm01 and open drawer entries (not a test). */
final class AsmApp {
    static final String FRAME = "shot " + System.getProperty("java.io.tmpdir") + "/asm-frame.png";

    private AsmApp() {
    }

    static AppLauncher signIn() throws Exception {
        AppLauncher app = new AppLauncher();
        app.startApp();
        app.run("wait 3500");
        app.run("text etUserName asm01");
        app.run("text etPassword asm01pass");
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
        app.run("wait 5000");
        app.run(FRAME);
    }

    /** Lets the app work (its loads run on background threads) until a view with this id shows. */
    static void await(AppLauncher app, String id) throws Exception {
        for (int i = 0; i < 30 && texts(app.top(), id).isEmpty(); i++) {
            app.run("wait 1000");
            app.run(FRAME);
        }
    }

    /** The texts of the shown views with this id, in screen order. */
    static List<String> texts(View root, String id) {
        List<String> out = new ArrayList<>();
        int res = root.getResources().getIdentifier(id, "id", root.getContext().getPackageName());
        collect(root, res, out);
        return out;
    }

    /** Taps the shown view with this id whose text ends so, as a person taps a row's label. */
    static void tap(AppLauncher app, String id, String ending) throws Exception {
        View root = app.top();
        int res = root.getResources().getIdentifier(id, "id", root.getContext().getPackageName());
        List<View> found = new ArrayList<>();
        views(root, res, found);
        for (View v : found)
            if (((TextView) v).getText().toString().endsWith(ending)) {
                v.performClick();
                app.run("wait 4000");
                app.run(FRAME);
                return;
            }
        throw new AssertionError("no " + id + " ending " + ending);
    }

    private static void views(View v, int id, List<View> out) {
        if (!v.isShown()) return;
        if (v.getId() == id && v instanceof TextView) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, out);
    }

    private static void collect(View v, int id, List<String> out) {
        if (!v.isShown()) return;
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }
}
