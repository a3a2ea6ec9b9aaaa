/*
 * Answers the web page with the saved test result held by ToujiaoStore, parsed as JSON. Both
 * onEventAction overloads ignore their arguments and reply the same way; if the stored string is
 * null or not valid JSON, getResultJson supplies an empty object instead.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import org.json.JSONObject;

import unnamed.ToujiaoStore;

/**
 * 作用：返回已保存的测试结果数据
 */
public class ToujiaoQuestionResultInterface extends PrinterJavaScriptInterface {
    
    @Override
    public void onEventAction(WebView webView, String key, String jsonStr) {
        super.onEventAction(webView, key, jsonStr);
        onActionCallBack(getResultJson());
    }

    @Override
    public void onEventAction(WebView webView, String key, String jsonStr, String name) {
        super.onEventAction(webView, key, jsonStr, name);
        onActionCallBack(getResultJson());
    }
    
    private JSONObject getResultJson() {
        String resultStr = ToujiaoStore.getResult();
        JSONObject resultJson;
        try {
            // Catching Exception covers a null stored string as well as malformed JSON, so a reply
            // object is always produced.
            resultJson = new JSONObject(resultStr);
        } catch (Exception e) {
            resultJson = new JSONObject();
        }
        return resultJson;
    }
}
