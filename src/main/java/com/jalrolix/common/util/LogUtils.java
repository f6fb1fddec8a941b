/*
 * Thin layer over android.util.Log that maps numeric levels to log calls and uses the DMSLITE tag
 * when none is given.
 */
package com.jalrolix.common.util;

import android.util.Log;

/**
 * The app's log: messages with a level, and exceptions.
 */
public class LogUtils {
	/** Tag of the messages logged without one. */
	private static final String TAG = "DMSLITE";

	/**
	 * Logs a message. Level 0 is an error, 1 a warning, 2 information, any other level debug.
	 */
	public static void log(String tag, String message, int level) {
		// String.valueOf turns a null message into the text "null".
		String text = String.valueOf(message);
		switch (level) {
		case 0:
			Log.e(tag, text);
			break;
		case 1:
			Log.w(tag, text);
			break;
		case 2:
			Log.i(tag, text);
			break;
		default:
			Log.d(tag, text);
			break;
		}
	}

	public static void log(String message, int level) {
		log(TAG, message, level);
	}

	/**
	 * Logs an exception with its stack trace as an error.
	 */
	public static void logException(Throwable e) {
		// A null exception message is logged as "null"; the throwable itself must not be null.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
