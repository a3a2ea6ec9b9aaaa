/*
 * Lets page script change the native title bar. Both event overloads pass the payload to doEvent,
 * which reads title and url; when title is non-empty it posts a task that sets both title fields
 * on the title bar from MiddlewareProxy's UiManager. When the view is a Browser, the task also
 * turns off its web-bar grabbing and records the url-to-title mapping. onInterfaceRemoved turns
 * grabbing back on, so the two calls pair up over the interface's lifetime.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.view.TitleBar;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.UiManager;

/**
 * 修改网页标题title的js
 */
public class ChangeWebViewTitleJSInterface extends PrinterJavaScriptInterface {

    private static final String TITLE = "title";

    private static final String URL = "url";

    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        doEvent(view, jsonData);
    }

    @Override
    public void onEventAction(WebView view, String event, String extData, String jsonData) {
        super.onEventAction(view, event, extData, jsonData);
        doEvent(view, jsonData);
    }

    private void doEvent(WebView view, String jsonData) {
        // A null view and a blank or whitespace-only payload are ignored, so no parse is tried and
        // nothing is logged.
        if (view == null || jsonData == null || "".equals(jsonData.trim())) {
            return;
        } else {
            AppLog.logInfo("AM_SHARE", "ChangeWebViewTitleJSInterface onEventAction message=" + jsonData);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonData);

                // optString returns an empty string for a missing key. A payload without a title
                // therefore changes nothing, while a missing url is passed on as an empty string.
                String title = jObj.optString(TITLE);
                String url = jObj.optString(URL);

                if (!TextUtils.isEmpty(title)) {
                    changeTitle(title, url, view);
                }

            } catch (JSONException e) {
                AppLog.logThrowable(e);
            }
        }
    }

    private void changeTitle(final String title, final String url, final WebView webView) {
        // Posting runs the update on the view's UI thread rather than the calling thread. The
        // UiManager and TitleBar are looked up only when the task runs, and a null from either
        // drops the change.
        webView.post(new Runnable() {
            @Override
            public void run() {
                UiManager uiManager = MiddlewareProxy.getUiManager();
                if (uiManager == null) {
                    return;
                }
                TitleBar titleBar = uiManager.getTitleBar();
                if (titleBar == null) {
                    return;
                }
                titleBar.setTitle(title);
                titleBar.setMiddleTitle(title);
                if (webView instanceof Browser) {
                    Browser browser = (Browser) webView;
                    // Grabbing stays off from here until onInterfaceRemoved sets it back to true.
                    browser.setNeedGrabWebBar(false);
                    browser.setUrlTitleMapping(url, title);
                }
            }
        });
    }

    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        WebView webView = getWebView();
        // Only a Browser carries the grab flag, so other WebViews need no reset.
        if (webView instanceof Browser) {
            ((Browser) webView).setNeedGrabWebBar(true);
        }
    }
}
