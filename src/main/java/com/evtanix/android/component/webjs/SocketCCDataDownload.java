/*
 * Lets the web page request data through the app's middleware connection and receive the answer.
 * onEventAction stores the requestText from the JSON payload in mRequestText and asks the inner
 * SocketRequestClient to send it. request wraps the text into a request body for
 * MiddlewareProxy.request, and receive turns a binary response into a string reply for the page.
 * Failures reply with code "0" and empty content; successes reply with code "1" and the
 * URL-encoded response text. The client shares mRequestText with the outer object, so each new
 * call overwrites the text of an earlier one.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BinaryMessage;
import unnamed.ClientInstanceRegistry;
import unnamed.DataReceiver;
import unnamed.ResponseData;

/**
 * 作用:通过服务器连接请求数据并回调给网页
 */
public class SocketCCDataDownload extends PrinterJavaScriptInterface {

    /**
     * One receiver per bridge instance; it is passed to ClientInstanceRegistry.releaseInstanceId
     * in onInterfaceRemoved.
     */
    private SocketRequestClient mClient = new SocketRequestClient();
    private String mRequestText = null;
    private final static String CONTENT = "content";
    private final static String REQUESTTEXT = "requestText";
    private final static String CODE = "code";
    private final static int CODE_SUCCESS = 1;
    private final static int CODE_FAILD = 0;

    @Override
    public void onEventAction(WebView view, String webId, String jsName, String jsonStr) {
        super.onEventAction(view, webId, jsName, jsonStr);
        // An empty payload fails at once. A payload without requestText, or with bad JSON, leaves
        // mRequestText null, and request then sends the failure reply.
        if (jsonStr == null || "".equals(jsonStr)) {
            onActionCallBack(getResponseJsonObj(null, CODE_FAILD));
        } else {
            try {
                JSONObject rootObj = new JSONObject(jsonStr);
                // The null fallback keeps a missing key as null rather than "", which is the value
                // request checks for.
                mRequestText = rootObj.optString(REQUESTTEXT, null);
            } catch (JSONException e) {
                e.printStackTrace();
                mRequestText = null;
            }

            mClient.request();
        }
    }

    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        if (mClient != null) {
            ClientInstanceRegistry.releaseInstanceId(mClient);
        }
    }

    /**
     * 封装返回json对象.
     * 
     */
    protected JSONObject getResponseJsonObj(String content, int code) {
        JSONObject obj = new JSONObject();
        // A null content becomes "", so failure replies carry an empty content field.
        if (content == null) {
            content = "";
        }
        try {
            obj.put(CODE, "" + code);
            // URLEncoder writes spaces as "+". Replacing every "+" with "%20" gives
            // percent-encoding throughout, while a literal plus has already become "%2B". For
            // example, "a b+c" becomes "a%20b%2Bc".
            obj.put(CONTENT, URLEncoder.encode(content, "utf-8").replaceAll("[+]", "%20"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return obj;

    }

    class SocketRequestClient implements DataReceiver {

        @Override
        public void receive(ResponseData response) {
            // Only BinaryMessage responses produce a reply; any other response type is ignored,
            // and the page gets no callback.
            if (response instanceof BinaryMessage) {
                BinaryMessage binaryMessage = (BinaryMessage) response;
                // The bytes are decoded with the platform default charset.
                String msgStr = new String(binaryMessage.getData());
                onActionCallBack(getResponseJsonObj(msgStr, CODE_SUCCESS));
            }
        }

        /**
         * @category 发送请求
         */
        @Override
        public void request() {
            // A null request text, which comes from a missing key or bad JSON, is answered with
            // failure instead of being sent.
            if (mRequestText == null) {
                onActionCallBack(getResponseJsonObj(null, CODE_FAILD));
                return;
            }
            String mTaskContent = mRequestText;
            // The body is newline-separated key=value lines: Host=xcs, then Url=<request text>,
            // then flag=get. resolveId supplies the id passed as the third argument.
            MiddlewareProxy.request(4200, 1101, resolveId(),
                    "Host=xcs" + "\nUrl=" + mTaskContent + "\nflag=" + "get", true, true);
        }

    }

    /**
     * 测试代码
     */
    public void test() {
        // Sets a fixed request text and sends it through the same request path that onEventAction
        // uses.
        mRequestText = "mobi_getdata_t.php?func=get_account&userid=12345678&param=";
        mClient.request();
    }

}
