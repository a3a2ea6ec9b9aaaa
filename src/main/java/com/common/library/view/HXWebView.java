/*
 * A WebView with a one-argument evaluateJavascript that can be called from any thread. It ignores
 * null or empty input and makes sure the string has a "javascript:" prefix. It then runs the
 * script on the main thread, through evaluateJavascript from KitKat onward or WebViewUtils.loadUrl
 * on older devices, and posts it through ThreadUtils when called from another thread.
 */
package com.common.library.view;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import unnamed.ThreadUtils;
import unnamed.WebViewUtils;

public class HXWebView extends WebView {
    public HXWebView(Context context) {
        super(context);
    }

    public HXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void evaluateJavascript(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(!url.startsWith("javascript:")){
            // For example, "foo()" becomes "javascript:foo()", while a string that already has the
            // prefix is left as it is.
            url = "javascript:" + url;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Passing a null callback discards the value the script returns.
                this.evaluateJavascript(url, null);
            } else {
                WebViewUtils.loadUrl(url, HXWebView.this);
            }
        } else {
            // This copy is needed because url is reassigned above, so the anonymous Runnable
            // cannot capture it.
            final String targetUrl = url;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        HXWebView.this.evaluateJavascript(targetUrl, null);
                    } else {
                        WebViewUtils.loadUrl(targetUrl, HXWebView.this);
                    }
                }
            });
        }
    }
}
