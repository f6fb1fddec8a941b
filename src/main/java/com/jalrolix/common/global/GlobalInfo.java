/*
 * Holds the app's process-wide state as its Android Application subclass, published through a
 * static instance that onCreate sets and other code reads with getInstance(). Many members are
 * settings kept twice, in a field and in storage through AppUtils.saveObject/loadObject under the
 * KEY_ constants. Some getters reread storage on every call; others load only while the field is
 * unset and then substitute a default, often scaled to milliseconds. Setters that take strings
 * parse them leniently and usually persist and raise the shared dataChanged flag only when the
 * value changes. Login data lives in two SharedPreferences files created on demand, and device
 * identity, language, a tag stack and a position list complete the shared state.
 */
package com.jalrolix.common.global;

import com.jalrolix.common.storage.AppPaths;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.dto.db.PositionRecord;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.util.AlarmSyncData;
import com.jalrolix.common.util.PrefsFactory;
import com.jalrolix.common.util.SyncManager;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.DialogState;
import com.jalrolix.function.dto.view.Language;
import com.jalrolix.function.dto.view.StockLockDTO;
import com.jalrolix.function.dto.view.ViewStateHolder;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.common.request.BaseRequest;
import com.jalrolix.utils.AppUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Android constructs this class once per process on the main thread before any other component,
 * which is why a single static instance can stand for the whole app.
 */
public class GlobalInfo extends Application {

	/**
	 * Volatile so that the instance published on the main thread in onCreate is visible to
	 * background threads that call getInstance().
	 */
	private static volatile GlobalInfo sInstance = null;

	/**
	 * Returns null until onCreate has run setInstance; nearly every persisted getter and setter
	 * below goes through getInstance().getAppContext(), so none of them may run earlier.
	 */
	public static GlobalInfo getInstance() {
		return sInstance;
	}

	public static void setInstance(GlobalInfo instance) {
		GlobalInfo.sInstance = instance;
	}

	/**
	 * Both preference handles are static and filled lazily by getPreferences and
	 * getRightTimePreferences; the public setters let other code swap them, and later reads then
	 * use the replacement.
	 */
	private static volatile SharedPreferences sPrefs = null;
	private static volatile SharedPreferences sRightTimePrefs = null;
	private static Object sLock = new Object();

	public static SharedPreferences getPrefs() {
		return sPrefs;
	}

	public static void setPrefs(SharedPreferences prefs) {
		sPrefs = prefs;
	}

	public static SharedPreferences getRightTimePrefs() {
		return sRightTimePrefs;
	}

	public static void setRightTimePrefs(SharedPreferences prefs) {
		sRightTimePrefs = prefs;
	}

	public ArrayList<BaseRequest> pendingTasks = new ArrayList<BaseRequest>();

	/**
	 * Runs before onCreate and before any Context is attached, so it fills the final device fields
	 * only from static Build values.
	 */
	public GlobalInfo() {
		sdkVersion = Build.VERSION.SDK;
		deviceModel = "Android_" + android.os.Build.MODEL;
		fallbackId = "0";
	}

	/**
	 * Starts true; getDeviceImei overwrites it with the package's FLAG_DEBUGGABLE bit, or with
	 * false when that lookup or the telephony calls before it throw.
	 */
	public boolean isDebuggable = true;
	public final String versionName = "1.0";
	public final String sdkVersion;
	public final String deviceModel;
	public final String fallbackId;

	public int reservedValue;

	/**
	 * Starts at -1 so that the first getRadiusOfPosition call treats it as unset and reads
	 * storage.
	 */
	private long radiusOfPosition = -1;
	private long timeTrigPosition;
	private long timeoutGpsLocate;
	private long timeoutNetworkLocate;
	private long timeMinimizeSendPosition;
	private long timeMinimizeSendLogLocation;
	private long showReloginNotConnect;
	private long timeSyncServer;
	private long timeStartIdleStatus;
	private long timeOutIdle;
	private int beginTimeAllowSyn;
	private int endTimeAllowSyn;
	private int allowEditPromotion;
	/**
	 * Milliseconds, starting at 2 * 60 * 1000 = 120000; kept only in memory, unlike the other
	 * position timings.
	 */
	private long minPositionIntervalMs = 2 * 60 * 1000;

	private String serverImageProduct = "";
	/**
	 * Initialised to empty strings so that the equals calls in the link setters have a non-null
	 * receiver on their first call.
	 */
	private String linkUserManualPrimary = "", linkUserManualSecondary = "";
	private String checkSimViettel = "";
	private String checkPhoneNumber = "";
	private String linkFaq = "";

	private String notifyUpdateVersion;

	/**
	 * Starts as an empty profile; getProfile treats it as unloaded until it carries user info with
	 * a positive id.
	 */
	private MainProfile profile = new MainProfile();
	/**
	 * A Handler created with no arguments binds to the looper of the constructing thread, which
	 * for an Application is the main thread, so posted work runs on the UI thread.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Stays null until setActivityContext builds a dialog for the current activity.
	 */
	private AlertDialog progressDialog;

	private Bitmap cachedBitmap = null;

	private static final String KEY_CURRENCY = "CF_CURRENCY";
	private static final String KEY_CURRENCY_UNIT = "CF_CURRENCY_UNIT";
	private static final String KEY_AMOUNT_CAL_BY_OBJECT = "CF_AMOUNT_CAL_BY_OBJECT";

	// key để xử lý login
	public static final String KEY_LANGUAGE = "com.jalrolix.dms.language";
	/**
	 * These login keys name entries inside the preferences file called KEY_RIGHT_TIME_INFO, read
	 * and written by getLoginState and setLoginState.
	 */
	private static final String KEY_LAST_LOGIN_ONLINE = "com.jalrolix.dms.lastLoginOnline";
	private static final String KEY_LAST_LOGIN_ONLINE_SINCE_BOOT = "com.jalrolix.dms.lastLoginOnlineSinceBoot";
	private static final String KEY_LAST_RIGHT_TIME = "com.jalrolix.dms.lastRightTime";
	private static final String KEY_RIGHT_TIME_INFO = "com.jalrolix.dms.right_time_info";
	private static final String KEY_DEVICE_INFO = "com.jalrolix.dms.deviceInfo";

	/**
	 * Bounds in minutes for the idle timeout: 30 minutes up to 24 * 60 = 1440 minutes, one day.
	 */
	private static final long MIN_IDLE_MINUTES = 30;
	private static final long MAX_IDLE_MINUTES = 24 * 60;
	public final static Float DEFAULT_TEN = 10.0f;
	public static final String KEY_TIME_ALARM_SYNC_DATA = "dmsTimeAlarmSyncData";
	public static final String KEY_TIME_CANCEL_ALARM_SYNC_DATA = "dmsTimeCancelAlarmSyncData";
	public static final String KEY_TIME_SNOOZE_ALARM_SYNC_DATA = "dmsTimeSnoozeAlarmSyncData";
	/**
	 * Cached alarm times; each getter fills its field from storage when empty and falls back to a
	 * fixed default.
	 */
	private String alarmSyncTime;
	private String cancelAlarmTime;
	private String snoozeAlarmTime;

	public int anchorDateToCalAmount;

	private int mapType;
	/**
	 * Used as a stack: the last element is the current tag, and each push, pop or clear writes the
	 * whole list back to storage.
	 */
	private ArrayList<String> currentTags = new ArrayList<String>();

	public boolean autoSyncEnabled = false;
	private int visitCount = 0;

	private SyncManager syncData;
	private Location pendingLocation;

	/**
	 * Static so it is shared without an instance; getLocationString formats it.
	 */
	private static Location sLastLocation;
	private static boolean sTestMode = false;

	public static Location getLastLocation() {
		return sLastLocation;
	}

	public static void setLastLocation(Location sLastLocation) {
		GlobalInfo.sLastLocation = sLastLocation;
	}

	public GlobalBaseActivity currentActivity;
	public boolean mapReady;

	private volatile GoogleAnalytics analytics;
	/**
	 * The tracker is static while the analytics handle belongs to the instance; getTracker creates
	 * both on demand.
	 */
	private static Tracker sTracker;

