/*
 * Answers the web page's check-for-new-version call. When a network is available it hands off to
 * the shared auto-update manager's update check with argument false. Without a network it only
 * shows the no-network string as a toast. No result is sent back to the page on either path.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.android.futures.R;

import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.AutoUpdateManager;

/**
 * 检查新版本接口
 */

public class TaskCheckVersion extends Task {

    public TaskCheckVersion(TaskEngine taskEngine) {
        super(taskEngine);
    }

    @Override
    public void run(JSONObject data) {
        if (NetworkUtils.isNetworkAvailable()) {
            AutoUpdateManager.getInstance().checkAutoUpdate(false);
        } else {
            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.dialog_loading_nonetwork), 0, 4000);
        }
    }
}
