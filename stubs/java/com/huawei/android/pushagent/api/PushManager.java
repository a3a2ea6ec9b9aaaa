/*
 * Stand-in for the Huawei push SDK (com.huawei.android.pushagent, not served): no push service on
 * this host; no token is ever handed out and no message arrives.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void deregisterToken(Context context, String token) {
    }
}
