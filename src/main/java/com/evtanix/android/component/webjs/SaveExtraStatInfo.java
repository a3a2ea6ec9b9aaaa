/*
 * Takes a JSON object string from the web page, flattens its top-level entries into a string map,
 * and after a 50 ms delay on the main thread hands that map to BehaviorTracker as its runtime map.
 * In the same delayed task it reads BehaviorTracker's previous and current page records and
 * answers the page with an is_fanhui value taken from their backType. The map is built on the
 * calling thread, while the tracker is read and written inside the posted task on the main looper.
 */
package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;

public class SaveExtraStatInfo extends PrinterJavaScriptInterface {

    private static final String TAG = "SaveExtraStatInfo";
    /**
     * Delay in milliseconds before the tracker is updated and the callback is built.
     */
    private static final int TIME_DELAY = 50;
    
    /**
     * Bound to the main looper, so the posted task runs on the UI thread whichever thread calls
     * onEventAction.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onEventAction(WebView view, String message, final String jspName) {
        super.onEventAction(view, message, jspName);
        // The third argument carries the JSON payload; an empty one means no tracker update and no
        // callback.
        if(!TextUtils.isEmpty(jspName)) {
            AppLog.logVerbose(TAG, "SaveExtraStatInfo.onEventAction() message=" + jspName);
            final HashMap<String, String> params = parseMessage(jspName);
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    BehaviorTracker.setRuntimeMap(params);
                    JSONObject callBackJson = buildCallbackJsonData();
                    if(callBackJson != null) {
                        onActionCallBack(callBackJson);
                    }
                }
            }, TIME_DELAY);
        }
    }

    /**
     * The previous record takes priority over the current one; with neither, is_fanhui is "0". For
     * example, a previous backType of 1 gives {"is_fanhui":"1"}. A JSONException leaves the object
     * empty, but it is still returned.
     */
    private JSONObject buildCallbackJsonData() {
        JSONObject jsonObject = new JSONObject();
        try {
            int isGoback = 0;
            CbasJumpPageModel previous = BehaviorTracker.getPreviousRecord();
            CbasJumpPageModel current = BehaviorTracker.getCurrentRecord();
            if(previous != null) {
                isGoback = previous.backType;
            } else if (current != null) {
                isGoback = current.backType;
            }
            jsonObject.put("is_fanhui", String.valueOf(isGoback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns null for empty input and an empty map for malformed JSON. Values go through
     * optString, so non-string values arrive in string form, e.g. {"a":1} gives a -> "1".
     */
    private HashMap<String, String> parseMessage(String jspName) {
        if(TextUtils.isEmpty(jspName)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            JSONObject paramsObject = new JSONObject(jspName);
            Iterator<?> keys = paramsObject.keys();
            while(keys.hasNext()) {
                String key = (String)keys.next();
                String value = paramsObject.optString(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
