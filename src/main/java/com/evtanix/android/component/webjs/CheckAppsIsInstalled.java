/*
 * Answers the page's query about which apps are present. The payload must be a JSON array of
 * objects; each object gets isInstall "1" or "0" added in place, and the whole array is sent back
 * through onActionCallBack. An entry is checked by packageName when it has one. Otherwise it is
 * checked by scheme, by asking whether an exported activity handles that scheme's URI. An entry
 * with neither key is returned unchanged.
 */
package com.evtanix.android.component.webjs;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.util.HexinUtils;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测应用是否安装
 * 返回值格式eg:   
 *  [
		{
			"packageName": "com.example.first",
			"isInstall": "0"
		},
		{
			"packageName": "com.example.second",
			"isInstall": "1"
		}
	]
 */
public class CheckAppsIsInstalled extends PrinterJavaScriptInterface {
    
    private static final String PACKAGENAME = "packageName";
    private static final String SCHEME = "scheme";
    
    private static final String ISINSTALLED = "isInstall";
    
    private static final String UNINSTALLED = "0";
    private static final String INSTALLED = "1";
    
    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        if (view == null || jsonData == null || "".equals(jsonData.trim())) {
            return;
        } else {
            JSONArray resultArray = checkIsInstall(jsonData, view.getContext());
            // A null result means parsing failed, and the page then gets no callback at all.
            if (resultArray != null){
                onActionCallBack(resultArray);
            }
        }
    }
    
    private JSONArray checkIsInstall(String jsonData, Context context){
        JSONArray jsonArray1 = null;
        try {
            jsonArray1 = new JSONArray(jsonData);
            int length = jsonArray1.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = jsonArray1.getJSONObject(i);
                // packageName wins over scheme when both are present. isNull is true for a missing
                // key as well as for a JSON null.
                if (!object.isNull(PACKAGENAME)) {
                    if (HexinUtils.isAppInstalled(context, object.getString(PACKAGENAME))) {
                        object.put(ISINSTALLED, INSTALLED);
                    } else {
                        object.put(ISINSTALLED, UNINSTALLED);
                    }
                } else if (!object.isNull(SCHEME)) {

                    Intent it = Intent.parseUri(object.getString(SCHEME) + "://", Intent.URI_INTENT_SCHEME);
                    if (HexinUtils.isActivityExported(it, context)) {
                        
                        object.put(ISINSTALLED, INSTALLED);
                    } else {
                        object.put(ISINSTALLED, UNINSTALLED);
                    }
                }
            }
            // The parsed array itself is returned, so the caller sees the input entries with
            // isInstall added.
            return jsonArray1;      
        } catch (JSONException e) {
            // One malformed entry or scheme aborts the whole check and discards the results
            // already added to earlier entries.
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
