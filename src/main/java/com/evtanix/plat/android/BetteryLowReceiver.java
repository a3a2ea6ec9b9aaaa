/*
 * Reacts to the system low-battery broadcast: when the automatic setting is on, it asks the
 * middleware to stop real-time data refresh. Other actions are ignored.
 */
package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AppLog;
import unnamed.IntentUtils;
import unnamed.SharedPrefs;

public class BetteryLowReceiver extends BroadcastReceiver {
    private static String autoSettingKey = "isautomatic";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = IntentUtils.getAction(intent);
        if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            // The "isautomatic" flag in "electric_setting.dat" defaults to true, so refresh stops
            // unless automatic mode was turned off; the first branch only logs the value.
            boolean isAuto = SharedPrefs.getBoolean("electric_setting.dat",
                    autoSettingKey, true);
            if (isAuto) {
                AppLog.logDebug("dianliang", "true");
            } else {
                AppLog.logDebug("dianliang", "false");
            }
            if (isAuto) {
                // 自动模式
                AppLog.logDebug("dianliang", "jinrusdidianliangkongzhi");
                // 暂停实时刷新
                MiddlewareProxy.requestStopRealTimeData();
            }
        }

    }
}
