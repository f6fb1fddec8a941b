/*
 * Schedules a repeating wake-up broadcast that starts at a configured time of day. On each
 * delivery it counts the logged-in staff member's orders and broadcasts that count through
 * TransactionProcessManager. setDailyAlarm targets this same receiver, so onReceive runs on every
 * repeat. onReceive hands its work to the main handler, where isSyncTimePassed stops the alarm
 * once today's cancel time is behind. Setting, cancelling and checking the alarm all share one
 * PendingIntent identity: this class plus REQUEST_CODE.
 */
package com.jalrolix.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.common.database.DatabaseManager;

import java.util.Calendar;
import java.util.regex.Pattern;

public class AlarmSyncData extends BroadcastReceiver {
	public static final int REQUEST_CODE = 2015;
	public static final String ALARM_ACTION = "com.jalrolix.dms.lite.alarm_sync_data";

	/**
	 * Holds the most recently constructed receiver, because the constructor also assigns it. An
	 * instance the system creates to deliver a broadcast therefore replaces the one getInstance
	 * made.
	 */
	private static volatile AlarmSyncData instance = null;
	private static final Object INSTANCE_LOCK = new Object();

	final String TAG = "AlarmSyncData";

	public static AlarmSyncData getInstance() {
		if (instance == null) {
			synchronized (INSTANCE_LOCK) {
				if (instance == null) {
					instance = new AlarmSyncData();
				}
			}
		}
		return instance;
	}

	public AlarmSyncData() {
		instance = this;
	}

	public void reschedule() {
		Context context = GlobalInfo.getInstance().getAppContext();
		cancelAlarm(context);
		scheduleFromSettings(context);
	}

	/**
	 * Schedules only when no matching PendingIntent exists, so an alarm already in place keeps its
	 * original start time.
	 */
	public void ensureScheduled() {
		Context context = GlobalInfo.getInstance().getAppContext();
		if (!isAlarmSet(context)) {
			scheduleFromSettings(context);
		}
	}

	/**
	 * Expects exactly one colon: "17:30" gives hour 17 and minute 30. Any other number of parts
	 * schedules nothing, and a non-numeric part throws NumberFormatException from Integer.valueOf.
	 */
	private void scheduleFromSettings(Context context) {
		String alarmTime = GlobalInfo.getInstance().getAlarmSyncTime();
		String[] arrStr = alarmTime.split(Pattern.quote(":"));
		if (arrStr.length == 2) {
			int hourOfDay = Integer.valueOf(arrStr[0]);
			int minute = Integer.valueOf(arrStr[1]);
			setDailyAlarm(context, hourOfDay, minute);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getExtras().getString(
				"INTENT_ACTION_EVENT");
		final PowerManager mgr = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		final android.os.PowerManager.WakeLock wakeLock = mgr
				.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK,
						"YOUR TAG");
		wakeLock.acquire();

		GlobalInfo.getInstance().getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				// Nothing is broadcast unless the current activity is a GlobalBaseActivity and the
				// profile has a staff id above zero.
				if (GlobalInfo.getInstance().getActivityContext() instanceof GlobalBaseActivity
						&& GlobalInfo.getInstance().getProfile() != null
						&& GlobalInfo.getInstance().getProfile().getUserInfo() != null
						&& GlobalInfo.getInstance().getProfile().getUserInfo().staffId > 0) {
					int numReturnOrders = 0;
					// Orders are counted only for an alarm delivery before today's cancel time.
					// After that time, isSyncTimePassed has already cancelled the alarm and zero
					// is broadcast.
					if (action.equals("alarmEvent")) {
						if (!isSyncTimePassed(context)) {
							Bundle param = new Bundle();
							param.putString("staffId", Integer.toString(GlobalInfo
									.getInstance().getProfile().getUserInfo().staffId));
							param.putString("shopId",
									GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
							numReturnOrders = DatabaseManager.getInstance()
									.getOrderCount(param);
						}
					}
					Bundle bundle = new Bundle();
					bundle.putInt("numReturnOrder", numReturnOrders);
					TransactionProcessManager.getInstance().broadcastAction(
							1992, bundle);
				}
			}
		});
		wakeLock.release();
	}

	/**
	 * Returns true and cancels the alarm when now is later than today at the cancel time: with
	 * "18:00", 18:05 gives true and 17:59 gives false. If the setting is not H:M, the calendar
	 * keeps the current instant, which is not later than itself, so the result is false.
	 */
	private boolean isSyncTimePassed(Context context) {
		boolean isPassed = true;
		String cancelTime = GlobalInfo.getInstance().getCancelAlarmTime();
		String[] arrStr = cancelTime.split(Pattern.quote(":"));
		Calendar autoSyncDate = Calendar.getInstance();
		long currentDate = System.currentTimeMillis();
		autoSyncDate.setTimeInMillis(currentDate);
		if (arrStr.length == 2) {
			autoSyncDate.set(Calendar.HOUR_OF_DAY, Integer.valueOf(arrStr[0]));
			autoSyncDate.set(Calendar.MINUTE, Integer.valueOf(arrStr[1]));
			autoSyncDate.set(Calendar.SECOND, 0);
		}
		// neu gio hien tai lon hon gio cancel alarm -> tat alarm dong bo
		if (currentDate > autoSyncDate.getTimeInMillis()) {
			cancelAlarm(context);
		} else {
			isPassed = false;
		}
		return isPassed;
	}

	/**
	 * Starts today at hourOfDay:minute with seconds zeroed; this code does not move a time already
	 * past to tomorrow. The interval is the snooze setting in minutes, so "15" repeats every
	 * 900000 ms. FLAG_UPDATE_CURRENT reuses the existing PendingIntent and refreshes its extra.
	 */
	public void setDailyAlarm(Context context, int hourOfDay, int minute) {
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmSyncData.class);
		intent.putExtra("INTENT_ACTION_EVENT", "alarmEvent");
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
				REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		// repeat interval is configured in minutes
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(),
				Long.valueOf(GlobalInfo.getInstance()
						.getSnoozeAlarmTime())
						* 60
						* 1000, alarmIntent);
	}

	/**
	 * This intent lacks the extra but still matches the scheduled one, since extras are not
	 * compared. Cancelling the PendingIntent itself, after the alarm, is what makes isAlarmSet
	 * return false afterwards.
	 */
	public void cancelAlarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmSyncData.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
				REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(alarmIntent);
		alarmIntent.cancel();
	}

	/**
	 * FLAG_NO_CREATE returns the existing PendingIntent, or null without creating one. The result
	 * reflects whether that PendingIntent exists, not whether AlarmManager still holds an alarm
	 * for it.
	 */
	public boolean isAlarmSet(Context context) {
		Intent intent = new Intent(context, AlarmSyncData.class);
		return (PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
				PendingIntent.FLAG_NO_CREATE) != null);
	}
}
