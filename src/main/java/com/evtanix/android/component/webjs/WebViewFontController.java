/*
 * Lets a web page change the WebView font size and show or hide the title bar's font button.
 * onEventAction parses the message into a two-entry list, font size first and switch value second,
 * with -1 for an entry that is missing or not numeric. It then posts the work to the main thread.
 * onInterfaceRemoved clears pending posts and sets browserRemoved, which is checked both before
 * posting and inside the posted task.
 */
package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LabelList;
import unnamed.NumberUtils;
import unnamed.UiManager;

/**
 * 调整字体
 */

public class WebViewFontController extends PrinterJavaScriptInterface {

    private static final String FONT_PARAM1 = "fontsize";

    private static final String FONT_PARAM2 = "switch";

    /**
     * Switch values: 1 adds the font view to the title bar and 0 removes its right-side view; any
     * other number is ignored.
     */
    private static final int SWITCH_OPEN = 1;

    private static final int SWITCH_CLOSE = 0;

    private boolean browserRemoved = false;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onEventAction(final WebView webView, String appId, String obj) {
        super.onEventAction(webView, appId, obj);
        if (!TextUtils.isEmpty(obj)) {
            LabelList list = parceJson(obj);
            // Entry 0 is the font size and entry 1 is the switch value; every list that parceJson
            // returns holds exactly two entries.
            final int fontSize = (int) list.get(0);
            final int switchValue = (int) list.get(1);
            // 两个参数都没有有效值，不处理
            if (fontSize == -1 && switchValue == -1) {
                return;
            }
            if (!browserRemoved) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the task because removal can happen after posting
                        // but before the task runs.
                        if (!browserRemoved) {
                            if (switchValue != -1) {
                                UiManager uiManager = MiddlewareProxy.getUiManager();
                                if (switchValue == SWITCH_CLOSE) {
                                    if (uiManager != null && uiManager.getTitleBar() != null) {
                                        uiManager.getTitleBar().removeRight();
                                    }
                                } else if (switchValue == SWITCH_OPEN) {
                                    if (uiManager != null && uiManager.getTitleBar() != null) {
                                        uiManager.getTitleBar().addSetFontView();
                                    }
                                }
                            }
                            // The size is applied only when the view is a Browser; any other
                            // WebView leaves its font unchanged.
                            if (fontSize != -1 && webView instanceof Browser) {
                                ((Browser)webView).setFontSize(fontSize);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Example: {"fontsize":"18"} gives [18, -1], so only the font size changes. optString also
     * turns a numeric 18 into "18". Text that is not a JSON object gives [-1, -1].
     */
    private LabelList parceJson(String obj) {
        LabelList list = new LabelList();
        try {
            JSONObject json = new JSONObject(obj);
            String fVlaue = json.optString(FONT_PARAM1);
            String sVlaue = json.optString(FONT_PARAM2);
            if (!TextUtils.isEmpty(fVlaue) && NumberUtils.isDigits(fVlaue)) {
                list.add(Integer.parseInt(fVlaue));
            } else {
                list.add(-1);
            }

            if (!TextUtils.isEmpty(sVlaue) && NumberUtils.isDigits(sVlaue)) {
                list.add(Integer.parseInt(sVlaue));
            } else {
                list.add(-1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list.add(-1);
            list.add(-1);
        }
        return list;
    }

    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        // Drops any task still queued on the main-thread handler, so a late message cannot touch
        // the title bar.
        mHandler.removeCallbacksAndMessages(null);
        browserRemoved = true;
    }
}
