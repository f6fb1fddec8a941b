package com.jalrolix.asm;

import android.view.View;
import com.jalrolix.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AsmExploreTest {
    static final String FRAME = "shot " + System.getProperty("java.io.tmpdir") + "/asm-frame.png";

    /** Opens the drawer as a person does, then the group and its entry (frames are drawn so the drawer moves). */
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

    @Test
    public void explore() throws Exception {
        AppLauncher app = new AppLauncher();
        app.startApp();
        app.run("wait 3500");
        app.run("text etUserName asm01");
        app.run("text etPassword asm01pass");
        app.run("click btnLogin");
        app.run("wait 8000");
        for (String s : System.getProperty("explore", "").split(";")) {
            String[] p = s.split("\\|");
            if (p[0].equals("M")) { menu(app, p[1].isEmpty() ? null : p[1], p[2]); app.run("dump"); }
            else app.run(p[0]);
        }
    }
}
