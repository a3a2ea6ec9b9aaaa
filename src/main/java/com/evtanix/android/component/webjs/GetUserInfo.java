/*
 * Returns the logged-in user's profile to a web page as JSON. Without user info or a trade
 * account, it answers only {"code":"0"} through getResponseJsonObj. Otherwise it sends code "1"
 * with userid, username, sid, mobile, email and online fields, each read from a UserInfoManager2
 * getter.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UserInfoManager2;

/**********************************************************************************************************
 *
 * 应用管家获取用户资料
 **********************************************************************************************************/
public class GetUserInfo extends PrinterJavaScriptInterface {
  /**
   * Written as strings: "1" for success, "0" for failure.
   */
  private static final int CODE_SUCCESS = 1;
  private static final int CODE_ERROR = 0;

  private static final String CODE = "code";
 
  private static final String USERID = "userid";
	private static final String USERNAME = "username";
	private static final String SID = "sid";
	private static final String MOBILE = "mobile";
	private static final String EMAIL = "email";
	private static final String ONLINE = "online";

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
		UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
		// The trade account is the required field; without it no other field is sent, even if the
		// others are available.
		if(userInfo==null||userInfo.getTradeAccount()==null){
			onActionCallBack(getResponseJsonObj(null, CODE_ERROR));
			return;
		}
		JSONObject data = new JSONObject();
		try {
			data.put(CODE, "" + CODE_SUCCESS);
			// userid carries the trade account value.
			data.put(USERID, userInfo.getTradeAccount());
			data.put(USERNAME, userInfo.getUserName());
			data.put(SID, userInfo.getSid());
			data.put(MOBILE, userInfo.getMobileNumber());
			data.put(EMAIL, userInfo.getUserLevel());
			data.put(ONLINE, userInfo.getOnlineTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even after a failed put; the object then holds only the fields put before the
		// failure.
		onActionCallBack(data);
  }
	
	/**
	 * Builds the failure reply; encodeContent is ignored, so the result is only {"code":
	 * "<code>"}.
	 */
	protected JSONObject getResponseJsonObj(String encodeContent, int code) {
    JSONObject data = new JSONObject();

    try {
      // 参数设置为1为成功，0为失败
      data.put(CODE, "" + code);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return data;
  }

}
