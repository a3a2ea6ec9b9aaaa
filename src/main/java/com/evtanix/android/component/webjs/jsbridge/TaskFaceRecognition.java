/*
 * Starts face recognition for the web page and reports the outcome back. run builds an auth config
 * from the page's bizToken and the package name of the app's R class, then opens the SDK's main
 * page on the hosting Activity with this task as the identity callback. When the SDK answers,
 * onIdentityResult turns the boolean status extra into a code string and delivers it through
 * notifyCancelWatcher. The context must be an Activity for the cast in run to succeed.
 */
package com.evtanix.android.component.webjs.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.android.futures.R;
import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.AuthSDKApi;
import com.tencent.authsdk.callback.IdentityCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别接口
 */

public class TaskFaceRecognition extends Task implements IdentityCallback {

    public TaskFaceRecognition(TaskEngine taskEngine) {
        super(taskEngine);
    }

    @Override
    public void run(JSONObject data) {
        // A missing bizToken becomes an empty string, so the builder is never handed null from
        // here.
        String bizToken = data.optString("bizToken", "");

        AuthConfig.Builder builder = new AuthConfig.Builder(bizToken, R.class.getPackage().getName());
        AuthConfig authConfig = builder.build();
        AuthSDKApi.startMainPage((Activity) getContext(), authConfig, this);
    }

    @Override
    public void onIdentityResult(Intent data) {
        // A missing extra counts as failure, so the page receives "-1" unless the SDK explicitly
        // reports true.
        boolean isFaceSuccess = data.getBooleanExtra("extra_identity_status", false);
        // code 0 验证成功， -1 验证失败
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code", isFaceSuccess ? "0" : "-1");
            notifyCancelWatcher(resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
