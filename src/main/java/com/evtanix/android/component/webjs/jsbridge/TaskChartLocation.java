/*
 * Task that forwards the received JSON unchanged through notifyWatcher, unlike the sibling tasks
 * here, which use notifyCancelWatcher. CHART_LOCATION is a public key string.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;

import org.json.JSONObject;

public class TaskChartLocation extends Task {
    public static final String CHART_LOCATION = "chartLocation";

    public TaskChartLocation(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(JSONObject jsonObject) {
        notifyWatcher(jsonObject);
    }
}
