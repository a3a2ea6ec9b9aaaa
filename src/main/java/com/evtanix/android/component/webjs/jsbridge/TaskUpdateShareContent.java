/*
 * Task that relays the page's JSON, unchanged, to its watcher through notifyCancelWatcher and does
 * nothing else.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;

import org.json.JSONObject;

public class TaskUpdateShareContent extends Task {


    public TaskUpdateShareContent(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(JSONObject jsonObject) {
        notifyCancelWatcher(jsonObject);
    }
}
