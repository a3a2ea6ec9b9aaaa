package com.evtanix.performancemonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What the performance monitor asks the app when it writes a report: who is logged in, the build,
 * the page (CBAS) information, the network and the block threshold. The app's subclass answers.
 */
public abstract class PerformanceMonitorContext {

    private String uid = "";
    private String uname = "";

    public abstract String provideUid();

    public abstract String provideUname();

    public abstract String provideSvnVersion();

    public abstract String provideVersionName();

    public abstract String provideCBASInfo();

    public abstract int provideBlockThreshold();

    /**
     * Reads the logged-in user again; reports written after this carry them.
     */
    public void initUserInfo() {
        uid = provideUid();
        uname = provideUname();
    }

    /**
     * The active network's type name, or "none".
     */
    public String provideNetworkType() {
        Context context = PerformanceMonitor.getContext();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info != null && info.isConnected()) {
                return info.getTypeName();
            }
        }
        return "none";
    }

    /**
     * Adds a line to the monitor's log of this run.
     */
    public void record(String message) {
        PerformanceMonitor.log("uid=" + uid + " uname=" + uname + " " + message);
    }
}