	@Override
	public void onCreate() {
		// super.onCreate runs first, then the instance is published before AppPaths.init, so code
		// run from there, and everything after, can call getInstance().
		super.onCreate();
		GlobalInfo.setInstance(this);
		AppPaths.init(this);
		// the image loader that BitmapUtil.displayImage and the photo grids use
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Synchronized so that concurrent callers create only one tracker. The analytics instance is
	 * obtained on the first call if it is not yet set.
	 */
	public synchronized Tracker getTracker() {
		if (sTracker == null) {
			if (analytics == null) {
				analytics = GoogleAnalytics.getInstance(this);
			}
			sTracker = analytics.newTracker(R.xml.global_tracker);
		}

		return sTracker;
	}

	/**
	 * In-memory only: serverAddress starts empty and languageCode starts as "vi"; setLanguage also
	 * updates languageCode, and neither is saved by this class.
	 */
	public String serverAddress = "";
	public String languageCode = "vi";

	public long syncStartTime = 0;
	public long syncEndTime = 0;
	public long pendingSyncTime = 0;
	public int syncRetryCount = 1;

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	private String deviceImei;
	private String phoneNumber;

	/**
	 * Reads the device id and phone number through TelephonyManager, caching both in fields, and
	 * also refreshes isDebuggable as a side effect; the result is never null or empty.
	 */
	public String getDeviceImei() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deviceImei = telephonyManager.getDeviceId();
			phoneNumber = telephonyManager.getLine1Number();
			// FLAG_DEBUGGABLE is a single bit of applicationInfo.flags; a non-zero AND means the
			// installed package was built debuggable.
			isDebuggable = (0 != (getPackageManager().getPackageInfo(
					getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
			// Any failure in this block, including one from the telephony calls before the flag
			// check, leaves isDebuggable false for the rest of the process until the next call.
			isDebuggable = false;
		}
		try {
			// A second attempt at the id, made only when the first block produced nothing.
			if (StringUtils.isNullOrEmpty(deviceImei)) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				deviceImei = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
			isDebuggable = false;
		}

		// BEGIN xử lý khi không lấy được imei
		if (StringUtils.isNullOrEmpty(deviceImei)) {
			// Substitutes this literal so callers always get a non-empty string; a device with no
			// readable id reports the literal itself.
			deviceImei = "deviceImei";
		}
		// END - xử lý khi không lấy được imei
		return deviceImei;
	}

	/**
	 * Returns the number cached by getDeviceImei when present; otherwise asks TelephonyManager
	 * through the activity context, so setActivityContext must have been called first or
	 * getActivityContext() is null.
	 */
	public String getPhoneNumber() {
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			TelephonyManager telephonyManager = (TelephonyManager) getActivityContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			phoneNumber = telephonyManager.getLine1Number();
		}
		return phoneNumber;
	}

	/**
	 * getAppContext does not read appContext; it asks the platform for the application context on
	 * every call.
	 */
	Context appContext;
	Context activityContext;

	public Context getAppContext() {
		return this.getApplicationContext();
	}

	/**
	 * Each call replaces the progress dialog with a new one built for the given context, so
	 * getProgressDialog returns the dialog of the most recently set activity.
	 */
	public void setActivityContext(Context context) {
		activityContext = context;
		progressDialog = new AlertDialog.Builder(context).create();
	}

	public Context getActivityContext() {
		return activityContext;
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public AlertDialog getProgressDialog() {
		return progressDialog;
	}

	public void setCachedBitmap(Bitmap bmp) {
		this.cachedBitmap = bmp;
	}

	public Bitmap getCachedBitmap() {
		return cachedBitmap;
	}

	private long timeTestOrder;
	private long factorDefault = 0;

	/**
	 * Saves at once, through the singleton's application context rather than this object's, so it
	 * depends on getInstance() being set.
	 */
	public void setFactorDefault(long factorDefault) {
		this.factorDefault = factorDefault;
		AppUtils.saveObject(getInstance().getAppContext(), this.factorDefault, KEY_FACTOR_DEFAULT);
	}

	/**
	 * Loads the stored Long only while the field is zero or less, then falls back to 100000000;
	 * the fallback stays in the field, so later calls skip storage.
	 */
	public long getFactorDefault() {
		try {
			if (factorDefault <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_FACTOR_DEFAULT);
				if (o != null) {
					this.factorDefault = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (factorDefault <= 0)
			factorDefault = 100000000;
		return factorDefault;
	}

	public int isOrderAllowed;
	public int isRouting;
	public int isCheckInventoryAllowed;

	/**
	 * Parses leniently, so null, empty, non-numeric or out-of-range input all count as 0; saves
	 * and sets dataChanged only when the parsed value differs. Example: field 0, input "1" saves 1
	 * and sets the flag; input "abc" changes nothing.
	 */
	public void setIsOrderAllowed(String isOrderAllowed) {
		if (this.isOrderAllowed != parseIntOrZero(isOrderAllowed)) {
			this.isOrderAllowed = parseIntOrZero(isOrderAllowed);
			AppUtils.saveObject(getInstance().getAppContext(), this.isOrderAllowed, KEY_IS_ORDER_ALLOWED);
			dataChanged = true;
		}
	}

	/**
	 * Reads storage on every call, so the persisted value overrides the field; when nothing is
	 * stored, or the stored value fails to parse, the in-memory value (0 at first) is returned.
	 */
	public int getIsOrderAllowed() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_ORDER_ALLOWED);
			if (obj != null) {
				this.isOrderAllowed = Integer.parseInt(String.valueOf(obj));
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return this.isOrderAllowed;
	}

	public void setCheckInventoryAllowed(String check) {
		// Same change-only rule as setIsOrderAllowed: a blank or malformed input becomes 0, which
		// clears a previously allowed flag.
		if (this.isCheckInventoryAllowed != parseIntOrZero(check)) {
			this.isCheckInventoryAllowed = parseIntOrZero(check);
			AppUtils.saveObject(getInstance().getAppContext(), this.isCheckInventoryAllowed,
					KEY_IS_CHECK_INVENTORY_ALLOWED);
			dataChanged = true;
		}
	}

	public int getCheckInventoryAllowed() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_CHECK_INVENTORY_ALLOWED);
			if (obj != null) {
				this.isCheckInventoryAllowed = Integer.parseInt(obj.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return this.isCheckInventoryAllowed;
	}

	/**
	 * Compares against the parsed value, so calling it twice with the same text writes and flags
	 * only once.
	 */
	public void setIsRouting(String isRouting) {
		if (this.isRouting != parseIntOrZero(isRouting)) {
			this.isRouting = parseIntOrZero(isRouting);
			AppUtils.saveObject(getInstance().getAppContext(), this.isRouting, KEY_IS_ROUTING);
			dataChanged = true;
		}
	}

	public int getIsRouting() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_ROUTING);
			if (obj != null) {
				// Casts the stored object straight to Integer instead of parsing it; any other
				// stored type throws, the exception is logged, and the current field is returned.
				this.isRouting = (Integer) obj;
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return this.isRouting;
	}

	public int isCustomerWaiting;

	public void setCustomerWaiting(String isCustomerWaiting) {
		// Change-only write; dataChanged is raised only when the parsed value differs from the
		// field.
		if (this.isCustomerWaiting != parseIntOrZero(isCustomerWaiting)) {
			this.isCustomerWaiting = parseIntOrZero(isCustomerWaiting);
			AppUtils.saveObject(getInstance().getAppContext(), this.isCustomerWaiting, KEY_IS_CUSTOMER_WAITING);
			dataChanged = true;
		}
	}

	public int getCustomerWaiting() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_CUSTOMER_WAITING);
			if (obj != null) {
				this.isCustomerWaiting = Integer.parseInt(obj.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return this.isCustomerWaiting;
	}

	public int isCustomerAddingAllowed;

	/**
	 * Same lenient parse and change-only write as the other permission flags.
	 */
	public void setCustomerAddingAllowed(String isCustomerAddingAllowed) {
		if (this.isCustomerAddingAllowed != parseIntOrZero(isCustomerAddingAllowed)) {
			this.isCustomerAddingAllowed = parseIntOrZero(isCustomerAddingAllowed);
			AppUtils.saveObject(getInstance().getAppContext(), this.isCustomerAddingAllowed,
					KEY_IS_CUSTOMER_ADDING_ALLOWED);
			dataChanged = true;
		}
	}

	public int getCustomerAddingAllowed() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_CUSTOMER_ADDING_ALLOWED);
			if (obj != null) {
				this.isCustomerAddingAllowed = Integer.parseInt(obj.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return this.isCustomerAddingAllowed;
	}

	public int isPriceEditingAllowed;

	/**
	 * A stored change raises dataChanged; an identical value leaves storage and the flag
	 * untouched.
	 */
	public void setPriceEditingAllowed(String isPriceEditingAllowed) {
		if (this.isPriceEditingAllowed != parseIntOrZero(isPriceEditingAllowed)) {
			this.isPriceEditingAllowed = parseIntOrZero(isPriceEditingAllowed);
			AppUtils.saveObject(getInstance().getAppContext(), this.isPriceEditingAllowed,
					KEY_IS_PRICE_EDITING_ALLOWED);
			dataChanged = true;
		}
	}

	public int getPriceEditingAllowed() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_PRICE_EDITING_ALLOWED);
			if (obj != null) {
				this.isPriceEditingAllowed = Integer.parseInt(obj.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return this.isPriceEditingAllowed;
	}

	public int numDaysApprove;

	/**
	 * Uses Integer.valueOf rather than parseIntOrZero, so a null, empty or non-numeric string
	 * throws NumberFormatException out of this method instead of becoming 0.
	 */
	public void setNumDaysApprove(String numDaysApprove) {
		if (this.numDaysApprove != Integer.valueOf(numDaysApprove)) {
			this.numDaysApprove = Integer.valueOf(numDaysApprove);
			AppUtils.saveObject(getInstance().getAppContext(), this.numDaysApprove, KEY_NUM_DAYS_APPROVE);
			dataChanged = true;
		}
	}

	public int getNumDaysApprove() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_NUM_DAYS_APPROVE);
			if (obj != null) {
				// Direct Integer cast, as in getIsRouting; a failed cast is logged and the field
				// value is returned.
				this.numDaysApprove = (Integer) obj;
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return this.numDaysApprove;
	}

	public int isFeedbackAllowed;

	/**
	 * Lenient parse: anything that is not a valid int is treated as 0.
	 */
	public void setFeedbackAllowed(String isFeedbackAllowed) {
		if (this.isFeedbackAllowed != parseIntOrZero(isFeedbackAllowed)) {
			this.isFeedbackAllowed = parseIntOrZero(isFeedbackAllowed);
			AppUtils.saveObject(getInstance().getAppContext(), this.isFeedbackAllowed, KEY_IS_FEEDBACK_ALLOWED);
			dataChanged = true;
		}
	}

	public int getFeedbackAllowed() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_FEEDBACK_ALLOWED);
			if (obj != null) {
				this.isFeedbackAllowed = Integer.parseInt(obj.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return this.isFeedbackAllowed;
	}

	public long getTimeTestOrder() {
		try {
			// Same lazy pattern as getFactorDefault, with 1 as the fallback for a missing or
			// non-positive value.
			if (timeTestOrder <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_TEST_ORDER);
				if (o != null) {
					timeTestOrder = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (timeTestOrder <= 0) {
			timeTestOrder = 1;
		}
		return timeTestOrder;
	}

	public void setTimeTestOrder(long timeTestOrder) {
		this.timeTestOrder = timeTestOrder;
		AppUtils.saveObject(getInstance().getAppContext(), this.timeTestOrder, KEY_TIME_TEST_ORDER);
	}

	/**
	 * Loads while the field is unset (it starts at -1) and otherwise falls back to 50, which then
	 * stays in the field.
	 */
	public long getRadiusOfPosition() {
		try {
			if (radiusOfPosition <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_RADIUS_OF_POSITION);
				if (o != null) {
					radiusOfPosition = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
			// Logs under the tag string KEY_CURRENT_TAG in addition to the stack trace.
			Log.e(KEY_CURRENT_TAG, "getRadiusOfPosition");
		}
		if (radiusOfPosition <= 0) {
			radiusOfPosition = 50;
		}
		return radiusOfPosition;
	}

	public void setRadiusOfPosition(long radiusOfPosition) {
		this.radiusOfPosition = radiusOfPosition;
		AppUtils.saveObject(getInstance().getAppContext(), this.radiusOfPosition, KEY_RADIUS_OF_POSITION);
	}

	public void setServerImageProduct(String serverImageProduct) {
		this.serverImageProduct = serverImageProduct;
		AppUtils.saveObject(getInstance().getAppContext(), this.serverImageProduct, KEY_SERVER_IMAGE_PRODUCT);
	}

	/**
	 * Loads the stored URL only while the field is empty; when it is empty or equals
	 * AppConfig.MIN_LONG_STRING, the URL from ServerConfig.getNativeLibsUrl() is used and kept in
	 * the field.
	 */
	public String getServerImageProduct() {
		try {
			if (StringUtils.isNullOrEmpty(serverImageProduct)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_SERVER_IMAGE_PRODUCT);
				if (o != null) {
					serverImageProduct = (String) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (AppConfig.MIN_LONG_STRING.equals(serverImageProduct) || StringUtils.isNullOrEmpty(serverImageProduct)) {
			serverImageProduct = ServerConfig.getNativeLibsUrl();
		}
		return serverImageProduct;
	}

	public void setLinkUserManualPrimary(String primaryLinkUserManual) {
		// Saves only when the text differs. The empty branch means that receiving
		// AppConfig.MIN_LONG_STRING while the field is still empty is saved without raising
		// dataChanged; every other change raises it. Example: field "" and new value
		// MIN_LONG_STRING leaves the flag unchanged, while field "a" and new value "b" sets it.
		if (!this.linkUserManualPrimary.equals(primaryLinkUserManual)) {
			if (StringUtils.isNullOrEmpty(this.linkUserManualPrimary)
					&& AppConfig.MIN_LONG_STRING.equals(primaryLinkUserManual)) {

			} else {
				dataChanged = true;
			}

			this.linkUserManualPrimary = primaryLinkUserManual;
			AppUtils.saveObject(getInstance().getAppContext(), this.linkUserManualPrimary, KEY_LINK_USER_MANUAL);
		}
	}

	public String getLinkUserManualPrimary() {
		try {
			if (StringUtils.isNullOrEmpty(linkUserManualPrimary)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_LINK_USER_MANUAL);
				if (o != null) {
					linkUserManualPrimary = (String) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// A stored MIN_LONG_STRING is returned as "" and blanks the field, so the next call reads
		// storage again and maps the same marker to "" again.
		if (AppConfig.MIN_LONG_STRING.equals(linkUserManualPrimary)) {
			linkUserManualPrimary = "";
		}
		return linkUserManualPrimary;
	}

	public void setLinkUserManualSecondary(String secondaryLinkUserManual) {
		if (!this.linkUserManualSecondary.equals(secondaryLinkUserManual)) {
			if (StringUtils.isNullOrEmpty(this.linkUserManualSecondary)
					&& AppConfig.MIN_LONG_STRING.equals(secondaryLinkUserManual)) {

			} else {
				dataChanged = true;
			}

			this.linkUserManualSecondary = secondaryLinkUserManual;
			// The secondary link is saved under its own key, separate from the primary one.
			AppUtils.saveObject(getInstance().getAppContext(), this.linkUserManualSecondary,
					KEY_LINK_USER_MANUAL_SECONDARY);
		}
	}

	public String getLinkUserManualSecondary() {
		try {
			if (StringUtils.isNullOrEmpty(linkUserManualSecondary)) {
				// When the field is empty, this reads the secondary link's own key.
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_LINK_USER_MANUAL_SECONDARY);
				if (o != null) {
					linkUserManualSecondary = (String) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (AppConfig.MIN_LONG_STRING.equals(linkUserManualSecondary)) {
			linkUserManualSecondary = "";
		}
		return linkUserManualSecondary;
	}

	/**
	 * Same rule as the manual links: the first arrival of the MIN_LONG_STRING marker over an empty
	 * field is saved without raising dataChanged.
	 */
	public void setLinkFaq(String linkFaq) {
		if (!this.linkFaq.equals(linkFaq)) {
			if (StringUtils.isNullOrEmpty(this.linkFaq) && AppConfig.MIN_LONG_STRING.equals(linkFaq)) {

			} else {
				dataChanged = true;
			}

			this.linkFaq = linkFaq;
			AppUtils.saveObject(getInstance().getAppContext(), this.linkFaq, KEY_LINK_FAQ);
		}
	}

	public String getLinkFaq() {
		try {
			if (StringUtils.isNullOrEmpty(linkFaq)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_LINK_FAQ);
				if (o != null) {
					linkFaq = (String) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// The stored MIN_LONG_STRING marker is shown to callers as an empty string.
		if (AppConfig.MIN_LONG_STRING.equals(linkFaq)) {
			linkFaq = "";
		}
		return linkFaq;
	}

	/**
	 * Persists on every call, even when the value is unchanged, and does not touch dataChanged.
	 */
	public void setCheckSimViettel(String checkSimViettel) {
		this.checkSimViettel = checkSimViettel;
		AppUtils.saveObject(getInstance().getAppContext(), this.checkSimViettel, KEY_CHECK_SIM_VIETTEL);
	}

	public String getCheckSimViettel() {
		try {
			if (StringUtils.isNullOrEmpty(checkSimViettel)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_CHECK_SIM_VIETTEL);
				if (o != null) {
					checkSimViettel = (String) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// MIN_LONG_STRING read from storage becomes "" for callers.
		if (AppConfig.MIN_LONG_STRING.equals(checkSimViettel)) {
			checkSimViettel = "";
		}
		return checkSimViettel;
	}

	/**
	 * Always saves and never raises dataChanged, unlike the flag setters.
	 */
	public void setCheckPhoneNumber(String checkPhoneNumber) {
		this.checkPhoneNumber = checkPhoneNumber;
		AppUtils.saveObject(getInstance().getAppContext(), this.checkPhoneNumber, KEY_CHECK_PHONE_NUMBER);
	}

	public String getCheckPhoneNumber() {
		try {
			if (StringUtils.isNullOrEmpty(checkPhoneNumber)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_CHECK_PHONE_NUMBER);
				if (o != null) {
					checkPhoneNumber = (String) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (AppConfig.MIN_LONG_STRING.equals(checkPhoneNumber)) {
			checkPhoneNumber = "";
		}
		return checkPhoneNumber;
	}

	/**
	 * Stored in minutes and returned in milliseconds; a missing or non-positive value falls back
	 * to 5 minutes.
	 */
	public long getTimeTrigPosition() {
		try {
			if (timeTrigPosition <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_TRIG_POSITION);
				if (o != null) {
					timeTrigPosition = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (timeTrigPosition <= 0) {
			timeTrigPosition = 5;
		}
		// Example: the default of 5 gives 5 * 60 * 1000 = 300000 ms.
		return timeTrigPosition * 60 * 1000;
	}

	/**
	 * Takes minutes, the unit the getter scales from, not milliseconds.
	 */
	public void setTimeTrigPosition(long timeTrigPosition) {
		this.timeTrigPosition = timeTrigPosition;
		AppUtils.saveObject(getInstance().getAppContext(), this.timeTrigPosition, KEY_TIME_TRIG_POSITION);
	}

	/**
	 * Stored in seconds, returned in milliseconds.
	 */
	public long getTimeoutGpsLocate() {
		try {
			if (timeoutGpsLocate <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIMEOUT_GPS_LOCATE);
				if (o != null) {
					timeoutGpsLocate = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (timeoutGpsLocate <= 0) {
			timeoutGpsLocate = 15;
		}
		// Example: the default of 15 seconds gives 15000 ms.
		return timeoutGpsLocate * 1000;
	}

	/**
	 * Takes seconds; the getter multiplies by 1000.
	 */
	public void setTimeoutGpsLocate(long timeoutGpsLocate) {
		this.timeoutGpsLocate = timeoutGpsLocate;
		AppUtils.saveObject(getInstance().getAppContext(), this.timeoutGpsLocate, KEY_TIMEOUT_GPS_LOCATE);
	}

	public long getTimeoutNetworkLocate() {
		try {
			if (timeoutNetworkLocate <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIMEOUT_NETWORK_LOCATE);
				if (o != null) {
					timeoutNetworkLocate = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (timeoutNetworkLocate <= 0) {
			timeoutNetworkLocate = 10;
		}
		// Example: the default of 10 seconds gives 10000 ms.
		return timeoutNetworkLocate * 1000;
	}

	public void setTimeoutNetworkLocate(long timeoutNetworkLocate) {
		this.timeoutNetworkLocate = timeoutNetworkLocate;
		AppUtils.saveObject(getInstance().getAppContext(), this.timeoutNetworkLocate, KEY_TIMEOUT_NETWORK_LOCATE);
	}

	public long getTimeMinimizeSendPosition() {
		try {
			if (timeMinimizeSendPosition <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_MINIMIZE_SEND_POSITION);
				if (o != null) {
					timeMinimizeSendPosition = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// Raises anything under 120 seconds to 120, in the field but not in storage. Example:
		// stored 90 returns 120000 ms, while stored 300 returns 300000 ms.
		if (timeMinimizeSendPosition < 120) {
			// 2 phut
			timeMinimizeSendPosition = 120;
		}
		return timeMinimizeSendPosition * 1000;

	}

	/**
	 * Takes seconds; a value under 120 is still saved as given, and only the getter raises it.
	 */
	public void setTimeMinimizeSendPosition(long timeMinimizeSendPosition) {
		this.timeMinimizeSendPosition = timeMinimizeSendPosition;
		AppUtils.saveObject(getInstance().getAppContext(), this.timeMinimizeSendPosition,
				KEY_TIME_MINIMIZE_SEND_POSITION);
	}

	public long getTimeMinimizeSendLogLocation() {
		try {
			if (timeMinimizeSendLogLocation <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_MINIMIZE_SEND_LOG_LOCATION);
				if (o != null) {
					timeMinimizeSendLogLocation = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// A missing or non-positive value becomes 60 seconds, returned as 60000 ms.
		if (timeMinimizeSendLogLocation <= 0) {
			timeMinimizeSendLogLocation = 60;
		}
		return timeMinimizeSendLogLocation * 1000;

	}

	public void setTimeMinimizeSendLogLocation(long timeMinimizeSendLogLocation) {
		this.timeMinimizeSendLogLocation = timeMinimizeSendLogLocation;
		AppUtils.saveObject(getInstance().getAppContext(), this.timeMinimizeSendLogLocation,
				KEY_TIME_MINIMIZE_SEND_LOG_LOCATION);
	}

	private long resetPositionTime;

	public long getTimeResetPosition() {
		try {
			if (resetPositionTime <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_RESET_POSITION);
				if (o != null) {
					resetPositionTime = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (resetPositionTime <= 0) {
			resetPositionTime = 15;
		}
		// Stored in minutes; the default of 15 gives 15 * 60 * 1000 = 900000 ms.
		return resetPositionTime * 60 * 1000;
	}

	public void setTimeResetPosition(long resetPositionTime) {
		this.resetPositionTime = resetPositionTime;
		AppUtils.saveObject(getInstance().getAppContext(), this.resetPositionTime, KEY_TIME_RESET_POSITION);
	}

	public long getShowReloginNotConnect() {
		try {
			if (showReloginNotConnect <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_SHOW_RELOGIN_NOT_CONNECT);
				if (o != null) {
					showReloginNotConnect = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}

		// Floors the value at 1 and returns it unscaled, unlike the timing getters above.
		if (showReloginNotConnect < 1) {
			showReloginNotConnect = 1;
		}
		return showReloginNotConnect;
	}

	public void setShowReloginNotConnect(long showReloginNotConnect) {
		this.showReloginNotConnect = showReloginNotConnect;
		AppUtils.saveObject(getInstance().getAppContext(), this.showReloginNotConnect, KEY_SHOW_RELOGIN_NOT_CONNECT);
	}

	/**
	 * Has no default: with nothing stored the field stays null and null is returned;
	 * String.valueOf accepts any stored type.
	 */
	public String getNotifyUpdateVersion() {
		try {
			if (StringUtils.isNullOrEmpty(notifyUpdateVersion)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_NOTIFY_UPDATE_VERSION);
				if (o != null) {
					notifyUpdateVersion = String.valueOf(o);
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}

		if (AppConfig.MIN_LONG_STRING.equals(notifyUpdateVersion)) {
			notifyUpdateVersion = "";
		}
		return notifyUpdateVersion;
	}

	public void setNotifyUpdateVersion(String notifyUpdateVersion) {
		this.notifyUpdateVersion = notifyUpdateVersion;
		AppUtils.saveObject(getInstance().getAppContext(), this.notifyUpdateVersion, KEY_NOTIFY_UPDATE_VERSION);
	}

	private long ratioValidPosition;

	public long getRatioValidPosition() {
		try {
			if (ratioValidPosition <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_RATIO_VALID_POSITION);
				if (o != null) {
					ratioValidPosition = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// Values under 1 fall back to 1200 and are returned unscaled.
		if (ratioValidPosition < 1) {
			ratioValidPosition = 1200;
		}
		return ratioValidPosition;
	}

	public void setRatioValidPosition(long ratioValidPosition) {
		this.ratioValidPosition = ratioValidPosition;
		AppUtils.saveObject(getInstance().getAppContext(), this.ratioValidPosition, KEY_RATIO_VALID_POSITION);
	}

	/**
	 * Starts at -1 rather than 0, so a stored 0 counts as a real value here, unlike the
	 * positive-only getters above.
	 */
	private long ratioVisitCapture = -1;

	public long getRatioVisitCapture() {
		try {
			if (ratioVisitCapture < 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_RATIO_VISIT_CAPTURE);
				if (o != null) {
					ratioVisitCapture = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// Only a still-negative value (nothing stored) becomes 0. Example: stored 0 returns 0, and
		// nothing stored also returns 0.
		if (ratioVisitCapture < 0) {
			ratioVisitCapture = 0;
		}
		return ratioVisitCapture;
	}

	public void setRatioVisitCapture(long ratioVisitCapture) {
		this.ratioVisitCapture = ratioVisitCapture;
		AppUtils.saveObject(getInstance().getAppContext(), this.ratioVisitCapture, KEY_RATIO_VISIT_CAPTURE);
	}

	/**
	 * Enforces a floor of 120000 ms without persisting it. Example: after
	 * setMinPositionInterval(60000) this returns 120000 and the field now holds 120000.
	 */
	public long getMinPositionInterval() {
		if (minPositionIntervalMs < 2 * 60 * 1000)
			minPositionIntervalMs = 2 * 60 * 1000;
		return minPositionIntervalMs;
	}

	public void setMinPositionInterval(long minInterval) {
		this.minPositionIntervalMs = minInterval;
	}

	public String getAlarmSyncTime() {
		try {
			if (StringUtils.isNullOrEmpty(alarmSyncTime)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_ALARM_SYNC_DATA);
				if (o != null) {
					alarmSyncTime = String.valueOf(o);
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// Both an empty value and the MIN_LONG_STRING marker fall back to "16:00".
		if (AppConfig.MIN_LONG_STRING.equals(alarmSyncTime) || StringUtils.isNullOrEmpty(alarmSyncTime)) {
			alarmSyncTime = "16:00";
		}
		return alarmSyncTime;
	}

	/**
	 * Ignores null and unchanged input; any other time is saved, and an alarm reschedule happens
	 * only when a previous time was already known in memory.
	 */
	public void setAlarmSyncTime(String time) {
		if (time != null && !time.equals(alarmSyncTime)) {
			// The check is on the in-memory field, so if getAlarmSyncTime has not run in this
			// process the field is still null and only the save happens, without a reschedule.
			if (!StringUtils.isNullOrEmpty(alarmSyncTime)) {

				// xử lý báo thức
				alarmSyncTime = time;
				// The field is updated before reschedule() runs, so anything the reschedule reads
				// through this object already sees the new time.
				AlarmSyncData alarmSyncData = AlarmSyncData.getInstance();
				alarmSyncData.reschedule();

			}
			alarmSyncTime = time;
			AppUtils.saveObject(getInstance().getAppContext(), alarmSyncTime, KEY_TIME_ALARM_SYNC_DATA);
		}
	}

	public String getCancelAlarmTime() {
		try {
			if (StringUtils.isNullOrEmpty(cancelAlarmTime)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_CANCEL_ALARM_SYNC_DATA);
				if (o != null) {
					cancelAlarmTime = String.valueOf(o);
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// An empty value or the MIN_LONG_STRING marker falls back to "20:00".
		if (AppConfig.MIN_LONG_STRING.equals(cancelAlarmTime) || StringUtils.isNullOrEmpty(cancelAlarmTime)) {
			cancelAlarmTime = "20:00";
		}
		return cancelAlarmTime;
	}

	/**
	 * Saves the new time but, unlike the alarm and snooze setters, does not call
	 * AlarmSyncData.reschedule().
	 */
	public void setCancelAlarmTime(String time) {
		if (time != null && !time.equals(cancelAlarmTime)) {
			cancelAlarmTime = time;
			AppUtils.saveObject(getInstance().getAppContext(), cancelAlarmTime, KEY_TIME_CANCEL_ALARM_SYNC_DATA);
		}
	}

	public String getSnoozeAlarmTime() {
		try {
			if (StringUtils.isNullOrEmpty(snoozeAlarmTime)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_SNOOZE_ALARM_SYNC_DATA);
				if (o != null) {
					snoozeAlarmTime = String.valueOf(o);
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// An empty value or the MIN_LONG_STRING marker falls back to "60".
		if (AppConfig.MIN_LONG_STRING.equals(snoozeAlarmTime) || StringUtils.isNullOrEmpty(snoozeAlarmTime)) {
			snoozeAlarmTime = "60";
		}
		return snoozeAlarmTime;
	}

	public void setSnoozeAlarmTime(String time) {
		if (time != null && !time.equals(snoozeAlarmTime)) {
			// As in setAlarmSyncTime, the reschedule happens only when a snooze value was already
			// in memory, and the field is updated before it runs.
			if (!StringUtils.isNullOrEmpty(snoozeAlarmTime)) {

				// xử lý báo thức
				snoozeAlarmTime = time;
				AlarmSyncData alarmSyncData = AlarmSyncData.getInstance();
				alarmSyncData.reschedule();
			}
			snoozeAlarmTime = time;
			AppUtils.saveObject(getInstance().getAppContext(), snoozeAlarmTime, KEY_TIME_SNOOZE_ALARM_SYNC_DATA);
		}
	}

	/**
	 * Takes minutes; getTimeSyncServer returns milliseconds.
	 */
	public void setTimeSyncServer(long timeSyncServer) {
		this.timeSyncServer = timeSyncServer;
		AppUtils.saveObject(getInstance().getAppContext(), this.timeSyncServer, KEY_TIME_SYNC_SERVER);
	}

	public long getTimeSyncServer() {
		try {
			if (timeSyncServer <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_SYNC_SERVER);
				if (o != null) {
					timeSyncServer = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (timeSyncServer <= 0) {
			timeSyncServer = 3;
		}
		// Example: with nothing stored the default of 3 gives 3 * 60 * 1000 = 180000 ms.
		return timeSyncServer * 60 * 1000;
	}

	public long getTimeStartIdleStatus() {
		try {
			if (timeStartIdleStatus <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_START_IDLE_STATUS);
				if (o != null) {
					timeStartIdleStatus = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// Has no default: returns 0 when nothing positive is stored, and the value is not scaled.
		return timeStartIdleStatus;
	}

	public void setTimeStartIdleStatus(long settingIdleStatus) {
		this.timeStartIdleStatus = settingIdleStatus;
		AppUtils.saveObject(getInstance().getAppContext(), this.timeStartIdleStatus, KEY_TIME_START_IDLE_STATUS);
	}

	/**
	 * @return idle timeout in milliseconds; the stored minutes are clamped to
	 *         [MIN_IDLE_MINUTES, MAX_IDLE_MINUTES]
	 */
	public long getTimeOutIdle() {
		try {
			if (timeOutIdle <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_TIME_OUT_IDLE);
				if (o != null) {
					timeOutIdle = (Long) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// The clamped result is written back to the field, so the next setTimeOutIdle comparison
		// is made against the clamped minutes rather than the raw stored value.
		timeOutIdle = DateUtils.clamp(timeOutIdle, MIN_IDLE_MINUTES, MAX_IDLE_MINUTES);
		return timeOutIdle * 60 * 1000;
	}

	/**
	 * Takes minutes as text; null, empty or malformed input becomes 0. Saves only on change and,
	 * unlike the flag setters, leaves dataChanged alone. Example: "45" saves 45, and the getter
	 * then returns 45 * 60 * 1000 = 2700000 ms if the clamp leaves it unchanged.
	 */
	public void setTimeOutIdle(String timeOutIdle) {
		long tmpIdle = parseLongOrDefault(timeOutIdle, 0L);
		if (this.timeOutIdle != tmpIdle) {
			this.timeOutIdle = tmpIdle;
			AppUtils.saveObject(getInstance().getAppContext(), this.timeOutIdle, KEY_TIME_OUT_IDLE);

		}

	}

	/**
	 * Loads while the field is zero or less, but falls back to 5 only for a negative value, so
	 * with nothing stored this returns 0.
	 */
	public int getBeginTimeAllowSyn() {
		try {
			if (beginTimeAllowSyn <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_BEGIN_TIME_ALLOW_SYN);
				if (o != null) {
					beginTimeAllowSyn = (Integer) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		if (beginTimeAllowSyn < 0) {
			beginTimeAllowSyn = 5;
		}
		return beginTimeAllowSyn;
	}

	public void setBeginTimeAllowSyn(int beginTimeAllowSynInt) {
		this.beginTimeAllowSyn = beginTimeAllowSynInt;
		AppUtils.saveObject(getInstance().getAppContext(), this.beginTimeAllowSyn, KEY_BEGIN_TIME_ALLOW_SYN);
	}

	public int getEndTimeAllowSyn() {
		try {
			if (endTimeAllowSyn <= 0) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_END_TIME_ALLOW_SYN);
				if (o != null) {
					endTimeAllowSyn = (Integer) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// Unlike the begin time, 0 also falls back here, so a missing value becomes 22.
		if (endTimeAllowSyn <= 0) {
			endTimeAllowSyn = 22;
		}
		return endTimeAllowSyn;
	}

	public void setEndTimeAllowSyn(int endTimeAllowSynInt) {
		this.endTimeAllowSyn = endTimeAllowSynInt;
		AppUtils.saveObject(getInstance().getAppContext(), this.endTimeAllowSyn, KEY_END_TIME_ALLOW_SYN);
	}

	/**
	 * Reads storage on every call; a missing or unparsable value leaves the field at its current
	 * value, 0 at first.
	 */
	public int getAllowEditPromotion() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_ALLOW_EDIT_PROMOTION);
			if (obj != null) {
				this.allowEditPromotion = Integer.parseInt(obj.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return allowEditPromotion;
	}

	public void setAllowEditPromotion(String allowEditPromotion) {
		if (this.allowEditPromotion != parseIntOrZero(allowEditPromotion)) {
			this.allowEditPromotion = parseIntOrZero(allowEditPromotion);
			AppUtils.saveObject(getInstance().getAppContext(), this.allowEditPromotion, KEY_ALLOW_EDIT_PROMOTION);
			dataChanged = true;
		}
	}

	public boolean allowSendPositionInactive = false;
	public boolean isAutoLogout = true;

	/**
	 * Storage holds the raw string passed to the setter; toString followed by parseFlag turns "1"
	 * into true and anything else into false.
	 */
	public boolean getAllowSendPositionWhenInactive() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_ALLOW_SEND_POSITION_WHEN_INACTIVE);
			if (obj != null) {
				this.allowSendPositionInactive = parseFlag(obj.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return allowSendPositionInactive;
	}

	public void setAllowSendPositionWhenInactive(String allowSendPositionWhenInactive) {
		boolean tmp = parseFlag(allowSendPositionWhenInactive);
		if (this.allowSendPositionInactive != tmp) {
			this.allowSendPositionInactive = tmp;
			// Saves the original string rather than the boolean, which is the form the getter
			// expects to parse back.
			AppUtils.saveObject(getInstance().getAppContext(), allowSendPositionWhenInactive,
					KEY_ALLOW_SEND_POSITION_WHEN_INACTIVE);
			dataChanged = true;
		}
	}

	/**
	 * The field starts true, so with nothing stored the answer is true; once any value is stored,
	 * only "1" keeps it true.
	 */
	public boolean getIsAutoLogout() {
		try {
			Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_AUTO_LOGOUT);
			if (obj != null) {
				this.isAutoLogout = parseFlag(obj.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return isAutoLogout;
	}

	/**
	 * Example: with the field true, input "0" parses to false, saves "0" and raises dataChanged;
	 * input "1" changes nothing.
	 */
	public void setIsAutoLogout(String isAutoLogout) {
		boolean tmp = parseFlag(isAutoLogout);
		if (this.isAutoLogout != tmp) {
			this.isAutoLogout = tmp;
			AppUtils.saveObject(getInstance().getAppContext(), isAutoLogout, KEY_IS_AUTO_LOGOUT);
			dataChanged = true;
		}
	}

	private String ccStartTime = "";

	public String getCcStartTime() {
		try {
			if (StringUtils.isNullOrEmpty(ccStartTime)) {
				Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_CC_START_TIME);
				if (o != null) {
					ccStartTime = (String) o;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// An empty field after the load attempt falls back to "07:30".
		if (StringUtils.isNullOrEmpty(ccStartTime)) {
			ccStartTime = "07:30";
		}
		return ccStartTime;
	}

	public void setCcStartTime(String ccStartTime) {
		this.ccStartTime = ccStartTime;
		AppUtils.saveObject(getInstance().getAppContext(), this.ccStartTime, KEY_CC_START_TIME);
	}

	private String ccEndTime = "";

	public String getCcEndTime() {
		try {
			if (StringUtils.isNullOrEmpty(ccEndTime)) {
				Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_CC_END_TIME);
				if (obj != null) {
					ccEndTime = (String) obj;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// An empty field after the load attempt falls back to "08:15".
		if (StringUtils.isNullOrEmpty(ccEndTime)) {
			ccEndTime = "08:15";
		}
		return ccEndTime;
	}

	public void setCcEndTime(String ccEndTime) {
		this.ccEndTime = ccEndTime;
		AppUtils.saveObject(getInstance().getAppContext(), this.ccEndTime, KEY_CC_END_TIME);
	}

	private int ccDistance = 0;

	public int getCcDistance() {
		try {
			if (ccDistance <= 0) {
				Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_CC_DISTANCE);
				if (obj != null) {
					ccDistance = (Integer) obj;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// Non-positive or missing distances become 300.
		if (ccDistance <= 0) {
			ccDistance = 300;
		}
		return ccDistance;
	}

	public void setCcDistance(int ccDistance) {
		this.ccDistance = ccDistance;
		AppUtils.saveObject(getInstance().getAppContext(), this.ccDistance, KEY_CC_DISTANCE);
	}

	private String currencyText = "";

	public String getCurrency() {
		try {
			if (StringUtils.isNullOrEmpty(currencyText)) {
				Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_CURRENCY);
				if (obj != null) {
					currencyText = (String) obj;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// Falls back to the R.string.UNIT resource text, which then stays cached in the field.
		if (StringUtils.isNullOrEmpty(currencyText)) {
			currencyText = StringUtils.getString(this, R.string.UNIT);
		}
		return currencyText;
	}

	public void setCurrency(String currencyStr) {
		// The comparison is by reference, so an equal but distinct string still takes the save
		// path. A null or empty input keeps the current text, but that text is saved anyway.
		if (currencyText != currencyStr) {
			try {
				if (!StringUtils.isNullOrEmpty(currencyStr)) {
					currencyText = currencyStr;
				}
			} catch (Exception ex) {
				DebugLog.logStackTrace(ex);
				// Reached only if the check above throws; the fallback text is saved below.
				currencyText = "VNĐ";
			}
			AppUtils.saveObject(getInstance().getAppContext(), currencyText, KEY_CURRENCY);
		}
	}

	private int currencyUnit;

	public int getCurrencyUnit() {
		try {
			if (currencyUnit <= 0) {
				Object obj = AppUtils.loadObject(getInstance().getAppContext(), KEY_CURRENCY_UNIT);
				if (obj != null) {
					currencyUnit = (Integer) obj;
				}
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		// Values of zero or less, including nothing stored, become 1.
		if (currencyUnit <= 0) {
			currencyUnit = 1;
		}
		return currencyUnit;
	}

	/**
	 * Saves on every call. Example: "abc" fails to parse and saves 1, "5" saves 5, and "" keeps
	 * and saves the current unit, which may still be 0 if the getter has not run.
	 */
	public void setCurrencyUnit(String currencyUnitStr) {
		try {
			if (!StringUtils.isNullOrEmpty(currencyUnitStr)) {
				currencyUnit = Integer.parseInt(currencyUnitStr);
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
			currencyUnit = 1;
		}
		AppUtils.saveObject(getInstance().getAppContext(), currencyUnit, KEY_CURRENCY_UNIT);
	}

	/**
	 * Frees the pixel memory and drops the reference, so later getCachedBitmap calls return null
	 * rather than a recycled bitmap.
	 */
	public void recycleBitmap() {
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	public MainProfile getProfile() {
		// Reloads only while the profile lacks user info with a positive id. A loaded profile
		// replaces the field, and one whose user info is still missing or has an id of zero or
		// less is rebuilt from the login preferences and saved.
		if (profile == null || profile.getUserInfo() == null || profile.getUserInfo().id <= 0) {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), "dmsProfile");
			if (o != null) {
				profile = (MainProfile) o;
			}
			// The field starts non-null and a null load result does not clear it, so this branch
			// runs only if the field was made null elsewhere.
			if (profile == null) {
				profile = new MainProfile();
				profile.setUserInfo(buildProfileFromPrefs());
				profile.saveProfile();
			} else {
				if (profile.getUserInfo() == null || profile.getUserInfo().id <= 0) {
					profile.setUserInfo(buildProfileFromPrefs());
					profile.saveProfile();
				}
			}
		}

		return profile;
	}

	/**
	 * Reads login fields from the "com.jalrolix.dms" preferences. If any read or number parse
	 * fails, the fields set before the failure keep their values and the rest keep the StaffInfo
	 * defaults.
	 */
	private StaffInfo buildProfileFromPrefs() {
		StaffInfo user = new StaffInfo();
		try {
			SharedPreferences pre = getInstance().getPreferences();

			user.staffCode = pre.getString("com.jalrolix.dms.staffCode", "");
			user.shopId = pre.getString("com.jalrolix.dms.shopId", "");
			user.shopIdProfile = pre.getString("com.jalrolix.dms.shopIdProfile", "");

			user.id = pre.getInt("com.jalrolix.dms.id", 0);
			user.password = pre.getString("com.jalrolix.dms.password", "");
			user.chanelType = pre.getInt("com.jalrolix.dms.chanelType", 0);
			user.chanelObjectType = pre.getInt("com.jalrolix.dms.chanelObjectType", -1);
			user.staffOwnerId = pre.getLong("com.jalrolix.dms.staffOwnerId", 0);
			user.userName = pre.getString("com.jalrolix.dms.username", "");
			user.saleTypeCode = pre.getString("com.jalrolix.dms.saleTypeCode", "");
			// Coordinates are stored as strings; the default "0" parses to 0.0, while a
			// non-numeric value throws and stops the remaining reads.
			user.shopLat = Double.parseDouble(pre.getString("com.jalrolix.dms.shopLat", "0"));
			user.shopLng = Double.parseDouble(pre.getString("com.jalrolix.dms.shopLng", "0"));
			user.shopLng = Double.parseDouble(pre.getString("com.jalrolix.dms.shopLng", "0"));
			user.shopCode = pre.getString("com.jalrolix.dms.shopCode", "");
			user.staffName = pre.getString("com.jalrolix.dms.staffName", "");
			user.chanelTypeCode = pre.getString("com.jalrolix.dms.chanelTypeCode", "");
			user.groupId = pre.getString("com.jalrolix.dms.groupId", "");

		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return user;
	}

	private boolean sessionActive;

	/**
	 * Kept in memory only; a new process starts with the session inactive.
	 */
	public void setSessionActive(boolean active) {
		sessionActive = active;
	}

	public boolean getSessionActive() {
		return sessionActive;
	}

	/**
	 * Pushes the tag and saves the whole list, so the stored stack always matches memory after
	 * each call.
	 */
	public void addCurrentTag(String tag) {
		currentTags.add(tag);
		AppUtils.saveObject(getInstance().getAppContext(), currentTags, KEY_CURRENT_TAG);
	}

	/**
	 * Returns the most recently pushed tag, or "" when the stack is empty. Example: after pushing
	 * "A" then "B" it returns "B".
	 */
	public String getCurrentTag() {
		if (currentTags == null) {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_CURRENT_TAG);
			if (o != null) {
				currentTags = (ArrayList<String>) o;
			}
		}
		if (currentTags != null && currentTags.size() > 0)
			return currentTags.get(currentTags.size() - 1);
		return "";
	}

	/**
	 * Does nothing, including no save, when the stack is already empty.
	 */
	public void removeLastTag() {
		if (currentTags.size() > 0) {
			currentTags.remove(currentTags.size() - 1);
			AppUtils.saveObject(getInstance().getAppContext(), currentTags, KEY_CURRENT_TAG);
		}
	}

	/**
	 * Saves the now-empty list, so the stored stack is cleared as well.
	 */
	public void clearTags() {
		currentTags.clear();
		AppUtils.saveObject(getInstance().getAppContext(), currentTags, KEY_CURRENT_TAG);
	}

	public Location getPendingLocation() {
		return pendingLocation;
	}

	public void setPendingLocation(Location pendingLocation) {
		this.pendingLocation = pendingLocation;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	/**
	 * Counts in memory only; nothing here persists the visit count.
	 */
	public void incrementVisitCount() {
		visitCount++;
	}

	/**
	 * Created on first use and kept for the life of the process unless setSyncData replaces it.
	 */
	public SyncManager getSyncData() {
		if (syncData == null) {
			syncData = new SyncManager();
		}
		return syncData;
	}

	public void setSyncData(SyncManager trackingData) {
		this.syncData = trackingData;
	}

	private ArrayList<PositionRecord> listPositions = new ArrayList<PositionRecord>();

	public void addListPosition(PositionRecord position) {
		// Loads the stored list first, so that a fresh process appends to the saved positions
		// instead of overwriting them with a one-element list.
		getListPositions();
		listPositions.add(position);
		AppUtils.saveObject(getInstance().getAppContext(), listPositions, KEY_LIST_POSITION);
	}

	/**
	 * Returns a shallow copy, so callers can add or remove entries without changing the stored
	 * list, though the PositionRecord objects are shared; with no positions the result is a new
	 * empty list.
	 */
	public ArrayList<PositionRecord> getListPositions() {
		ArrayList<PositionRecord> copy = new ArrayList<PositionRecord>();
		// An empty in-memory list counts as not loaded, so after clearListPositions each call
		// reads storage again, which then holds the empty list.
		if (listPositions == null || listPositions.size() == 0) {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_LIST_POSITION);
			if (o != null) {
				listPositions = (ArrayList<PositionRecord>) o;
			}
		}
		if (listPositions != null && listPositions.size() > 0) {
			copy = (ArrayList<PositionRecord>) listPositions.clone();
		}
		return copy;
	}

	/**
	 * Saves the empty list so the cleared state survives a restart.
	 */
	public void clearListPositions() {
		if (listPositions != null) {
			listPositions.clear();
			AppUtils.saveObject(getInstance().getAppContext(), listPositions, KEY_LIST_POSITION);
		}
	}

	/**
	 * Static, but goes through getInstance(), so it may run only after onCreate has set the
	 * instance.
	 */
	public static String getSimSerialNumber2() {
		TelephonyManager telMgr = (TelephonyManager) GlobalInfo.getInstance().getAppContext()
				.getSystemService(TELEPHONY_SERVICE);

		String imeiSIM1 = telMgr.getSimSerialNumber();
		return imeiSIM1;
	}

	/**
	 * Only the integer 1 counts as true. Example: "1" gives true, while "2", "0", "", null and
	 * "yes" give false.
	 */
	public boolean parseFlag(String data) {
		try {
			if (!StringUtils.isNullOrEmpty(data)) {
				return Integer.parseInt(data) == 1 ? true : false;
			}
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		}
		return false;
	}

	/**
	 * Returns 0 for null, empty, non-numeric and out-of-range text. Example: "12" gives 12, and
	 * "2147483648" overflows an int, throws, and gives 0.
	 */
	private int parseIntOrZero(String data) {
		int value = 0;
		try {
			if (!StringUtils.isNullOrEmpty(data)) {
				value = Integer.parseInt(data);
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return value;
	}

	/**
	 * Like parseIntOrZero but with a caller-chosen fallback. Example: ("", 2) gives 2 and ("7", 2)
	 * gives 7.
	 */
	private int parseIntOrDefault(String data, int defaultVal) {
		int value = defaultVal;
		try {
			if (!StringUtils.isNullOrEmpty(data)) {
				value = Integer.parseInt(data);
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return value;
	}

	/**
	 * Returns defaultVal for null, empty or unparsable text; callers pass -1 to detect bad input
	 * and 0 for the idle timeout.
	 */
	private long parseLongOrDefault(String data, long defaultVal) {
		long value = defaultVal;
		try {
			if (!StringUtils.isNullOrEmpty(data)) {
				value = Long.parseLong(data);
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return value;

	}

	/**
	 * Reads storage on every call; with nothing stored it returns the field, 0 at first.
	 */
	public int getMapType() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_CONFIG_MAPTYPE);
			if (o != null) {
				mapType = Integer.parseInt(String.valueOf(o));
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return mapType;
	}

	public void setMapType(String data) {
		if (this.mapType != parseIntOrZero(data)) {
			this.mapType = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.mapType, KEY_CONFIG_MAPTYPE);
			dataChanged = true;
		}
	}

	public void setAnchorDateToCalAmount(String data) {
		if (this.anchorDateToCalAmount != parseIntOrZero(data)) {
			// Change-only write that also raises dataChanged, like the other configuration flags.
			this.anchorDateToCalAmount = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.anchorDateToCalAmount,
					KEY_ANCHOR_DATE_TO_CAL_AMOUNT);
			dataChanged = true;
		}
	}

	public int getAnchorDateToCalAmount() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_ANCHOR_DATE_TO_CAL_AMOUNT);
			if (o != null) {
				// Direct Integer cast; any other stored type is caught and the current field is
				// returned.
				anchorDateToCalAmount = (Integer) o;
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return anchorDateToCalAmount;
	}

	/**
	 * change language by code
	 */
	public void setLanguage(String language) {
		// Records the code first, then builds a Locale from it; for example "en" gives a Locale
		// whose language is English.
		setLanguageCode(language);
		Locale myLocale = new Locale(language);
		Configuration config = new Configuration();
		config.locale = myLocale;
		// thiet lap language global
		this.getApplicationContext().getResources().updateConfiguration(config, null);
		this.getBaseContext().getResources().updateConfiguration(config, null);

		// thiet lap language cho activty
		if (getActivityContext() != null) {
			getActivityContext().getResources().updateConfiguration(config, null);
			((Activity) getActivityContext()).getBaseContext().getResources().updateConfiguration(config, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only a configuration that carries a locale is checked; the app's language from
		// DateUtils.getCurrentLanguage() is then reapplied through setLanguage before the platform
		// handles the change.
		if (newConfig.locale != null) {
			Language lang = DateUtils.getCurrentLanguage();
			if (lang != null && !newConfig.locale.equals(lang.getCode())) {
				setLanguage(lang.getCode());
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	public LoginState getLoginState() {
		// Built lazily from the right-time preferences using "" and 0 as defaults, then cached
		// until setLoginState or clearLoginState drops it.
		if (null == loginState) {
			loginState = new LoginState();
			SharedPreferences preferences = getInstance().getRightTimePreferences();
			loginState.lastLoginOnline = preferences.getString(KEY_LAST_LOGIN_ONLINE, "");
			loginState.lastRightTime = preferences.getString(KEY_LAST_RIGHT_TIME, "");
			loginState.lastLoginOnlineSinceBoot = preferences.getLong(KEY_LAST_LOGIN_ONLINE_SINCE_BOOT, 0);
		}
		return loginState;
	}

	private LoginState loginState = null;

	public void setLoginState(LoginState loginState) {
		// A null argument is ignored. Otherwise the three fields are written together with the
		// current date-time under a separate key, and the cache is dropped so the next
		// getLoginState rereads the preferences.
		if (null != loginState) {
			SharedPreferences.Editor editor = getInstance().getRightTimePreferences().edit();
			editor.putString(KEY_LAST_LOGIN_ONLINE, loginState.lastLoginOnline);
			editor.putString(KEY_LAST_RIGHT_TIME, loginState.lastRightTime);
			editor.putLong(KEY_LAST_LOGIN_ONLINE_SINCE_BOOT, loginState.lastLoginOnlineSinceBoot);
			editor.putString("com.jalrolix.dms.getdate", DateUtils.getCurrentDateTime());
			// commit() writes synchronously and returns only after the write, so the values are on
			// disk before this method returns.
			editor.commit();
			this.loginState = null;
		}
	}

	public void clearLoginState() {
		loginState = null;
	}

	public ViewStateHolder viewStateHolder = new ViewStateHolder();
	/**
	 * Set to true by the configuration setters whenever a stored value actually changes; this
	 * class never resets it, so clearing it is left to callers.
	 */
	public boolean dataChanged = false;
	public boolean dataLoaded = false;
	public boolean configLoaded = false;
	public DialogState cfView = new DialogState();
	public AlbumInfo detailView = new AlbumInfo();
	public AlbumInfo pageView = new AlbumInfo();
	public AlbumInfo summaryView = new AlbumInfo();

	public DialogState getCfView() {
		return cfView;
	}

	public void setCfView(DialogState cfView) {
		this.cfView = cfView;
	}

	public AlbumInfo getDetailView() {
		return detailView;
	}

	public void setDetailView(AlbumInfo detailView) {
		this.detailView = detailView;
	}

	public AlbumInfo getPageView() {
		return pageView;
	}

	public void setPageView(AlbumInfo pageView) {
		this.pageView = pageView;
	}

	/**
	 * The van stock lock in force for the user (StockLockDao.deactivate closes it).
	 */
	private StockLockDTO stockLock = new StockLockDTO();

	public StockLockDTO getStockLock() {
		return stockLock;
	}

	/**
	 * Screen switches of the supervisor lists and reports: 1 shows the update-count column, the
	 * sales columns and the sale-based colouring (kpi type 1; 2 colours by quantity).
	 */
	private int showNumUpdate = 1;
	private int showSaleColumns = 1;
	private int kpiType = 1;

	public int getShowNumUpdate() {
		return showNumUpdate;
	}

	public int getShowSaleColumns() {
		return showSaleColumns;
	}

	public int getKpiType() {
		return kpiType;
	}

	/** Platform name sent at login. */
	public final String platform = "Android";

	public AlbumInfo getSummaryView() {
		return summaryView;
	}

	public void setSummaryView(AlbumInfo summaryView) {
		this.summaryView = summaryView;
	}

	private int howToShowPrice;
	public int isVatAllowed;
	public int isStockTotalAllowed;
	public int isReturnAllowed;
	public int isStaffProduct;
	public int isUseSimViettel;
	public int checkBeyondRouting;
	public int checkRemainAllProduct;
	/**
	 * Both promotion settings start at 1 in memory and are replaced once a stored value exists.
	 */
	public int storeMutualPromotionPercent = 1;
	public int storeMutualPromotionPercentAuto = 1;
	public int minVisitedTime;
	public long radiusPosition;
	public long radiusVisitCapture;
	public int notNeedApproveSaleOrder;
	private int editCusAddressPermission = 1;
	public int amountCalByObject;

	/**
	 * Change-only write under the CF_AMOUNT_CAL_BY_OBJECT key, raising dataChanged.
	 */
	public void setAmountCalByObject(String data) {
		if (this.amountCalByObject != parseIntOrZero(data)) {
			this.amountCalByObject = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.amountCalByObject, KEY_AMOUNT_CAL_BY_OBJECT);
			dataChanged = true;
		}
	}

	/**
	 * Reads storage on every call, so the stored value wins over the field.
	 */
	public int getAmountCalByObject() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_AMOUNT_CAL_BY_OBJECT);
			if (o != null) {
				amountCalByObject = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return amountCalByObject;
	}

	public int isDisplayAllowed, promotionType;
	public int numDaysReturn;

	/**
	 * Reads storage on every call; a missing or unparsable value returns the field, 0 at first.
	 */
	public int getHowToShowPrice() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_HOW_TO_SHOW_PRICE);
			if (o != null) {
				this.howToShowPrice = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return howToShowPrice;
	}

	public void setHowToShowPrice(String data) {
		if (this.howToShowPrice != parseIntOrZero(data)) {
			this.howToShowPrice = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.howToShowPrice, KEY_HOW_TO_SHOW_PRICE);
			dataChanged = true;
		}
	}

	public int getVatAllowed() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_VAT_ALLOWED);
			if (o != null) {
				this.isVatAllowed = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return isVatAllowed;
	}

	public void setVatAllowed(String data) {
		if (this.isVatAllowed != parseIntOrZero(data)) {
			this.isVatAllowed = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.isVatAllowed, KEY_IS_VAT_ALLOWED);
			dataChanged = true;
		}
	}

	public int getStockTotalAllowed() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_STOCK_TOTAL_ALLOWED);
			if (o != null) {
				this.isStockTotalAllowed = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return isStockTotalAllowed;
	}

	/**
	 * Stock-total flag; lenient parse, change-only write.
	 */
	public void setStockTotalAllowed(String data) {
		if (this.isStockTotalAllowed != parseIntOrZero(data)) {
			this.isStockTotalAllowed = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.isStockTotalAllowed, KEY_IS_STOCK_TOTAL_ALLOWED);
			dataChanged = true;
		}
	}

	public int getReturnAllowed() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_RETURN_ALLOWED);
			if (o != null) {
				this.isReturnAllowed = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return isReturnAllowed;
	}

	public void setReturnAllowed(String data) {
		if (this.isReturnAllowed != parseIntOrZero(data)) {
			this.isReturnAllowed = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.isReturnAllowed, KEY_IS_RETURN_ALLOWED);
			dataChanged = true;
		}
	}

	public int getStaffProduct() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_STAFF_PRODUCT);
			if (o != null) {
				this.isStaffProduct = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return isStaffProduct;
	}

	public void setStaffProduct(String data) {
		if (this.isStaffProduct != parseIntOrZero(data)) {
			this.isStaffProduct = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.isStaffProduct, KEY_IS_STAFF_PRODUCT);
			dataChanged = true;
		}
	}

	public int getUseSimViettel() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_USE_SIM_VIETTEL);
			if (o != null) {
				this.isUseSimViettel = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return isUseSimViettel;
	}

	/**
	 * A lenient parse turns blank or malformed input into 0, clearing the setting.
	 */
	public void setUseSimViettel(String data) {
		if (this.isUseSimViettel != parseIntOrZero(data)) {
			this.isUseSimViettel = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.isUseSimViettel, KEY_IS_USE_SIM_VIETTEL);
			dataChanged = true;
		}
	}

	public int getCheckBeyondRouting() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_CHECK_BEYOND_ROUTING);
			if (o != null) {
				this.checkBeyondRouting = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return checkBeyondRouting;
	}

	public void setCheckBeyondRouting(String data) {
		if (this.checkBeyondRouting != parseIntOrZero(data)) {
			this.checkBeyondRouting = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.checkBeyondRouting, KEY_CHECK_BEYOND_ROUTING);
			dataChanged = true;
		}
	}

	public int getCheckRemainAllProduct() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_CHECK_REMAIN_ALL_PRODUCT);
			if (o != null) {
				this.checkRemainAllProduct = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return checkRemainAllProduct;
	}

	public void setCheckRemainAllProduct(String data) {
		if (this.checkRemainAllProduct != parseIntOrZero(data)) {
			this.checkRemainAllProduct = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.checkRemainAllProduct, KEY_CHECK_REMAIN_ALL_PRODUCT);
			dataChanged = true;
		}
	}

	/**
	 * Returns 1 until something is stored, because that is the field's initial value.
	 */
	public int getStoreMutualPromotionPercent() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_STORE_MUTUAL_PROMOTION_PERCENT);
			if (o != null) {
				this.storeMutualPromotionPercent = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return storeMutualPromotionPercent;
	}

	public int getStoreMutualPromotionPercentAuto() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_STORE_MUTUAL_PROMOTION_PERCENT_AUTO);
			if (o != null) {
				this.storeMutualPromotionPercentAuto = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return storeMutualPromotionPercentAuto;
	}

	public int getMinVisitedTime() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_MIN_VISITED_TIME);
			if (o != null) {
				this.minVisitedTime = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return minVisitedTime;
	}

	public void setMinVisitedTime(String data) {
		if (this.minVisitedTime != parseIntOrZero(data)) {
			this.minVisitedTime = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.minVisitedTime, KEY_MIN_VISITED_TIME);
			dataChanged = true;
		}
	}

	public void setStoreMutualPromotionPercent(String data) {
		if (this.storeMutualPromotionPercent != parseIntOrZero(data)) {
			this.storeMutualPromotionPercent = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.storeMutualPromotionPercent,
					KEY_STORE_MUTUAL_PROMOTION_PERCENT);
			dataChanged = true;
		}
	}

	public void setStoreMutualPromotionPercentAuto(String data) {
		if (this.storeMutualPromotionPercentAuto != parseIntOrZero(data)) {
			this.storeMutualPromotionPercentAuto = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.storeMutualPromotionPercentAuto,
					KEY_STORE_MUTUAL_PROMOTION_PERCENT_AUTO);
			dataChanged = true;
		}
	}

	public int numFloat = 2;

	/**
	 * Starts at 2; a stored value replaces it on every read.
	 */
	public int getNumFloat() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_NUM_FLOAT);
			if (o != null) {
				this.numFloat = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return numFloat;
	}

	public void setNumFloat(String data) {
		// Falls back to 2 rather than 0 for blank or malformed input. Example: "abc" gives 2, so
		// with the field already 2 nothing is saved.
		if (this.numFloat != parseIntOrDefault(data, 2)) {
			this.numFloat = parseIntOrDefault(data, 2);
			AppUtils.saveObject(getInstance().getAppContext(), this.numFloat, KEY_NUM_FLOAT);
			dataChanged = true;
		}
	}

	/**
	 * Reads storage with Integer.parseInt, so a stored value outside the int range fails and the
	 * field is kept; when the result is zero or less it falls back to getRadiusOfPosition(), 50 by
	 * default, and keeps that in the field.
	 */
	public long getRadiusPosition() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_RADIUS_POSITION);
			if (o != null) {
				this.radiusPosition = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
			Log.i(KEY_CURRENT_TAG, "getCfRadiusPosition");
		}

		if (radiusPosition <= 0) {
			radiusPosition = GlobalInfo.getInstance().getRadiusOfPosition();
		}

		return radiusPosition;
	}

	public void setRadiusPosition(String data) {
		// -1 marks blank or malformed input, which the >= 0 check skips, so such input never
		// overwrites the radius; "0" is accepted.
		long value = parseLongOrDefault(data, -1);
		if (value >= 0 && this.radiusPosition != value) {
			this.radiusPosition = value;
			AppUtils.saveObject(getInstance().getAppContext(), this.radiusPosition, KEY_RADIUS_POSITION);
			dataChanged = true;
		}
	}

	public long getRadiusVisitCapture() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_RADIUS_VISIT_CAPTURE);
			if (o != null) {
				this.radiusVisitCapture = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}

		if (radiusVisitCapture <= 0) {
			// Falls back to getRatioVisitCapture(), whose own default is 0, so this can still
			// return 0.
			radiusVisitCapture = GlobalInfo.getInstance().getRatioVisitCapture();
		}

		return radiusVisitCapture;
	}

	public void setRadiusVisitCapture(String data) {
		long value = parseLongOrDefault(data, -1);
		if (value >= 0 && this.radiusVisitCapture != value) {
			this.radiusVisitCapture = value;
			AppUtils.saveObject(getInstance().getAppContext(), this.radiusVisitCapture,
					KEY_RADIUS_VISIT_CAPTURE);
			dataChanged = true;
		}
	}

	public void setNotNeedApproveSaleOrder(String data) {
		// -1 marks bad input and is skipped, so only non-negative values are saved.
		int value = parseIntOrDefault(data, -1);
		if (value >= 0 && this.notNeedApproveSaleOrder != value) {
			this.notNeedApproveSaleOrder = value;
			AppUtils.saveObject(getInstance().getAppContext(), this.notNeedApproveSaleOrder,
					KEY_NOT_NEED_APPROVE_SALE_ORDER);
			dataChanged = true;
		}
	}

	public void setEditCusAddressPermission(String data) {
		// Blank or malformed input becomes 1, the same value the field starts with.
		int value = parseIntOrDefault(data, 1);
		if (this.editCusAddressPermission != value) {
			this.editCusAddressPermission = value;
			AppUtils.saveObject(getInstance().getAppContext(), this.editCusAddressPermission,
					KEY_NV_EDIT_CUS_ADDRESS_PERMISSION);
			dataChanged = true;
		}
	}

	public int getEditCusAddressPermission() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_NV_EDIT_CUS_ADDRESS_PERMISSION);
			if (o != null) {
				this.editCusAddressPermission = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return this.editCusAddressPermission;
	}

	public int getNotNeedApproveSaleOrder() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_NOT_NEED_APPROVE_SALE_ORDER);
			if (o != null) {
				this.notNeedApproveSaleOrder = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return notNeedApproveSaleOrder;
	}

	public int getDisplayAllowed() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_IS_DISPLAY_ALLOWED);
			if (o != null) {
				this.isDisplayAllowed = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return isDisplayAllowed;
	}

	public void setDisplayAllowed(String data) {
		if (this.isDisplayAllowed != parseIntOrZero(data)) {
			this.isDisplayAllowed = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.isDisplayAllowed, KEY_IS_DISPLAY_ALLOWED);
			dataChanged = true;
		}
	}

	public void setPromotionType(String data) {
		// Integer.valueOf throws NumberFormatException out of this method on null or non-numeric
		// text, unlike the lenient setters.
		if (this.promotionType != Integer.valueOf(data)) {
			this.promotionType = Integer.valueOf(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.promotionType, KEY_USE_PROMOTION_TYPE);
			dataChanged = true;
		}
	}

	public int getPromotionType() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_USE_PROMOTION_TYPE);
			if (o != null) {
				// Direct Integer cast; a failed cast is logged and the field is returned.
				this.promotionType = (Integer) o;
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}

		return this.promotionType;
	}

	public int getNumDaysReturn() {
		try {
			Object o = AppUtils.loadObject(getInstance().getAppContext(), KEY_NUM_DAYS_RETURN);
			if (o != null) {
				this.numDaysReturn = Integer.parseInt(o.toString());
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return numDaysReturn;
	}

	public void setNumDaysReturn(String data) {
		// Lenient parse: bad input becomes 0 and is saved if it differs from the field.
		if (this.numDaysReturn != parseIntOrZero(data)) {
			this.numDaysReturn = parseIntOrZero(data);
			AppUtils.saveObject(getInstance().getAppContext(), this.numDaysReturn, KEY_NUM_DAYS_RETURN);
			dataChanged = true;
		}
	}

	public SharedPreferences getPreferences() {
		// Creates the "com.jalrolix.dms" preferences on first use and stores them in the static
		// field, so later calls share the same object.
		if (getPrefs() == null) {
			setPrefs(new PrefsFactory("com.jalrolix.dms", 0));
		}
		return getPrefs();
	}

	public SharedPreferences getRightTimePreferences() {
		// Same lazy creation for the file named by KEY_RIGHT_TIME_INFO, which holds the login
		// state.
		if (getRightTimePrefs() == null) {
			setRightTimePrefs(new PrefsFactory(KEY_RIGHT_TIME_INFO, 0));
		}
		return getRightTimePrefs();
	}

	public String getDeviceInfo() {
		try {
			// Joins the manufacturer and product names with " - "; "" is returned only if building
			// the string throws.
			return android.os.Build.MANUFACTURER + " - " + android.os.Build.PRODUCT;
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
			return "";
		}
	}

	/**
	 * Formats the static last location as "latitude,longitude", for example 10.5 and 106.7 give
	 * "10.5,106.7"; "" is returned when no location is set.
	 */
	public String getLocationString() {
		String locationStr = "";
		try {
			if (getLastLocation() != null) {
				locationStr = getLastLocation().getLatitude() + "," + getLastLocation().getLongitude();
			}
		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		}
		return locationStr;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// MultiDex.install runs after super.attachBaseContext, because it needs the attached base
		// context, and before onCreate, so classes in secondary dex files can load from onCreate
		// on.
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * get lenght for remember password
	 */
	public int getLengthRemPass() {
		// Returns 0 when nothing has been stored.
		return getInstance().getPreferences().getInt("com.jalrolix.dms.length_rem_pass", 0);
	}

	/**
	 * set lenght for remember password
	 */
	public void setLengthRemPass(int lengthRemPass) {
		// commit() writes synchronously before returning.
		getInstance().getPreferences().edit().putInt("com.jalrolix.dms.length_rem_pass", lengthRemPass).commit();
	}

	/**
	 * get mat khau
	 */
	public String getPassword() {
		// Reads the same key that buildProfileFromPrefs uses for the password, returning "" when
		// it is absent.
		return getInstance().getPreferences().getString("com.jalrolix.dms.password", "");
	}

	/**
	 * set logout
	 */
	public void setLogout(boolean isLogout) {
		// Saved synchronously with commit(); getLogout defaults to false when the key is absent.
		getInstance().getPreferences().edit().putBoolean(KEY_DMS_IS_LOGOUT, isLogout).commit();
	}

	/**
	 * get logout
	 */
	public boolean getLogout() {
		return getInstance().getPreferences().getBoolean(KEY_DMS_IS_LOGOUT, false);
	}

	/**
	 * Plain holder for the three login values stored in the right-time preferences; its defaults
	 * match the defaults getLoginState reads with.
	 */
	public static class LoginState {
		public String lastRightTime = "";
		public long lastLoginOnlineSinceBoot = 0;
		public String lastLoginOnline = "";
	}

	/**
	 * Test mode is static and kept in memory only, so each new process starts with it off.
	 */
	public static boolean getTestMode() {
		return sTestMode;
	}

	public static void setTestMode(boolean testMode) {
		sTestMode = testMode;
	}

	/**
	 * These key strings are the storage names used by AppUtils.saveObject/loadObject; renaming one
	 * leaves the values saved under the old name unreadable by the matching getter.
	 */
	public static final String KEY_CURRENT_TAG = "dmsCurrentTag";
	public static final String KEY_DMS_IS_LOGOUT = "com.jalrolix.dms.DMS_IS_LOGOUT";
	public static final String KEY_TIME_TEST_ORDER = "dmsTimeTestOrder";
	public static final String KEY_RADIUS_OF_POSITION = "dmsRadiusOfPosition";
	public static final String KEY_TIME_TRIG_POSITION = "dmsTimeTrigPosition";
	public static final String KEY_TIMEOUT_GPS_LOCATE = "dmsTimeoutGPSLocate";
	public static final String KEY_TIMEOUT_NETWORK_LOCATE = "dmsTimeoutNetworkLocate";
	public static final String KEY_TIME_MINIMIZE_SEND_POSITION = "dmsTimeMinimizeSendPosition";
	public static final String KEY_TIME_MINIMIZE_SEND_LOG_LOCATION = "dmsTimeMinimizeSendLogLocation";
	public static final String KEY_TIME_RESET_POSITION = "dmsTimeResetPosition";
	public static final String KEY_FACTOR_DEFAULT = "dmsFactorDefault";
	public static final String KEY_RATIO_VALID_POSITION = "dmsRatioValidPosition";
	public static final String KEY_RATIO_VISIT_CAPTURE = "dmsRatioVisitCapture";
	public static final String KEY_SHOW_RELOGIN_NOT_CONNECT = "dmsShowReloginNotConnect";
	public static final String KEY_NOTIFY_UPDATE_VERSION = "dmsNotifyUpdateVersion";

	public static final String KEY_TIME_SYNC_SERVER = "dmsTimeSyncServer";
	public static final String KEY_TIME_START_IDLE_STATUS = "dmsTimeStartIdleStatus";
	public static final String KEY_TIME_ALLOW_IDLE_STATUS = "dmsTimeAllowIdleStatus";
	public static final String KEY_BEGIN_TIME_ALLOW_SYN = "dmsBeginTimeAllowSyn";
	public static final String KEY_END_TIME_ALLOW_SYN = "dmsEndTimeAllowSyn";
	public static final String KEY_ALLOW_EDIT_PROMOTION = "dmsAllowEditPromotion";
	public static final String KEY_SERVER_IMAGE_PRODUCT = "dmsServerImageProduct";
	public static final String KEY_LINK_USER_MANUAL = "dmsLinkUserManual";
	public static final String KEY_LINK_USER_MANUAL_SECONDARY = "dmsLinkUserManualSecondary";
	public static final String KEY_LINK_FAQ = "dmsLinkFAQ";
	public static final String KEY_CHECK_SIM_VIETTEL = "dmsCheckSIMViettel";
	public static final String KEY_CHECK_PHONE_NUMBER = "dmsCheckPhoneNumber";

	public static final String KEY_CC_START_TIME = "dmsCCStartTime";
	public static final String KEY_CC_END_TIME = "dmsCCEndTime";
	public static final String KEY_CC_DISTANCE = "dmsCCDistance";
	public static final String KEY_LIST_POSITION = "dmsListPosition";
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;
	/**
	 * Same string as the literal used by getLengthRemPass and setLengthRemPass.
	 */
	public static final String KEY_LENGTH_REM_PASS = "com.jalrolix.dms.length_rem_pass";
	public static final String KEY_MIN_VISITED_TIME = "CF_MIN_VISITED_TIME";
	public static final String KEY_HOW_TO_SHOW_PRICE = "CF_HOW_TO_SHOW_PRICE";
	public static final String KEY_IS_VAT_ALLOWED = "CF_IS_VAT_ALLOWED";
	public static final String KEY_IS_STOCK_TOTAL_ALLOWED = "CF_IS_STOCK_TOTAL_ALLOWED";
	public static final String KEY_IS_RETURN_ALLOWED = "CF_IS_RETURN_ALLOWED";
	public static final String KEY_IS_STAFF_PRODUCT = "CF_IS_STAFF_PRODUCT";
	public static final String KEY_IS_USE_SIM_VIETTEL = "CF_IS_USE_SIM_VIETTEL";
	public static final String KEY_CHECK_BEYOND_ROUTING = "CF_CHECK_BEYOND_ROUTING";
	public static final String KEY_CHECK_REMAIN_ALL_PRODUCT = "CF_CHECK_REMAIN_ALL_PRODUCT";
	public static final String KEY_STORE_MUTUAL_PROMOTION_PERCENT = "CF_STORE_MUTUAL_PROMOTION_PERCENT";
	public static final String KEY_STORE_MUTUAL_PROMOTION_PERCENT_AUTO = "CF_STORE_MUTUAL_PROMOTION_PERCENT_AUTO";
	public static final String KEY_NUM_FLOAT = "CF_NUM_FLOAT";
	public static final String KEY_RADIUS_POSITION = "CF_RADIUS_POSITION";
	public static final String KEY_RADIUS_VISIT_CAPTURE = "CF_RADIUS_VISIT_CAPTURE";
	public static final String KEY_NOT_NEED_APPROVE_SALE_ORDER = "CF_NOT_NEED_APPROVE_SALE_ORDER";
	public static final String KEY_NV_EDIT_CUS_ADDRESS_PERMISSION = "CF_NV_EDIT_CUS_ADDRESS_PERMISSION";
	public static final String KEY_IS_DISPLAY_ALLOWED = "CF_IS_DISPLAY_ALLOWED";
	public static final String KEY_USE_PROMOTION_TYPE = "CF_USE_PROMOTION_TYPE";
	public static final String KEY_NUM_DAYS_RETURN = "CF_NUM_DAYS_RETURN";
	public static final String KEY_NUM_DAYS_APPROVE = "CF_NUM_DAYS_APPROVE";
	public static final String KEY_CONFIG_MAPTYPE = "CF_CONFIG_MAPTYPE";
	public static final String KEY_ANCHOR_DATE_TO_CAL_AMOUNT = "CF_ANCHOR_DATE_TO_CAL_AMOUNT";
	/**
	 * The value stored under this key is in minutes; getTimeOutIdle converts it to milliseconds.
	 */
	public static final String KEY_TIME_OUT_IDLE = "CF_TIME_OUT_IDLE";

	public static final String KEY_IS_FEEDBACK_ALLOWED = "CF_IS_FEEDBACK_ALLOWED";
	public static final String KEY_IS_CUSTOMER_ADDING_ALLOWED = "CF_IS_CUSTOMER_ADDING_ALLOWED";
	public static final String KEY_IS_AUTO_LOGOUT = "CF_IS_AUTO_LOGOUT";
	public static final String KEY_ALLOW_SEND_POSITION_WHEN_INACTIVE = "CF_ALLOW_SEND_POSITION_WHEN_NOTACTVIE";
	public static final String KEY_IS_ROUTING = "CF_IS_ROUTING";
	public static final String KEY_IS_CUSTOMER_WAITING = "CF_IS_CUSTOMER_WAITING";
	public static final String KEY_IS_PRICE_EDITING_ALLOWED = "CF_IS_PRICE_EDITING_ALLOWED";
	public static final String KEY_IS_ORDER_ALLOWED = "CF_IS_ORDER_ALLOWED";

	public static final String KEY_IS_CHECK_INVENTORY_ALLOWED = "CF_IS_CHECK_INVENTORY_ALLOWED";
	public static final String HEX_TOKEN = "YOUR_SECRET_KEY";

}
