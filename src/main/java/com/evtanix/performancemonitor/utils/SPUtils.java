/*
 * Writes one int into a private SharedPreferences file with a synchronous commit and returns
 * whether it was stored. A null context returns false.
 */
package com.evtanix.performancemonitor.utils;

import android.content.Context;

/**
 * SharedPreferences helpers.
 */
public class SPUtils {

    public static boolean saveIntSPValue(Context context, String spName, String key, int value) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
