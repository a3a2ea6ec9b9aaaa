/*
 * Abstract watcher that forwards task messages to an optional inner watcher, so subclasses can add
 * behaviour around it.
 */
package com.evtanix.android.component.webjs.bridge;

import com.evtanix.android.component.webjs.task.TaskWatcher;

import org.json.JSONObject;

public abstract class TaskWatcherWrapper implements TaskWatcher {

    private TaskWatcher baseWatcher;

    public void setBaseWatcher(TaskWatcher baseWatcher) {
        this.baseWatcher = baseWatcher;
    }

    @Override
    public boolean onTaskMessage(String taskName, JSONObject params) {
        // With no base watcher set, the message counts as unhandled and false is returned.
        if (baseWatcher != null) {
            return baseWatcher.onTaskMessage(taskName, params);
        }
        return false;
    }

    public TaskWatcher getBaseWatcher() {
        return baseWatcher;
    }
}
