/*
 * Static helpers shared by screens and the sync code. They keep no state except the analytics
 * tracker, and reach the application through GlobalInfo, AppUtils and Android services. The sync
 * helpers build the JSON column descriptors and unique log ids that executeSql statements carry.
 * The camera helpers pair newPhotoFile with captureIntent, so the caller holds the File the camera
 * fills while the result arrives later in onActivityResult.
 */
package com.jalrolix.common.util;

import java.io.File;
import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.geo.LatLng2;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.AppUtils;
import com.jalrolix.utils.DebugLog;

/**
 * UI and system helpers: keyboard, dialogs, views, network and location state, camera and files,
 * distances, and the statement params and log ids of the executeSql sync.
 */
public class ViewUtils {

	/** Class of the login screen (declared in the manifest), opened by backToLogin. */
	private static final String LOGIN_ACTIVITY = "com.jalrolix.common.view.LoginView";

	// ---------------------------------------------------------------- sync statements

	/**
	 * One column of a statement's listParam / listWhereParam:
	 * {"column": name, "value": value, "special": null | "NULL" | "SYSDATE" | "SEQUENCE" |
	 * "OPERATION", "key": false}. special is the marker's name (SpecialValue / NullValue /
	 * ColumnType .toString()); with OPERATION the value is "*+n" or "*-n" (column = column ± n).
	 */
	public static JsonMap buildParam(String column, Object value, String special) {
		// The key flag defaults to false; buildKeyParam reuses this map and changes only that
		// flag.
		JsonMap param = new JsonMap();
		param.put("column", column);
		param.put("value", value);
		param.put("special", special);
		param.put("key", false);
		return param;
	}

	/**
	 * As buildParam, for the primary-key column ("key": true).
	 */
	public static JsonMap buildKeyParam(String column, Object value, String special) {
		JsonMap param = buildParam(column, value, special);
		param.put("key", true);
		return param;
	}

	/**
	 * Id of one executeSql request, unique on this device: the server answers 244 to an id it has
	 * already applied.
	 */
	public static String generateLogId() {
		// Format is <package>_<epoch millis>_<random UUID>; the UUID keeps ids made in the same
		// millisecond distinct.
		return GlobalInfo.getInstance().getPackageName() + "_" + System.currentTimeMillis() + "_"
				+ UUID.randomUUID().toString();
	}

	// ---------------------------------------------------------------- distance

	/**
	 * Distance in metres between two positions.
	 */
	public static double distanceBetween(LatLng2 from, LatLng2 to) {
		// Location.distanceBetween writes the distance into results[0] (later slots only hold
		// bearings), so one slot is enough; the float is widened to double. A null position throws
		// NullPointerException.
		float[] results = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		return results[0];
	}

	// ---------------------------------------------------------------- keyboard

	/**
	 * Hides the soft keyboard of the activity's focused view.
	 */
	public static void hideKeyboard(Activity activity) {
		AppUtils.hideKeyboard(activity);
	}

	/**
	 * Hides the soft keyboard opened for the window of the given view.
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void setMaxLength(EditText editText, int length) {
		AppUtils.setMaxLength(editText, length);
	}

	// ---------------------------------------------------------------- views

	/**
	 * Density-independent pixels to pixels on this screen.
	 */
	public static int dpToPx(int dp) {
		return AppUtils.dpToPx(GlobalInfo.getInstance(), dp);
	}

