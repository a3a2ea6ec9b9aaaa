/*
 * Base for a unit of work that a TaskEngine runs with a JSON payload. Each task gets a number from
 * a process-wide counter and is tagged with a type string. notifyWatcher sends progress straight
 * to the caller's watcher. notifyCancelWatcher instead routes the message through a wrapper that,
 * after handling it, asks the engine to cancel by this task's type. cancel detaches both the
 * watcher and the engine, so later cancel messages no longer reach any engine.
 */
package com.evtanix.android.component.webjs.task;

import android.content.Context;

import com.evtanix.android.component.webjs.bridge.TaskWatcherWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Task{

    private TaskEngine mTaskEngnie;
    @TaskType
    private String mTaskType;
    private int mTaskId;

    /**
     * Shared by every Task and guarded by the Task.class lock in getNextTaskId.
     */
    private static short TASK_ID = 0;

    private TaskWatcherWrapper mCancelTaskWatcher = new TaskWatcherWrapper(){
        @Override
        public boolean onTaskMessage(@TaskType String taskType,
                                     JSONObject mess) {
            boolean handled =  super.onTaskMessage(taskType, mess);
            if(mTaskEngnie != null) {
                mTaskEngnie.cancelTask(Task.this);
            }
            return handled;
        }
    };

    public Task(TaskEngine taskEngnie) {
        mTaskEngnie = taskEngnie;
        mTaskId = getNextTaskId();
    }

    public abstract void run(JSONObject data) throws JSONException;

    public void setTaskWatcher(TaskWatcher taskWatcher) {
        mCancelTaskWatcher.setBaseWatcher(taskWatcher);
    }

    public TaskEngine getTaskEngnie() {
        return mTaskEngnie;
    }

    public final void notifyWatcher(JSONObject data){
        TaskWatcher taskWatcher = mCancelTaskWatcher.getBaseWatcher();
        if(taskWatcher != null){
            taskWatcher.onTaskMessage(mTaskType, data);
        }
    }
    public final void notifyCancelWatcher(JSONObject data){
        mCancelTaskWatcher.onTaskMessage(mTaskType, data);
    }

    public Context getContext() {
        return mTaskEngnie.getContext();
    }

    public @TaskType String getTaskType() {
        return mTaskType;
    }

    public void setTaskType(@TaskType String type) {
        mTaskType = type;
    }

    public void cancel(){
        setTaskWatcher(null);
        mTaskEngnie = null;
    }

    public final int getTaskId() {
        return mTaskId;
    }

    /**
     * Yields ids 1 through 32767: at 32767 the counter resets to 0 and the pre-increment returns
     * 1, so 0 and negative ids are never handed out.
     */
    private short getNextTaskId(){
        synchronized (Task.class) {
            if(TASK_ID >= Short.MAX_VALUE) {
                TASK_ID = 0;
            }
            return ++TASK_ID;
        }
    }
}
