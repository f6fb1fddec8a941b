/*
 * Gates all Android logging behind one static switch that starts off, so every method except
 * logSectionForced writes nothing until setEnabled(true) is called. The level methods pass the
 * tag, with the fixed lineInfo text appended, to android.util.Log, while the section and tag
 * helpers write through the one shared microlog4android logger.
 */
package com.jalrolix.utils;

import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public class DebugLog {

	/**
	 * Defaults to false, so debug builds must turn logging on explicitly before any output
	 * appears.
	 */
	static boolean		enabled			= false;

	/**
	 * Evaluated only once, when the class loads, so every tag carries this same line number rather
	 * than the line of each log call.
	 */
	static String		lineInfo		= "[CurrentLine: " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " ]";

	public static final Logger	logger	= LoggerFactory.getLogger();

	public static void setEnabled(boolean enabled) {
		DebugLog.enabled = enabled;
	}

	// Log Debug
	public static void logDebug(String tag, String msg) {
		if (enabled) {
			Log.d(tag + lineInfo, msg);
		}
	}

	public static void logDebug(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.d(tag + lineInfo, msg, tr);
		}
	}

	// Log Error
	public static void logError(String tag, String msg) {
		if (enabled) {
			Log.e(tag + lineInfo, msg);
		}
	}

	public static void logError(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.e(tag + lineInfo, msg, tr);
		}
	}

	// Log info
	public static void logInfo(String tag, String msg) {
		if (enabled) {
			Log.i(tag + lineInfo, msg);
		}
	}

	public static void logInfo(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.i(tag + lineInfo, msg, tr);
		}
	}

	// Log verbose
	public static void logVerbose(String tag, String msg) {
		if (enabled) {
			Log.v(tag + lineInfo, msg);
		}
	}

	public static void logVerbose(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.v(tag + lineInfo, msg, tr);
		}
	}

	// Log warning
	public static void logWarn(String tag, String msg) {
		if (enabled) {
			Log.w(tag + lineInfo, msg);
		}
	}

	public static void logWarn(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.w(tag + lineInfo, msg, tr);
		}
	}

	/**
	 * Synchronized on the class so that two threads writing sections through these methods cannot
	 * interleave a message with another thread's separator line.
	 */
	public static synchronized void logSection(String tag, String msg) {
		if (enabled) {
			logger.debug(tag + " : " + msg + "\r\n");
			logger.debug("-------------------------------------");
		}
	}

	/**
	 * Writes the same two lines as logSection but ignores enabled, for entries that must appear
	 * even when debugging is off.
	 */
	public static synchronized void logSectionForced(String tag, String msg) {
		logger.debug(tag + " : " + msg + "\r\n");
		logger.debug("-------------------------------------");
	}

	public static void logStackTrace(Throwable tr) {
		if (enabled) {
			tr.printStackTrace();
		}
	}

	/**
	 * Only the tag goes to the logger; the trace itself goes to standard error through
	 * printStackTrace.
	 */
	public static void logStackTraceWithTag(String tag, Throwable tr) {
		if (enabled) {
			logger.debug("printStackTrace : " + tag);
			tr.printStackTrace();
		}
	}
}
