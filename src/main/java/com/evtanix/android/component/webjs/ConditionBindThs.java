/*
 * Forwards a condition-order signal answer from the page. Both overloads parse the payload and
 * pass its answer and intervaltime strings to ConditionManager's submitSignAnswer; extData is
 * unused.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConditionManager;

/**
 * 提交条件单信号的答案及间隔时间
 */
public class ConditionBindThs extends PrinterJavaScriptInterface {

    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonData);
            // Missing keys are sent as empty strings. Only a payload that fails to parse skips the
            // submit, and that failure is only printed.
            ConditionManager.Companion.getInstance().submitSignAnswer(jObj.optString("answer", ""),
                    jObj.optString("intervaltime", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventAction(WebView view, String event, String extData, String jsonData) {
        super.onEventAction(view, event, extData, jsonData);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonData);
            ConditionManager.Companion.getInstance().submitSignAnswer(jObj.optString("answer", ""),
                    jObj.optString("intervaltime", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