	/**
	 * VISIBLE or GONE.
	 */
	public static void setVisible(View view, boolean visible) {
		// GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Enables or disables a view and, for a layout, every view inside it.
	 */
	public static void setViewEnabled(View view, boolean enabled) {
		// Recurses depth-first through the whole tree, so nested layouts are covered too; every
		// child gets the same flag whatever its own state was.
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setViewEnabled(group.getChildAt(i), enabled);
			}
		}
	}

	/**
	 * Marks a view of a form row with the background of the given colour resource.
	 */
	public static void applyStyle(View view, int colorResId) {
		view.setBackgroundResource(colorResId);
	}

	public static void applyStyle(View[] views, int colorResId) {
		for (View view : views) {
			applyStyle(view, colorResId);
		}
	}

	/**
	 * Removes the background set by applyStyle.
	 */
	public static void resetStyle(View view) {
		// Resource 0 clears the background to none; it does not bring back a background the view
		// had before applyStyle.
		view.setBackgroundResource(0);
	}

	public static void resetStyle(View[] views) {
		for (View view : views) {
			resetStyle(view);
		}
	}

	/**
	 * Goes back from the current screen, as the back key does.
	 */
	public static void goBack(Activity activity) {
		// Lets the activity's own back handling decide what happens, including popping a fragment
		// back stack.
		activity.onBackPressed();
	}

	/**
	 * Back to the top of a list that is shown in full (NonScrollListView) and lays it out again.
	 */
	public static void scrollToTop(ListView listView) {
		// Selecting position 0 moves the list to its first row; requestLayout then schedules a new
		// measure and layout pass.
		listView.setSelection(0);
		listView.requestLayout();
	}

	/**
	 * Size and place of a popup dialog's window: nearly the screen width, centred, and the
	 * keyboard does not open by itself.
	 */
	public static void setupDialogWindow(Window window) {
		WindowManager.LayoutParams params = window.getAttributes();
		// Example: a 1080 px wide screen gives a 972 px window; the cast drops any fraction.
		params.width = (int) (GlobalInfo.getInstance().getResources().getDisplayMetrics().widthPixels * 0.9f);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		// ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus, even if an input
		// field is focused.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * The text put before a problem reply that records an action, e.g. "[Approved] ".
	 */
	public static String formatPrefix(CharSequence action) {
		return "[" + action + "] ";
	}

	/**
	 * The number in a text (its digits only), 0 when it has none.
	 */
	public static int parseValue(CharSequence text) {
		// Every non-digit is dropped before parsing, so signs and decimal points are lost:
		// "-1,250.5" gives 12505. The text must not be null, and a value above Integer.MAX_VALUE
		// throws NumberFormatException.
		String digits = text.toString().replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return 0;
		}
		return Integer.parseInt(digits);
	}

	// ---------------------------------------------------------------- dialogs

	/**
	 * A message with one button. The button sends action (with data) to the listener. A cancelable
	 * dialog also closes on the back key, sending nothing.
	 */
	public static AlertDialog showAlertDialog(final ItemClickListener listener, Activity activity,
			CharSequence message, String buttonText, final int action, final Object data,
			boolean cancelable) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The dialog is dismissed before the listener is called; the listener gets
						// the action and data with a null view, and a null listener just closes
						// the dialog.
						d.dismiss();
						if (listener != null) {
							listener.onItemClick(action, null, data);
						}
					}
				}).create();
		dialog.setCancelable(cancelable);
		// A touch outside never closes it, whatever cancelable says.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * A question with an agree and a deny button; each sends its action (with data) to the
	 * listener. The dialog stays until a button is hit.
	 */
	public static AlertDialog showConfirmDialog(ItemClickListener listener, Activity activity,
			CharSequence message, String agreeText, int agreeAction, String denyText, int denyAction,
			Object data) {
		return showConfirmDialog(listener, activity, message, agreeText, agreeAction, denyText,
				denyAction, data, false, false);
	}

	/**
	 * As above; cancelable lets the back key close the dialog and cancelOnTouchOutside a touch
	 * outside it, both without sending an action.
	 */
	public static AlertDialog showConfirmDialog(final ItemClickListener listener, Activity activity,
			CharSequence message, String agreeText, final int agreeAction, String denyText,
			final int denyAction, final Object data, boolean cancelable, boolean cancelOnTouchOutside) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(agreeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (listener != null) {
							// Both buttons pass the same data; only the action code tells them
							// apart.
							listener.onItemClick(agreeAction, null, data);
						}
					}
				}).setNegativeButton(denyText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (listener != null) {
							listener.onItemClick(denyAction, null, data);
						}
					}
				}).create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
		return dialog;
	}

	/**
	 * Tells the user that location services are off and offers the location settings.
	 */
	public static void showLocationDisabledAlert() {
		final Context context = GlobalInfo.getInstance().getActivityContext();
		// Built on the activity context from GlobalInfo, since a dialog needs an activity window;
		// the Close button has no listener, so it only dismisses.
		new AlertDialog.Builder(context).setMessage(R.string.TEXT_LOCATION_DISABLED)
				.setPositiveButton(R.string.TEXT_SETTINGS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(R.string.TEXT_BUTTON_CLOSE, null).show();
	}

	/**
	 * Tells the user that this screen is not allowed for them.
	 */
	public static void notifyAccessDenied(Activity activity) {
		Toast.makeText(activity, R.string.TEXT_ACCESS_DENIED, Toast.LENGTH_SHORT).show();
	}

	// ---------------------------------------------------------------- device state

	public static boolean isNetworkAvailable() {
		return AppUtils.isNetworkAvailable(GlobalInfo.getInstance());
	}

	/**
	 * True when positioning by network (cell / wifi) is switched on.
	 */
	public static boolean isNetworkLocationAllowed() {
		// Unlike isLocationProviderEnabled, GPS alone does not count here.
		LocationManager lm = (LocationManager) GlobalInfo.getInstance().getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * True when any location provider (GPS or network) is switched on.
	 */
	public static boolean isLocationProviderEnabled() {
		LocationManager lm = (LocationManager) GlobalInfo.getInstance().getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * True when a SIM card is inserted and ready.
	 */
	public static boolean isSimValid() {
		TelephonyManager tm = (TelephonyManager) GlobalInfo.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// Any other SIM state, such as absent, PIN or PUK locked, or unknown, counts as invalid.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * True when the free space of the app's storage is below the given number of megabytes.
	 */
	public static boolean isLowStorage(long minFreeMb) {
		// getUsableSpace is in bytes and integer division rounds down to whole megabytes: 1.9 MB
		// free with minFreeMb 2 gives 1 < 2, so storage is low. The volume measured is the
		// internal files dir's, not the external storage AppPaths may use.
		return GlobalInfo.getInstance().getFilesDir().getUsableSpace() / (1024 * 1024) < minFreeMb;
	}

	/**
	 * True when the device clock is set by hand (automatic date and time is off): the sync then
	 * waits, because the dates it writes would be wrong. The caller may be the sync manager, an
	 * activity that is never attached, so the setting is read through the application.
	 */
	public static boolean isAppCheckRequired(Context context) {
		// A missing AUTO_TIME setting defaults to 1 and so counts as automatic; only 0 means the
		// clock is set by hand.
		return Settings.Global.getInt(GlobalInfo.getInstance().getContentResolver(), Settings.Global.AUTO_TIME, 1) == 0;
	}

	/**
	 * Asks the user to switch on the automatic date and time.
	 */
	public static void performAppCheck() {
		Toast.makeText(GlobalInfo.getInstance(), R.string.TEXT_AUTO_TIME_REQUIRED, Toast.LENGTH_LONG).show();
	}

	/**
	 * Feedback approval with detail and action types (approve = 1, redo = 2) is on.
	 */
	public static boolean isApproveMode() {
		return true;
	}

	/**
	 * Label of the sales amounts: the currency and the unit they are divided by, e.g.
	 * " (1,000 VNĐ)", or " (VNĐ)" for a unit of 1.
	 */
	public static String getSalesUnit() {
		int unit = GlobalInfo.getInstance().getCurrencyUnit();
		String currency = GlobalInfo.getInstance().getCurrency();
		// A unit of 1 or less, including 0 and negatives, takes the short form with no number;
		// DateUtils.formatNumber decides how the number is grouped.
		if (unit > 1) {
			return " (" + DateUtils.formatNumber(unit) + " " + currency + ")";
		}
		return " (" + currency + ")";
	}

	// ---------------------------------------------------------------- navigation and files

	/**
	 * Opens the login screen on top of a cleared task.
	 */
	public static void backToLogin(Context context) {
		Intent intent = new Intent();
		// Resolved by class name, so a renamed login activity fails only at run time, when
		// startActivity finds no match.
		intent.setClassName(context, LOGIN_ACTIVITY);
		// NEW_TASK allows a context that is not an activity; together with CLEAR_TASK it removes
		// every screen of the old task, so back cannot return to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * Tells the app that a sync run has finished (broadcast "<package>.SYNC_COMPLETE").
	 */
	public static void notifySyncComplete(Context context) {
		// The action starts with the package name, so receivers must register that exact string; a
		// broadcast with no receiver has no effect.
		context.sendBroadcast(new Intent(context.getPackageName() + ".SYNC_COMPLETE"));
	}

	/** Tracker of the screen views, made from the app's tracker configuration on first use. */
	private static Tracker screenTracker;

	/**
	 * Sends a screen view with this name to the analytics tracker.
	 */
	public static synchronized void trackScreen(String screenName) {
		// Created on the first call and kept for the life of the process; the lock makes
		// concurrent first calls build only one tracker.
		if (screenTracker == null) {
			screenTracker = GoogleAnalytics.getInstance(GlobalInfo.getInstance()).newTracker(R.xml.global_tracker);
		}
		// The screen name stays set on the tracker until the next call replaces it.
		screenTracker.setScreenName(screenName);
		screenTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static boolean fileExists(File dir, String fileName) {
		// Checks only that something exists at that name, whether a file or a folder.
		return new File(dir, fileName).exists();
	}

	/**
	 * content:// address of a file of the app, shared with other apps through the FileProvider.
	 */
	public static Uri getUriForFile(Context context, File file) {
		// The authority <package>.myprovider must match the provider declared in the manifest, and
		// the file must lie under one of that provider's configured paths; otherwise getUriForFile
		// throws IllegalArgumentException.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".myprovider", file);
	}

	/**
	 * Opens a local file in a viewer app: type 0 as an image, any other type as an MP4 video.
	 */
	public static void openMedia(Activity activity, String path, int type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = getUriForFile(activity, new File(path));
		// Any type other than 0, such as 1 or -1, opens as video/mp4.
		intent.setDataAndType(uri, type == 0 ? "image/*" : "video/mp4");
		// Read access to the content URI is granted to the viewer for this intent only.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			DebugLog.logStackTrace(ex);
		}
	}

	private static File newPhotoFile() {
		File dir = new File(AppPaths.IMAGE_DIR);
		dir.mkdirs();
		// Example: a capture at millis 1700000000000 writes photo_1700000000000.jpg in IMAGE_DIR;
		// mkdirs creates the folder on first use and does nothing when it already exists.
		return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
	}

	private static Intent captureIntent(Context context, File photo) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this content URI; the write grant lets an outside
		// camera app fill a file that is private to this app.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(context, photo));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	/**
	 * Opens the camera for a new photo file in AppPaths.IMAGE_DIR; the result comes to the
	 * activity's onActivityResult with requestCode. Returns the file the camera writes.
	 */
	public static File takePhoto(Activity activity, int requestCode) {
		File photo = newPhotoFile();
		// The file is returned before the camera runs, so the caller must keep it to find the
		// photo when onActivityResult arrives.
		activity.startActivityForResult(captureIntent(activity, photo), requestCode);
		return photo;
	}

	/**
	 * As above, with the result going to the fragment's onActivityResult.
	 */
	public static File takePhoto(Fragment fragment, int requestCode) {
		File photo = newPhotoFile();
		// The URI is built from the fragment's activity, so the fragment must be attached when
		// this is called.
		fragment.startActivityForResult(captureIntent(fragment.getActivity(), photo), requestCode);
		return photo;
	}
}
