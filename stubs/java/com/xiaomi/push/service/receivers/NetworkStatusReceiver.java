/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): no push service on this
 * host; registering and subscribing do nothing and no message ever arrives.
 */
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
