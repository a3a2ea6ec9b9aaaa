/*
 * Turns a page message into a MessageInfo, tags it with the message's title and passes it to
 * ChannelAd's handleReward.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.ad.ChannelAd;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MessageInfo;

public class JumpAfterLogin extends PrinterJavaScriptInterface {

	@Override
	public void onEventAction(WebView webView, String callbackId, String message) {
		super.onEventAction(webView, callbackId, message);
		JSONObject jsonobj = null;
		MessageInfo info = null;
		try {
			jsonobj = new JSONObject(message);
			// The model is built from the M object; a null result stops here without calling
			// handleReward.
			info = HexinUtils.parseJsonToModel(jsonobj.optJSONObject("M"));
			if( info == null){
			    return;
			}
			info.extra3 = jsonobj.optString("title");
			info.flagT = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the message is not a JSON object, info stays null and nothing is passed on.
		if(info != null){
		    ChannelAd.getInstance().handleReward(info);
		}
	}

}
