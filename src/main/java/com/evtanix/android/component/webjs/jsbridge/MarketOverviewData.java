/*
 * JavaScript interface that answers a page's data request. When an event message carries param
 * "getData" and the view is a ZonglanWebview, it hands itself to that view's processMessage.
 */
package com.evtanix.android.component.webjs.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.component.hangqing.tab.ZonglanWebview;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import unnamed.SafeJsonObject;

/**
 * 用于向web页面传输大盘数据
 *
 */
public class MarketOverviewData extends PrinterJavaScriptInterface {
	@Override
	public void onEventAction(WebView mWebView, String fucName, String statId) {
		super.onEventAction(mWebView, fucName, statId);
	}

	/* (non-Javadoc)
	 * @see com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface#onEventAction(android.webkit.WebView, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onEventAction(WebView mWebView, String fucName, String statId, String message) {
		// The super call runs first, so getWebView already returns this view by the time
		// processMessage receives this object.
		super.onEventAction(mWebView, fucName, statId, message);
		SafeJsonObject json = SafeJsonObject.factory.parse(message);
		String hexinparam = json.optString("param");
		// Any other param, or a view of another type, leaves the event handled only by the base
		// classes.
		if("getData".equals(hexinparam)){
			if(mWebView instanceof ZonglanWebview){
				((ZonglanWebview) mWebView).processMessage(this);
				
			}
		}
	}
	@Override
	public void onInterfaceRemoved() {
		super.onInterfaceRemoved();
		
	}
}
