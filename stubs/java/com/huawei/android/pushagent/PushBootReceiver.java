/*
 * Stand-in for the Huawei push SDK (com.huawei.android.pushagent, not served): no push service on
 * this host; no token is ever handed out and no message arrives.
 */
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
