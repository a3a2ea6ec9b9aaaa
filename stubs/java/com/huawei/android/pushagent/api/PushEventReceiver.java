/*
 * Stand-in for the Huawei push SDK (com.huawei.android.pushagent, not served): no push service on
 * this host; no token is ever handed out and no message arrives.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }
}
