/*
 * Returns the logged-in user's id to the web page. When MiddlewareProxy reports the user info as
 * temporary, it opens the login page and sends no reply. Otherwise it replies with code 1 and the
 * userId.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得登录账号信息接口
 */

public class TaskGetUserInfo extends Task {

    public TaskGetUserInfo(TaskEngine taskEngine) {
        super(taskEngine);
    }

    @Override
    public void run(JSONObject data) throws JSONException {
        boolean userInfoTemp = MiddlewareProxy.isUserInfoTemp();
        if (userInfoTemp) {
            HexinUtils.gotoTHSLoginPage();
        } else {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code", 1);
            resultJson.put("userId", MiddlewareProxy.getUserId());
            notifyCancelWatcher(resultJson);
        }
    }
}
