/*
 * Shows a toast requested by a web page. The message must be JSON with string fields type and msg,
 * and only type "toast" does anything: it shows msg using the application context. No callback is
 * sent in any case, and invalid input is only logged.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ToastUtils;

/**
 * Android浏览器Javascript弹窗接口
 */
public class HXBrowserDialog extends PrinterJavaScriptInterface {

    private static final String TYPE = "type";
    private static final String TYPE_TOAST = "toast";
    private static final String MSG = "msg";

    @Override
    public void onEventAction(WebView view, String functionName, String message) {
        super.onEventAction(view, functionName, message);
        AppLog.logInfo("HXBrowserDialog", "onEventAction message=" + message);
        if (view == null || functionName == null || message == null) {
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(message);
            // getString throws for a missing key, so a message lacking type or msg ends in the
            // catch without a toast.
            String type = jsonData.getString(TYPE);
            String msg = jsonData.getString(MSG);
            if (TYPE_TOAST.equals(type)) {
                if (msg != null) {
                    ToastUtils.showWithContextDurationGravity(HexinApplication.getHxApplication(), msg, 2000,
                            1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
