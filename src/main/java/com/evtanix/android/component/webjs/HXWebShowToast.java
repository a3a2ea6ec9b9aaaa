/*
 * Shows a toast or a one-button prompt dialog when a web page asks through JSON. Both
 * onEventAction overloads log the JSON and pass it to handleEvent: the three-argument one passes
 * param, the four-argument one its fourth argument. handleEvent parses the JSON into the three
 * m-fields and copies them before posting work to the main looper. Type 1 shows a dialog and
 * dismisses any one still showing. Other types show a toast with duration 4000 when "toasttime" is
 * "1", and 2000 otherwise. onInterfaceRemoved drops pending posts and dismisses the dialog.
 */
package com.evtanix.android.component.webjs;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.DialogFactory;
import unnamed.ToastUtils;

/**
 * web 调用客户端显示toast或提示对话框
 *
 */
public class HXWebShowToast extends PrinterJavaScriptInterface {
    /**
     * These parsed fields persist across calls. A parse failure leaves the previous values, so
     * invalid JSON shows the last content again. A missing "toastmessage" becomes "", which shows
     * nothing.
     */
    private String mToastContent = "";

    private String mToastShowTime = "";

    private int mToastType = TOAST_TYPE_TOAST;

    private static final String TOAST_MESSAGE_KEY = "toastmessage";

    private static final String TOAST_TIME_KEY = "toasttime";

    private static final String TAG = "HXWebShowToast";

    private static final String TOAST_SHOW_LONG_TYPE = "1";

    private static final String TOAST_TYPE = "toasttype";

    private static final int TOAST_TYPE_TOAST = 0;
    
    private static final int TOAST_TYPE_DIALOG = 1;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls the
     * bridge.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Dialog mDialog;

    public HXWebShowToast() {
        super();
    }

    @Override
    public void onEventAction(WebView view, String callbackId, String param,
            String sdCard) {
        super.onEventAction(view, callbackId, param, sdCard);
        AppLog.logInfo(TAG, "onEventAction2 message:" + sdCard + ",callbackId:" + callbackId);
        handleEvent(view, sdCard);
    }

    @Override
    public void onEventAction(WebView view, String callbackId, String param) {
        super.onEventAction(view, callbackId, param);
        AppLog.logInfo(TAG, "onEventAction message:" + param + ",callbackId:" + callbackId);
        handleEvent(view, param);
    }

    private void handleEvent(final WebView webView, String paramInfo) {
        if (!TextUtils.isEmpty(paramInfo)) {
            parseJson(paramInfo);
            // Copies taken at post time, so a later parse cannot change what this Runnable shows.
            final String toastContent = mToastContent;
            final String toastShowTime = mToastShowTime;
            final int toastType = mToastType;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(toastContent)) {
                        if (toastType == TOAST_TYPE_DIALOG) {
                            // Dismissing the earlier dialog first keeps at most one prompt open;
                            // mDialog then refers to the new one.
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            mDialog = DialogFactory.createPromptDialog(webView.getContext(), "提示", 
                                (CharSequence) toastContent, "确定");
                            View button = mDialog.findViewById(R.id.ok_btn);
                            button.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });
                            mDialog.show();
                        } else {
                            if (TOAST_SHOW_LONG_TYPE.equals(toastShowTime)) {
                                ToastUtils.showWithContextDuration(HexinApplication.getHxApplication(), toastContent, 4000);
                            } else {
                                ToastUtils.showWithContextDuration(HexinApplication.getHxApplication(), toastContent, 2000);
                            }
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        // Passing null removes all pending Runnables on this handler, so no toast or dialog
        // appears after removal.
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void parseJson(String paramInfo) {
        JSONObject json = null;
        try {
            json = new JSONObject(paramInfo);
            mToastContent = json.optString(TOAST_MESSAGE_KEY);
            mToastShowTime = json.optString(TOAST_TIME_KEY);
            // A missing "toasttype" gives 0, and any value except 1 is treated as a toast.
            mToastType = json.optInt(TOAST_TYPE, TOAST_TYPE_TOAST);
            AppLog.logInfo(TAG, "mToastContent :" + mToastContent
                    + ",mToastShowTime:" + mToastShowTime);
        } catch (JSONException e) {
            AppLog.logInfo(TAG, "exception message:" + e.getMessage());
            e.printStackTrace();
        }
    }

}
