/*
 * Relays messages from the related-varieties page to its HQTabBrower host. Both overloads call
 * processMessage: the three-argument one passes jsonStr and the four-argument one passes
 * callbackname. processMessage posts HQTabBrower.processMessage to the view's thread with this
 * interface as the reply target. Other WebViews are ignored.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.fenshitab.HQTabBrower;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

/**
 * 相关品种(关联品种)模块消息处理
 *
 */
public class RelatedVarietiesJsInterface extends PrinterJavaScriptInterface {
    private static final String TAG = "RelatedVarietiesJsInterface";

    @Override
	public void onEventAction(WebView webView, String s, String jsonStr) {
		super.onEventAction(webView, s, jsonStr);
		processMessage(jsonStr, webView);
	}

	@Override
	public void onEventAction(WebView webView, String s, String msg, String callbackname) {
		super.onEventAction(webView, s, msg, callbackname);
		processMessage(callbackname, webView);
	}

	private void processMessage(final String message, final WebView webView){
		if (webView instanceof HQTabBrower) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					((HQTabBrower) webView).processMessage(message, RelatedVarietiesJsInterface.this);
				}
			});
		}
	}

}
