/*
 * Opens the full-screen news image activity for a page image. Any non-empty payload is stored as
 * the module name in MiddlewareProxy's RuntimeDataManager. ShowNewsContentPageImageActivity is
 * then started from the application context.
 */
package com.evtanix.android.component.webjs;

import android.content.Intent;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.zx.ShowNewsContentPageImageActivity;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import unnamed.RuntimeDataManager;

/**
 * 显示网页图片的js接口 
 * 
 *
 */
public class DisplayImageThumbnail extends PrinterJavaScriptInterface {
    public static final String NEWS_IMAGE_URL_KEY = "NEWS_IMAGE_URL_KEY";

    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);

        if (null != jsonData && !jsonData.equals("")) {
            Intent intent = new Intent(HexinApplication.getHxApplication(), ShowNewsContentPageImageActivity.class);
            // Starting an activity from the application context rather than from an activity
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RuntimeDataManager rdManager = MiddlewareProxy.getmRuntimeDataManager();
            // Without a RuntimeDataManager the payload cannot be stored, and the activity is not
            // started.
            if (rdManager == null) {
                return;
            }
            rdManager.setModuleName(jsonData);
            HexinApplication.getHxApplication().startActivity(intent);
        }
    }
}
