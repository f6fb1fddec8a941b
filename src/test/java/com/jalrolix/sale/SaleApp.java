package com.jalrolix.sale;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.jalrolix.AppLauncher;

/** Signs sale01 in through the launcher and walks the drawer menu as a person does. */
final class SaleApp {
	private SaleApp() {
	}

	static AppLauncher signIn() throws Exception {
		AppLauncher app = new AppLauncher();
		app.startApp();
		app.run("wait 3500");
		app.run("text etUserName sale01");
		app.run("text etPassword sale01pass");
		app.run("click btnLogin");
		app.run("wait 8000");
		return app;
	}

	/** Opens the drawer (drawing lets its slide run), expands the group and taps the item. */
	static void menu(AppLauncher app, String group, String item) throws Exception {
		String shot = java.io.File.createTempFile("drawer", ".png").getPath();
		for (int i = 0; i < 3 && AppLauncher.find(app.top(), group) == null; i++) {
			app.run("click ivMenuIcon");
			for (int k = 0; k < 3; k++) {
				app.run("wait 400");
				app.run("shot " + shot);
			}
		}
		if (item != null && AppLauncher.find(app.top(), item) == null) {
			app.run("click " + group);
			app.run("wait 500");
			app.run("shot " + shot);
		}
		app.run("click " + (item != null ? item : group));
		app.run("wait 3000");
	}

	static String text(AppLauncher app, String id) {
		View v = AppLauncher.find(app.top(), id);
		assertNotNull("no view " + id, v);
		return ((TextView) v).getText().toString();
	}
}
