package com.jalrolix.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;
import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.util.SyncManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * An album photo taken during a visit reaches the stand-in and the customer's album shows it.
 * The photo is decoded in the launcher's native graphics, as when the program runs from its start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumPhotoTest {

	@Test
	public void albumPhotoDuringAVisit() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0390, 105.8521);
		RoleSession.visit(app, "Long");
		app.run("click ivVisitMenu");
		app.run("wait 1000");
		app.run("click Capture");
		app.run("wait 3000");
		// within reach of the customer, the album types are offered; the camera takes the photo
		app.run("click Display shelf");
		app.run("wait 2000");
		assertEquals("Review photo", RoleSession.text(app, "tvTitle"));
		app.run("click btnSave");
		app.run("wait 5000");
		// the stand-in stored the photo with a media row in the shelf album of KH107
		SyncManager.downloadDatabase("31");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT URL, CREATE_USER FROM MEDIA_ITEM WHERE OBJECT_ID = 107 AND OBJECT_TYPE = 0 AND MEDIA_ALBUM_ID = 2", null);
		assertTrue(c.moveToFirst());
		assertTrue(c.getString(0).startsWith("images/"));
		assertEquals("sale01", c.getString(1));
		c.close();
		db.close();
		// with that snapshot, the customer's albums (the album screen's source) count it in the shelf album
		android.os.Bundle customer = new android.os.Bundle();
		customer.putString("INTENT_CUSTOMER_ID", "107");
		assertEquals(1, DatabaseManager.getInstance().getCustomerDetailInfo(customer).albums.get(1).getImageCount());
	}

	@Test
	public void captureIsRefusedFarFromTheCustomer() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0390, 105.8521);
		RoleSession.visit(app, "Long");
		// the salesman then walks about 2 km from KH107
		RoleSession.fixAt(app, 21.0210, 105.8400);
		app.run("click ivVisitMenu");
		app.run("wait 1000");
		app.run("click Capture");
		app.run("wait 2000");
		String shown = RoleSession.shownText(app.top());
		assertTrue(shown, shown.startsWith("You are too far from 107-Cafe Long Bien") && shown.contains(" to take its photo."));
		assertEquals(null, AppLauncher.find(app.top(), "lvTypeAlbum"));
	}

	@Test
	public void closeDoorPhotoEndsTheVisit() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0390, 105.8521);
		RoleSession.visit(app, "Long");
		app.run("click ivVisitCloseDoor");
		app.run("wait 2000");
		String shown = RoleSession.shownText(app.top());
		assertTrue(shown, shown.contains("Confirm customer KH107 - Cafe Long Bien"));
		// the camera takes the closed door, the review sends it, and the visit ends
		app.run("click Agree");
		app.run("wait 2000");
		assertEquals("Review photo", RoleSession.text(app, "tvTitle"));
		app.run("click btnSave");
		app.run("wait 5000");
		assertEquals("Customer list view", RoleSession.text(app, "tvTitle"));
		assertTrue(AppLauncher.find(app.top(), "llVisitBar") == null || !AppLauncher.find(app.top(), "llVisitBar").isShown());
	}

	/** A close-door photo whose camera is cancelled leaves the visit on: a later album photo does not end it. */
	@Test
	public void cancelledCloseDoorPhotoKeepsTheVisit() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		RoleSession.fixAt(app, 21.0390, 105.8521);
		RoleSession.visit(app, "Long");
		app.run("click ivVisitCloseDoor");
		app.run("wait 2000");
		// Agree opens the camera, and the salesman backs out of it: the camera returns RESULT_CANCELED
		AppLauncher.find(app.top(), "Agree").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity visit = shadowOf(app.current());
		ShadowActivity.IntentForResult camera = visit.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		visit.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		app.run("wait 1000");
		// then an album photo from the visit menu (another album than the first case's), sent from its review
		app.run("click ivVisitMenu");
		app.run("wait 1000");
		app.run("click Capture");
		app.run("wait 3000");
		app.run("click Promotion material");
		app.run("wait 2000");
		app.run("click btnSave");
		app.run("wait 5000");
		// its upload reply is not taken for the close-door one: the customer list is not reopened, the visit goes on
		String titles = RoleSession.texts(app.top(), "tvTitle").toString();
		assertFalse("titles " + titles, titles.contains("Customer list view"));
		assertTrue("the visit bar is gone", AppLauncher.find(app.top(), "llVisitBar").isShown());
	}
}
