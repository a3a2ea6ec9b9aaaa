/*
 * Handles a tap on a push notification by reading the "protocol" string extra, logging it and
 * parsing it into an AppPushMessage. When parsing yields a message, the message goes with this
 * activity to PushManager3 for click handling. The activity shows no content and always finishes
 * in onCreate, whether or not any extras or a message were found.
 */
package com.evtanix.android.service.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import unnamed.AppLog;
import unnamed.AppPushMessage;
import unnamed.BundleUtils;
import unnamed.IntentUtils;
import unnamed.PushManager3;

public class HuaweiPushIntentHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        Bundle bundle = IntentUtils.getExtras(intent);
        if (bundle != null) {
            String jsonProtocol = BundleUtils.getStringOrNull(bundle, "protocol");
            AppLog.logInfo("HuaweiPushIntentHandlerActivity", "jsonProtocol:" + jsonProtocol);
            final AppPushMessage msg = new AppPushMessage().fromJson(jsonProtocol);
            if (msg != null) {
                PushManager3.getInstance().onNotificationClicked(msg, this);
            }
        }
        finish();
    }
}
