/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): no push service on this
 * host; registering and subscribing do nothing and no message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void clearNotification(Context context, int notifyId) {
    }
}
