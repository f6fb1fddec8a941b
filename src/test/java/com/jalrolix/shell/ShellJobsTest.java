/*
 * Tests the shell's jobs around the role screens after sign-in: the drawer's profile and password
 * change, the logout and exit confirms, a supervisor's team switch, the help screen, the daily
 * sync alarm, relocating, position tracking and the manual sync. Each test signs in through
 * RoleSession and drives taps with AppLauncher commands. It reads dialogs through Robolectric's
 * latest-alert shadow and toasts through ShadowToast. Lasting results are checked in GlobalInfo or
 * by opening the app's SQLite file read-only. Server-side effects are checked by downloading a
 * fresh snapshot with SyncManager.downloadDatabase and querying it.
 */
package com.jalrolix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.jalrolix.AppLauncher;
import com.jalrolix.RoleSession;
import com.jalrolix.common.controller.FragmentFactory;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.dto.db.FaqItem;
import com.jalrolix.common.dto.db.SyncRecord;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.locating.PositionManager;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.util.AlarmSyncData;
import com.jalrolix.common.util.SyncManager;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.common.view.LoginView;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.function.dto.debit.StaffCustomer;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.view.SalesPersonActivity;
import com.jalrolix.lib.net.http.JsonUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shell's own jobs after signing in: the profile from the drawer's avatar, changing the
 * password from the drawer, and the manual sync of the header.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	/**
	 * Returns the message of the newest AlertDialog Robolectric has recorded and fails when there
	 * is none. It does not check that the dialog is still showing, so if a step shows no dialog,
	 * the message of an older one is returned.
	 */
	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Types the old and the new password (twice) on the change-password screen and saves. */
	private static void submitPasswords(AppLauncher app, String old, String fresh) throws Exception {
		app.run("text edMKcu " + old);
		app.run("text edMKmoi " + fresh);
		app.run("text edMKxacnhan " + fresh);
		// No wait follows the save; callers wait themselves when the request goes to the server,
		// as after Agree.
		app.run("click btLuu");
	}

	@Test
	public void avatarOpensOwnProfile() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		// The avatar in the open drawer opens the signed-in staff's own profile, whose views carry
		// customer ids, so the name and code are read from tv_customer_name and tv_customer_code.
		app.run("click llMenuButton");
		app.run("wait 500");
		app.run("click llInfoAvatar");
		app.run("wait 2000");
		assertEquals("Customer detail", SignInTest.text(app.current(), "tvTitle"));
		assertEquals("Nguyen Van Cuong", SignInTest.text(app.current(), "tv_customer_name"));
		assertEquals("SALE01", SignInTest.text(app.current(), "tv_customer_code"));
		assertEquals("Sales staff", SignInTest.text(app.current(), "tv_staff_position"));
	}

	@Test
	public void changedPasswordIsTakenByTheNextLogin() throws Exception {
		// sale02 is used so that the password change leaves sale01 alone, since the other tests
		// sign in with sale01.
		AppLauncher app = RoleSession.signIn("sale02", "sale02pass");
		// The try makes the finally below run even when an assertion fails midway, so the
		// account's password is put back.
		try {
			app.run("click llMenuButton");
			app.run("wait 500");
			app.run("click tvChangePass");
			app.run("wait 1500");
			assertEquals("SALE02", SignInTest.text(app.current(), "tvMaNV"));
			// the screen's own rule: a digit, a letter and a symbol, 8 or more
			submitPasswords(app, "sale02pass", "Newpass12");
			// Newpass12 has no symbol, so the format rule refuses it before the old password
			// matters.
			assertEquals("Strong password syntax error", message());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			// With a valid new password, a wrong old one is refused next as "Wrong old pass".
			submitPasswords(app, "wrongpass1@", "Newpass12@");
			assertEquals("Wrong old pass", message());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();

			submitPasswords(app, "sale02pass", "Newpass12@");
			// A valid pair raises a confirm; Agree sends the change, and the wait covers the
			// request.
			app.run("click Agree");
			app.run("wait 3000");
			assertEquals("Change pass succeeded", message());

			ShadowAlertDialog.getLatestAlertDialog().dismiss();

			// log out (confirm, forced sync, back to the login screen), then sign in with the new one
			SignInTest.tapMenu(app, "Logout");
			assertEquals("Confirm log", message());
			app.run("click Agree");
			app.run("wait 3000");
			assertEquals(LoginView.class, app.current().getClass());
			app.run("text etUserName sale02");
			app.run("text etPassword sale02pass");
			app.run("click btnLogin");
			app.run("wait 3000");
			// The server now refuses the old password, which shows that the change took.
			assertEquals("Wrong password", message());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			// Only the password is retyped; the user name is still there from the earlier text
			// command.
			app.run("text etPassword Newpass12@");
			app.run("click btnLogin");
			app.run("wait 8000");
			assertEquals(SalesPersonActivity.class, app.current().getClass());
		} finally {
			// the stand-in is shared by the tests of this run: give the account its seed password back
			Vector<String> para = new Vector<String>();
			// The request reverses the change: newPass is the seed password and oldPass is the one
			// set above, so it matches the account only when the change above went through.
			para.add("userName");
			para.add("sale02");
			para.add("newPass");
			para.add("sale02pass");
			para.add("oldPass");
			para.add("Newpass12@");
			RequestContext context = new RequestContext();
			context.action = 11;
			context.requestBody = para;
			// runInBackground sends the request without any screen; no reply is checked here.
			FragmentFactory.getInstance().runInBackground(context);
		}
	}

	@Test
	public void backOnTheLastScreenExitsAfterConfirming() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		// The role activity is kept so its finishing state can still be read after the back
		// presses.
		Activity role = app.current();
		app.run("back");
		assertEquals("Confirm exit", message());
		// Deny keeps the app open; a second back raises the confirm again, and this time Agree
		// closes it.
		app.run("click Deny");
		assertFalse(role.isFinishing());
		app.run("back");
		app.run("click Agree");
		app.run("wait 5000");
		// isDestroyed is accepted too, since the activity may already be torn down after the 5 s
		// wait.
		assertTrue(role.isFinishing() || role.isDestroyed());
	}

	@Test
	public void supervisorSwitchesTeam() throws Exception {
		AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
		SignInTest.tapMenu(app, "Switch team");
		// Before the switch, the supervision header shows SALE01 for the current group; the spaces
		// around the dash are part of the label.
		assertEquals("SALE01  -  ", SignInTest.text(app.current(), "tvMaNVBH"));
		AlertDialog teams = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = teams.getListView();
		// Groups are listed North then South; the click below picks one by its shown text.
		assertEquals("Group North", list.getAdapter().getItem(0));
		assertEquals("Group South", list.getAdapter().getItem(1));
		app.run("click Group South");
		app.run("wait 3000");
		// the chosen group is kept and the route supervision reloads with its staff
		assertEquals("2", GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
		// The group id is both set on the profile and stored in preferences under
		// com.jalrolix.dms.groupId, so it outlasts the running process.
		assertEquals("2", GlobalInfo.getInstance().getPreferences().getString("com.jalrolix.dms.groupId", null));
		assertEquals("SALE02  -  ", SignInTest.text(app.current(), "tvMaNVBH"));
	}

	@Test
	public void helpShowsFaqAndSendsTheDatabase() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		SignInTest.tapMenu(app, "Help");
		app.run("wait 3000");
		assertEquals("Help", SignInTest.text(app.current(), "tvTitle"));
		// no position fix yet: the screen says so
		assertNotNull(AppLauncher.find(app.top(), "Alert cant locate your position"));
		app.run("click Close");
		// the FAQ comes from the stand-in's docs/faq.txt: its questions, each with its answer
		ExpandableListView faq = (ExpandableListView) AppLauncher.find(app.top(), "exlvFAQ");
		// Five questions come back, and the first has exactly one answer row.
		assertEquals(5, faq.getExpandableListAdapter().getGroupCount());
		assertEquals("I cannot log in.", ((FaqItem) faq.getExpandableListAdapter().getGroup(0)).getContent());
		assertEquals(1, faq.getExpandableListAdapter().getChildrenCount(0));

		// After the send, exactly one zip whose name starts with "31_" must be in the app
		// directory.
		app.run("click btSendDB");
		app.run("wait 3000");
		assertEquals("Success send db", ShadowToast.getTextOfLatestToast());
		File[] zips = AppPaths.getAppDir(app.current()).listFiles((dir, name) -> name.startsWith("31_") && name.endsWith(".zip"));
		assertEquals(1, zips.length);
	}

	@Test
	public void dailySyncAlarmIsSetAndRelocateTakesANewFix() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		// the stand-in's timeAlarmSyncData 17:00, repeated every timeSnoozeAlarmSyncData (30) minutes
		ShadowAlarmManager.ScheduledAlarm daily = null;
		// Of all the alarms the shadow AlarmManager holds, the one whose PendingIntent targets
		// AlarmSyncData is kept; if there are several, the last one wins.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.current().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (a.operation != null && AlarmSyncData.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) daily = a;
		}
		assertNotNull(daily);
		// 30 minutes in milliseconds is 30 × 60 × 1000 = 1,800,000.
		assertEquals(30 * 60 * 1000L, daily.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(daily.getTriggerAtMs());
		// Only the hour and minute of the trigger are checked, so the alarm may fall today or
		// tomorrow.
		assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));

		// the floating button asks for a new fix; the fix that comes is kept as the staff's position
		LocationManager locations = (LocationManager) app.current().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled on the shadow before the relocate tap, so the request made by the tap
		// finds a working provider.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.run("click img_relocate");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(21.0333);
		fix.setLongitude(105.85);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered by the relocate tap.
		shadowOf(locations).simulateLocation(fix);
		app.run("wait 500");
		assertEquals("Relocate success", ShadowToast.getTextOfLatestToast());
		// The fix's coordinates, within 1e-9, become the profile's location.
		assertEquals(21.0333, GlobalInfo.getInstance().getProfile().getLocation().latitude, 1e-9);
		assertEquals(105.85, GlobalInfo.getInstance().getProfile().getLocation().longitude, 1e-9);
	}

	@Test
	public void trackedPositionsAreUploadedBySync() throws Exception {
		// the supervisor's default screen starts the position tracking (left over from an earlier test: stopped)
		PositionManager.getInstance().stopLocating();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before sign-in, so the tracking started by the supervisor's
		// default screen can receive fixes.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(21.0285);
		fix.setLongitude(105.8542);
		fix.setAccuracy(12);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		app.run("wait 500");
		// One delivered fix queues one position in GlobalInfo.
		assertEquals(1, GlobalInfo.getInstance().getListPositions().size());

		app.run("click ivSync");
		app.run("wait 6000");
		// After the sync the queue is empty, and the upload is in SYNC_LOG as a request naming
		// STAFF_POSITION_LOG, with state "2" and the fix's latitude.
		assertEquals(0, GlobalInfo.getInstance().getListPositions().size());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT STATE, REQUEST_DATA FROM SYNC_LOG WHERE REQUEST_DATA LIKE ?", new String[] { "%STAFF_POSITION_LOG%" });
		assertTrue(c.moveToFirst());
		assertEquals("2", c.getString(0));
		assertTrue(c.getString(1).contains("21.0285"));
		c.close();
		db.close();
	}

	@Test
	public void manualSyncSendsTheQueuedStatements() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		// a write queued in the sync log, as BaseRequest.postJsonOrLog leaves it
		StaffCustomer link = new StaffCustomer();
		link.staffId = 31;
		link.customerId = 990101;
		link.shopId = 1;
		link.routingId = 1;
		JsonList listSql = new JsonList();
		// buildInsertOrUpdate turns the link into a statement; the log's request data is the JSON
		// of the vector of alternating keys and values, listSql then logId.
		listSql.add(link.buildInsertOrUpdate());
		Vector<Object> para = new Vector<Object>();
		para.add("listSql");
		para.add(listSql);
		para.add("logId");
		// nanoTime keeps the log id unique across runs on the same database; para.get(3) below
		// reads it back, because keys and values alternate.
		para.add("shell-sync-" + System.nanoTime());
		SyncRecord log = new SyncRecord();
		log.setType(BaseDto.Type.LOG);
		log.id = String.valueOf(para.get(3));
		log.requestData = JsonUtils.toJson(para);
		// The row starts in state "0", and the sync has to move it to "2".
		log.state = "0";
		log.createDate = DateUtils.getCurrentDateTime();
		log.createUser = "sale01";
		DatabaseManager.getInstance().insertRecord(log);

		// the session has lapsed: the sync logs in again before sending
		GlobalInfo.getInstance().getProfile().getUserInfo().setLoginState(0);
		app.run("click ivSync");
		app.run("wait 6000");
		// Login state 1 after the sync shows that the lapsed session was renewed, and the progress
		// dialog must be closed by then.
		assertEquals(1, GlobalInfo.getInstance().getProfile().getUserInfo().getLoginState());
		assertFalse(((GlobalBaseActivity) app.current()).isProgressShowing());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT STATE FROM SYNC_LOG WHERE ID = ?", new String[] { log.id });
		c.moveToFirst();
		assertEquals("2", c.getString(0));
		c.close();
		db.close();

		// the stand-in applied it: the staff's next snapshot holds the row
		SyncManager.downloadDatabase("31");
		db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		// Exactly one row for staff 31 and customer 990101 must be in the new snapshot.
		c = db.rawQuery("SELECT COUNT(*) FROM STAFF_CUSTOMER WHERE STAFF_ID = ? AND CUSTOMER_ID = ?", new String[] { "31", "990101" });
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
	}

	@Test
	public void supervisorsHelpTakesTheFixThatComesAfterItOpened() throws Exception {
		// the supervisor's default screen starts the position tracking (left over from an earlier test: stopped)
		PositionManager.getInstance().stopLocating();
		AppLauncher app = RoleSession.signIn("sup01", "sup01pass");
		SignInTest.tapMenu(app, "Help");
		app.run("wait 3000");
		app.run("click Close");
		// With tracking stopped and no fix since the help screen opened, the send button stays
		// off; the raw fix that follows turns it on.
		assertFalse(AppLauncher.find(app.top(), "btSendCustomerPosition").isEnabled());
		app.run("fix 21.0285 105.8542");
		app.run("wait 500");
		assertTrue(AppLauncher.find(app.top(), "btSendCustomerPosition").isEnabled());
	}

	@Test
	public void helpSendsACustomersPhotoFromTheCustomerChoice() throws Exception {
		AppLauncher app = RoleSession.signIn("sale01", "sale01pass");
		// The fix is set before Help opens, so the customer choice is offered and the photo
		// carries this latitude.
		RoleSession.fixAt(app, 21.0333, 105.85);
		SignInTest.tapMenu(app, "Help");
		app.run("wait 3000");
		app.run("click btSendCustomerPosition");
		app.run("wait 3000");
		// with a fix and the album list, the customer choice lists sale01's customers
		ListView customers = (ListView) AppLauncher.find(app.top(), "lvMain");
		// At least three of sale01's customers are listed with Cafe Long Bien first; getChildAt
		// reads a laid-out row, so the list must already be drawn.
		assertTrue(customers.getAdapter().getCount() >= 3);
		assertEquals("Cafe Long Bien", ((TextView) AppLauncher.find(customers.getChildAt(0), "tvCustomerName")).getText().toString());
		// the customer is chosen, the camera takes the photo, the review sends it
		app.run("click Cafe Long Bien");
		app.run("wait 2000");
		// btnSave on the review sends the photo and returns to the Help screen.
		app.run("click btnSave");
		app.run("wait 5000");
		assertEquals("Help", SignInTest.text(app.current(), "tvTitle"));
		// the stand-in stored it with a media row for KH107, taken where the fix was
		SyncManager.downloadDatabase("31");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
		// The media row for customer 107 must carry the fix's latitude, 21.0333 within 1e-6, and
		// sale01 as its creator.
		Cursor c = db.rawQuery("SELECT LAT, CREATE_USER FROM MEDIA_ITEM WHERE OBJECT_ID = 107 AND OBJECT_TYPE = 0", null);
		assertTrue(c.moveToFirst());
		assertEquals(21.0333, c.getDouble(0), 1e-6);
		assertEquals("sale01", c.getString(1));
		c.close();
		db.close();
	}
}
