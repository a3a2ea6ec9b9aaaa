/*
 * Shows a confirmation dialog for calling a phone number supplied by the web page, and places the
 * call when the user confirms. onEventAction parses phoneNumber and numberMessage from the JSON
 * payload through getWebCallData. showCallPhoneDialog builds the dialog from DialogFactory, hides
 * its title and top line, and fills in the prompt text. An empty number shows a toast instead of
 * the dialog, and nothing is sent back to the page.
 */
package com.evtanix.android.component.webjs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BehaviorTracker;
import unnamed.DialogFactory;
import unnamed.ToastUtils;

public class WebCallPhoneJsInterface extends PrinterJavaScriptInterface {
    /** 电话 */
    private String JSON_KEY_PHONENUMBER = "phoneNumber";
    /** 号码说明 */
    private String JSON_KEY_NUMBERMESSAGE = "numberMessage";
    /** 此号码无效 */
    private String PHONENUMBER_ISEMPTY_MESSAGE = "此号码无效";

    @Override
    public void onEventAction(WebView webView, String key, final String jsonStr) {
	super.onEventAction(webView, key, jsonStr);
	if (webView == null || TextUtils.isEmpty(jsonStr)) {
	    return;
	}
	final Context context = webView.getContext();
	HashMap<String, String> phoneMap = getWebCallData(jsonStr);
	showCallPhoneDialog(context, phoneMap);
    }

    /**
     * 解析json
     *
     * @param messageString
     */
    public HashMap<String, String> getWebCallData(String messageString) {
	// After a successful parse the map holds both keys, with "" for a missing field. On malformed
	// JSON it stays empty, so the later lookups yield null.
	HashMap<String, String> map = new HashMap<String, String>();
	try {
	    JSONObject jsonObject = new JSONObject(messageString);
	    String phoneString = jsonObject.optString(JSON_KEY_PHONENUMBER);
	    String numberMessage = jsonObject.optString(JSON_KEY_NUMBERMESSAGE);
	    map.put(JSON_KEY_PHONENUMBER, phoneString);
	    map.put(JSON_KEY_NUMBERMESSAGE, numberMessage);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return map;
    }

    /**
     * 显示打电话提示框
     */
    public void showCallPhoneDialog(final Context context, HashMap<String, String> weituoMap) {
	Resources resources = context.getResources();
	String guanbi = resources.getString(R.string.button_cancel);// 关闭
	String callPhone = resources.getString(R.string.wt_call_phone);// 拨打
	final String phoneString = weituoMap.get(JSON_KEY_PHONENUMBER);
	String numberMesString = weituoMap.get(JSON_KEY_NUMBERMESSAGE);
	// A null or empty number shows a 2000 ms toast and no dialog.
	if (TextUtils.isEmpty(phoneString)) {
	    ToastUtils.showWithContextDurationGravity(context ,PHONENUMBER_ISEMPTY_MESSAGE, 2000, 4);
	    return;
	}
	// The dialog is created with an empty title and the number as its prompt; the title views are
	// then hidden and the prompt text is replaced below.
	final Dialog dialog = DialogFactory.createWeituoConfirmDialog(context, "", phoneString, guanbi, callPhone);
	dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
	dialog.findViewById(R.id.top_line).setVisibility(View.GONE);
	Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
	Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
	final TextView tv = (TextView) dialog.findViewById(R.id.prompt_content);
	String temp = phoneString;
	// With a description, the prompt becomes the webcallphone_add_mes format string filled with
	// the number, followed by the description; without one, the prompt is just the number.
	if (!TextUtils.isEmpty(numberMesString)) {
	    String addMes = resources.getString(R.string.webcallphone_add_mes);
	    temp = String.format(addMes, temp) + numberMesString;
	}
	// Equal top and bottom padding around the centred prompt.
	int padding = resources.getDimensionPixelOffset(R.dimen.mgkh_default_320dp_of_5);
	tv.setPadding(0, padding, 0, padding);
	tv.setText(temp);
	tv.setGravity(Gravity.CENTER);

	cancelBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {
		dialog.dismiss();
	    }
	});
	okBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {
		// The tap is logged to BehaviorTracker before the phone activity starts, and the dialog is
		// dismissed afterwards.
		BehaviorTracker.logPageToggle("wangye.kefu.boda",false);
		HexinUtils.startPhoneCallActivity(context, phoneString);
		dialog.dismiss();
	    }
	});
	dialog.show();
    }
}
