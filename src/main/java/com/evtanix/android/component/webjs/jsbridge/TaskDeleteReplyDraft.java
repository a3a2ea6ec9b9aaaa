/*
 * Resets the reply text shared through TaskOpenDiscussBox's companion. It ignores the incoming
 * JSON and notifies no watcher.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;

import org.json.JSONObject;

public class TaskDeleteReplyDraft extends Task {

    public TaskDeleteReplyDraft(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(JSONObject jsonObject) {
        TaskOpenDiscussBox.Companion.setReplyText("");
    }
}
