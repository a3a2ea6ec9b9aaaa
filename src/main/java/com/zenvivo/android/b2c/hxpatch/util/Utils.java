/*
 * Helpers the patch module uses to learn about its own process, the app version, the device and
 * the network, plus a formatter for patch log lines and a one-shot screen-off listener. The
 * process lookups match Process.myPid against the ActivityManager list of running app processes.
 * isBackground and getAppVersionCode take their context from the HexinPatch singleton, so until it
 * holds a context they return their defaults: background, and version 0. ScreenState registers its
 * receiver in its constructor and unregisters it on the first screen-off broadcast.
 */
package com.zenvivo.android.b2c.hxpatch.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;

import com.zenvivo.android.b2c.hxpatch.HexinPatch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Process, version, device and network helpers of the patch module.
 */
public class Utils {

    /** The name of the process this code runs in, or null when it cannot be told. */
    public static String getCurProcess(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list leads to the null result rather than an
        // exception.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** Whether this app's process is not in the foreground. */
    public static boolean isBackground() {
        Context context = HexinPatch.getInstance().getContext();
        if (context == null) {
            // Having no context counts as background, the same answer given when this pid is not
            // in the list.
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    // Any importance other than foreground, such as visible or service, counts as
                    // background.
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /** The app's version code, 0 while the patch module has no context. */
    public static int getAppVersionCode() {
        Context context = HexinPatch.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives 0, the same value as having no context, so callers cannot
            // tell the two cases apart.
            return 0;
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** One of PatchConstants.NetWorkType. */
    public static int currentNetworkType(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A null context, no active network, or an active network that is not connected all give
        // NONETWORK.
        if (info == null || !info.isConnected()) {
            return PatchConstants.NetWorkType.NONETWORK;
        }
        // Every connected type other than Wi-Fi, such as mobile or Ethernet, maps to FWDATA.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? PatchConstants.NetWorkType.WIFI
                : PatchConstants.NetWorkType.FWDATA;
    }

    /** One line of the patch log file (lines end with "\r\n"; each is sent later as feedback). */
    public static String buildPatchLog(String tag, String args) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. For
        // example, tag "E1" and args "ok" give time:<local time>,code:E1,msg:ok followed by CRLF.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        return "time:" + time + ",code:" + tag + ",msg:" + args + "\r\n";
    }

    /**
     * Waits once for the screen to go off, then calls back and stops listening.
     */
    public static class ScreenState {

        public interface IOnScreenOff {
            void onScreenOff();
        }

        public ScreenState(final Context context, final IOnScreenOff onScreenOff) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        // Unregistering through the captured outer context, before the callback
                        // runs, makes the receiver fire at most once. Here this is the anonymous
                        // receiver, not ScreenState.
                        context.unregisterReceiver(this);
                        if (onScreenOff != null) {
                            onScreenOff.onScreenOff();
                        }
                    }
                }
            }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }
}
