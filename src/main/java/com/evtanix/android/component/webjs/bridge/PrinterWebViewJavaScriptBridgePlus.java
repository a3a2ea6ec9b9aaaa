/*
 * Logs each message that page script sends through the bridge, then passes it to the base bridge,
 * with both steps posted to the UI thread.
 */
package com.evtanix.android.component.webjs.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.WebViewJavaScriptBridgePlus;

import unnamed.DebugLogChannel;
import unnamed.ThreadUtils;

public class PrinterWebViewJavaScriptBridgePlus extends WebViewJavaScriptBridgePlus {
    public PrinterWebViewJavaScriptBridgePlus(WebView mWebView) {
        super(mWebView);
    }

    @Override
    @JavascriptInterface
    public void onActionEvent(final String msg) {
        // JavascriptInterface methods are called on a WebView background thread, so logging and
        // the base handler run together on the UI thread, in that order.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                printJsMsg(msg);
                PrinterWebViewJavaScriptBridgePlus.super.onActionEvent(msg);
            }
        });
    }

    private void printJsMsg(String msg) {
        DebugLogChannel.getInstance().logPrefixed(msg, 1);

    }
}
