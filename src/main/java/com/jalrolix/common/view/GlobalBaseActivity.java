/*
 * Serves as the shared base of the app's screens. setContentView binds optional header and
 * visit-bar views by id, and every use null-checks them, so a layout may leave any of them out.
 * onResume publishes the activity in front to GlobalInfo, and shownActivity uses that to route
 * progress dialogs and messages when an instance was made without being started. App broadcasts
 * come through a permission-guarded receiver, registered in onCreate and removed in onDestroy, and
 * go to onReceiveBroadcast, which also ends syncs and closes the app. Location requests keep one
 * listener and one timeout at a time and answer the caller once through ItemClickListener;
 * subclasses fill in the empty hooks.
 */
package com.jalrolix.common.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.controller.BaseController;
import com.jalrolix.common.controller.FragmentFactory;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.dto.db.ShopInfo;
import com.jalrolix.common.dto.db.SyncRecord;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.common.util.SyncManager;
import com.jalrolix.common.util.TransactionProcessManager;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.function.dto.view.ServerInfo;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.lib.net.http.JsonUtils;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Base of the app's activities: the header (menu, back and sync buttons, warning icon, sub title,
 * the visit bar), progress, message and toast dialogs, the app's broadcasts, the date picker, the
 * location requests, the photo review and the answers of the controllers.
 */
