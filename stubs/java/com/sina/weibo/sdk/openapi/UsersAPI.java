/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served): sign-in and share are not
 * available here; the Weibo client counts as not installed and every request is answered as
 * cancelled or failed.
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    public UsersAPI(Oauth2AccessToken token) {
    }

    public void show(long uid, RequestListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo open API not available"));
        }
    }
}
