/*
 * Lets page script ask its container to change the share banner. When the WebView's direct parent
 * is an AdBannerHost, displayBanner receives a Bundle with showFlag set to 3; any other parent is
 * left alone. The four-argument overload ignores extData and reuses the three-argument path.
 */
package com.evtanix.android.component.webjs;

import android.os.Bundle;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import unnamed.AdBannerHost;

/**
 * 通知父容器关闭分享banner
 *
 */
public class CloseShareBanner extends PrinterJavaScriptInterface {
    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        if( view != null && view.getParent() instanceof AdBannerHost){//更新分享banner的显示状态
        	AdBannerHost parentView = (AdBannerHost)view.getParent();
            Bundle args = new Bundle();
        	args.putInt("showFlag", 3);
        	parentView.displayBanner(args);
        }
    }

    @Override
    public void onEventAction(WebView view, String event, String extData, String jsonData) {
        super.onEventAction(view, event, extData, jsonData);
        onEventAction(view, event, jsonData);
    }
}
