/*
 * Reads bodyHeight from the page's message and passes it to the Browser that hosts the page.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;

/**
 * 通知native webView的高度变化了
 */

public class NotifyWebHeightChanged extends PrinterJavaScriptInterface{

    private static final String JSON_KEY_BODY_HEIGHT = "bodyHeight";
    @Override
    public void onEventAction(WebView webView, String callbackId, String message) {
        super.onEventAction(webView, callbackId, message);
        handleEventAciton(webView, message);
    }

    @Override
    public void onEventAction(WebView webView, String callbackId, String handlerName, String message) {
        super.onEventAction(webView, callbackId, handlerName, message);
        handleEventAciton(webView, message);
    }

    private void handleEventAciton(WebView webView, String message){
        AppLog.logDebug("browser","handleEventAciton:"+ message);
        // Stays 0 when the message is empty, is not JSON or lacks bodyHeight, and 0 is still
        // passed on.
        int bodyHeight = 0;
        if(!TextUtils.isEmpty(message)){
            try {
                JSONObject jsonObject = new JSONObject(message);
                bodyHeight = jsonObject.optInt(JSON_KEY_BODY_HEIGHT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A WebView that is not a Browser gets nothing.
        if(webView instanceof Browser){
            ((Browser) webView).getWebViewContentHeight(bodyHeight);
        }
    }
}
