/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served): sign-in and share are not
 * available here; the Weibo client counts as not installed and every request is answered as
 * cancelled or failed.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
