/*
 * Runs tasks and caches at most one Task per type string, so a cached task can later be looked up
 * or cancelled by type. excuteTask holds mLock while caching and running, so runs through it never
 * overlap; lookups, cancels and shutDown do not take that lock. Cancelling removes the map entry
 * before calling Task.cancel, which drops the task's engine reference.
 */
package com.evtanix.android.component.webjs.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   :  该类用于管理所有的任务，同时缓存任务
 */
public class TaskEngine {

    private static final String TAG = "TaskEngine";
    private Context mContext;
    private final Object mLock = new Object();

    //缓存所有的任务
    private Map<String, Task> mAllTaskMap = new HashMap<String, Task>();

    public TaskEngine(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 执行任务  -- 同一类型的任务只缓存一个
     */
    public void excuteTask(Task task, JSONObject param) throws JSONException {
        synchronized (mLock){
            String type = task.getTaskType();
            //当前类型还没有缓存的任务时，缓存当前任务，取消时移除缓存
            if(!mAllTaskMap.containsKey(type)){
                // Only the first task of a type is kept; a later task of the same type still runs,
                // but the cache keeps pointing at the earlier one until that type is cancelled.
                mAllTaskMap.put(type, task);
            }
            task.run(param);
        }

    }

    public Task getCacheTask(String taskType) {
        return mAllTaskMap.get(taskType);
    }

    public void cancelTask(@TaskType String taskType){
        Task task = mAllTaskMap.remove(taskType);
        if(task != null){
            task.cancel();
        }
    }

    public void cancelTask(Task task){
        cancelTask(task.getTaskType());
    }

    public void shutDown(){
        if(mAllTaskMap != null) {
            Iterator<Map.Entry<String, Task>> iter = mAllTaskMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Task> entry = iter.next();
                Task task = entry.getValue();
                task.cancel();
            }
            mAllTaskMap.clear();
        }
    }
}
