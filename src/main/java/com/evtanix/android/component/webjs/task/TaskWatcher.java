package com.evtanix.android.component.webjs.task;

import org.json.JSONObject;

/**
 * Receives messages a task sends while it runs. The result says whether the message was handled.
 */
public interface TaskWatcher {

    /**
     * 任务处理过程中发送的消息
     * @param taskType 任务类型
     * @param mess 任务执行过程中所需要的数据
     */
    boolean onTaskMessage(@TaskType String taskType, JSONObject mess);

}
