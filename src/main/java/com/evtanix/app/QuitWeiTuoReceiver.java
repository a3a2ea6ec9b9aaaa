/*
 * Turns screen broadcasts into reconnect settings on the communication service. Screen-off passes
 * true then false, and screen-on passes false then true. A null intent, a null action or a missing
 * middleware UI manager ends the call with no effect.
 */
package com.evtanix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;

import unnamed.IntentUtils;
import unnamed.AppLog;

/**
 * 开关屏广播监听，通知通讯服务屏幕状态.
 */
public class QuitWeiTuoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = IntentUtils.getAction(intent);
        if (MiddlewareProxy.getUiManager() == null || action == null) {
            return;
        }

        // The null action has already returned, so equals can be called on it; actions other than
        // these two fall through with no effect.
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            AppLog.log("QuitWeiTuoReceiver", "QuitWeiTuoReceiver -> onReceive -> ACTION_SCREEN_OFF -> true ");
            CommunicationService.configureReconnect(true, false);
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            AppLog.log("QuitWeiTuoReceiver", "QuitWeiTuoReceiver -> onReceive -> ACTION_SCREEN_ON -> false ");
            CommunicationService.configureReconnect(false, true);
        }
    }

}
