/*
 * Supplies a web page with a session id for the logged-in user. It reuses the stored id unless the
 * page forces a fresh one with {"fouceRequest":"true"}. When needed, a SessionCookieRequest is
 * started, and its sessionIdLoad callback feeds the same callBackSessionId path, which posts the
 * {"sessionid": …} reply to the main thread. Attempts are counted in a static requestTimes shared
 * by all instances. After three attempts without a non-empty id, the page gets "", and the count
 * resets on a non-empty reply or when the interface is removed.
 */
package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ClientInstanceRegistry;
import unnamed.SessionCookieRequest;
import unnamed.SessionStorage;

/**
 * 获取应用平台登录接口sessionid 除了用户能执行登录操作，其他操作都有自动重试机制，重试次数3。
 */
public class GetUserSessionidJSInterface extends PrinterJavaScriptInterface
        implements SessionCookieRequest.SessionCookieCallback {
    public static final String SESSIONID_KEY = "sessionid";
    public static final String JSON_REQUEST_FOUCE_KEY = "fouceRequest";//强制请求新的sessonid，如需要请求则传入：{fouceRequest:'true'}
    public static final String JSON_REQUEST_FOUCE_VALUE = "true";
    public static final int REQUEST_TIME = 3; //最多请求次数
    /**
     * Static, so the attempt limit spans every instance and every call until reset.
     */
    private static int requestTimes = 0;
    private SessionCookieRequest mSessionIdNetWorkClient;
    /**
     * Bound to the main looper, so replies run on the UI thread whichever thread sessionIdLoad
     * arrives on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

    };

    @Override
    public void onEventAction(WebView view, String functionName, String message) {

        super.onEventAction(view, functionName, message);
        if (view == null) {
            return;
        }
        boolean needRequestforceSessionId = false;//移动端和服务端交互的安全接口sessionId
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Only a fouceRequest value that reads as the string "true" forces a refresh; any
                // other value or a parse failure keeps the stored id in use.
                needRequestforceSessionId = TextUtils
                        .equals(jsonObject.optString(JSON_REQUEST_FOUCE_KEY),
                                JSON_REQUEST_FOUCE_VALUE);
            } catch (JSONException e) {
                AppLog.logThrowable(e);
            }
        }
        requestSessionId(needRequestforceSessionId);
    }

    @Override
    public void onInterfaceRemoved() {
        // The listener is cleared before release, so a late response does not call back into the
        // removed interface.
        if (mSessionIdNetWorkClient != null) {
            mSessionIdNetWorkClient.setListener(null);
            ClientInstanceRegistry.releaseInstanceId(mSessionIdNetWorkClient);
        }
        // Resetting gives the next page a full set of three attempts.
        requestTimes = 0;
        super.onInterfaceRemoved();
    }


    /**
     * 一共请求次数为3次
     *
     * @param needRequestforceSessionId true请求网络拿新的sessionID
     */
    private void requestSessionId(boolean needRequestforceSessionId) {
        // A user who is not logged in gets an empty id at once, without using up an attempt.
        if (MiddlewareProxy.getUserInfo() == null) {//未登陆
            callBackSessionId("");
            return;
        }
        if (!needRequestforceSessionId) {
            String sessioinId = SessionStorage.getSessionId();
            // Only null falls through to the network; an empty stored string is returned as it is.
            if (sessioinId != null) {
                callBackSessionId(sessioinId);
                return;
            }
        }
        // Example: with the counter at 2, this starts the third request and the counter becomes 3.
        // Later calls that need the network then get "" until a non-empty id resets the counter.
        if (requestTimes < REQUEST_TIME) {
            if (mSessionIdNetWorkClient != null) {
                // Any previous client is released before a new one replaces it.
                ClientInstanceRegistry.releaseInstanceId(mSessionIdNetWorkClient);
            }
            mSessionIdNetWorkClient = new SessionCookieRequest();
            mSessionIdNetWorkClient.setListener(this);
            mSessionIdNetWorkClient.request();
            requestTimes++;
        } else {
            callBackSessionId("");
        }
    }

    private void callBackSessionId(final String sessionId) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(SESSIONID_KEY, sessionId);
                        // Only a non-empty id resets the counter, so repeated empty results keep
                        // using up attempts.
                        if (!TextUtils.isEmpty(sessionId)) {
                            requestTimes = 0;
                        }
                        onActionCallBack(jsonObject);
                    } catch (JSONException e) {
                        AppLog.logThrowable(e);
                    }
                }
            });

        }
    }

    @Override
    public void sessionIdLoad(String sessionid) {
        // The network result takes the same posting path as a stored id.
        callBackSessionId(sessionid);
    }
}
