/*
 * Runs a timer-driven sync of queued database records to a server, then refreshes return-order and
 * problem notifications. A Timer fires every syncPeriod ms and, while pending is set, posts
 * runSyncTick to the main handler, where doSync picks a path by mode and sync-hour window. Each
 * round loads SyncRecords into pendingItems under a fresh requestId, logs in (action 8) or fetches
 * server state (action 10), then processQueue sends one record at a time (action 21 or 22).
 * Replies reach onDataEvent and onErrorEvent, which drop the answered record and continue the
 * queue; loadAndNotifyReturns and resetSession end the round.
 */
package com.jalrolix.common.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.jalrolix.common.controller.FragmentFactory;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.dto.db.PositionRecord;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.dto.db.SyncRecord;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.utils.AppUtils;
import com.jalrolix.function.dto.view.OrderPermissionData;
import com.jalrolix.lib.net.http.JsonUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TransactionProcessManager extends GlobalBaseActivity {
	/**
	 * MODE_INITIAL sends unsent tasks after idle and auto-logout checks, MODE_RETRY resends failed
	 * tasks, and MODE_BACKGROUND sends what getSentTasks returns. MODE_FORCED loads nothing on a
	 * timer tick; startForcedSync stops the timer and fills the queue itself. resetSession always
	 * puts mode back to MODE_INITIAL.
	 */
	public final static int MODE_INITIAL = 2;
	public final static int MODE_RETRY = 3;
	public final static int MODE_BACKGROUND = 4;
	public final static int MODE_FORCED = 5;
	private static final int STATE_UNKNOWN = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_ACTIVE = 1;
	/**
	 * Guards only the creation of the singleton in getInstance.
	 */
	private final static Object LOCK = new Object();
	private static TransactionProcessManager instance;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Read once when the singleton is built, so a later change to this GlobalInfo setting does not
	 * reach a running instance; it is the Timer period in milliseconds.
	 */
	private final long syncPeriod = GlobalInfo.getInstance().getTimeSyncServer();
	/**
	 * Largest number of position records packed into one log record in uploadSqlLogs.
	 */
	private final int batchSize = 20;
	/**
	 * scheduled is true between startTimer and stopTimer; pending lets the timer task post work
	 * and is cleared by stopTimer. isRunning needs both.
	 */
	boolean scheduled = false;
	boolean pending = false;
	/**
	 * Queue for the current round: the head is the record being sent, and replies remove records
	 * by id. Each loader replaces the whole list, so a reference to the old list goes stale.
	 */
	ArrayList<SyncRecord> pendingItems = new ArrayList<SyncRecord>();
	/**
	 * Records awaiting delete requests (action 20), sent one at a time from the head.
	 */
	ArrayList<SyncRecord> retryItems = new ArrayList<SyncRecord>();
	/**
	 * Server time as "yyyy-MM-dd HH:mm:ss" used by checkOrderDate; while null or empty every date
	 * check returns -1, which drops the record.
	 */
	private String serverDate = null;
	/**
	 * Ids from the last server reply, compared against the viewed ids in loadAndNotifyReturns.
	 */
	private ArrayList<String> returnedOrderIds = new ArrayList<String>();
	private ArrayList<String> notifyProblemIds = new ArrayList<String>();
	private int mode = MODE_INITIAL;
	/**
	 * Tag for the current round, copied into each record request's extraData; replies with another
	 * tag are ignored, so late answers from an earlier round cannot shrink the new queue.
	 */
	private String requestId = "";
	/**
	 * When set, a failed action-10 reply and loadAndNotifyReturns also call resetSession, as retry
	 * and background modes do.
	 */
	private boolean forceSync = false;

	/**
	 * Lazily creates the shared instance under LOCK, checking for null again inside the lock so
	 * two threads do not both construct one.
	 */
	public static TransactionProcessManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new TransactionProcessManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The singleton is built with new in getInstance, not launched through an Intent, so the class
	 * serves as the callback target for its data and error events.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	}

	/**
	 * Starts a timer only when none is scheduled; with one already running, the new mode takes
	 * effect on the next tick, since doSync reads mode each time.
	 */
	public void setMode(int aMode) {
		this.mode = aMode;
		if (timer == null || scheduled == false) {
			this.pending = true;
			this.startTimer();
		}
	}

	/**
	 * Stopping the timer first makes setMode always start a fresh timer, whose first tick runs at
	 * once because the delay is 0.
	 */
	public void switchMode(int aMode) {
		this.stopTimer();
		this.pendingItems.clear();
		this.setMode(aMode);
	}

	/**
	 * Each call makes a new Timer; setMode calls it only when no timer is scheduled or after
	 * stopTimer, so an older Timer is not left running.
	 */
	private void startTimer() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only checks the flag; the sync runs on the main thread through
				// the main handler, so the database and broadcast calls in doSync happen there.
				if (pending == true) {
					GlobalInfo.getInstance().getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							runSyncTick();
						}
					});
				}
			}
		};
		timer.schedule(timerTask, 0, syncPeriod);
		scheduled = true;
	}

	/**
	 * When the app check is required, the tick performs it and skips syncing; an exception from
	 * doSync is logged instead of leaving the posted Runnable.
	 */
	private void runSyncTick() {
		if (ViewUtils.isAppCheckRequired(this)) {
			ViewUtils.performAppCheck();
		} else {
			try {
				doSync();
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}

	private void doSync() {
		// In MODE_INITIAL a tick outside the sync-hour window does nothing and the timer keeps
		// running, whereas the other modes call resetSession there, which stops it.
		if (mode == MODE_INITIAL) {
			// switch to idle status when the app has been inactive for a while
			if (!GlobalInfo.getInstance().getAllowSendPositionWhenInactive()
					&& !this.isRecentlyActive(System.currentTimeMillis())) {
				((GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext()).onReceiveBroadcast(32, new Bundle());
			}
			// auto logout
			if (!GlobalInfo.getInstance().getIsAutoLogout() || this.checkIdleTimeout(System.currentTimeMillis())) {
				// check allowed sync hours (field 11: hour of day)
				int time = DateUtils.getDateField(new Date(), 11);
				// The window is half-open: with begin 6 and end 22, hour 21 syncs and hour 22 does
				// not.
				if (time >= GlobalInfo.getInstance().getBeginTimeAllowSyn() && time < GlobalInfo.getInstance().getEndTimeAllowSyn()) {
					if (ViewUtils.isNetworkAvailable()) {
						//Send Log To Server
						this.uploadSqlLogs(GlobalInfo.getInstance().getListPositions());
					}
					// Runs even without network; loadAndSendPending and requestSync handle the
					// offline case themselves.
					this.loadAndSendPending();
				}
			} else {
				// Reached only when auto logout is on and checkIdleTimeout reports the idle limit
				// passed; this tick logs and sends nothing.
				Log.i("DMSLITE", "validateTimeIdleLargerOnHours");
				LogUtils.log("Logout", DateUtils.getCurrentDateTime() + " - current time: " + System.currentTimeMillis(), 2);
			}
		} else {
			// check allowed sync hours (field 11: hour of day)
			int time = DateUtils.getDateField(new Date(), 11);
			if (time >= GlobalInfo.getInstance().getBeginTimeAllowSyn() && time < GlobalInfo.getInstance().getEndTimeAllowSyn()) {
				if (ViewUtils.isNetworkAvailable()) {
					//Send Log To Server
					this.uploadSqlLogs(GlobalInfo.getInstance().getListPositions());
				}
				// MODE_FORCED matches neither branch, so a tick in forced mode only uploads logs.
				if (mode == MODE_RETRY) {
					// Send Array Change to Server
					this.loadSyncItems();
				} else if (mode == MODE_BACKGROUND) {
					// Send Array Change to Server
					this.loadAndSendPending();
				}
			} else {
				// Outside the window, retry, background and forced rounds end and the timer stops.
				this.resetSession();
			}
		}
	}

	/**
	 * Returns false only when the time since the idle start has reached getTimeOutIdle and the
	 * session is inactive; e.g. idle start 0, timeout 600000, now 600000 and inactive gives false,
	 * which doSync treats as the auto-logout case.
	 */
	private boolean checkIdleTimeout(long currenttime) {
		boolean allowable = true;
		long timeIdle = GlobalInfo.getInstance().getTimeStartIdleStatus();
		long timeAllow = GlobalInfo.getInstance().getTimeOutIdle();
		if ((currenttime - timeIdle) >= timeAllow && GlobalInfo.getInstance().getSessionActive() == false) {
			allowable = false;
			LogUtils.log("Auto Logout Global timeout", DateUtils.getCurrentDateTime() + " - current time: " + currenttime + ", time idle: " + timeIdle + ", time allow: " + timeAllow
					+ ", state app: " + GlobalInfo.getInstance().getSessionActive(), 2);
		}
		return allowable;
	}

	/**
	 * True while under 4 minutes (240000 ms) have passed since the idle start, or whenever the
	 * session is active; 239999 ms elapsed gives true, 240000 with an inactive session gives
	 * false.
	 */
	private boolean isRecentlyActive(long currenttime) {
		boolean isrecentlyActive = false;
		long timeIdle = GlobalInfo.getInstance().getTimeStartIdleStatus();
		long timeAllow = 4 * 60 * 1000;
		if (((currenttime - timeIdle) < timeAllow) || GlobalInfo.getInstance().getSessionActive() == true) {
			isrecentlyActive = true;
		}
		return isrecentlyActive;
	}

	/**
	 * Synchronized like loadSyncItems, so the two loaders cannot replace pendingItems at the same
	 * time.
	 */
	private synchronized void loadAndSendPending() {
		ArrayList<SyncRecord> lstItems = new ArrayList<SyncRecord>();
		if (mode == MODE_INITIAL) {
			// Only MODE_INITIAL reads unsent tasks; any other mode reaching here reads
			// getSentTasks.
			lstItems = DatabaseManager.getInstance().getUnsentTasks();
		} else {
			lstItems = DatabaseManager.getInstance().getSentTasks();
		}
		this.pendingItems.clear();
		this.pendingItems = lstItems;
		// A new tag per round puts replies to earlier record requests outside the 21/22 branches
		// of the event handlers.
		this.requestId = System.currentTimeMillis() + "_"+ AppUtils.randomInRange(0, 1000);
		// Login state 1 goes straight to requestSync; state 0 first logs in (action 8), whose
		// success reply leads back to requestSync; any other state does nothing this tick.
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getLoginState() == 1) {
			if (pendingItems != null && pendingItems.size() > 0) {
				// Clearing serverDate makes the date checks wait for the date returned by the
				// action-10 reply rather than reuse an older one.
				serverDate = null;
			}
			this.requestSync();
		} else if (GlobalInfo.getInstance().getProfile().getUserInfo().getLoginState() == 0) {
			if (ViewUtils.isNetworkAvailable()) {
				this.sendLoginRequest();
			} else if (mode == MODE_INITIAL) {
				this.loadAndNotifyReturns();
			} else if (mode == MODE_BACKGROUND) {
				this.resetSession();
			}
		}
	}

	/**
	 * Builds the login body as alternating key and value strings; phone number and SIM serial are
	 * added only when non-empty, and fromServer is always "0". The reply is handled under action 8
	 * in onDataEvent or onErrorEvent.
	 */
	private void sendLoginRequest() {
		Vector<String> para = new Vector<String>();
		para.add("userName");
		para.add(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
		para.add("password");
		para.add(GlobalInfo.getInstance().getProfile().getUserInfo().password);
		para.add("isRemember");
		para.add("true");
		para.add("deviceIMEI");
		para.add(GlobalInfo.getInstance().getDeviceImei());
		String phoneNumber = GlobalInfo.getInstance().getPhoneNumber();
		if (!StringUtils.isNullOrEmpty(phoneNumber)) {
			para.add("mobiphone");
			para.add(phoneNumber);
		}
		String simSerial = AppUtils.getSimSerial(GlobalInfo.getInstance());
		if (!StringUtils.isNullOrEmpty(simSerial)) {
			para.add("serialSim");
			para.add(simSerial);
		}
		para.add("loginPhoneModel");
		para.add(GlobalInfo.getInstance().deviceModel);
		para.add("softVersion");
		para.add(GlobalInfo.getInstance().getProfile().getSoftVersion());
		para.add("dbVersion");
		para.add(GlobalInfo.getInstance().getProfile().getDbVersion());
		para.add("platform");
		para.add(GlobalInfo.getInstance().platform);
		para.add("fromServer");
		para.add("0");

		RequestContext context = new RequestContext();
		context.action = 8;
		context.requestBody = para;
		context.extraValue = this;
		FragmentFactory.getInstance().handleAction(context);
	}

	/**
	 * Reads failed tasks and, when logged in, uses loginDate as serverDate and processes the queue
	 * at once without the action-10 request. An empty queue, or being logged out without network,
	 * ends the session immediately.
	 */
	private synchronized void loadSyncItems() {
		ArrayList<SyncRecord> lstItems = DatabaseManager.getInstance().getFailedTasks();
		this.pendingItems.clear();
		this.pendingItems = lstItems;
		this.requestId = System.currentTimeMillis() + "_"+ AppUtils.randomInRange(0, 1000);
		// Set to 2 for a retry round; resetSession sets it back to 1.
		GlobalInfo.getInstance().syncRetryCount = 2;
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getLoginState() == 1) {
			if (pendingItems != null && pendingItems.size() > 0) {
				this.serverDate = GlobalInfo.getInstance().getProfile().getUserInfo().loginDate;
				this.processQueue();
			} else {
				this.resetSession();
			}
		} else if (GlobalInfo.getInstance().getProfile().getUserInfo().getLoginState() == 0) {
			if (ViewUtils.isNetworkAvailable()) {
				this.sendLoginRequest();
			} else {
				this.resetSession();
			}
		}
	}

	/**
	 * Action 10 asks the server for its state with isSync true; a code-200 reply's Bundle goes to
	 * processServerResponse. Without network it goes straight to loadAndNotifyReturns, which in
	 * retry, background or forceSync also ends the session.
	 */
	public void requestSync() {

		if (ViewUtils.isNetworkAvailable()) {
			RequestContext context = new RequestContext();
			Bundle data = new Bundle();
			data.putBoolean("isSync", true);
			context.requestBody = data;
			context.extraValue = this;
			context.action = 10;
			FragmentFactory.getInstance().handleAction(context);
		} else {
			this.loadAndNotifyReturns();
		}

	}

	/**
	 * Sends one delete request; on success or error, the action-20 handlers remove the item from
	 * retryItems by id and send the new head, so deletes run one after another.
	 */
	private void sendDeleteAction(SyncRecord item) {
		RequestContext context = new RequestContext();
		context.action = 20;
		context.extraValue = this;
		context.requestBody = item.requestData;
		context.extraObject = item;
		FragmentFactory.getInstance().handleAction(context);
	}

	/**
	 * Cancels both the Timer and its task and clears both flags; a second call finds both null and
	 * only resets scheduled. Afterwards setMode will start a new timer.
	 */
	public void stopTimer() {
		if (this.timer != null) {
			timer.cancel();
			timer = null;
			pending = false;
		}
		if (this.timerTask != null) {
			timerTask.cancel();
			timerTask = null;
			pending = false;
		}
		scheduled = false;
	}

	public boolean isRunning() {
		return pending && scheduled;
	}

	/**
	 * Handles success replies by action number; in MODE_FORCED the check after the switch calls
	 * onSyncComplete whenever the queue is empty, whatever the event was.
	 */
	@Override
	public void onDataEvent(AppMessage msg) {
		RequestContext context = msg.getContext();
		switch (context.action) {
			case 8 : {
				// After login, initial and background rounds ask the server for its date (action
				// 10); retry and forced rounds skip that and check record dates against loginDate.
				if (mode == MODE_INITIAL || mode == MODE_BACKGROUND) {
					StaffInfo currentUser = (StaffInfo) msg.getData();
					GlobalInfo.getInstance().getProfile().setUserInfo(currentUser);
					this.serverDate = null;
					this.requestSync();
				} else if (mode == MODE_RETRY || mode == MODE_FORCED) {
					this.serverDate = GlobalInfo.getInstance().getProfile().getUserInfo().loginDate;
					this.processQueue();
				}
				break;
			}
			case 10 : {
				// Only code 200 counts as success; any other code skips the queue for this round.
				if (msg.getCode() == 200) {
					Bundle data = (Bundle) msg.getData();
					this.processServerResponse(data);
				} else {
					if (mode == MODE_INITIAL) {
						this.loadAndNotifyReturns();
					} else if (mode == MODE_BACKGROUND || mode == MODE_RETRY || forceSync) {
						this.resetSession();
					}
				}
				break;
			}
			case 20 : {
				SyncRecord item = (SyncRecord) context.extraObject;
				if (item != null) {
					// Matches on id with equals and removes only the first match.
					for (int i = 0, size = retryItems.size(); i < size; i++) {
						if (item.id.equals(retryItems.get(i).id)) {
							retryItems.remove(i);
							break;
						}
					}
					if (retryItems.size() > 0) {
						this.sendDeleteAction(retryItems.get(0));
					}
				}
				break;
			}
			case 21 :
			case 22 : {
				// Replies without a tag, or tagged for another round, are ignored.
				if (context.extraData != null && requestId.equals(context.extraData.toString())) {
					SyncRecord item = (SyncRecord) context.extraObject;
					if (item != null && pendingItems != null) {
						for (int i = 0, size = pendingItems.size(); i < size; i++) {
							if (item.id.equals(pendingItems.get(i).id)) {
								pendingItems.remove(i);
								break;
							}
						}
						// With records left, the next head is tried; with none, the round ends
						// with notifications, except in forced mode where onSyncComplete below
						// closes it.
						if (pendingItems.size() > 0) {
							this.processQueue();
						} else {
							if (mode != MODE_FORCED) {
								this.loadAndNotifyReturns();
							}
						}
					} else {
						// A reply without its record cannot be matched, so the round ends without
						// sending the rest.
						if (mode != MODE_FORCED) {
							this.loadAndNotifyReturns();
						}
					}
				}
				break;
			}
			default :
				super.onDataEvent(msg);
				break;
		}
		if (mode == MODE_FORCED && (pendingItems == null || pendingItems.isEmpty())) {
			onSyncComplete();
		}
	}

	@Override
	public void onErrorEvent(AppMessage msg) {

		RequestContext context = msg.getContext();
		// Codes 205 and 242 stop the timer and go to the base handler before any action-specific
		// handling.
		if (msg.getCode() == 205 || msg.getCode() == 242) {
			((TransactionProcessManager) TransactionProcessManager.getInstance()).stopTimer();
			super.onErrorEvent(msg);
		} else {
			// In forced mode code 215 starts a new login, whose success reply resumes processQueue
			// with the same head record; this path skips the onSyncComplete check below.
			if (mode == MODE_FORCED && msg.getCode() == 215) {
				this.sendLoginRequest();
			} else {
				switch (context.action) {
					case 8 : {
						// A failed login always sets login state 0, so the next round tries to log
						// in again.
						GlobalInfo.getInstance().getProfile().getUserInfo().setLoginState(0);
						// These codes go to the base handler and leave the round without calling
						// loadAndNotifyReturns or resetSession.
						if (msg.getCode() == 301 || msg.getCode() == 211
								|| msg.getCode() == 212 || msg.getCode() == 213) {
							super.onErrorEvent(msg);
						} else {
							if (mode == MODE_INITIAL) {
								this.loadAndNotifyReturns();
							} else if (mode == MODE_BACKGROUND || mode == MODE_RETRY) {
								this.resetSession();
							}
						}
						break;
					}
					case 10 : {
						if (msg.getCode() == 215) {
							this.sendLoginRequest();
						} else {
							// With no server date, only records needing no date check (syncType 1
							// or checkTime 0) are kept: a queue of [checkTime 1, syncType 1,
							// checkTime 0] becomes [syncType 1, checkTime 0] and the first is
							// sent. An empty queue does nothing here.
							if (pendingItems != null && pendingItems.size() > 0)
							{
								ArrayList<SyncRecord> tmpItems = new ArrayList<SyncRecord>();
								for (int i = 0, size = pendingItems.size(); i < size; i++) {
									SyncRecord pi = pendingItems.get(i);
									if (pi.syncType == 1 || pi.checkTime == 0) {
										tmpItems.add(pi);
									}
								}
								pendingItems.clear();
								pendingItems = tmpItems;
								if (pendingItems.size() > 0) {
									this.dispatchItem(pendingItems.get(0));
								} else {
									this.loadAndNotifyReturns();
								}
							}
						}
						break;
					}
					case 20 : {
						SyncRecord item = (SyncRecord) context.extraObject;
						if (item != null) {
							for (int i = 0, size = retryItems.size(); i < size; i++) {
								if (item.id.equals(retryItems.get(i).id)) {
									retryItems.remove(i);
									break;
								}
							}
							if (retryItems.size() > 0) {
								this.sendDeleteAction(retryItems.get(0));
							}
						}
						break;
					}
					case 21 :
					case 22 : {
						if (context.extraData != null && requestId.equals(context.extraData.toString())) {
							SyncRecord item = (SyncRecord) context.extraObject;
							if (item != null && pendingItems != null) {
								for (int i = 0, size = pendingItems.size(); i < size; i++) {
									if (item.id.equals(pendingItems.get(i).id)) {
										pendingItems.remove(i);
										break;
									}
								}
								// On code 215 the remaining records are not sent and the round
								// ends with notifications outside forced mode; unlike the success
								// handler, a reply without its record does nothing.
								if (pendingItems.size() > 0 && msg.getCode() != 215) {
									this.processQueue();
								} else {
									if (mode != MODE_FORCED) {
										this.loadAndNotifyReturns();
									}
								}
							}
						}
						break;
					}
					default :
						super.onErrorEvent(msg);
						break;
				}
				if (mode == MODE_FORCED && (pendingItems == null || pendingItems.isEmpty())) {
					onSyncComplete();
				}
			}
		}
	}

	/**
	 * A serverDate of "404" means no usable date: the id lists are left alone and the round ends
	 * with loadAndNotifyReturns. Otherwise the reply's lists replace the last ones, unseen ids are
	 * appended to the view-state lists, and the date is stored before the queue is processed.
	 */
	private void processServerResponse(Bundle data) {
		boolean hasReturnOrder = false;
		boolean hasNotifyProblem = false;
		boolean hasNewReturnOrder = false;
		boolean hasNewNotifyProblem = false;
		String date = "";
		if (data != null) {
			date = data.getString("serverDate");
			if (!String.valueOf(404).equals(date)) {
				returnedOrderIds.clear();
				// A missing list becomes empty, so the size checks below never meet null.
				returnedOrderIds = data.getStringArrayList("haveReturnOrder") != null ? data.getStringArrayList("haveReturnOrder") : new ArrayList<String>();
				notifyProblemIds.clear();
				notifyProblemIds = data.getStringArrayList("haveNotifyProblems") != null ? data.getStringArrayList("haveNotifyProblems") : new ArrayList<String>();

				if (returnedOrderIds != null && returnedOrderIds.size() > 0) {
					hasReturnOrder = true;
					int size = returnedOrderIds.size();
					for (int i = 0; i < size; i++) {
						String order = returnedOrderIds.get(i);
						// only add return orders that are not in the list yet
						if (!GlobalInfo.getInstance().viewStateHolder.returnOrderIds.contains(order)) {
							GlobalInfo.getInstance().viewStateHolder.returnOrderIds.add(order);
							hasNewReturnOrder = true;
						}
					}
				} else {
					hasReturnOrder = false;
				}

				if (notifyProblemIds != null && notifyProblemIds.size() > 0) {
					hasNotifyProblem = true;
					int size = notifyProblemIds.size();
					for (int i = 0; i < size; i++) {
						String problemId = notifyProblemIds.get(i);
						// Only ids not already held are appended, and the flag records that at
						// least one was added.
						if (!GlobalInfo.getInstance().viewStateHolder.notifyProblemIds.contains(problemId)) {
							GlobalInfo.getInstance().viewStateHolder.notifyProblemIds.add(problemId);
							hasNewNotifyProblem = true;
						}
					}
					// This check sits inside the notify-problem branch, so it runs only when the
					// server listed at least one problem; broadcast 1990 carries the full sizes of
					// both lists, not only the new ids, and goes out only while the session is
					// inactive.
					if ((hasNewReturnOrder || hasNewNotifyProblem) && GlobalInfo.getInstance().getSessionActive() == false) {
						Bundle bundle = new Bundle();
						bundle.putInt("numReturnOrder", returnedOrderIds.size());
						bundle.putInt("numNotifyProblems", notifyProblemIds.size());
						broadcastAction(1990, bundle);
					}
				} else {
					hasNotifyProblem = false;
				}
				// True when either list is non-empty, even if every id was already known.
				GlobalInfo.getInstance().viewStateHolder.hasNewNotification = hasReturnOrder || hasNotifyProblem;
			}
		}

		if (!String.valueOf(404).equals(date)) {
			try {
				// With no Bundle, date stays "" and is stored, so every date-checked record then
				// gets -1 and is dropped by processQueue.
				serverDate = date;
				if (pendingItems != null && pendingItems.size() > 0) {
					this.processQueue();
				} else {
					this.loadAndNotifyReturns();
				}
			} catch (Exception e) {
				LogUtils.logException(e);
				this.loadAndNotifyReturns();
			}
		} else {
			this.loadAndNotifyReturns();
		}
	}

	/**
	 * Finds queued records with checkTime 1 that fail checkOrderDate (0), sets their updateDate to
	 * now and passes them to DatabaseManager.syncTasks in one call; records returning 1 or -1 are
	 * left untouched.
	 */
	private void stampPendingDates() {
		ArrayList<SyncRecord> dos = new ArrayList<SyncRecord>();
		if (pendingItems != null) {
			for (int i = 0, size = pendingItems.size(); i < size; i++) {
				SyncRecord pi = pendingItems.get(i);
				if (pi.checkTime == 1 && this.checkOrderDate(pi.createDate) == 0) {
					pi.updateDate = DateUtils.getCurrentDateTime();
					dos.add(pi);
				}
			}
		}
		if (dos.size() > 0) {
			DatabaseManager.getInstance().syncTasks(dos);
		}
	}

	/**
	 * @param orderDate
	 * @return int: 1 - ok; 0: check fail, -1: missing
	 */
	private int checkOrderDate(String orderDate) {
		// -1 stays when either string is empty or a parse fails.
		int ret = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			if (!StringUtils.isNullOrEmpty(orderDate) && !StringUtils.isNullOrEmpty(serverDate)) {
				Date diffOrder = sdf.parse(orderDate);
				Date currentDate = sdf.parse(serverDate);
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date startOrder = sdf.parse(orderDate);
				Date endOrder = sdf.parse(serverDate);

				// Whole hours from order time to server time, truncated toward zero: order 10:30
				// and server 09:00 gives -5400 s, so -1.
				int timelimit = (int) ((currentDate.getTime() - diffOrder.getTime()) / 1000L) / 3600;
				// Passes when the hour difference is above minus getTimeTestOrder and both fall on
				// the same calendar day; with a limit of 2, -1 passes, an order three hours ahead
				// (-3) fails, and an order from another day always fails.
				if (timelimit > -GlobalInfo.getInstance().getTimeTestOrder() && endOrder.compareTo(startOrder) == 0) {
					ret = 1;
				} else {
					ret = 0;
				}
			}
		} catch (ParseException e) {
			LogUtils.logException(e);
		}
		return ret;
	}

	/**
	 * Shows an alert on the current activity context whose Close button dismisses it and opens the
	 * system date settings; any failure building or showing it is logged rather than thrown.
	 */
	private void showInvalidTimeDialog() {
		try {
			AlertDialog dialog = new AlertDialog.Builder(GlobalInfo.getInstance().getActivityContext()).create();
			dialog.setMessage(StringUtils.getString(GlobalInfo.getInstance().getActivityContext(), R.string.ERROR_TIME_ONLINE_INVALID));
			dialog.setButton(StringUtils.getString(GlobalInfo.getInstance().getActivityContext(), R.string.TEXT_BUTTON_CLOSE),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							GlobalInfo.getInstance().getActivityContext().startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
						}
					});
			dialog.show();
		} catch (Throwable e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * syncType 2 goes as action 21 and every other type as 22; both carry the record and requestId
	 * so the reply handlers can match and remove it.
	 */
	private void dispatchItem(SyncRecord item) {
		if (item.syncType == 2) {
			RequestContext context = new RequestContext();
			context.action = 21;
			context.extraValue = this;
			context.requestBody = item.requestData;
			context.extraObject = item;
			context.extraData = requestId;
			FragmentFactory.getInstance().handleAction(context);
		} else {
			RequestContext context = new RequestContext();
			context.action = 22;
			context.extraValue = this;
			context.requestBody = item.requestData;
			context.extraObject = item;
			context.extraData = requestId;
			FragmentFactory.getInstance().handleAction(context);
		}
	}

	/**
	 * Ends a round: syncRetryCount back to 1, broadcast 7 to the current activity, timer stopped,
	 * queue emptied, mode MODE_INITIAL. Nothing here restarts the timer; that needs setMode or
	 * switchMode.
	 */
	private void resetSession() {
		GlobalInfo.getInstance().syncRetryCount = 1;
		((GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext()).onReceiveBroadcast(7, new Bundle());
		this.stopTimer();
		this.pendingItems.clear();
		mode = MODE_INITIAL;
	}


	/**
	 * Walks the queue head and sends the first record that is ready, then stops, so each reply
	 * drives the next call. Records needing no date check go at once, and checkTime 1 records are
	 * checked against serverDate.
	 */
	private void processQueue() {
		while (pendingItems != null && pendingItems.size() > 0) {
			SyncRecord item = pendingItems.get(0);
			if (item.syncType == 1 || item.checkTime == 0) {
				this.dispatchItem(item);
				break;
			} else if (item.syncType == 1 || item.checkTime != 1) {
				this.dequeueFirst();
			} else // cac muc khac
			{
				int ret = this.checkOrderDate(item.createDate);
				if (ret == 1) {
					this.dispatchItem(item);
					break;
				} else if (ret == 0) // ly do: loi thoi gian
				{
					// A date failure drops the record in retry, background and forced rounds; an
					// initial round stamps all failing records, ends with notifications and leaves
					// the queue as it is.
					if (mode == MODE_RETRY || mode == MODE_BACKGROUND || mode == MODE_FORCED) {
						this.dequeueFirst();
					} else {
						this.stampPendingDates();
						this.loadAndNotifyReturns();
						break;
					}
				} else if (ret == -1)
				{
					// dead data, dequeue
					this.dequeueFirst();
				}
			}
		}
	}

	/**
	 * Removing the last record ends the round through loadAndNotifyReturns; processQueue's loop
	 * then exits on the empty queue.
	 */
	private void dequeueFirst() {
		if (pendingItems.size() > 0) {
			pendingItems.remove(0);
		}
		if (pendingItems.size() == 0) {
			this.loadAndNotifyReturns();
		}
	}

	/**
	 * Packs the positions into batches of batchSize, each stored as one LOG SyncRecord whose
	 * requestData is the JSON of listSql, logId and IMEI; 45 positions give batches of 20, 20 and
	 * 5. The global position list is cleared and the records inserted only when at least one batch
	 * was built.
	 */
	private void uploadSqlLogs(ArrayList<PositionRecord> arrPosition) {
		if (arrPosition != null && arrPosition.size() > 0) {

			ArrayList<BaseDto> items = new ArrayList<BaseDto>();
			int len = 0;
			do {
				JsonList jArr = new JsonList();
				// Null toJsonMap results are skipped, so a batch may hold fewer maps than
				// positions, or none.
				for (int i = 0, size = arrPosition.size(); i + len < size; i++) {
					if (i >= batchSize) {
						break;
					}
					JsonMap order = arrPosition.get(i + len).toJsonMap();
					if (order != null) {
						jArr.add(order);
					}
				}

				String recordId = ViewUtils.generateLogId();
				Vector<Object> request = new Vector<Object>();
				request.add("listSql");
				request.add(jArr);
				request.add("logId");
				request.add(recordId);
				request.add("IMEI");
				request.add(GlobalInfo.getInstance().getDeviceImei());
				StringBuffer jsonBuilder = new StringBuffer().append(JsonUtils.toJson(request));
				SyncRecord record = new SyncRecord();
				record.setType(BaseDto.Type.LOG);
				record.id = recordId;
				record.requestData = jsonBuilder.toString();
				record.state = "-1";
				record.staffId = "" + GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
				record.createDate = DateUtils.getCurrentDateTime();
				record.staffCode = GlobalInfo.getInstance().getProfile().getUserInfo().staffCode;
				record.checkTime = 0;
				record.syncType = 4;
				// This "0" replaces the "-1" set above; checkTime 0 lets processQueue send such a
				// record without a date check, and syncType 4 makes dispatchItem use action 22.
				record.state = "0";
				record.setAction(BaseDto.OperationType.INSERT);
				items.add(record);
				// Advances by a full batch or by what is left: 45 positions move len 0, 20, 40,
				// 45, and the loop stops.
				len += Math.min(batchSize, arrPosition.size() - len);
			} while (len < arrPosition.size());
			if (items.size() > 0) {
				GlobalInfo.getInstance().clearListPositions();
				DatabaseManager.getInstance().insertRecords(items);
			}
		}

	}

	/**
	 * Ends retry, background and forceSync rounds first, then on a worker thread loads session
	 * data, broadcasts 28 with a non-empty record summary, decides whether notification playback
	 * is on and broadcasts 27. onPostExecute then counts the staff's orders and broadcasts 1992
	 * when there are none.
	 */
	private void loadAndNotifyReturns() {
		if (mode == MODE_RETRY || mode == MODE_BACKGROUND || forceSync) {
			this.resetSession();
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				OrderPermissionData data = null;
				try {
					data = DatabaseManager.getInstance().loadSessionData();
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				if (data != null) {
					if (data.recordSummary.size() > 0) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("INTENT_DATA", data.recordSummary);
						((GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext()).onReceiveBroadcast(28, bundle);
					}
					boolean canPlay = false;
					ArrayList<String> arrProblem = new ArrayList<String>();
					for (int i = 0, size = data.recordSummary.size(); i < size; i++) {
						// Summary statuses "0", "1", "3" and "4" count as problems to show.
						if ("0".equals(data.recordSummary.get(i).statusValue) || "1".equals(data.recordSummary.get(i).statusValue) || "3".equals(data.recordSummary.get(i).statusValue)
								|| "4".equals(data.recordSummary.get(i).statusValue)) {
							arrProblem.add(data.recordSummary.get(i).objectId);
						}
					}
					if (arrProblem.size() > 0) {
						canPlay = true;
					}
					if (!canPlay) {
						if (data.staffOrders > 0)
						{
							canPlay = true;
						}
					}
					// Only with no problems and no staff orders are the last server ids checked
					// against viewed ids; viewed ones are removed from the pending view lists, and
					// any unviewed one turns playback on.
					if (!canPlay && GlobalInfo.getInstance().viewStateHolder.hasNewNotification) {
						int size = returnedOrderIds.size();
						for (int i = 0; i < size; i++) {
							if (!GlobalInfo.getInstance().viewStateHolder.viewedReturnOrderIds.contains(returnedOrderIds.get(i))) {
								canPlay = true;
							} else {
								if (GlobalInfo.getInstance().viewStateHolder.returnOrderIds.contains(returnedOrderIds.get(i))) {
									GlobalInfo.getInstance().viewStateHolder.returnOrderIds.remove(returnedOrderIds.get(i));
								}
							}
						}

						// tuong tu voi order chua xem
						if (!canPlay) {
							// Runs only when no return order was unviewed, so otherwise viewed
							// problem ids are not pruned this time.
							size = notifyProblemIds.size();
							for (int i = 0; i < size; i++) {
								if (!GlobalInfo.getInstance().viewStateHolder.viewedNotifyProblemIds.contains(notifyProblemIds.get(i))) {
									canPlay = true;
								} else {
									if (GlobalInfo.getInstance().viewStateHolder.notifyProblemIds.contains(notifyProblemIds.get(i))) {
										GlobalInfo.getInstance().viewStateHolder.notifyProblemIds.remove(notifyProblemIds.get(i));
									}
								}
							}
						}
					}

					// Both flags follow the result, so a hasNewNotification set by
					// processServerResponse is cleared when nothing is left unviewed.
					GlobalInfo.getInstance().viewStateHolder.hasNewNotification = canPlay;
					GlobalInfo.getInstance().viewStateHolder.playAnimation = canPlay;
					((GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext()).onReceiveBroadcast(27, new Bundle());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Bundle bundleDataDriver = new Bundle();
				bundleDataDriver.putString("staffId", Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
				bundleDataDriver.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
				// Runs on the main thread after the background work; only a zero count is
				// broadcast.
				int count = DatabaseManager.getInstance().getOrderCount(bundleDataDriver);
				if (count == 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("numReturnOrder", count);
					((TransactionProcessManager) TransactionProcessManager.getInstance())
							.broadcastAction(1992, bundle);
				}
			}

		}.execute();
	}

	public boolean isForceSync() {
		return forceSync;
	}

	public void setForceSync(boolean forceSync) {
		this.forceSync = forceSync;
	}

	/**
	 * Start forced sync.
	 */
	public void startForcedSync() {
		// serverDate is not refreshed here, so date-checked records are compared with whatever
		// date the last round left, and a null date drops them. The stopped timer stays stopped
		// until setMode or switchMode.
		mode = MODE_FORCED;
		TransactionProcessManager.getInstance().stopTimer();
		try {
			ArrayList<SyncRecord> lstItems = DatabaseManager.getInstance().getUnsentTasks();
			pendingItems.clear();
			pendingItems = lstItems;
			// An empty queue completes at once; otherwise completion comes from the event handlers
			// once replies empty the queue.
			if(pendingItems == null || pendingItems.isEmpty()){
				onSyncComplete();
			}else{
				processQueue();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Post-processing after syncing completes.
	 */
	private void onSyncComplete(){
		// Can run again on each later event while mode stays MODE_FORCED and the queue is empty,
		// since nothing here changes mode.
		refreshSyncState();
		ViewUtils.notifySyncComplete(GlobalInfo.getInstance());
	}

	public int getMode() {
		return mode;
	}
}
