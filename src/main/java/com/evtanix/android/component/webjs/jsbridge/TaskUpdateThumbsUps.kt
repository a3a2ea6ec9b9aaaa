/*
 * Task for the updateThumbsUps call, run after liking or unliking. run forwards the JSON
 * parameters unchanged to notifyCancelWatcher, and the companion holds the key names for count and
 * state.
 */
package com.evtanix.android.component.webjs.jsbridge

import com.evtanix.android.component.webjs.task.Task
import com.evtanix.android.component.webjs.task.TaskEngine

import org.json.JSONObject

class TaskUpdateThumbsUps(taskEngnie: TaskEngine) : Task(taskEngnie) {

    companion object {
        // 点赞数量
        val RETURN_STAR_COUNT = "thumbsUps"
        // 是否点赞了
        val RETURN_IS_STAR = "clickThumbsUp"
    }

    /**
     * 点赞，或者取消点赞之后的回调；
     */
    override fun run(param: JSONObject) {
        notifyCancelWatcher(param)
    }
}
