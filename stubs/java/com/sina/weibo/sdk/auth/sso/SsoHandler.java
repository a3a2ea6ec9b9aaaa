/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served): sign-in and share are not
 * available here; the Weibo client counts as not installed and every request is answered as
 * cancelled or failed.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, WeiboAuth auth) {
    }

    /** No Weibo client to sign in with: the sign-in is cancelled. */
    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
