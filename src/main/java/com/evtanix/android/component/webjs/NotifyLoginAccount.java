/*
 * Logs in with a phone number and password sent by a page inside LoginAndRegisterActivity. The
 * message is parsed for tel and passwd, and each is checked in turn, with a tip dialog shown for
 * the first one that is empty. When both are present, a LoginAuthTask is submitted. Its
 * AuthListener closes the activity on success or shows the error text on failure, in each case
 * only while the activity is not finishing.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthListener;
import unnamed.LoginAuthTask;

public class NotifyLoginAccount extends PrinterJavaScriptInterface {
    private static final String PASSWD = "passwd";
    private static final String TEL = "tel";

    @Override
    public void onEventAction(WebView webView, String callbackId, String message) {
        super.onEventAction(webView, callbackId, message);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            // Pages hosted in any other context are ignored, and the message is not parsed.
            if (webView.getContext() != null && webView.getContext() instanceof LoginAndRegisterActivity) {
                final LoginAndRegisterActivity loginAndRegisterActivity = (LoginAndRegisterActivity) webView.getContext();
                JSONObject object = new JSONObject(message);
                String tel = object.optString(TEL);
                String passwd = object.optString(PASSWD);

                // optString returns an empty string for a missing key, so the empty check catches
                // that case. tel is checked before passwd, so only one tip is shown.
                if (tel == null || "".equals(tel)) {
                    loginAndRegisterActivity.showTipDialog(loginAndRegisterActivity.getResources().getString(R.string.alert_username_str));
                    return;
                }

                if (passwd == null || "".equals(passwd)) {
                    loginAndRegisterActivity.showTipDialog(loginAndRegisterActivity.getResources().getString(R.string.alert_password_str));
                    return;
                }

                AuthListener listener = new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        // The result can arrive after the user has left; the isFinishing check
                        // stops it closing a finishing activity.
                        if (loginAndRegisterActivity != null && !loginAndRegisterActivity.isFinishing()) {
                            loginAndRegisterActivity.close(true);
                        }
                    }

                    @Override
                    public void onAuthError(int code, int code2, String msg) {
                        // The two int error values are not inspected; only msg is shown.
                        if (loginAndRegisterActivity != null && !loginAndRegisterActivity.isFinishing()) {
                            loginAndRegisterActivity.showTipDialog(msg);
                        }
                    }
                };
                MiddlewareProxy.submitAuthNetWorkClientTask(new LoginAuthTask(tel, passwd, listener));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
