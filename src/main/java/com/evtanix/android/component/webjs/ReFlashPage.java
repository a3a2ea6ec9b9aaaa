/*
 * Handles the retry button on the offline page. When the message is exactly "flashpage" and the
 * view is a Browser, a task on the UI thread reads the Browser's stored disconnect URL. It reloads
 * that URL if the network is up, or shows a network-unavailable toast for 2000 ms otherwise.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import unnamed.ThreadUtils;
import unnamed.ToastUtils;

/**
 * 断网页面点击刷新按钮
 *
 */
public class ReFlashPage extends PrinterJavaScriptInterface {
    private static final String FLASHPAGE = "flashpage";

    @Override
    public void onEventAction(final WebView webView, String instanceId, String jsonStr) {

        if (FLASHPAGE.equals(jsonStr) && webView instanceof Browser) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String disconnecturl = ((Browser) webView).getmDisconnectUrl();
                    // With no stored disconnect URL, the button does nothing.
                    if (!TextUtils.isEmpty(disconnecturl)) {
                        if (HexinUtils.isNetWorking()) {
                            ((Browser) webView).safeLoadUrl(disconnecturl);
                        } else {
                            ToastUtils.showWithContextDurationGravity(webView.getContext(), webView.getContext()
                                    .getResources().getString(R.string.network_not_avaliable), 2000,
                                    3);
                        }
                    }

                }
            });
        }

        // Runs for every message, matching or not, after the refresh task has been scheduled.
        super.onEventAction(webView, instanceId, jsonStr);
    }
}
