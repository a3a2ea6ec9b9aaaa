/*
 * Connects one WebView's page JavaScript to native JavaScriptInterface handlers. A script asset is
 * injected once per page load, and the page then sends JSON message queues through an object
 * exposed under the name android. Each message is routed to a handler taken from a cache, created
 * by reflection from a class name registered for its handler name, or taken from a plugin map.
 * Cached handlers are released through onInterfaceRemoved when a page starts, the script is
 * re-injected or the page is removed, and show/hide actions reach the page only when they differ
 * from the last one sent.
 */
package com.evtanix.android.webviewjsinterface;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WebViewUtils;

public class WebViewJavaScriptBridgePlus extends JavaScriptInterfaceFactory {
    private static final String TAG = "WebJavaScriptBridgePlus";
    public static final String JS_FILE_NAME = "WebViewJavascriptBridge.js";
    public static final String ACTION_ON_SHOW = "onShow";
    public static final String ACTION_ON_HIDE = "onHide";
    public static final int LOAD_PAGE_PROGRESS_LIMIT = 10;
    /**
     * Handlers for messages without an online id, keyed by callback id when one is given and by
     * handler name otherwise; emptied on each page start, injection and removal.
     */
    private Map<String, JavaScriptInterface> mJSInterfaceMappingCache = new ConcurrentHashMap<>();
    /**
     * Handlers keyed by the onlineId a message carries; the page can also drop entries itself
     * through onClearOnlineCache.
     */
    private Map<String, JavaScriptInterface> mOnlineInterfaceMappingCache = new ConcurrentHashMap<>();
    /**
     * Fallback handlers keyed by handler name, filled only through addPluginInterfacesCache; no
     * page lifecycle call clears it.
     */
    private Map<String, JavaScriptInterface> mPluginInterfaceMappingCache = new ConcurrentHashMap<>();
    private WebView mWebView = null;
    /**
     * Static, so the asset is read once and shared by every bridge instance in the process.
     */
    private static String mJavaScript;
    /**
     * Limits injection to once per load, whether it is triggered by progress updates or by page
     * finished; page start resets it.
     */
    private boolean mHasRegisterJavaScriptBridge = false;

    /**
     * Whether the host reports the page as visible; read at injection to decide whether an onHide
     * must be sent.
     */
    private boolean mIsOnShow = false;
    /**
     * Last action sent to the page; onClientPageEvent drops a repeat of it.
     */
    private String mNowAction = null;

    /**
     * The android object is registered at construction, so a null WebView leaves the bridge with
     * no page entry point.
     */
    public WebViewJavaScriptBridgePlus(WebView webView) {
        this.mWebView = webView;
        addJavascriptInterface();
    }

    /**
     * Notifies every cached handler before clearing, so each can release what it holds; the online
     * cache is handled separately by removeOnlineCache.
     */
    private void clearInterfaces() {
        if (mJSInterfaceMappingCache == null || mJSInterfaceMappingCache.isEmpty()) {
            return;
        }
        Set<String> keys = mJSInterfaceMappingCache.keySet();
        for (String str : keys) {
            JavaScriptInterface jInterface = mJSInterfaceMappingCache.get(str);
            if (jInterface != null) {
                jInterface.onInterfaceRemoved();
            }
        }
        mJSInterfaceMappingCache.clear();
    }

    private void removeOnlineCache() {
        if (mOnlineInterfaceMappingCache == null || mOnlineInterfaceMappingCache.isEmpty()) {
            return;
        }
        Set<String> keys = mOnlineInterfaceMappingCache.keySet();
        for (String key : keys) {
            JavaScriptInterface jInterface = mOnlineInterfaceMappingCache.get(key);
            if (jInterface != null) {
                jInterface.onInterfaceRemoved();
            }
        }
        mOnlineInterfaceMappingCache.clear();
    }

