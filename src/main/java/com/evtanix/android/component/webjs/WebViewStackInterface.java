/*
 * Lets JavaScript ask the hosting WebView to rearrange its page stack. The message's url and
 * stackmode are passed unchanged to adjustStack, and only when the WebView implements
 * WebViewStackAdjustListener; otherwise the call does nothing.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供 js 调用，调整 webview 的堆栈。
 */

public class WebViewStackInterface extends PrinterJavaScriptInterface {
    /**
     * Mode names offered to callers; this class does not check stackmode against them.
     */
    public static final String STACKMODE_STANDARD = "standard";
    public static final String STACKMODE_SINGLE_STACK = "singleStack";
    private static final String KEY_URL = "url";
    private static final String KEY_STACKMODE = "stackmode";

    @Override
    public void onEventAction(final WebView webView, String appId, String obj) {
        super.onEventAction(webView, appId, obj);
        if (webView == null || obj == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(obj);
            final String url = jsonObject.optString(KEY_URL);
            final String stackMode = jsonObject.optString(KEY_STACKMODE);
            // Both fields are required; if either is missing or empty, the call ends with no
            // effect.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(stackMode)) {
                return;
            }
            if (webView instanceof WebViewStackAdjustListener) {
                // Posting runs adjustStack on the WebView's UI thread instead of the calling
                // thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((WebViewStackAdjustListener) webView).adjustStack(url, stackMode);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public interface WebViewStackAdjustListener {
        void adjustStack(String url, String stackMode);
    }

}
