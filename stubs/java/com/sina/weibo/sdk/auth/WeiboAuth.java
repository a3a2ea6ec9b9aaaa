/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served): sign-in and share are not
 * available here; the Weibo client counts as not installed and every request is answered as
 * cancelled or failed.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    private final Context context;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
