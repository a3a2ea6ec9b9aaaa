/*
 * On a call through either bridge overload, asks AppNetOperationManager to reload the user's info,
 * without reading the message.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import unnamed.AppNetOperationManager;

public class Level2PaySuccess extends PrinterJavaScriptInterface {

    @Override
    public void onEventAction(WebView webView, String callbackId, String params) {
        super.onEventAction(webView, callbackId, params);
        handleEvent(webView);
    }

    @Override
    public void onEventAction(WebView webView, String callbackId, String handlerName, final String params) {
        super.onEventAction(webView, callbackId, handlerName, params);
        handleEvent(webView);
    }

    /**
     * The WebView is only checked for null; the request is the same whichever page made the call.
     */
    private void handleEvent(WebView webView){
        if(webView!=null){
            AppNetOperationManager.getInstance().requestUserInfo(false);
        }
    }
}
