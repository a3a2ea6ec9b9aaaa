/*
 * Shares content described by the page. After a network check it builds a share JSON from the
 * page's title, content, url and thumbImageUrl. It asks ShareManager to turn that JSON into a
 * share model for the task's WebView. On the callback it runs ShareActionHandler.share with the
 * page's shareType on the UI thread, and it reports isSendSuccess as 1 or 0 through
 * notifyCancelWatcher.
 */
package com.evtanix.android.component.webjs.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.android.component.webjs.task.WebTaskEngine;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShareActionHandler;
import unnamed.ShareBehaviorKeys;
import unnamed.ShareManager;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;

public class TaskHXSendShareObject extends Task {

    public TaskHXSendShareObject(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(final JSONObject jsonObject) throws JSONException {
        // A network type of 0 shows the network-not-available message and ends the task without
        // notifying the watcher, so the page gets no result.
        if (HexinUtils.currentNetworkType(getContext()) == 0) {
            ToastUtils.showWithContextDurationGravity(
                    getContext(),
                    HexinApplication.getHxApplication().getString(R.string.network_not_avaliable),
                    4000,
                    4);
            return;
        }

        // shareType defaults to -1 when absent and is final so the callback can capture it.
        final int shareType = jsonObject.optInt("shareType", -1);
        jsonObject.optString("entranceType", "");

        // 主要参数 -- 从前端获取
        JSONObject url_params = new JSONObject();
        // type and bmpRes are fixed constants; only title, content, url and bmpUrl come from the
        // page.
        url_params.put("type", ShareBehaviorKeys.SHARE_MODE_WEIXIN);
        url_params.put("title", jsonObject.optString("title"));
        url_params.put("content", jsonObject.optString("content"));
        url_params.put("url", jsonObject.optString("url"));
        url_params.put("bmpRes", ShareBehaviorKeys.AUTH_TYPE_WEIXIN);
        url_params.put("bmpUrl", jsonObject.optString("thumbImageUrl"));

        // 相关统计信息
        url_params.put("actionKey", "");
        url_params.put("seq", "");

        TaskEngine taskEngnie = getTaskEngnie();
        final JSONObject finalUrl_params = url_params;
        // Without a WebTaskEngine there is no WebView, and the task ends without sharing or
        // notifying.
        if (taskEngnie instanceof WebTaskEngine) {
            WebView webView = ((WebTaskEngine) taskEngnie).getWebView();
            ShareManager.getInstance(getContext()).shareFromJson(
                    finalUrl_params,
                    webView,
                    new ShareActionHandler.ShareCallback() {
                        @Override
                        public void onShare(final ShareHXDataModel model) {
                            // The share and the reply are posted to the UI thread, whatever thread
                            // calls onShare.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        boolean ret = new ShareActionHandler(
                                                model,
                                                HexinApplication.getHxApplication()
                                        ).share(shareType);
                                        JSONObject resultObj = new JSONObject();
                                        resultObj.put("isSendSuccess", ret ? 1 : 0);
                                        notifyCancelWatcher(resultObj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        }
                    });
        }

    }

}
