/*
 * Receives messages from the app's own push service, wraps each non-null one in an AppPushMessage
 * and forwards it to PushManager3. When app registration fails against the test server, it also
 * logs and toasts the error together with the server host and port. The service lifecycle
 * overrides only defer to the base class.
 */
package com.evtanix.android.service.push;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evtanix.android.pushservice.message.PushCallbackReceiveService;
import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.plat.android.HexinApplication;

import unnamed.AppLog;
import unnamed.AppPushMessage;
import unnamed.PushManager3;
import unnamed.ServerConfig;
import unnamed.ToastUtils;

public class PushMessageReceiver extends PushCallbackReceiveService {

    @Override
    public void onPushMessage(PushMessage message) {
        Log.d("PushMessageReceiver", "onReceiveMessage:" + (message != null ? message.getRawJson() : null));
        // A null message is only logged, as "null", and is not forwarded.
        if (message != null) {
            AppPushMessage appPushMessage = new AppPushMessage(message);
            Log.d("PushMessageReceiver", "appPushMessage:" + appPushMessage.toString());
            PushManager3.getInstance().receivePushMessage(appPushMessage);
        }
    }

    @Override
    public void onServiceStarted() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onAppRegisterFailed(int resultCode, PushMessage message) {
        // Only test-server builds surface the failure; otherwise this callback does nothing.
        if (ServerConfig.useTestServer) {
            String errorContent;
            if (message != null) {
                errorContent = message.getRawJson();
            } else {
                errorContent = " test bind failed! ";
            }
            ServerConfig.getHost();
            // The host and port are appended to either text, so both the log line and the toast
            // show which server the bind was attempted against.
            errorContent += "push serverInfo:ip:" + ServerConfig.getHost() + " port:" + ServerConfig.getPort();
            AppLog.logDebug("push", errorContent);
            ToastUtils.showWithContextDuration(HexinApplication.getHxApplication(), errorContent, 4000);
        }

    }
}
