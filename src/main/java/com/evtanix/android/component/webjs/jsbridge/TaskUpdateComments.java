/*
 * Task that hands the page's JSON unchanged to notifyCancelWatcher. RETURN_COMMENTS is a public
 * key string for code that reads that JSON.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;

import org.json.JSONObject;

public class TaskUpdateComments extends Task {
    public static final String RETURN_COMMENTS = "comments";

    public TaskUpdateComments(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(JSONObject jsonObject) {
        notifyCancelWatcher(jsonObject);
    }

}
