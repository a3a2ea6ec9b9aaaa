/*
 * Shows a native confirm dialog requested by page JavaScript and reports the choice back through
 * onActionCallBack: "1" for the OK button, "0" for cancel or any other dismissal. Both
 * onEventAction overloads feed processMessage, which drops empty or repeated messages, parses the
 * JSON into a DialogModel, builds the dialog and wires the button and dismiss listeners. The raw
 * message stays in the runtime data manager until the dialog is dismissed. The dialog and
 * isClickBtn fields are shared by the click listeners, the dismiss listener and
 * onInterfaceRemoved.
 */
package com.evtanix.android.component.webjs;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CustomDialog;
import unnamed.DialogFactory;

/**
 * 提示弹窗，一次只展示一个弹窗
 */

public class WebUseClientDialog extends PrinterJavaScriptInterface {
    /**
     * Keys read from the incoming JSON; a missing key reads as an empty string, or as false for
     * isCancelable.
     */
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_CANCEL_BTN_NAME = "cancelBtn";
    private static final String JSON_KEY_OK_BTN_NAME = "okBtn";
    private static final String JSON_KEY_DIALOG_CONTENT = "content";
    private static final String JSON_KEY_DIALOG_CANCELABLE = "isCancelable";
    private static final String OK_VALUE = "1";
    private static final String CANCEL_VALUE = "0";
    /**
     * Most recently built dialog; each accepted message replaces it, and onInterfaceRemoved
     * dismisses it if it is still showing.
     */
    private CustomDialog dialog;
    /**
     * Set by a button click just before dismiss, so the dismiss listener does not send a second
     * result; it is reset there for the next dialog.
     */
    private boolean isClickBtn = false;


    @Override
    public void onEventAction(WebView webView, String appId, String resultCallId, String obj) {
        super.onEventAction(webView, appId, resultCallId, obj);
        processMessage(obj);
    }

    @Override
    public void onEventAction(WebView webview, String appId, String obj) {
        super.onEventAction(webview, appId, obj);
        processMessage(obj);
    }

    private void processMessage(String obj) {
        if (TextUtils.isEmpty(obj)) {
            return;
        }
        WebView browser = getWebView();

        if (browser == null) {
            return;
        }
        // Only a message identical to the one already stored returns here; a different message
        // passes and builds another dialog.
        if (obj.equals(MiddlewareProxy.getmRuntimeDataManager().getWebDialogMessage())) {
            return;
        }

        // Stored before parsing; only the dismiss listener clears it.
        MiddlewareProxy.getmRuntimeDataManager().setWebDialogMessage(obj);

        final DialogModel dialogModel = parseJson(obj);

        if (dialogModel == null) {
            return;
        }
        dialog = DialogFactory.createConfirmDialog(browser.getContext(), dialogModel.title, dialogModel.content, dialogModel.okBtn, dialogModel.cancelBtn);
        if (dialog == null) {
            return;
        }
        // The cancel button gets a listener only when the message names one; an empty cancelBtn
        // leaves it untouched.
        if (!TextUtils.isEmpty(dialogModel.cancelBtn)) {
            Button cacelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
            if (cacelBtn == null) {
                return;
            }
            cacelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isClickBtn = true;
                    onActionCallBack(CANCEL_VALUE);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

        }
        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickBtn = true;
                onActionCallBack(OK_VALUE);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // A missing isCancelable parses to false, so by default the back key cannot close the
        // dialog.
        if (dialogModel.cancelable) {
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
        }

        // Runs on every dismissal. Example: tapping OK sends "1" and sets isClickBtn, so this
        // listener sends nothing more; closing with the back key sends "0" from here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MiddlewareProxy.getmRuntimeDataManager().setWebDialogMessage("");
                if (!isClickBtn) {
                    onActionCallBack(CANCEL_VALUE);
                }
                isClickBtn = false;
            }
        });
        dialog.show();

    }

    /**
     * Returns null when the text is not a JSON object, which stops processMessage; missing fields
     * become empty strings or false.
     */
    private DialogModel parseJson(String obj) {
        DialogModel dialogModel = null;
        try {
            JSONObject jsonObject = new JSONObject(obj);
            dialogModel = new DialogModel();
            dialogModel.title = jsonObject.optString(JSON_KEY_TITLE);
            dialogModel.cancelBtn = jsonObject.optString(JSON_KEY_CANCEL_BTN_NAME);
            dialogModel.okBtn = jsonObject.optString(JSON_KEY_OK_BTN_NAME);
            dialogModel.content = jsonObject.optString(JSON_KEY_DIALOG_CONTENT);
            dialogModel.cancelable = jsonObject.optBoolean(JSON_KEY_DIALOG_CANCELABLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dialogModel;
    }

    /**
     * The dismiss goes through the dismiss listener, so "0" is still sent unless a button was
     * already tapped.
     */
    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    class DialogModel {
        private String title;//标题
        private String cancelBtn;//取消按钮名
        private String okBtn;//确定按钮名
        private String content;//描述
        private boolean cancelable;//是否返回键可关闭Dialog

        @Override
        public String toString() {
            return "DialogModel{" +
                    "title='" + title + '\'' +
                    ", cancelBtn='" + cancelBtn + '\'' +
                    ", okBtn='" + okBtn + '\'' +
                    ", content='" + content + '\'' +
                    ", isCancelable=" + cancelable +
                    '}';
        }
    }
}
