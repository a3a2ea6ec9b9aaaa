/*
 * Shows a logout confirmation dialog requested by the page. onEventAction reads type and msg and
 * shows the dialog only when msg has non-blank text. It replies "1" at once in that case and "0"
 * otherwise, so the reply reports whether the dialog appeared, not what the user chose. Confirm
 * records a behavior string ending in "_loginout.confirm". For type "" or "thsAccount" inside a
 * Hexin context, it also submits a LoginRequest, clears the trading account data and resets the
 * time-share flag. Cancel only records "_loginout.cancel" and dismisses.
 */
package com.evtanix.android.component.webjs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.evtanix.android.component.hangqing.preview.TimeShareStatus;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogFactory;
import unnamed.LoginRequest;
import unnamed.WeituoAccountManager;

public class QuitAccount extends PrinterJavaScriptInterface {

    private static final String KEY_TYPE = "type";
    private static final String KEY_MSG = "msg";
    private static final String TYPE_THS_ACCOUNT = "thsAccount";

    private static final String CODE_SUCC = "1";
    private static final String CODE_ERR = "0";


    @Override
    public void onEventAction(final WebView webView, String s, String jsonStr) {
        super.onEventAction(webView, s, jsonStr);
        String code = CODE_ERR;
        // A null view, event name or payload skips the dialog and replies "0".
        if (webView != null && s != null && jsonStr != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // A missing type or msg key throws here, so the reply is "0" and no dialog is
                // shown.
                final String type = json.getString(KEY_TYPE);
                final String msg = json.getString(KEY_MSG);
                if (msg != null && !"".equals(msg.trim())) {
                    code = CODE_SUCC;
                    showQuitAccountDialog(webView.getContext(), msg, type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sent before the user has pressed either button.
        onActionCallBack(code);
    }

    private void showQuitAccountDialog(final Context context, String msg, final String type) {

        final Dialog dialog = DialogFactory.createWeituoConfirmDialog(
                context,
                context.getString(R.string.revise_notice),//标题
                msg,//提示信息
                context.getString(R.string.button_cancel),
                context.getString(R.string.label_ok_key));
        View ok_btn = dialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The recorded string is the type plus a suffix, e.g.
                // "thsAccount_loginout.confirm", or "_loginout.confirm" for an empty type.
                MiddlewareProxy.saveBehaviorStr(type + "_loginout.confirm");

                if ("".equals(type) || TYPE_THS_ACCOUNT.equals(type)) {
                    // Outside a Hexin context, or for any other type, confirm only records and
                    // dismisses.
                    if (context instanceof Hexin) {
                        MiddlewareProxy.submitAuthNetWorkClientTask(new LoginRequest());
                        WeituoAccountManager.getInstance().clearAccountData();
                        resetFlags();
                    }
                }
                dialog.dismiss();
            }
        });
        View cancel_btn = dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MiddlewareProxy.saveBehaviorStr(type + "_loginout.cancel");
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 退出账户时清理标志位
     */
    private void resetFlags() {
        TimeShareStatus.setHasOpenedTimeShare(false);
    }
}
