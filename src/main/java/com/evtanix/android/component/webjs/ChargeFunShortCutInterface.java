/*
 * Syncs shortcut data with the page. A non-empty payload that ShortcutManager's isSyncStateData
 * accepts is answered with the stored shortcut JSON through onActionCallBack. Any other non-empty
 * payload is handed to parseAndSaveData to be stored.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import org.json.JSONObject;

import unnamed.ShortcutManager;

/**
 * 同步快捷方式数据
 */
public class ChargeFunShortCutInterface extends PrinterJavaScriptInterface {

    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        ShortcutManager instance = ShortcutManager.getInstance();
        if (instance.isSyncStateData(jsonData)) {
            //查询快捷方式数据
            JSONObject jsonObject = instance.getShortcutJson();
            // When no shortcut JSON is available, no callback is sent and the page gets no reply.
            if (jsonObject != null) {
                onActionCallBack(jsonObject);
            }
        } else {
            //保存快捷方式数据
            instance.parseAndSaveData(jsonData);
        }
    }
}
