/*
 * Maps a JS bridge method name to the Task that handles it. createTask first asks the engine's
 * cache for a task under that name. If none is found, it builds a new one from a fixed table of
 * names and tags it with the method name through setTaskType. Names missing from the table yield
 * null. The object has no state of its own, so the only cache involved lives in the given engine.
 */
package com.evtanix.android.component.webjs.task

import com.evtanix.android.component.webjs.jsbridge.TaskArticleHeight
import com.evtanix.android.component.webjs.jsbridge.TaskChartLocation
import com.evtanix.android.component.webjs.jsbridge.TaskCloseWebView
import com.evtanix.android.component.webjs.jsbridge.TaskCopyCommentFromWeb
import com.evtanix.android.component.webjs.jsbridge.TaskDateRoller
import com.evtanix.android.component.webjs.jsbridge.TaskDeleteReplyDraft
import com.evtanix.android.component.webjs.jsbridge.TaskExitApp
import com.evtanix.android.component.webjs.jsbridge.TaskGoBackByWeb
import com.evtanix.android.component.webjs.jsbridge.TaskHXIsShareSDKEnabled
import com.evtanix.android.component.webjs.jsbridge.TaskHXSendShareObject
import com.evtanix.android.component.webjs.jsbridge.TaskOpenDiscussBox
import com.evtanix.android.component.webjs.jsbridge.TaskOpenQRCode
import com.evtanix.android.component.webjs.jsbridge.TaskSetTitleBar
import com.evtanix.android.component.webjs.jsbridge.TaskUpdateCollectStatus
import com.evtanix.android.component.webjs.jsbridge.TaskUpdateComments
import com.evtanix.android.component.webjs.jsbridge.TaskUpdateShareContent
import com.evtanix.android.component.webjs.jsbridge.TaskUpdateShareCount
import com.evtanix.android.component.webjs.jsbridge.TaskUpdateThumbsUps

object TaskFactory {
    /**
     * 根据js方法名创建对应的Task，无对应时返回null
     */
    fun createTask(engine: TaskEngine, method: String): Task? {
        // 1. 先从cache中拿task
        var task = engine.getCacheTask(method)
        // A cached task is returned as it is, so setTaskType is not called again on this path.
        if (task != null) {
            return task
        }

        // 2. 创建新的
        task = when(method) {
            "setTitleBar" -> TaskSetTitleBar(engine)
            "exitapp" -> TaskExitApp(engine)
            "discussBox" -> TaskOpenDiscussBox(engine)
            "goBackByWeb" -> TaskGoBackByWeb(engine)
            "closeWebView" -> TaskCloseWebView(engine, engine)
            "openQRCode" -> TaskOpenQRCode(engine)
            "updateComments" -> TaskUpdateComments(engine)
            "replyBox" -> TaskOpenDiscussBox(engine) // 同discussBox
            "copyCommentFromWeb" -> TaskCopyCommentFromWeb(engine)
            "deleteDraft" -> TaskDeleteReplyDraft(engine)
            "updateCollect" -> TaskUpdateCollectStatus(engine) // 收藏
            "updateThumbsUps" -> TaskUpdateThumbsUps(engine) // 点赞
            "updateShareCount" -> TaskUpdateShareCount(engine) // 转发
            "HXSendShareObject" -> TaskHXSendShareObject(engine) // 中间层分享
            "HXIsShareSDKEnabled" -> TaskHXIsShareSDKEnabled(engine) // 中间层判断分享是否可用
            "dateRoller" -> TaskDateRoller(engine)
            "webChartLocation" -> TaskChartLocation(engine)
            "updateShareContent" -> TaskUpdateShareContent(engine)
            "webArticleHeight" -> TaskArticleHeight(engine)
            else -> null
        }
        // Only a newly built task is tagged here. For example, "replyBox" and "discussBox" both
        // create a TaskOpenDiscussBox, and they are tagged "replyBox" and "discussBox"
        // respectively.
        if (task != null) {
            task.setTaskType(method)
        }
        // Names are matched exactly and with case, so "SetTitleBar" returns null, the same as an
        // unknown name.
        return task
    }
}
