/*
 * Requests storage permissions through CameraPermissionHelper on the current activity, then passes
 * the page's JSON unchanged to notifyCancelWatcher.
 */
package com.evtanix.android.component.webjs.jsbridge;

import android.app.Activity;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONObject;

import unnamed.CameraPermissionHelper;

public class TaskOpenQRCode extends Task {

    public TaskOpenQRCode(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(JSONObject jsonObject) {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // With no current activity the task returns before notifying, so the page receives no
        // reply.
        if (null == activity) {
            return;
        }
        CameraPermissionHelper.requestStoragePermissions(activity);
        notifyCancelWatcher(jsonObject);
    }

}
