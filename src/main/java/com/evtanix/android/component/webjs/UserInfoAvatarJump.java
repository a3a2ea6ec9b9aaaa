/*
 * Handles a jump request from the web page. When the payload's webid field equals "2304", it asks
 * MiddlewareProxy to execute a StockAction built with 1 and 2794. Empty payloads, other webid
 * values, a null WebView and malformed JSON are ignored, and no reply is sent in any case.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.StockAction;

/**
 * 作用:js交互之跳转(头像相关部分)
 *
 */
public class UserInfoAvatarJump extends PrinterJavaScriptInterface {   
          
    /**用户头像信息*/
    private static final String USER_AVATARINFO ="2304";
    /**参数解析标识符*/
    private static final String FALG_JSON_WEBID = "webid";
    
    @Override
    public void onEventAction(WebView view, String type, String messageTitle) { 
	    super.onEventAction(view, type, messageTitle);
	    if(TextUtils.isEmpty(messageTitle)){
	        return;
	    }	    
	    try{
		JSONObject paramsObj = new JSONObject(messageTitle);
		// optString returns "" for a missing webid, which never matches.
		String targetType = paramsObj.optString(FALG_JSON_WEBID);
		/*用户头像信息对应的跳转*/
		if(view != null && USER_AVATARINFO.equals(targetType)){	   
		    MiddlewareProxy.executorAction(new StockAction(1, 2794));   
	    }  
	    }catch(JSONException e){
		AppLog.logThrowable(e);
	    }
    }
}
