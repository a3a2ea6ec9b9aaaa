/*
 * TaskEngine tied to one WebView; its Context comes from the view, and tasks can reach the view
 * through getWebView.
 */
package com.evtanix.android.component.webjs.task;

import android.webkit.WebView;

public class WebTaskEngine extends TaskEngine {

    private WebView mWebView;
    public WebTaskEngine(WebView webView) {
        super(webView.getContext());
        mWebView = webView;
    }

    public WebView getWebView() {
        return mWebView;
    }
}
