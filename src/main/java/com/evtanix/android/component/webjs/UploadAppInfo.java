/*
 * Replies to the web page with the application information JSON that MiddlewareProxy.getAppInfo
 * returns for the WebView's context; no reply is sent when the WebView or that info is null.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONObject;

/** 
 * 作用：获取应用基本信息并回调给网页
 */
public class UploadAppInfo extends PrinterJavaScriptInterface {

    @Override
    public void onEventAction(WebView webView, String key, String jsName) {
        super.onEventAction(webView, key, jsName);
        if(webView == null)
            return;
        JSONObject JSONObject = MiddlewareProxy.getAppInfo(webView.getContext());
        if(JSONObject != null)
            onActionCallBack(JSONObject);
    }

}
