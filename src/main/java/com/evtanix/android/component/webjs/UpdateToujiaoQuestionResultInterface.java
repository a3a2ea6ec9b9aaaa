/*
 * Stores a test result sent by the web page in ToujiaoStore. Both onEventAction overloads pass the
 * payload to updateResult, which saves the raw string only if isDataValid accepts it; nothing is
 * sent back to the page. In the four-argument overload, the payload is the last argument.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToujiaoStore;

/**
 * 作用：更新保存的测试结果数据
 */
public class UpdateToujiaoQuestionResultInterface extends PrinterJavaScriptInterface {

    @Override
    public void onEventAction(WebView webView, String key, String jsonStr) {
        super.onEventAction(webView, key, jsonStr);
        updateResult(jsonStr);
    }

    @Override
    public void onEventAction(WebView webView, String key, String name, String jsonStr) {
        super.onEventAction(webView, key, name, jsonStr);
        updateResult(jsonStr);
    }
    
    private void updateResult(String result) {
        if (isDataValid(result)) {
            ToujiaoStore.saveResult(result);
        }
    }
    
    /**
     * Valid means non-empty, parseable as a JSON object, and holding a non-empty value under
     * ToujiaoStore.userTypeKey. For example, {"a":1} without that key is rejected, and the stored
     * result stays unchanged.
     */
    private boolean isDataValid(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                String userType = resultJson.optString(ToujiaoStore.userTypeKey);
                return !TextUtils.isEmpty(userType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
