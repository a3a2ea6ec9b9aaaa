/*
 * Opens a page inside a dynamically loaded plugin when the web page asks. onEventAction reads
 * scheme, pname and cname from the JSON payload and collects the optional params object into
 * paramsMap via parseParamsMessage. It then checks that BullBundleManager has a receiver for the
 * scheme, builds a DLIntent for the package and class name, copies each parameter into it as a
 * string extra, and starts it. Each failure is answered with code "0" and a URL-encoded message. A
 * successful start sends no callback. With no network, a toast is shown instead of starting the
 * page.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.bull.BullBundleManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.ryg.dynamicload.internal.DLIntent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtils;

/**
 * 作用：打开插件页面
 */
public class StartPluginJSBridge extends PrinterJavaScriptInterface {

    /**
     * Keys read from the payload; CONTENT and CODE are the keys of the reply.
     */
    private final static String SCHEME = "scheme";
    private final static String PNAME = "pname";
    private final static String CNAME = "cname";
    private final static String PARAMS = "params";
    private final static String CONTENT = "content";
    private final static String CODE = "code";
    private final static String URL_PREFIX_HTTP = "http";
    private final static String URL_PREFIX_HTTPS = "https";
    private final static int CODE_FAIL = 0;

    private String mScheme = null;
    private String mPname = null;
    private String mCname = null;
    /**
     * Filled by parseParamsMessage and read when the intent is built; put means a repeated key
     * keeps its latest value.
     */
    private HashMap<String, String> paramsMap = new HashMap<String, String>();

    @Override
    public void onEventAction(WebView view, String webId, String jsName) {
        super.onEventAction(view, webId, jsName);
        // The third argument holds the JSON payload.
        if (TextUtils.isEmpty(jsName)) {
            onActionCallBack(getResponseJsonObj("参数为空", CODE_FAIL));
            return;
        }
        try {
            JSONObject rootJson = new JSONObject(jsName);
            mScheme = rootJson.optString(SCHEME);
            mPname = rootJson.optString(PNAME);
            mCname = rootJson.optString(CNAME);
            mScheme = rootJson.optString(SCHEME);
            String params = rootJson.optString(PARAMS);
            // Parameters are parsed before the required fields are checked; a bad or missing
            // params value leaves the map unchanged and does not fail the call.
            parseParamsMessage(params);

            // Scheme, package name and class name are all required; optString returns "" for a
            // missing key, so any absent one fails here.
            if (TextUtils.isEmpty(mScheme) || TextUtils.isEmpty(mPname) || TextUtils.isEmpty(mCname)) {
                onActionCallBack(getResponseJsonObj("参数错误", CODE_FAIL));
            } else {

                // The manager is taken from the application context for the receiver check, and
                // later from the WebView's context to start the activity.
                BullBundleManager bullBundleManager = BullBundleManager.getInstance(HexinApplication
                        .getHxApplication());
                // If no receiver exists for the scheme, the call ends with a failure reply before
                // any intent is built.
                if (!bullBundleManager.isSchemeHasReceiver(mScheme)) {
                    onActionCallBack(getResponseJsonObj("scheme没有接受者", CODE_FAIL));
                    return;
                }
                DLIntent intent = new DLIntent(mPname, mCname);
                Set<String> paramsSet = paramsMap.keySet();
                // Every parameter is passed as a String extra, because parseParamsMessage stores
                // values through optString.
                for (String key : paramsSet) {
                    intent.putExtra(key, paramsMap.get(key));
                }
                // Without a WebView there is no context to start from, so nothing is started and
                // no reply is sent.
                if (view != null) {
                    // A network type of 0 shows the network_not_avaliable string for 4000 ms and
                    // sends no callback.
                    if (HexinUtils.currentNetworkType(view.getContext()) == 0) {
                        ToastUtils.showWithContextDurationGravity(view.getContext(), view.getContext().getResources()
                                .getString(R.string.network_not_avaliable), 4000, 0);
                        return;
                    } else {
                        BullBundleManager.getInstance(view.getContext()).startBundleActivity(view.getContext(), intent);
                    }
                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            // Malformed payload JSON gets the same failure reply as missing fields.
            onActionCallBack(getResponseJsonObj("参数错误", CODE_FAIL));
        }
    }

    /**
     * 封装返回json对象.
     * 
     */
    protected JSONObject getResponseJsonObj(String content, int code) {
        // Content is URL-encoded as UTF-8 with "+" replaced by "%20", so the messages reach the
        // page percent-encoded; for example, a space becomes %20 and a plus becomes %2B.
        JSONObject obj = new JSONObject();
        if (content == null) {
            content = "";
        }
        try {
            obj.put(CODE, "" + code);
            obj.put(CONTENT, URLEncoder.encode(content, "utf-8").replaceAll("[+]", "%20"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return obj;

    }
    
    /**
     * Returns false for empty input or malformed JSON, and true otherwise. Only the constructor
     * can throw, so malformed JSON leaves the map as it was.
     */
    private boolean parseParamsMessage(String paramsStr) {
        if (paramsStr == null || "".equals(paramsStr)) {
            return false;
        }
        try {
            JSONObject paramsObj = new JSONObject(paramsStr);
            Iterator<?> iter = paramsObj.keys();
            while (iter.hasNext()) {
                Object keyname = iter.next();
                String key = keyname.toString();
                String value = paramsObj.optString(key);
                if (key != null && value != null) {
                    paramsMap.put(key, value);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
