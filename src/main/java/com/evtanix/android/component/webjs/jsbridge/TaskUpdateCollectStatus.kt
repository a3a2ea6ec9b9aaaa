/*
 * Task for the updateCollect call; run passes the whole JSON parameter object unchanged to
 * notifyCancelWatcher without reading any field.
 */
package com.evtanix.android.component.webjs.jsbridge

import com.evtanix.android.component.webjs.task.Task
import com.evtanix.android.component.webjs.task.TaskEngine

import org.json.JSONObject

class TaskUpdateCollectStatus(taskEngnie: TaskEngine) : Task(taskEngnie) {
    companion object {
        // 是否 收藏成功
        const val RETURN_COLLECT_STATUS = "collectSuccess"
    }

    override fun run(param: JSONObject) {
        notifyCancelWatcher(param)
    }
}