    /**
     * Turns the page's JSON array into messages. A non-array string yields an empty list, an
     * element that is not an object stops parsing and keeps what was read before it, and a missing
     * key reads as an empty string through optString.
     */
    private ArrayList<MessageStruct> parseMessageQueue(String messageQueueString) {
        if (messageQueueString == null) {
            return null;
        }
        ArrayList<MessageStruct> messagelist = new ArrayList<>();
        try {
            JSONArray msgQueueArray = new JSONArray(messageQueueString);
            for(int i=0; i<msgQueueArray.length(); i++) {
                JSONObject msgObject = msgQueueArray.getJSONObject(i);
                if (msgObject != null) {
                    MessageStruct msgStruct = new MessageStruct();
                    msgStruct.methodName = msgObject.optString("handlerName");
                    msgStruct.callbackID = msgObject.optString("callbackId");
                    msgStruct.messageData = msgObject.optString("data");
                    // onlineId stays null unless the key is present, and a non-null onlineId sends
                    // the message down the online-cache path in both lookup and dispatch.
                    if (msgObject.has("onlineId")) {
                        msgStruct.onlineId = msgObject.optString("onlineId");
                    }
                    if (msgStruct.methodName != null) {
                        messagelist.add(msgStruct);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messagelist;
    }

    /**
     * Resolves a handler in three steps: the cache under the message's key, then a new instance of
     * the class registered for the handler name, then the plugin map. Any reflective failure ends
     * in the plugin fallback, and whatever is found is cached so later messages with the same key
     * reuse that instance.
     */
    private JavaScriptInterface getJavaScriptInterface(MessageStruct msgStruct) {
        if (msgStruct == null) {
            return null;
        }
        JavaScriptInterface javaScriptInterface = getJsInterface(msgStruct.onlineId, msgStruct.methodName, msgStruct.callbackID);
        if (javaScriptInterface != null) {
            return javaScriptInterface;
        }

        try {
            // newInstance needs a public no-argument constructor; a handler name with no
            // registered entry passes null to Class.forName, and the resulting exception lands in
            // the catch-all below.
            Class<?> class1 = Class.forName(mJavaScriptInterfaces.get(msgStruct.methodName));
            if (class1 != null) {
                javaScriptInterface = (JavaScriptInterface) class1.newInstance();
            }
        } catch (ClassNotFoundException e) {
            javaScriptInterface = mPluginInterfaceMappingCache.get(msgStruct.methodName);
            e.printStackTrace();
            if (javaScriptInterface == null) {
                return null;
            }
            putJsInterface(msgStruct.onlineId, msgStruct.methodName, msgStruct.callbackID, javaScriptInterface);
            return javaScriptInterface;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        if (javaScriptInterface == null) {
            javaScriptInterface = mPluginInterfaceMappingCache.get(msgStruct.methodName);
            if (javaScriptInterface == null) {
                return null;
            }
        }
        putJsInterface(msgStruct.onlineId, msgStruct.methodName, msgStruct.callbackID, javaScriptInterface);
        return javaScriptInterface;
    }

    /**
     * Key choice mirrors getJsInterface: online id first, then a non-empty callback id, then the
     * handler name. For example {"handlerName":"share","callbackId":"cb1"} is stored under cb1,
     * and the same without callbackId under share; with neither non-empty, nothing is stored.
     */
    private void putJsInterface(String onlineID, String methodName, String callbackID, JavaScriptInterface javaScriptInterface) {
        if (onlineID != null) {
            mOnlineInterfaceMappingCache.put(onlineID, javaScriptInterface) ;
        } else if (!TextUtils.isEmpty(callbackID)) {
            mJSInterfaceMappingCache.put(callbackID, javaScriptInterface);
        } else if (!TextUtils.isEmpty(methodName)) {
            mJSInterfaceMappingCache.put(methodName, javaScriptInterface);
        }

    }

    private JavaScriptInterface getJsInterface(String onlineID, String methodName, String callbackID) {
        if (onlineID != null) {
            return mOnlineInterfaceMappingCache.get(onlineID);
        } else if (!TextUtils.isEmpty(callbackID)) {
            return mJSInterfaceMappingCache.get(callbackID);
        } else if (!TextUtils.isEmpty(methodName)) {
            return mJSInterfaceMappingCache.get(methodName);
        }
        return null;
    }

    /**
     * Only the non-online cache is touched; an empty id is ignored.
     */
    private void removeJsInterface(String callbackID) {
        if (!TextUtils.isEmpty(callbackID)) {
            mJSInterfaceMappingCache.remove(callbackID);
        }
    }

    private void addJavascriptInterface() {
        if (mWebView == null) {
            return;
        }
        // Page script can call the methods of this object as window.android; each forwards to the
        // bridge method of the same name.
        mWebView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void onActionEvent(String msg) {
                WebViewJavaScriptBridgePlus.this.onActionEvent(msg);
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void onClearOnlineCache(String msg) {
                WebViewJavaScriptBridgePlus.this.onClearOnlineCache(msg);
            }
        }, "android");
    }

    public void onWebViewPageShowed() {
        mIsOnShow = true;
        onClientPageEvent(ACTION_ON_SHOW, null);
    }

    public void onWebViewPageHided() {
        mIsOnShow = false;
        onClientPageEvent(ACTION_ON_HIDE, null);
    }

    /**
     * A reset is only needed after an injection; clearing the flag lets the next progress or
     * finished callback inject into the new page.
     */
    public void onWebViewPageStarted() {
        if (mHasRegisterJavaScriptBridge) {
            clearInterfaces();
            removeOnlineCache();
            mHasRegisterJavaScriptBridge = false;
        }
    }

    /**
     * With the WebView dropped, later page events and incoming messages return early.
     */
    public void onWebViewPageRemove() {
        clearInterfaces();
        removeOnlineCache();
        mWebView = null;
    }

    public void onWebViewPageFinished() {
        onClientInjectJavaScript();
    }
    public void onWebViewPageProgressChanged(WebView view, int newProgress) {
        // Example: progress 11 injects, while later calls at 60 or 100 and onWebViewPageFinished
        // find the flag set and do nothing.
        if(newProgress > LOAD_PAGE_PROGRESS_LIMIT) {
            onClientInjectJavaScript();
        }
    }

    public void onClientInjectJavaScript() {
        // The flag is set even when the asset could not be read or mWebView is null, so injection
        // is not attempted again until the next page start.
        if (!mHasRegisterJavaScriptBridge) {
            injectClientJavaScript();
            mHasRegisterJavaScriptBridge = true;
            // The freshly injected page is treated as shown. If the host says it is hidden, an
            // onHide is sent because it differs from onShow; if it is shown, a later onShow is
            // suppressed as a repeat.
            mNowAction = ACTION_ON_SHOW;
            if(!mIsOnShow){
                onClientPageEvent(ACTION_ON_HIDE,null);
            }
        }
    }

    private void injectClientJavaScript() {
        if (mWebView == null)
            return;
        Context context = mWebView.getContext();
        // Reads the whole asset in one read call sized by available(); if reading fails,
        // mJavaScript stays empty and nothing is injected.
        if (TextUtils.isEmpty(mJavaScript)) {
            InputStream is = null;
            try {
                is = context.getAssets().open(JS_FILE_NAME);
                int length = is.available();
                byte[] buffer = new byte[length];
                is.read(buffer);
                mJavaScript = new String(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(mJavaScript)) {
            // Handlers bound to the previous script are released before the new script runs.
            clearInterfaces();
            removeOnlineCache();
            evaluateJavascript(mJavaScript);
        }
    }

    public static void sendClientEventToWeb(WebView webView, String action, String data) {
        if (webView == null || TextUtils.isEmpty(action)) {
            Log.e(TAG, "sendClientEventToWeb --> webView == null || TextUtils.isEmpty(action)");
            return;
        }
        // action and data are placed inside single-quoted JavaScript string literals; a null data
        // arrives as the text null.
        String script = "javascript:" + "window.WebViewJavascriptBridge._handleActionEventFromObjC('" + action+ "','" + data + "')";
        // WebView has no evaluateJavascript before KitKat, so on older versions the script goes
        // through WebViewUtils.loadUrl.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            WebViewUtils.loadUrl(script, webView);
        } else {
            webView.evaluateJavascript(script, null);
        }
    }

    public void onClientPageEvent(String action, String data) {
        // Example: after onShow was sent, a second onWebViewPageShowed sends nothing, while
        // onWebViewPageHided sends onHide and records it.
        if (!TextUtils.equals(action, mNowAction) && mWebView != null) {
            sendClientEventToWeb(mWebView, action, data);
            mNowAction = action;
        }
    }

    /**
     * Uses mWebView without a null check; injectClientJavaScript checks it before calling.
     */
    public void evaluateJavascript(String script) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            WebViewUtils.loadUrl("javascript:" + script, mWebView);
        }  else {
            mWebView.evaluateJavascript(script,null);
        }
    }

    public boolean isHasRegisterJavaScriptBridge() {
        return mHasRegisterJavaScriptBridge;
    }

    public void setHasRegisterJavaScriptBridge(boolean hasRegisterJavaScriptBridge) {
        this.mHasRegisterJavaScriptBridge = hasRegisterJavaScriptBridge;
    }

    /**
     * Copies every entry of interfacesMap into the plugin map, replacing any handler already
     * stored under the same name; the map must be non-null.
     */
    public void addPluginInterfacesCache(Map<String, JavaScriptInterface> interfacesMap) {
        Set<String> keys = interfacesMap.keySet();
        for(String key : keys) {
            JavaScriptInterface ji = interfacesMap.get(key);
            mPluginInterfaceMappingCache.put(key, ji);
        }
    }

    public void clearPluginInterfacesCache() {
        mPluginInterfaceMappingCache.clear();
    }

    /**
     * Messages are dispatched in order to one of three onEventAction overloads: with online id and
     * all fields; with no callback id, which passes the handler name and data; or with a callback
     * id and data.
     */
    @JavascriptInterface
    public void onActionEvent(String msg) {
        if (msg == null) {
            return;
        }
        ArrayList<MessageStruct> messageList = parseMessageQueue(msg);
        if (messageList == null || messageList.size() == 0) {
            return;
        }
        if (mWebView == null) {
            return;
        }
        for (int i = 0; i < messageList.size(); i++) {
            MessageStruct struct = messageList.get(i);
            JavaScriptInterface javaScriptInterface = getJavaScriptInterface(struct);
            if (javaScriptInterface != null) {
                if (struct.onlineId != null) {
                    javaScriptInterface.onEventAction(mWebView, struct.onlineId, struct.callbackID, struct.methodName, struct.messageData);
                } else {
                    if (TextUtils.isEmpty(struct.callbackID)) {
                        javaScriptInterface.onEventAction(mWebView, struct.callbackID, struct.methodName, struct.messageData);
                        removeJsInterface(struct.callbackID);
                    } else {
                        javaScriptInterface.onEventAction(mWebView, struct.callbackID, struct.messageData);
                    }
                }
            }
        }
    }

    /**
     * msg is a JSON object whose onlineId array lists the entries to release. An entry "all"
     * releases the whole online cache, and unknown ids are skipped.
     */
    @JavascriptInterface
    public void onClearOnlineCache(String msg) {
        if (msg == null) {
            return;
        }

        List<String> onlineIdList = parseOnlineId(msg);
        if (onlineIdList.isEmpty()) {
            return;
        }

        if (onlineIdList.contains("all")) {
            removeOnlineCache();
        } else {
            for(String onlineId : onlineIdList){
                JavaScriptInterface javaScriptInterface = mOnlineInterfaceMappingCache.get(onlineId);
                if (javaScriptInterface != null) {
                    javaScriptInterface.onInterfaceRemoved();
                    mOnlineInterfaceMappingCache.remove(onlineId);
                }
            }
        }
    }

    /**
     * Returns an empty list rather than null on empty input, a missing onlineId array or malformed
     * JSON; an error partway through the array keeps the ids read so far.
     */
    private List<String> parseOnlineId(String msg) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONArray onlineIdArray = new JSONObject(msg).optJSONArray("onlineId");
                for (int index = 0; onlineIdArray != null && index < onlineIdArray.length(); index++) {
                    result.add(onlineIdArray.getString(index));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * One parsed message: methodName comes from handlerName and callbackID from callbackId.
     */
    public static class MessageStruct {
        public String methodName;
        public String callbackID;
        public String messageData;
        public String onlineId;
    }
}
