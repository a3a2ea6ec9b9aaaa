/*
 * Decodes Base64 text for the page and replies with a code and the URL-encoded result. Each path
 * ends in one onActionCallBack built by getResponseJsonObj. The code is 0 for an empty payload, a
 * missing field or bad Base64, and 2 when decodeMethod is anything but "base64". Otherwise it is
 * 1, with the decoded text.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base643;

/*
 * 接受参数：
        {"decodeContent":"XXXXXX","decodeMethod":"base64"}

    返回参数：
    code：
    1.成功
    2.解码方式不支持，当前只支持base64
    0.失败
    decodeContent：解码后的字符串，经urlencode转码，失败时为空
    decodeMethod：仅在code为2时返回"base64"
 */
public class DecodeStringFunc extends PrinterJavaScriptInterface {
    
    private static final String DECODE_METHOD = "decodeMethod";
    private static final String DECODE_CONTENT = "decodeContent";
    private static final String CODE = "code";
    private static final String DECODE_METHOD_BASE64 = "base64";
    
    private static final int CODE_ERROR_METHOD = 2;

    private static final int CODE_SUCCESS = 1;

    private static final int CODE_ERROR = 0;
    
    
    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        // A null or empty payload fails at once. A whitespace-only payload goes on to parsing,
        // fails there, and ends in the same error through the emptiness check below.
        if( jsonData == null || "".equals(jsonData) ){
            onActionCallBack(getResponseJsonObj(null, CODE_ERROR));
            return;
        } else{
            String decodeStr = null;
            String decodeType = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                decodeStr = jsonObject.optString(DECODE_CONTENT);
                decodeType = jsonObject.optString(DECODE_METHOD);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if( TextUtils.isEmpty(decodeStr) || TextUtils.isEmpty(decodeType)){
                onActionCallBack( getResponseJsonObj( null, CODE_ERROR ));
                return;
            }
            // The method is compared case-sensitively, so "BASE64" gets code 2.
            if( !DECODE_METHOD_BASE64.equals(decodeType)){
                onActionCallBack( getResponseJsonObj( null, CODE_ERROR_METHOD ));
                return;
            }
            //base64解码
            try {
                // An IllegalArgumentException from Base643.decode is the only failure caught, and
                // it gives code 0. The bytes become text in the platform default charset, which is
                // UTF-8 on Android.
                byte[] bytes = Base643.decode(decodeStr, -1);
                decodeStr = "";
                if( bytes != null ){
                    decodeStr = new String(bytes);
                }
                onActionCallBack( getResponseJsonObj( decodeStr, CODE_SUCCESS ));
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                onActionCallBack( getResponseJsonObj( null, CODE_ERROR ));
                return;
            }
        }
    }
    
    protected JSONObject getResponseJsonObj( String decodeStr, int responseCode ){
        JSONObject jsonObject = new JSONObject();
        // Null content becomes empty, so error replies still carry decodeContent as an empty
        // string.
        decodeStr = decodeStr == null ? "" : decodeStr;
        try {
            // The code is sent as a string such as "1", not as a number.
            jsonObject.put(CODE, responseCode + "");
            // URLEncoder turns spaces into "+", so each "+" is swapped for "%20". A literal plus
            // was already encoded as "%2B" and is untouched; for example, "a b+c" is sent as
            // "a%20b%2Bc".
            jsonObject.put(DECODE_CONTENT, URLEncoder.encode(decodeStr, "utf-8").replaceAll( "[+]", "%20" ));
            if(responseCode == CODE_ERROR_METHOD){
                jsonObject.put(DECODE_METHOD, DECODE_METHOD_BASE64);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
