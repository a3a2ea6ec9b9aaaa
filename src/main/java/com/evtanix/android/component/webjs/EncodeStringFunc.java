/*
 * Base64-encodes string values sent by a web page and reports the result back through
 * onActionCallBack as JSON. onEventAction parses the message and collects each non-empty entry of
 * the encodeContent object into a map. It then checks encodeMethod and builds the reply with one
 * of the two getResponseJsonObj overloads: the String form for failures and the JSONObject form
 * for success. Every reply carries code as a string: "1" for success, "0" for bad input, "2" for
 * an unsupported method. With code "2" the reply also names base64 as the method that is accepted.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base643;

/**********************************************************************************************************
 *
 * 加密方法类
 **********************************************************************************************************/
public class EncodeStringFunc extends PrinterJavaScriptInterface {
  /**
   * Status values written into the reply's code field as strings, e.g. CODE_SUCCESS becomes "1".
   */
  private static final int CODE_SUCCESS = 1;
  private static final int CODE_ERROR = 0;
  private static final int CODE_ERROR_METHOD = 2;

  private static final String CODE = "code";
  private static final String ENCODE_CONTENT = "encodeContent";
  private static final String ENCODE_METHOD = "encodeMethod";
  private static final String ENCODE_METHOD_BASE64 = "base64";

  /**
   * 调用方法
   * 
   * @param view 加载页面
   * @param functionName 标记
   * @param message 传入参数
   */
  @Override
  public void onEventAction(WebView view, String functionName, String message) {
    super.onEventAction(view, functionName, message);

    // An absent or empty message gets code "0" with an empty encodeContent, and no parsing is
    // attempted.
    if (message == null || "".equals(message)) {
      onActionCallBack(getResponseJsonObj("", CODE_ERROR));
      return;
    }


    String encodeMethod = null;
    HashMap<String, String> paramsMap = new HashMap<String, String>();
    try {
      JSONObject jsonObject = new JSONObject(message);

      // optJSONObject gives null when encodeContent is missing or is not an object; that leaves
      // the map empty and leads to the code "0" reply below.
      JSONObject encodeContentObj = jsonObject.optJSONObject(ENCODE_CONTENT);
      String jsonKey = null;
      String value = null;
      if (encodeContentObj != null) {
        Iterator<String> it = encodeContentObj.keys();
        while (it != null && it.hasNext()) {
          jsonKey = it.next();
          value = encodeContentObj.optString(jsonKey);
          // Empty values are dropped, so {"a":"","b":"x"} encodes only b; if every value is empty
          // the request fails with code "0".
          if (value != null && !"".equals(value)) {
            paramsMap.put(jsonKey, value);
          }
        }
      }

      encodeMethod = jsonObject.optString(ENCODE_METHOD);
    } catch (JSONException e) {
      // Invalid JSON is only logged here; encodeMethod then stays null and the following check
      // answers code "0".
      e.printStackTrace();
    }

    // 校验传入有效原始字符
    if (paramsMap.isEmpty() || encodeMethod == null || "".equals(encodeMethod)) {
      onActionCallBack(getResponseJsonObj("", CODE_ERROR));
      return;
    }
    // 加密方式
    if (ENCODE_METHOD_BASE64.equals(encodeMethod)) {
      // Each collected entry is encoded under its own key, e.g.
      // {"encodeContent":{"pwd":"abc"},"encodeMethod":"base64"} yields code "1" with encodeContent
      // {"pwd": encoded abc}.
      Iterator<String> it = paramsMap.keySet().iterator();
      String key = null;
      String value = null;

      JSONObject encodeContentObj = new JSONObject();
      while (it != null && it.hasNext()) {
        key = it.next();
        value = paramsMap.get(key);

        try {
          // A failing put only drops that key; the remaining keys are still returned with code
          // "1".
          encodeContentObj.put(key, Base643.encodeToString(value, -1));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      onActionCallBack(getResponseJsonObj(encodeContentObj, CODE_SUCCESS));
    }

    // 方法不支持
    else {
      // The method name is compared case-sensitively, so "BASE64" or any other name gets code "2".
      onActionCallBack(getResponseJsonObj("", CODE_ERROR_METHOD));
      return;
    }
  }


  /**
   * 返回json
   * 
   * @param encodeContent 加密后字符串
   * @param code 1-成功，0-失败，2-方法不支持
   * @return 返回给页面的json
   */
  protected JSONObject getResponseJsonObj(String encodeContent, int code) {
    // A null content becomes "", so the encodeContent key is present in every reply built here.
    JSONObject encodeContentObj = new JSONObject();
    if (encodeContent == null) {
      encodeContent = "";
    }

    try {
      // 参数设置为1为成功，0为失败
      encodeContentObj.put(CODE, "" + code);
      encodeContentObj.put(ENCODE_CONTENT, encodeContent);

      // Only the unsupported-method reply adds encodeMethod, telling the page which method it
      // should use instead.
      if (code == CODE_ERROR_METHOD) {
        encodeContentObj.put(ENCODE_METHOD, ENCODE_METHOD_BASE64);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return encodeContentObj;
  }

  /**
   * 返回json
   * 
   * @param encodeContent 加密后的键值内容
   * @param code 1-成功，0-失败，2-方法不支持
   * @return 返回给页面的json
   */
  protected JSONObject getResponseJsonObj(JSONObject encodeContent, int code) {
    // Same reply shape as the String overload, except that encodeContent holds the object of
    // encoded values; null becomes an empty object.
    JSONObject encodeContentObj = new JSONObject();
    if (encodeContent == null) {
      encodeContent = new JSONObject();
    }

    try {
      // 参数设置为1为成功，0为失败
      encodeContentObj.put(CODE, "" + code);
      encodeContentObj.put(ENCODE_CONTENT, encodeContent);

      if (code == CODE_ERROR_METHOD) {
        encodeContentObj.put(ENCODE_METHOD, ENCODE_METHOD_BASE64);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return encodeContentObj;
  }

}
