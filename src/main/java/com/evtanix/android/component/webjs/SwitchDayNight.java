/*
 * Switches the app between day and night themes when the web page asks. onEventAction reads the
 * "type" field and maps it to 0 or 1 with stringToInt. On the UI thread it calls
 * ThemeManager.switchDayNight only when the requested theme differs from the current one, then
 * replies "1". A missing view, id or payload, an empty type, or a JSON error produces no reply.
 */
package com.evtanix.android.component.webjs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.theme.ThemeManager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.ThreadUtils;

/** 
 * 作用：日夜间模式切换
 */
public class SwitchDayNight extends PrinterJavaScriptInterface {
    private static final String KEY_TYPE = "type";
    private static final String THEME_DAY = "0";
    private static final String THEME_NIGHT = "1";
    private static final String CODE_SUCC = "1";
    private static final String CODE_FAIL = "0";

    @Override
    public void onEventAction(WebView view, String webId, String json) {
        super.onEventAction(view, webId, json);
        if (!(view == null || webId == null || json == null) ) {
            try {
                JSONObject object = new JSONObject(json);
                // getString throws when "type" is absent; the catch handles that, and no reply is
                // sent.
                String status = object.getString(KEY_TYPE);
                if (!TextUtils.isEmpty(status)) {
                    final int type = stringToInt(status);
                    final Context context = view.getContext();
                    // The theme change and the reply run on the UI thread; the reply is "1" even
                    // when the theme already matched.
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            changeDayNight(context, type);
                            onActionCallBack(CODE_SUCC);
                        }
                    });
                }
            } catch (JSONException e) {
                AppLog.logThrowable(e);
            }
        }
    }

    /**
     * Only "1", after trimming, maps to night (1); any other value maps to day (0). For example, "
     * 1 " gives 1 and "2" gives 0.
     */
    private int stringToInt(String status) {
        if (TextUtils.isEmpty(status)) {
            return 0;
        }
        if(THEME_NIGHT.equals(status.trim())){
            return 1;
        }
        return 0;
    }

    private void changeDayNight(Context ctx, int type) {
        // switchDayNight receives no target theme, so it is called only when the requested value
        // differs from getCurrentTheme. The WebView's context must be an Activity, or the cast
        // throws ClassCastException.
        if (type != ThemeManager.getCurrentTheme()) {
            ThemeManager.switchDayNight((Activity) ctx);
        }
    }
}
