package com.evtanix.imsdk.utils;

import android.content.Context;

/**
 * Time as the IM server counts it: the difference between the server's time and this device's
 * is saved when the server tells its time, and added to the device's clock.
 */
public class TimeStampUtil {

    private static final String PREFS = "hxim_timestamp";
    private static final String KEY_OFFSET = "server_offset";

    private TimeStampUtil() {
    }

    public static void saveServerTimeStamp(Context context, long serverTimeStamp) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_OFFSET, serverTimeStamp - System.currentTimeMillis()).apply();
    }

    public static long getCurrentTimeStamp(Context context) {
        long offset = context == null ? 0L
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_OFFSET, 0L);
        return System.currentTimeMillis() + offset;
    }
}
