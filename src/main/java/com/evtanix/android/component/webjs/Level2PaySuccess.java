package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import unnamed.AppNetOperationManager;

public class Level2PaySuccess extends PrinterJavaScriptInterface {

    @Override
    public void onEventAction(WebView webView, String s, String s2) {
        super.onEventAction(webView, s, s2);
        handleEvent(webView);
    }

    @Override
    public void onEventAction(WebView webView, String s, String s2, final String s3) {
        super.onEventAction(webView, s, s2, s3);
        handleEvent(webView);
    }

    private void handleEvent(WebView webView){
        if(webView!=null){
            AppNetOperationManager.getInstance().requestUserInfo(false);
        }
    }
}
