/*
 * Wraps the base JavaScript interface so that each script sent to the page is first written to the
 * debug log channel. It also keeps the WebView from the latest onEventAction call, so subclasses
 * can reach it through getWebView until onInterfaceRemoved drops it.
 */
package com.evtanix.android.component.webjs.bridge;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;

import java.lang.ref.SoftReference;

import unnamed.DebugLogChannel;

/**
 * 带log输出的JavaScriptInterface
 */
public class PrinterJavaScriptInterface extends BaseJavaScriptInterface{

    /**
     * Replaced on every event. A SoftReference lets the garbage collector reclaim the WebView, so
     * get() can return null even before removal.
     */
    private SoftReference<WebView> mWebViewRef = null;

    @Override
    public void onEventAction(WebView mWebView, String fucName, String statId) {
        super.onEventAction(mWebView, fucName, statId);
        mWebViewRef = new SoftReference<WebView>(mWebView);
    }

    @Override
    public void onEventAction(WebView mWebView, String fucName, String statId, String extra) {
        super.onEventAction(mWebView, fucName, statId, extra);
        mWebViewRef = new SoftReference<WebView>(mWebView);
    }

    @Override
    public void loadJavascript(WebView webView, String jsCode){
        DebugLogChannel.getInstance().logPrefixed(jsCode, 2);
        super.loadJavascript(webView, jsCode);
    }

    /**
     * Returns null both before any event has arrived and after the reference has been cleared or
     * collected.
     */
    public WebView getWebView() {
        if (mWebViewRef == null) {
            return null;
        }

        return mWebViewRef.get();
    }

    @Override
    public void onInterfaceRemoved() {
        DebugLogChannel.getInstance().logPrefixed("onInterfaceRemoved ", 2);
        if (mWebViewRef != null) {
            mWebViewRef.clear();
            mWebViewRef = null;
        }
        super.onInterfaceRemoved();
    }
}
