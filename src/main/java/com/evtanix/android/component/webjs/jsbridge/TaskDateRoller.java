/*
 * Task that relays the page's JSON unchanged to notifyCancelWatcher. CUR_DATE, START_DATE and
 * END_DATE are key strings exposed for code that reads that JSON.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class TaskDateRoller extends Task {

    public static final String CUR_DATE    = "curDate";
    public static final String START_DATE  = "startDate";
    public static final String END_DATE    = "endDate";

    public TaskDateRoller(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(@NotNull JSONObject jsonObject) {
        notifyCancelWatcher(jsonObject);
    }

}
