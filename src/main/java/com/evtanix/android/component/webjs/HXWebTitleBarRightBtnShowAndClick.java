/*
 * Lets a web page show or hide the title bar's right-hand button and choose what a tap on it does.
 * Both onEventAction overloads pass the JSON message to handleEvent. handleEvent parses it with
 * parseJson and posts the title-bar work to the main thread through mHandler. Showing the button
 * sets its text on the Browser and attaches a click listener to the title bar's right container,
 * and hiding it removes the button. onInterfaceRemoved takes the button down, drops any posted
 * work that has not run yet and clears the cached container.
 */
package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ClientHtmlJump;
import unnamed.UiManager;

/**
 * 标题栏右侧按钮显示与隐藏 点击
 */

public class HXWebTitleBarRightBtnShowAndClick extends PrinterJavaScriptInterface {
    private static final String TAG = "HXWebTitleBarRightBtn";
    /**
     * JSON keys read from the page's message; resultcode is the only key written back to the page.
     */
    private static final String BUTTON_NAME_KEY = "btnname";
    private static final String JUMP_URL_KEY = "jumpurl";
    private static final String ISSHOW_KEY = "isshow";
    private static final String ISCALLBACK_KEY = "iscallback";
    private static final String RESULTCODE_KEY = "resultcode";
    //初始状态
    private static final String INIT_STATUS_KEY = "initstatus";
    //事后可点击
    private static final String AFTER_CLICKENABCLE_KEY = "afterclickenable";
    /**
     * Values of isshow; any other number matches neither branch in handleEvent, so the title bar
     * is left as it is.
     */
    private static final int SHOW = 1;
    private static final int HIDE = 0;
    /**
     * Compared with the iscallback string, and also sent back as the resultcode value on a tap.
     */
    private static final String IS_CALL_BACK = "1";

    /**
     * Right container taken from the title bar in the show branch; onInterfaceRemoved clears it.
     */
    private View mRightContainer;

