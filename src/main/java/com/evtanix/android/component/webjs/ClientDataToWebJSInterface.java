/*
 * Hands client-held values to the page on request. Both event overloads pass the payload to
 * handEvent, which reads its parameter field and answers through onActionCallBack. kaihuFlag
 * returns KaihuFlagManager's saved value, ClipboardData returns stored clipboard JSON merged with
 * the saved jjid and comeFrom, and comeFromAndjjid returns the user source and jjid. Each reply is
 * wrapped in an object keyed by the requested parameter. Any other parameter gets an empty string
 * back, while an empty payload gets no reply.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.sp.SpFunctionConfig;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.KaihuFlagManager;
import unnamed.UserSourceManager;

/**
 * 封装webview和client之间隐私数据传递 call: parameter="kaihuFlag" / parameter="ClipboardData"
 * / parameter="comeFromAndjjid"
 * 
 */
public class ClientDataToWebJSInterface extends PrinterJavaScriptInterface {

    public static final String TAG = "ClientDataToWebJSInterface";

    public static final String JSON_VALUE_KAIHUFLAG = "kaihuFlag";

    public static final String JSON_CLIP_DATA = "ClipboardData";

    public static final String JSON_KEY_JJID = "jjid";

    public static final String JSON_KEY_PARAMETER = "parameter";

    public static final String JSON_KEY_USER_SOURCE = "comeFrom";

    public static final String JSON_VALUE_USER_SOURCE = "comeFromAndjjid";

    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        handEvent(jsonData);
    }

    @Override
    public void onEventAction(WebView view, String event, String extData, String jsonData) {
        super.onEventAction(view, event, extData, jsonData);
        handEvent(jsonData);
    }

    private void handEvent(String jsonData) {
        // The raw payload is logged before any check, including when it is empty.
        AppLog.logInfo(TAG, " ClientDataToWebJSInterface :" + jsonData);
        if (!TextUtils.isEmpty(jsonData)) {
			String parameter = getParameter(jsonData);
			if( TextUtils.equals(parameter, JSON_VALUE_KAIHUFLAG) ){
				onActionCallBack(createKaihuFlagJSONObject(parameter));
			}else if( TextUtils.equals(parameter, JSON_CLIP_DATA) ){
				onActionCallBack(createClipDataJSONObject(JSON_CLIP_DATA));
			}else if( TextUtils.equals(parameter, JSON_VALUE_USER_SOURCE) ){
			    onActionCallBack(createUserSourceJSONObject(parameter));
			}else{
				// Unknown, missing or unparsable parameters end here, since getParameter yields
				// null or an empty string for them.
				onActionCallBack("");
			}
        }
    }

    /* 解析请求中的parameter字段 */
    private String getParameter(String jsonData) {
        // Returns null when the payload is not valid JSON and an empty string when the parameter
        // key is missing; both fall through to the empty reply.
        String outString = null;
        try {
            JSONObject obj = new JSONObject(jsonData);
            outString = obj.optString(JSON_KEY_PARAMETER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outString;
    }

    /**
     * 剪切板传递
     * 
     * @param parameter
     */
    private JSONObject createClipDataJSONObject(String parameter) {
        // Builds {parameter: {stored clipboard fields, jjid, comeFrom}}, adding jjid and comeFrom
        // only when non-empty; they replace same-named stored fields. For example, stored
        // {"a":"1"} with jjid "9" and no source gives {"ClipboardData":{"a":"1","jjid":"9"}}.
        JSONObject callbackObj = new JSONObject();
        String clipData = SpFunctionConfig.INSTANCE.getClipDataJson();
        try {
            JSONObject clipDataJson = new JSONObject();
            if (!TextUtils.isEmpty(clipData)) {
                // An empty stored string leaves the empty object. Stored text that is not valid
                // JSON jumps to the catch, so the reply is just {} without the parameter key.
                clipDataJson = new JSONObject(clipData);
            }
            String jjid = SpFunctionConfig.INSTANCE.getClipJjid();
            if (!TextUtils.isEmpty(jjid)) {
                clipDataJson.put(JSON_KEY_JJID, jjid);
            }
            String comeFrom = SpFunctionConfig.INSTANCE.getClipUserSource();
            if (!TextUtils.isEmpty(comeFrom)) {
                clipDataJson.put(JSON_KEY_USER_SOURCE, comeFrom);
            }
            callbackObj.put(parameter, clipDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logInfo(TAG, "createClipDataJSONObject callback data" + callbackObj.toString());
        return callbackObj;
    }

    /**
     * 开户标识传递
     * 
     * @param parameter
     */
    private JSONObject createKaihuFlagJSONObject(String parameter) {
        JSONObject callbackObj = new JSONObject();
        String kaihuFlag = KaihuFlagManager.getInstance().getSavedQsid();
        try {
            // With org.json, putting a null value removes the key, so a null saved value yields
            // the reply {}.
            callbackObj.put(parameter, kaihuFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logInfo(TAG, "createKaihuFlagJSONObject callback data" + callbackObj.toString());
        return callbackObj;
    }

    /**
     * 用户来源传递
     * 
     * @param parameter
     */
    private JSONObject createUserSourceJSONObject(String parameter) {
        JSONObject callbackObj = new JSONObject();
        try {
            JSONObject clipDataJson = new JSONObject();
            String userSource = UserSourceManager.getInstance().getSourceFromSp();
            // The stored marker "noSource" is sent as an empty string; any other value is passed
            // through unchanged.
            if (TextUtils.equals(userSource, "noSource")) {
                clipDataJson.put(JSON_KEY_USER_SOURCE, "");
            } else {
                clipDataJson.put(JSON_KEY_USER_SOURCE, userSource);
            }
            // jjid is put without an emptiness check, unlike in the clipboard reply.
            clipDataJson.put(JSON_KEY_JJID, SpFunctionConfig.INSTANCE.getClipJjid());
            callbackObj.put(parameter, clipDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logInfo(TAG, "createUserSourceJSONObject callback data" + callbackObj.toString());
        return callbackObj;
    }

}
