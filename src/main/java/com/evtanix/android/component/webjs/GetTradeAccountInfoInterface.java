/*
 * Gives a web page the signed account parameter built by AccountDialogUtil, wrapped as {"account":
 * value}. Nothing is sent when the WebView is null or the built value is empty, so the page must
 * cope with receiving no reply.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import org.json.JSONObject;

import unnamed.AccountDialogUtil;

/**
 * 获取栈内交易账号
 */
public class GetTradeAccountInfoInterface extends PrinterJavaScriptInterface {

    public static final String ACCOUNT = "account";

    @Override
    public void onEventAction(WebView view, String functionName, String message) {
        super.onEventAction(view, functionName, message);
        if (view == null) {
            return;
        }
        String account = AccountDialogUtil.buildSignedParam();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put(ACCOUNT, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The object is sent even if put threw; in that case it is empty.
        onActionCallBack(result);
    }
}
