/*
 * Stand-in for the dynamic-load-apk plug-in framework (com.ryg.dynamicload, not served): it loads no
 * plug-in APK on this host, so starting a plug-in activity answers "no such package".
 */
package com.ryg.dynamicload.internal;

import android.content.Context;

public class DLPluginManager {
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;

    private static DLPluginManager sInstance;

    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager();
        }
        return sInstance;
    }

    public int startPluginActivity(Context context, DLIntent intent) {
        return START_RESULT_NO_PKG;
    }

    public int startPluginActivityForResult(Context context, DLIntent intent, int requestCode) {
        return START_RESULT_NO_PKG;
    }
}
