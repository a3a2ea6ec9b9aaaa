package com.evtanix.android.webviewjsinterface;

import android.webkit.WebView;

/**
 * A native handler that a page reaches through the JavaScript bridge by its method name.
 */
public interface JavaScriptInterface {

    void onInterfaceRemoved();

    void onEventAction(WebView webView, String callBackId, String params);

    void onEventAction(WebView webView, String callBackId, String handlerName, String params);

    void onEventAction(WebView webView, String event, String callBackId, String handlerName, String params);

    void onActionCallBack(Object data);
}