public class GlobalBaseActivity extends AppCompatActivity implements BaseController.Receiver,
		ItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/** Action of the app's in-process broadcasts; only holders of the permission get them. */
	public static final String BROADCAST_ACTION = "com.jalrolix.dms.lite.BROADCAST";
	/**
	 * The permission is given both when sending and when registering, so a receiver must hold it
	 * to get the broadcast and a sender must hold it to reach actionReceiver.
	 */
	public static final String BROADCAST_PERMISSION = "com.jalrolix.dms.lite.permission.BROADCAST";
	/** Broadcast: close every activity (the app exits). */
	public static final int ACTION_FINISH_APP = 5;
	/** Broadcast: a sync run has ended. */
	public static final int ACTION_SYNC_FINISHED = 7;
	/** Visit bar: end the visit, take the close-door photo, the customer's menu. */
	public static final int ACTION_END_VISIT = 1001;
	public static final int ACTION_CLOSE_DOOR = 1002;
	public static final int ACTION_VISIT_MENU = 1009;
	/** Switch-team dialog: the chosen group (a ShopInfo) comes back under this action. */
	public static final int ACTION_SWITCH_TEAM = 1010;
	/** Sync run that ends by closing the app. */
	public static final int SYNC_EXIT = 3333;
	/** Tag (class name) of the photo review screen that uploadPhoto opens. */
	private static final String REVIEW_PHOTO_TAG = "com.jalrolix.common.view.ReviewPhotoFragment";

	public static boolean isExiting;
	public static boolean isFirstLoad = true;
	public static boolean skipLoginCheck;
	/** Server and row picked in the server list popup. */
	public static ServerInfo selectedItem;
	public static View selectedView;
	/**
	 * Static, so a relocate flag set from any screen is used by whichever instance runs
	 * finishLocating next, which clears it after one toast.
	 */
	private static boolean relocating;

	public int screenMode;
	public boolean destroyed;
	public boolean isSendingAction;
	public boolean contentShown;
	public boolean isMenuViewShown;
	/** Action of the sync run in progress (SYNC_EXIT closes the app when it ends). */
	public int syncAction;
	/** The menu screen shown and its action, kept to reopen it after a shop switch. */
	public String currentTag;
	public int switchShopFragmentId;
	/** Date field that the date picker writes into. */
	public DMSEditTextDatePicker currentDatePicker;
	/** File the camera writes the photo into. */
	public File takenPhotoFile;
	/** Screen that gets the upload result forwarded by the photo review. */
	public Object eventReceiver;
	/** Accuracy in metres of the last position fix. */
	public float locationAccuracy;
	/**
	 * Holds the runtime subclass name, so log lines from logCustomerMessage name the concrete
	 * screen.
	 */
	protected String logTag = getClass().getSimpleName();

	public View menuButton;
	public View menuIconView;
	public View backButton;
	public View syncButton;
	public ExpandableListView menuListView;
	public LinearLayout menuLayout;
	private View warningIcon;
	private View headerLayout;
	private View footerLayout;
	private TextView subTitleView;
	private View visitBar;
	private TextView visitCustomerView;
	private Chronometer visitTimer;
	private View visitControls;
	private View closeDoorButton;
	/**
	 * The customer sent with the visit bar's button actions; it is null after finishCurrentVisit,
	 * so those actions then carry null data.
	 */
	private CustomerDto visitCustomer;

	private ProgressDialog progressDialog;
	private AlertDialog teamDialog;
	/**
	 * Stops a second registration, and stops unregisterReceiver being called for a receiver that
	 * is not registered, which the platform rejects with an exception.
	 */
	private boolean receiverRegistered;
	/**
	 * The caller and its two action codes are held from requestLocation until finishLocating
	 * answers once and clears the caller.
	 */
	private ItemClickListener locationListener;
	private int locationFailedAction;
	private int locationFoundAction;
	/**
	 * Non-null only while updates are requested; stopLocating checks it to know whether there is
	 * anything to remove.
	 */
	private LocationListener fixListener;
	/**
	 * Bound to the main looper, so the timeout runs on the UI thread, the same thread as the
	 * location callbacks given to requestLocationUpdates.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable locationTimeout = new Runnable() {
		@Override
		public void run() {
			// A timeout reports a null location, so the caller receives the failed action.
			finishLocating(null);
		}
	};

	/** The visit bar's buttons: end the visit, close-door photo, the customer's menu. */
	private final View.OnClickListener visitBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ivVisitEnd) {
				onItemClick(ACTION_END_VISIT, v, visitCustomer);
			} else if (v.getId() == R.id.ivVisitCloseDoor) {
				onItemClick(ACTION_CLOSE_DOOR, v, visitCustomer);
			} else if (v.getId() == R.id.ivVisitMenu) {
				onItemClick(ACTION_VISIT_MENU, v, visitCustomer);
			}
		}
	};

	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// A broadcast without extras is ignored. A missing dms.action reads as 0, which
				// falls to the default case in this class.
				onReceiveBroadcast(extras.getInt("dms.action"), extras);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than onResume, so activities in the back stack still get
		// ACTION_FINISH_APP while they are stopped.
		registerReceivers();
		// Every push or pop of a fragment screen runs onViewChanged, which is where subclasses
		// refresh for the new screen.
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				onViewChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes this activity the one that shownActivity routes to while it is in front.
		GlobalInfo.getInstance().currentActivity = this;
		GlobalInfo.getInstance().setActivityContext(this);
		GlobalInfo.getInstance().setSessionActive(true);
	}

	@Override
	protected void onPause() {
		GlobalInfo.getInstance().setSessionActive(false);
		// Records when idle time began as the screen leaves the foreground.
		GlobalInfo.getInstance().setTimeStartIdleStatus(System.currentTimeMillis());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		closeProgressDialog();
		// Removes the location listener and any pending timeout, so neither calls back into a
		// destroyed activity.
		stopLocating();
		unregisterReceivers();
		// Clears the global reference only if it still points here; the next activity may already
		// have set itself in onResume before this one is destroyed.
		if (GlobalInfo.getInstance().currentActivity == this) {
			GlobalInfo.getInstance().currentActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * Binds the header views of the layout when it has them.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// findViewById returns null for ids the layout lacks, and every later use of these fields
		// checks for null.
		super.setContentView(layoutResID);
		menuButton = findViewById(R.id.llMenuButton);
		menuIconView = findViewById(R.id.ivMenuIcon);
		backButton = findViewById(R.id.ivBack);
		syncButton = findViewById(R.id.ivSync);
		warningIcon = findViewById(R.id.ivWarning);
		headerLayout = findViewById(R.id.llHeaderSub);
		footerLayout = findViewById(R.id.llFooter);
		subTitleView = (TextView) findViewById(R.id.tvSubTitle);
		visitBar = findViewById(R.id.llVisitBar);
		visitCustomerView = (TextView) findViewById(R.id.tvVisitCustomer);
		visitTimer = (Chronometer) findViewById(R.id.chVisitTimer);
		visitControls = findViewById(R.id.llVisitControls);
		closeDoorButton = findViewById(R.id.ivVisitCloseDoor);
		View endButton = findViewById(R.id.ivVisitEnd);
		View visitMenuButton = findViewById(R.id.ivVisitMenu);
		if (endButton != null) {
			endButton.setOnClickListener(visitBarListener);
		}
		if (closeDoorButton != null) {
			closeDoorButton.setOnClickListener(visitBarListener);
		}
		if (visitMenuButton != null) {
			visitMenuButton.setOnClickListener(visitBarListener);
		}
	}

	/**
	 * Lets the menu and back buttons of the header reach onClick.
	 */
	protected void initToolbar() {
		if (menuButton != null) {
			menuButton.setOnClickListener(this);
		}
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}
	}

	/**
	 * Keeps isMenuViewShown in step with the drawer menu.
	 */
	protected void initDrawer() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.mDrawerLayout);
		if (drawer != null) {
			drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
				@Override
				public void onDrawerOpened(View drawerView) {
					isMenuViewShown = true;
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					isMenuViewShown = false;
				}
			});
		}
	}

	/** Builds the drawer menu; the role activities fill it. */
	protected void initMenu() {
	}

	/** A drawer group without children was picked; the role activities open its screen. */
	protected void onGroupSelected(int groupPosition) {
	}

	/** Called after every change of the screen shown. */
	public void onViewChanged() {
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; after initToolbar the menu button also reaches
		// this method but does nothing in this class.
		if (v == backButton) {
			onBackPressed();
		}
	}

	/**
	 * Events of the dialogs, popups and controls the activity listens to.
	 */
	@Override
	public void onItemClick(int action, View control, Object data) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	// ---------------------------------------------------------------- header

	public void setHeaderVisible(boolean visible) {
		if (headerLayout != null) {
			headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setFooterVisible(boolean visible) {
		if (footerLayout != null) {
			footerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setSubTitle(String text, int visibility) {
		if (subTitleView != null) {
			subTitleView.setText(text);
			subTitleView.setVisibility(visibility);
		}
	}

	public void showWarningIcon(boolean show) {
		if (warningIcon != null) {
			warningIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	// ---------------------------------------------------------------- visit bar

	/**
	 * Shows the visited customer in the visit bar with the visit time running from now.
	 */
	public void startVisitTimer(CustomerDto customer) {
		// The base is now, so the chronometer counts up from zero.
		showVisit(customer, SystemClock.elapsedRealtime(), true);
	}

	/**
	 * Shows the customer in the visit bar with the visit time stopped (a finished or closed-door
	 * visit).
	 */
	public void stopVisitTimer(CustomerDto customer) {
		// The base is reset to now before stopping, so the stopped time is measured from this call
		// and not from the visit's start.
		showVisit(customer, SystemClock.elapsedRealtime(), false);
	}

	/**
	 * Shows the bar from the profile's visit session: an open visit runs its time from its start,
	 * no open visit hides the bar.
	 */
	public void updateVisitBar() {
		UserSession session = GlobalInfo.getInstance().getProfile().getVisitSession();
		// A session counts as open only with a customer and isActive; anything else hides the bar.
		if (session != null && session.customer != null && session.isActive()) {
			long started = System.currentTimeMillis();
			try {
				Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(session.startTime);
				started = start.getTime();
			} catch (Exception e) {
				// a start time in another form counts from now
			}
			// Moves the chronometer base back by the time already elapsed. For a visit that
			// started 300000 ms ago, base is elapsedRealtime - 300000, so the chronometer starts
			// at 05:00; an unparsed start gives 0.
			showVisit(session.customer, SystemClock.elapsedRealtime() - (System.currentTimeMillis() - started), true);
		} else {
			// This also clears visitCustomer, so the bar's buttons stop carrying the old customer.
			finishCurrentVisit();
		}
	}

	/** Stops the visit time and hides the visit bar. */
	public void finishCurrentVisit() {
		visitCustomer = null;
		if (visitTimer != null) {
			visitTimer.stop();
		}
		if (visitBar != null) {
			visitBar.setVisibility(View.GONE);
		}
	}

	/** Shows the end-visit, close-door and customer-menu buttons of the visit bar. */
	public void showVisitControls() {
		if (visitControls != null) {
			visitControls.setVisibility(View.VISIBLE);
		}
		if (closeDoorButton != null) {
			closeDoorButton.setVisibility(View.VISIBLE);
		}
	}

	/** A supervisor's visit: no close-door photo. */
	public void showSupervisorControls() {
		if (closeDoorButton != null) {
			closeDoorButton.setVisibility(View.GONE);
		}
	}

	private void showVisit(CustomerDto customer, long base, boolean running) {
		// Kept even when the layout has no visit bar, so later button actions still carry the
		// customer.
		visitCustomer = customer;
		if (visitBar == null) {
			return;
		}
		visitBar.setVisibility(View.VISIBLE);
		if (visitCustomerView != null && customer != null) {
			visitCustomerView.setText(customer.getCustomerCode() + " - " + customer.customerName);
		}
		if (visitTimer != null) {
			visitTimer.setBase(base);
			if (running) {
				visitTimer.start();
			} else {
				visitTimer.stop();
			}
		}
	}

	// ---------------------------------------------------------------- progress and messages

	/**
	 * The activity on screen: this one, or for one never shown (the sync manager) the current one.
	 */
	private GlobalBaseActivity shownActivity() {
		// one made with new (not started) has no base context
		if (getBaseContext() != null) {
			return this;
		}
		// This is null when no activity has resumed; callers then do nothing.
		return GlobalInfo.getInstance().currentActivity;
	}

	public void showProgressDialog(CharSequence message, boolean cancelable) {
		GlobalBaseActivity shown = shownActivity();
		// The work is forwarded to the activity in front, because an instance that was never
		// started has no window to attach a dialog to.
		if (shown != this) {
			if (shown != null) {
				shown.showProgressDialog(message, cancelable);
			}
			return;
		}
		// One dialog per activity is reused, so repeated calls only update the message and whether
		// it can be cancelled.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		// The dialog is not shown again if it is already up or the activity is closing.
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	public void showProgressDialog(CharSequence message) {
		showProgressDialog(message, false);
	}

	public void showProgressDialog() {
		showProgressDialog(StringUtils.getString(this, R.string.loading), false);
	}

	public void closeProgressDialog() {
		GlobalBaseActivity shown = shownActivity();
		if (shown != this) {
			if (shown != null) {
				shown.closeProgressDialog();
			}
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public boolean isProgressShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * A message with a close button. It ends the progress shown while the answer was awaited (the
	 * order list shows the message of its answer); no message shows nothing more.
	 */
	public void showMessage(CharSequence message) {
		// Closes the progress even when the message is empty and nothing else is shown.
		closeProgressDialog();
		GlobalBaseActivity shown = shownActivity();
		if (shown == null || shown.isFinishing() || message == null || message.length() == 0) {
			return;
		}
		new AlertDialog.Builder(shown).setMessage(message)
				.setPositiveButton(StringUtils.getString(shown, R.string.TEXT_BUTTON_CLOSE),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	public void showToastMessage(CharSequence message) {
		showToastMessage(message, Toast.LENGTH_SHORT);
	}

	public void showToastMessage(CharSequence message, int duration) {
		// Uses the application context, so the toast appears even from an instance with no window
		// or one that is finishing.
		Toast.makeText(GlobalInfo.getInstance().getAppContext(), message, duration).show();
	}

	// ---------------------------------------------------------------- answers of the controllers

	@Override
	public void onDataEvent(AppMessage message) {
	}

	/**
	 * Default handling of a failed request: the progress dialog closes and the error is shown.
	 */
	@Override
	public void onErrorEvent(AppMessage message) {
		closeProgressDialog();
		// The error is shown only when the message asks for it and has text; otherwise the failure
		// only closes the progress.
		if (message.isShowToast() && !StringUtils.isNullOrEmpty(message.getMessage())) {
			showMessage(message.getMessage());
		}
	}

	/**
	 * Opens the screen of the action through the controller (its onAfterRequest), with data as the
	 * request body.
	 */
	public void sendViewEvent(Bundle data, int action, BaseController controller) {
		RequestContext context = new RequestContext();
		context.action = action;
		// The controller never gets a null body, and extraValue carries this activity so the
		// controller can reach the screen.
		context.requestBody = data == null ? new Bundle() : data;
		context.extraValue = this;
		controller.onAfterRequest(context);
	}

	/** Empties the back stack of screens above the first one. */
	public void clearBackStack() {
		// Popped down to the second screen: the caller's step (goBack, the order list) runs this
		// pending pop first and then takes that screen off. The order screen that asks for it goes
		// on using its activity before it is removed.
		FragmentManager fm = getFragmentManager();
		// With four entries, the pop leaves entries 0 and 1, because flag 0 keeps the target
		// entry. With one entry or none, nothing is popped, but the tags are still cleared.
		if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStack(fm.getBackStackEntryAt(1).getId(), 0);
		}
		GlobalInfo.getInstance().clearTags();
	}

	/**
	 * Forgets the date field and hides the keyboard. The receiver waiting for an upload stays: the
	 * photo review goes back before it hands the upload's answer on to it.
	 */
	public void clearPendingState() {
		currentDatePicker = null;
		ViewUtils.hideKeyboard(this);
	}

	/** Frees the shared bitmap cache; may be called more than once. */
	public void releaseResources() {
		GlobalInfo.getInstance().recycleBitmap();
	}

	// ---------------------------------------------------------------- broadcasts

	/**
	 * Sends action with extras b to every screen of the app (b gets the action and a hash code).
	 */
	public void broadcastAction(int action, Bundle b) {
		Intent intent = new Intent(BROADCAST_ACTION);
		// Writes into the caller's bundle, so b must not be null and comes back changed.
		b.putInt("dms.action", action);
		b.putInt("dms.hashCode", intent.getClass().hashCode());
		intent.putExtras(b);
		// Sent through the application context, so every registered activity gets it, this one
		// included.
		GlobalInfo.getInstance().getAppContext().sendBroadcast(intent, BROADCAST_PERMISSION);
	}

	/**
	 * A broadcast of the app (or a message of the sync manager) has come.
	 */
	public void onReceiveBroadcast(int action, Bundle extras) {
		switch (action) {
		case ACTION_FINISH_APP:
			// Each activity finishes itself on this broadcast, which closes the whole stack.
			finish();
			break;
		case ACTION_SYNC_FINISHED:
			closeProgressDialog();
			// Only a sync started with SYNC_EXIT closes the app. Resetting syncAction first means
			// a later sync-finished broadcast cannot start the exit again.
			if (syncAction == SYNC_EXIT) {
				syncAction = 0;
				TransactionProcessManager.getInstance().stopTimer();
				broadcastAction(ACTION_FINISH_APP, new Bundle());
				// This closes the sending activity at once, without waiting for its own broadcast.
				finish();
			}
			break;
		default:
			break;
		}
	}

	public void registerReceivers() {
		if (!receiverRegistered) {
			registerReceiver(actionReceiver, new IntentFilter(BROADCAST_ACTION), BROADCAST_PERMISSION, null);
			receiverRegistered = true;
		}
	}

	public void unregisterReceivers() {
		if (receiverRegistered) {
			unregisterReceiver(actionReceiver);
			receiverRegistered = false;
		}
	}

	// ---------------------------------------------------------------- sync

	/**
	 * The sync run for action starts; without network there is nothing to send and it ends at once.
	 */
	public void startSync(int action) {
		syncAction = action;
		// With no network, the finish is handled right away, so a SYNC_EXIT request still closes
		// the app; with a network, nothing more happens here.
		if (!ViewUtils.isNetworkAvailable()) {
			onReceiveBroadcast(ACTION_SYNC_FINISHED, new Bundle());
		}
	}

	/**
	 * A sync run of the sync manager has ended: the screen shown closes its progress; after the
	 * sync of a logout the user goes back to the login screen.
	 */
	public void refreshSyncState() {
		GlobalBaseActivity shown = shownActivity();
		if (shown == null) {
			return;
		}
		shown.closeProgressDialog();
		// Only in forced mode does the end of a sync stop the timer, mark the logout and return to
		// the login screen.
		if (TransactionProcessManager.getInstance().getMode() == TransactionProcessManager.MODE_FORCED) {
			TransactionProcessManager.getInstance().stopTimer();
			GlobalInfo.getInstance().setLogout(true);
			ViewUtils.backToLogin(shown);
		}
	}

	/**
	 * Downloads the staff's database again (the data was not ready); screens reload on broadcast 9.
	 */
	public void reloadData() {
		// The staff id is read on the calling thread before the task starts, so the background
		// thread does not touch the profile.
		final String staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					// The database is downloaded first and then initialised; if either step
					// throws, the task stops and isDataReady stays unchanged.
					SyncManager.downloadDatabase(staffId);
					DatabaseManager.initDatabase();
					return null;
				} catch (Exception e) {
					LogUtils.logException(e);
					// Returning the exception passes the failure to onPostExecute, which runs on
					// the main thread where dialogs can be shown.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception failure) {
				closeProgressDialog();
				if (failure != null) {
					showMessage(StringUtils.getString(GlobalBaseActivity.this, R.string.TEXT_DOWNLOAD_DATA_FAIL));
				} else {
					// The flag is set before the broadcast, so screens that reload on it already
					// see the data as ready.
					GlobalInfo.getInstance().viewStateHolder.isDataReady = true;
					broadcastAction(9, new Bundle());
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// ---------------------------------------------------------------- dialogs

	/**
	 * Opens the date picker at date (dd/MM/yyyy; today when it has another form); the date chosen
	 * goes to onDateSet.
	 */
	public void showDatePickerDialog(int dialogId, String date, boolean cancelable) {
		Calendar calendar = Calendar.getInstance();
		try {
			// A null date throws on trim and is caught as well, which leaves today's date.
			// Calendar.MONTH is 0-based, which matches what DatePickerDialog expects.
			calendar.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date.trim()));
		} catch (Exception e) {
			// no date yet: today
		}
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				GlobalBaseActivity.this.onDateSet(view, year, month, dayOfMonth);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/** The date picker's date; month counts from 0. */
	protected void onDateSet(DatePicker view, int year, int month, int day) {
	}

	/**
	 * The staff's teams (shop groups) to pick from; the team picked comes to onItemClick as
	 * ACTION_SWITCH_TEAM with its ShopInfo.
	 */
	public void showSwitchTeamDialog(final ArrayList<ShopInfo> teams) {
		// While the team dialog is open, another call is ignored, so repeated taps do not stack
		// dialogs.
		if (teamDialog != null && teamDialog.isShowing()) {
			return;
		}
		String[] names = new String[teams.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = teams.get(i).name;
		}
		teamDialog = new AlertDialog.Builder(this).setTitle(StringUtils.getString(this, R.string.TITLE_SWITCH_TEAM))
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes names, and names was built in the same order as teams.
						onItemClick(ACTION_SWITCH_TEAM, null, teams.get(which));
					}
				}).show();
	}

	/** The team (shop group) was switched: the team dialog closes. */
	public void onShopChanged() {
		if (teamDialog != null && teamDialog.isShowing()) {
			teamDialog.dismiss();
		}
		// Cleared so the next showSwitchTeamDialog builds a fresh dialog.
		teamDialog = null;
	}

	// ---------------------------------------------------------------- photos

	/**
	 * Opens the review of the photo just taken (takenPhotoFile) for the album type and customer;
	 * the review uploads it. isPermissionOk: the user is close enough to the customer, so the review
	 * sends it without the distance warning.
	 */
	public void uploadPhoto(int albumType, String customerId, CharSequence customerCode, boolean isPermissionOk) {
		// Without a taken photo, nothing opens.
		if (takenPhotoFile == null) {
			return;
		}
		Bundle b = new Bundle();
		b.putString("INTENT_CUSTOMER_ID", customerId);
		b.putString("customerCode", customerCode == null ? null : customerCode.toString());
		b.putInt("album_type", albumType);
		b.putString("pathPhoto", takenPhotoFile.getAbsolutePath());
		b.putString("namePhoto", takenPhotoFile.getName());
		// File.length returns 0 when the file does not exist.
		b.putLong("sizePhoto", takenPhotoFile.length());
		b.putBoolean("intentLocationPhoto", isPermissionOk);
		b.putString("leadFragmentTag", REVIEW_PHOTO_TAG);
		// The bundle goes to FragmentFactory under action 213, and leadFragmentTag names the
		// review screen's class.
		sendViewEvent(b, 213, FragmentFactory.getInstance());
	}

	/**
	 * Logs a message shown about a customer (a photo refused for distance and the like).
	 */
	public void logCustomerMessage(String customerId, String message) {
		LogUtils.log("CustomerMessage", logTag + " - customer " + customerId + ": " + message, 2);
	}

	/**
	 * Queues the visit's ACTION_LOG insert for the server: the sync manager sends it with the other
	 * stored logs.
	 */
	public void saveActionLog(UserSession session) {
		JsonList statements = new JsonList();
		statements.add(session.buildInsert());
		String logId = ViewUtils.generateLogId();
		// The body alternates keys and values (listSql, logId, IMEI, each followed by its value)
		// and is stored as JSON.
		Vector<Object> body = new Vector<Object>();
		body.add("listSql");
		body.add(statements);
		body.add("logId");
		body.add(logId);
		body.add("IMEI");
		body.add(GlobalInfo.getInstance().getDeviceImei());
		SyncRecord record = new SyncRecord();
		record.setType(BaseDto.Type.LOG);
		record.setAction(BaseDto.OperationType.INSERT);
		// The same logId is both the record's id and a value inside the request body.
		record.id = logId;
		record.requestData = JsonUtils.toJson(body);
		record.state = "0";
		record.staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
		record.staffCode = GlobalInfo.getInstance().getProfile().getUserInfo().staffCode;
		record.createDate = DateUtils.getCurrentDateTime();
		record.checkTime = 0;
		record.syncType = 4;
		ArrayList<BaseDto> items = new ArrayList<BaseDto>();
		items.add(record);
		DatabaseManager.getInstance().insertRecords(items);
	}

	// ---------------------------------------------------------------- location

	public static void setRelocating(boolean isRelocating) {
		relocating = isRelocating;
	}

	/**
	 * Asks for a new position fix. The caller gets onItemClick(locatedAction, null, Location) when
	 * one comes, or onItemClick(failedAction, null, null) when none came in the GPS timeout.
	 */
	public void requestLocation(ItemClickListener caller, int failedAction, int locatedAction) {
		// Cancels any earlier request first, so that request's caller is dropped without a
		// callback and only the newest caller is answered.
		stopLocating();
		locationListener = caller;
		locationFailedAction = failedAction;
		locationFoundAction = locatedAction;
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		fixListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				finishLocating(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			// Every enabled provider is asked with no minimum time or distance. The first fix from
			// any of them wins, because finishLocating removes the listener.
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// no location permission: the timeout reports the failure
		}
		// The timeout is posted even when no provider is enabled, so the caller always gets an
		// answer unless stopLocating cancels the request first.
		handler.postDelayed(locationTimeout, GlobalInfo.getInstance().getTimeoutGpsLocate());
	}

	private void stopLocating() {
		handler.removeCallbacks(locationTimeout);
		if (fixListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fixListener);
			fixListener = null;
		}
	}

	private void finishLocating(Location location) {
		// Stops first, so a late fix or the timeout cannot report a second time.
		stopLocating();
		// The caller is copied and cleared before it is called, so a caller that starts
		// requestLocation again from its callback keeps its new registration.
		ItemClickListener caller = locationListener;
		locationListener = null;
		if (relocating) {
			// a relocate asked by the user: tell whether a new position was taken
			relocating = false;
			showToastMessage(StringUtils.getString(this,
					location != null ? R.string.TEXT_RELOCATE_SUCCESS : R.string.TEXT_RELOCATE_FAIL));
		}
		if (location != null) {
			// The new position is stored in the profile before the broadcasts go out, so screens
			// that react to them read the new values.
			locationAccuracy = location.getAccuracy();
			GlobalInfo.setLastLocation(location);
			GlobalInfo.getInstance().getProfile().getLocation().latitude = location.getLatitude();
			GlobalInfo.getInstance().getProfile().getLocation().longitude = location.getLongitude();
			// the screens that show distances to customers recompute them from the new fix
			broadcastAction(38, new Bundle());
			// the screens that wait for a position take it from the profile
			broadcastAction(12, new Bundle());
		}
		if (caller != null) {
			// The caller gets the found action with the Location, or the failed action with null.
			caller.onItemClick(location != null ? locationFoundAction : locationFailedAction, null, location);
		}
	}
}
