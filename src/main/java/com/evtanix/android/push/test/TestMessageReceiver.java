/*
 * Push callback service whose overrides only write debug logs: the raw JSON of each message, the
 * start of the service, and the error code of a failed registration.
 */
package com.evtanix.android.push.test;

import com.evtanix.android.pushservice.message.PushCallbackReceiveService;
import com.evtanix.android.pushservice.message.PushMessage;

import unnamed.LogUtil;

public class TestMessageReceiver extends PushCallbackReceiveService {
    @Override
    public void onPushMessage(PushMessage msg) {
        LogUtil.logDebug("PushCallbackReceiveService",
                        "PushCallbackReceiveService_onReceiveMessage:content="
                                + msg.getRawJson());
    }

    @Override
    public void onServiceStarted() {
        LogUtil.logDebug("PushCallbackReceiveService",
                        "PushCallbackReceiveService_onConnectedPushServer:");
    }

    /**
     * The message passed with a failure is not read; only the code is logged.
     */
    @Override
    public void onAppRegisterFailed(int errorCode, PushMessage msg) {
        LogUtil.logDebug("PushCallbackReceiveService",
                        "PushCallbackReceiveService_onBindAppFaild:errorCode="
                                + errorCode);
    }
}
