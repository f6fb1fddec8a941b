/*
 * Builds a text report of an uncaught exception (its toString, each stack frame, then its direct
 * cause and that cause's frames) and hands the exception on to whichever default handler was in
 * place when the reporter was constructed. uncaughtException logs the report through LogUtils only
 * while GlobalInfo's autoSyncEnabled is false, then sets that flag, so a later crash is not logged
 * again until something clears it. formatStackTrace builds the same text without the closing
 * separator lines and returns it.
 */
package com.jalrolix.common.util;

import android.app.Activity;

import com.jalrolix.common.global.GlobalInfo;

/**
 * Uses to report crash exception (FORCE CLOSE, not AN ERROR of parsing, ...)
 */
public class CrashReporter implements Runnable,
        Thread.UncaughtExceptionHandler {
    /**
     * Holds the default handler as it was when this reporter was built; it receives every
     * exception after the report step, so the normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Constructor
     *
     * @param activity
     */
    public CrashReporter(Activity activity) {
        // save loaded default handler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StackTraceElement[] arr = throwable.getStackTrace();
        StringBuffer report = new StringBuffer(throwable.toString()).append("\n\n");
        report.append("--------- Stack trace ---------\n\n");
        for (int i = 0; i < arr.length; i++) {
            report.append("    ").append(arr[i].toString()).append("\n");
        }
        report.append("-------------------------------\n\n");
        // get cause
        report.append("--------- Cause ---------\n\n");
        // Only the direct cause is reported, and a cause's own cause is not followed; a
        // RuntimeException wrapping an IOException yields the RuntimeException line and frames,
        // then the IOException line and frames.
        Throwable cause = throwable.getCause();
        if (cause != null) {
            report.append(cause.toString()).append("\n\n");
            arr = cause.getStackTrace();
            for (int j = 0; j < arr.length; j++) {
                report.append("    ").append(arr[j].toString()).append("\n");
            }
        }
        report.append("-------------------------------\n\n");
        if (GlobalInfo.getInstance().autoSyncEnabled == false) {
            LogUtils.log(GlobalInfo.getInstance().getCurrentTag(), report.toString(), 3);
            GlobalInfo.getInstance().autoSyncEnabled = true;
        }
        // pass the exception on to the default handler
        defaultHandler.uncaughtException(thread, throwable);
    }

    @Override
    public void run() {
    }

    /**
     * format string from stack trace
     *
     * @param throwable
     * @return
     */
    public static String formatStackTrace(Throwable throwable) {
        // Same layout as the report in uncaughtException, minus the two closing separator lines; a
        // throwable without a cause leaves the Cause section empty.
        StackTraceElement[] arr = throwable.getStackTrace();
        StringBuffer report = new StringBuffer(throwable.toString()).append("\n\n");
        report.append("--------- Stack trace ---------\n\n");
        for (int i = 0; i < arr.length; i++) {
            report.append("    ").append(arr[i].toString()).append("\n");
        }
        // get cause
        report.append("--------- Cause ---------\n\n");
        Throwable cause = throwable.getCause();
        if (cause != null) {
            report.append(cause.toString()).append("\n\n");
            arr = cause.getStackTrace();
            for (int j = 0; j < arr.length; j++) {
                report.append("    ").append(arr[j].toString()).append("\n");
            }
        }
        return report.toString();
    }
}
