/*
 * Writes info and error lines to the Android log, prefixing every tag with PM_ so the monitor's
 * lines can be filtered together.
 */
package com.evtanix.performancemonitor;

import android.util.Log;

/**
 * Log output of the performance monitor.
 */
public class PMLog {
    private static final String PREFIX = "PM_";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }
}