    /**
     * Bound to the main looper so the view work in handleEvent runs on the UI thread, whatever
     * thread delivered the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onEventAction(WebView webView, String callbackId, String message) {
        super.onEventAction(webView, callbackId, message);
        AppLog.logInfo(TAG, "onEventAction1 message:" + message + ",callbackId:" + callbackId);
        handleEvent(webView, message);
    }

    @Override
    public void onEventAction(WebView webView, String callbackId, String handlerName, String message) {
        super.onEventAction(webView, callbackId, handlerName, message);
        AppLog.logInfo(TAG, "onEventAction2 message:" + message + ",callbackId:" + callbackId);
        handleEvent(webView, message);
    }

    /**
     * An empty or null message does nothing. A message that is not valid JSON still yields a model
     * with defaults, and its isShow of HIDE takes the hide branch. A valid message without isshow
     * does the same, because optInt returns 0.
     */
    private void handleEvent(final WebView webView, String message) {
        if (!TextUtils.isEmpty(message)) {
            final RightBtnJsonModel jsonModel = parseJson(message);
            if (jsonModel != null && webView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UiManager manager = MiddlewareProxy.getUiManager();
                        // Both branches need the UiManager and its title bar; if either is null
                        // when the runnable runs, the message is dropped.
                        if (jsonModel.getIsShow() == HIDE && manager != null && manager.getTitleBar() != null) {
                            manager.getTitleBar().removeRight();
                            // The Browser's own right-view flag is cleared and its title bar
                            // refreshed, so it agrees with the removal above.
                            if (webView instanceof Browser) {
                                ((Browser) webView).setShouldShowRightView(false);
                                ((Browser) webView).toRefreshTitleBar();
                            }
                        } else if (jsonModel.getIsShow() == SHOW && manager != null && manager.getTitleBar() != null) {
                            // The text comes from btnname, which is an empty string when the key
                            // is missing because optString returns "".
                            if (webView instanceof Browser) {
                                ((Browser) webView).setShouldShowRightView(true);
                                ((Browser) webView).setRightViewContent(jsonModel.getButtonName());
                                ((Browser) webView).toRefreshTitleBar();
                            }

                            // The container is looked up again on every show message, and each
                            // show replaces the previous click listener on it.
                            mRightContainer = manager.getTitleBar().getRightContainer();

                            if (mRightContainer == null) {
                                return;
                            }
                            mRightContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // With iscallback "1" the page gets {"resultcode":"1"}; the
                                    // parse default "-1" or any other value sends nothing.
                                    if (IS_CALL_BACK.equals(jsonModel.getIsCallback())) {
                                        onActionCallBack(createCallBackData());
                                    }

                                    // A missing jumpurl parses as an empty string and opens
                                    // nothing. The callback and the jump are checked separately,
                                    // so one tap can do both.
                                    if (!TextUtils.isEmpty(jsonModel.getJumpUrl())) {
                                        ClientHtmlJump.openUrl(jsonModel.getJumpUrl(), "", 2804);
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onInterfaceRemoved() {
        // Takes the button down and resets the Browser flag, the same steps as the hide branch,
        // but run directly instead of posted.
        resetRightView();
        super.onInterfaceRemoved();
        // Discards any runnable handleEvent posted that has not run yet, so a queued show cannot
        // put the button back after removal.
        mHandler.removeCallbacksAndMessages(null);
        mRightContainer = null;
    }

    /**
     * Unlike handleEvent, this gets the WebView through getWebView and runs on the calling thread.
     */
    private void resetRightView() {
        WebView webView = getWebView();
        UiManager manager = MiddlewareProxy.getUiManager();
        if (manager != null && manager.getTitleBar() != null) {
            manager.getTitleBar().removeRight();
            if (webView instanceof Browser) {
                ((Browser) webView).setShouldShowRightView(false);
                ((Browser) webView).toRefreshTitleBar();
            }
        }
    }

    /**
     * 解析json
     */
    private RightBtnJsonModel parseJson(String message) {
        // Created before parsing, so a message that is not a JSON object still returns a non-null
        // model with every field at its default.
        RightBtnJsonModel jsonModel = new RightBtnJsonModel();
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonModel.setIsShow(jsonObject.optInt(ISSHOW_KEY));
            jsonModel.setJumpUrl(jsonObject.optString(JUMP_URL_KEY));
            jsonModel.setButtonName(jsonObject.optString(BUTTON_NAME_KEY));
            // iscallback, initstatus and afterclickenable default to "-1" when absent; initstatus
            // and afterclickenable only reach the model and the logged toString.
            jsonModel.setIsCallback(jsonObject.optString(ISCALLBACK_KEY, "-1"));
            jsonModel.setInitStatus(jsonObject.optString(INIT_STATUS_KEY, "-1"));
            jsonModel.setAfterClickEnable(jsonObject.optString(AFTER_CLICKENABCLE_KEY, "-1"));
            AppLog.logInfo(TAG, "mJsonModel :" + jsonModel.toString());
        } catch (JSONException e) {
            AppLog.logInfo(TAG, "exception message:" + e.getMessage());
            e.printStackTrace();
        }

        return jsonModel;
    }

    /**
     * Builds the payload sent to the page on a tap: {"resultcode":"1"}.
     */
    private JSONObject createCallBackData() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(RESULTCODE_KEY, IS_CALL_BACK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logInfo(TAG, "createCallBackData :" + jo.toString());
        return jo;
    }

    /**
     * Holds one parsed message; the field defaults apply only until parseJson overwrites them.
     */
    class RightBtnJsonModel {
        //是否显示按钮
        private int isShow = HIDE;
        private String jumpUrl = null;
        private String buttonName = "";
        //点击是否回调
        private String isCallback = "";
        //初始状态
        private String initStatus = "";
        //事后可点击
        private String afterClickEnable = "";

        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public String getButtonName() {
            return buttonName;
        }

        public void setButtonName(String buttonName) {
            this.buttonName = buttonName;
        }

        public String getIsCallback() {
            return isCallback;
        }

        public void setIsCallback(String isCallback) {
            this.isCallback = isCallback;
        }

        public void setInitStatus(String initStatus) {
            this.initStatus = initStatus;
        }

        public void setAfterClickEnable(String afterClickEnable) {
            this.afterClickEnable = afterClickEnable;
        }

        @Override
        public String toString() {
            return "JsonModel{" +
                    "isShow=" + isShow +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    ", buttonName='" + buttonName + '\'' +
                    ", isCallback='" + isCallback + '\'' +
                    ", initStatus='" + initStatus + '\'' +
                    ", afterClickenable='" + afterClickEnable + '\'' +
                    '}';
        }
    }

}
