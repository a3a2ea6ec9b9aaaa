/*
 * Stand-in for the Apexsoft device-info SDK (com.apexsoft.deviceinfo, not served; it reads device
 * data for one broker counter through native code): no data is available, so the result is empty.
 */
package com.apexsoft.deviceinfo.library;

import android.content.Context;

public class DeviceInfo {
    private static DeviceInfo sInstance;

    public static synchronized DeviceInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    public boolean checkPermissions() {
        return false;
    }

    public DeviceResult getInfo(int type, int flags) {
        return new DeviceResult("", -1, "");
    }
}
