package com.evtanix.bull.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * File and network helpers of the plugin bundles.
 */
public class BullUtils {

    /** Creates the folder that will hold the file at path. */
    public static boolean ensureParentPathExist(String path) {
        File parent = path == null ? null : new File(path).getParentFile();
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }

    public static boolean isNetworkWIFI(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
