/*
 * Writes a log line sent from page JavaScript into the app's debug log under the WriteLogToNative
 * tag.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;

public class WriteLogToNative extends PrinterJavaScriptInterface {
     public static final String TAG = "WriteLogToNative";
    private static final String LOG = "log";


    @Override
    public void onEventAction(WebView webView, String appId, String obj) {
        super.onEventAction(webView, appId, obj);
        if (!TextUtils.isEmpty(obj)) {
            try {
                JSONObject jsonObject = new JSONObject(obj);
                // A message without a log key logs an empty string; text that is not a JSON object
                // logs nothing.
                String log = jsonObject.optString(LOG);
                AppLog.logDebug(TAG, log);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
