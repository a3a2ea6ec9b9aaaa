/*
 * Bridges a WebView and native code: each onEventAction overload records the WebView, callback id
 * and, in the longer overloads, the handler name, and onActionCallBack later packs a result into
 * JSON and runs it as a call to window.WebViewJavascriptBridge._handleMessageFromObjC. Scripts
 * always run on the main thread, directly or posted through a lazily created Handler.
 * onActionCallBack sends nothing until an onEventAction has stored a WebView, and
 * onInterfaceRemoved clears that state and drops posts not yet run.
 */
package com.evtanix.android.webviewjsinterface;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WebViewUtils;

public class BaseJavaScriptInterface implements JavaScriptInterface {
    
    private static final String TAG = "BaseJavaScriptInterface";
    
    private String mCallBackId = null;
    private String mHandlerName = null;
    private Handler mCallbackHandler = null;
    /**
     * Held softly, so the WebView can still be collected under memory pressure; each use rechecks
     * get() for null.
     */
    private SoftReference<WebView> mWebViewRef = null;
    
    @Override
    public void onInterfaceRemoved() {
        if (mWebViewRef != null) {
            synchronized (mWebViewRef) {
                mWebViewRef.clear();
                mWebViewRef = null;
            }
        }
        if (mCallbackHandler != null) {
            // Drops LoadJsRunnable posts that have not run yet.
            mCallbackHandler.removeCallbacksAndMessages(null);
            mCallbackHandler = null;
        }
        mCallBackId = null;
    }
    
    @Override
    public void onEventAction(WebView webView, final String callBackId,
            String params) {
        // Records only when both arguments are non-null and leaves mHandlerName unchanged from
        // earlier calls.
        if (null != webView && null != callBackId) {
            mWebViewRef = new SoftReference<WebView>(webView);
            mCallBackId = callBackId;
        }
    }
    
    @Override
    public void onActionCallBack(final Object data) {
        if (mWebViewRef != null && mWebViewRef.get() != null) {
            synchronized(mWebViewRef){
                JSONObject jsonObject = new JSONObject();
                String message = null;
                try {
                    // The reply carries the stored callback id and handler name, so it answers the
                    // most recent onEventAction.
                    jsonObject.put("responseId", mCallBackId);
                    jsonObject.put("handlerName", mHandlerName);
                    jsonObject.put("responseData", data);
                    message = jsonObject.toString();
                    message = escapeString(message);
                } catch (JSONException e) {
                    // On failure message stays null and nothing is sent.
                    e.printStackTrace();
                }
                if (message != null && mWebViewRef != null && mWebViewRef.get() != null)
                {
                    WebView v = mWebViewRef.get();
                    if (v != null){
                        loadJavascriptOnMainThread(v, message);
                    }
                }
            }
        }
    }       
    
    // Escapes the message so it can sit inside a single-quoted JavaScript string
    private String escapeString(String message){
        if(message == null){
            return null;
        }
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before a quote would be doubled too. Example: a\b'c becomes a\\b\'c.
        return message.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    @Override
    public void onEventAction(WebView webView, String callBackId,
            String handlerName, String params) {
        if (null == webView) {
            return;
        }
        mWebViewRef = new SoftReference<WebView>(webView);
        mCallBackId = callBackId;
        mHandlerName = handlerName;
    }

    
    @Override
    public void onEventAction(WebView webView, String event, String callBackId,
            String handlerName, String params) {
        if (null == webView) {
            return;
        }
        mWebViewRef = new SoftReference<WebView>(webView);
        mCallBackId = callBackId;
        mHandlerName = handlerName;
    }
    
    protected void loadJavascriptOnMainThread(final WebView webView, final String javascript){
        if(webView != null && !TextUtils.isEmpty(javascript)){
            // On the main thread the script runs at once; elsewhere it is posted to the main
            // looper.
            if(Looper.myLooper() == Looper.getMainLooper()){
                loadJavascript(webView, javascript);
            }
            else{
                if(mCallbackHandler == null){
                    mCallbackHandler = new Handler(Looper.getMainLooper());
                }
                mCallbackHandler.post(new LoadJsRunnable(webView, javascript));
            }
        }
    }

    class LoadJsRunnable implements Runnable{
        private String javascript;
        private WebView webView;
        
        public LoadJsRunnable(final WebView webView, final String javascript){
            this.webView = webView;
            this.javascript = javascript;
        }
        
        @Override
        public void run() {
            loadJavascript(webView, javascript);
        }
    }
    
    protected void loadJavascript(final WebView webView, final String javascript){
        if(webView != null && !TextUtils.isEmpty(javascript)){
            // The message sits inside single quotes, which is why onActionCallBack escapes it
            // first.
            final String call = "javascript:" + "window.WebViewJavascriptBridge._handleMessageFromObjC" + "('" + javascript + "')";
            // Below KITKAT the call goes through WebViewUtils.loadUrl; from KITKAT on it uses
            // evaluateJavascript with no result callback.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                WebViewUtils.loadUrl(call, webView);
            } else {
                webView.evaluateJavascript(call, null);
            }
        }
        else{
            Log.e(TAG, "loadJavascript --> webView == null || TextUtils.isEmpty(javascript)");
        }
    }

}
