package com.welvaren.net;

import android.util.Log;

import java.util.Timer;

/**
 * Logs an error locally and sends a report of it off the caller's thread.
 */
public class ErrorReporter {
    private static final Timer timer = new Timer(true);

    public static void report(Throwable e) {
        ErrorLogger.logError(e);
        timer.schedule(new ErrorReportTask(Welvaren.sContext, Log.getStackTraceString(e)), 0);
    }
}
