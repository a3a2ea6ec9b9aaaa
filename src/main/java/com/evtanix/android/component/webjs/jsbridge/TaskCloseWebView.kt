/*
 * Opens an optional client page named by clientJump, then closes the hosting Browser. engine is
 * checked for a WebTaskEngine so its webView can be closed, while taskEngnie goes to the Task
 * base.
 */
package com.evtanix.android.component.webjs.jsbridge

import com.evtanix.android.component.Browser
import com.evtanix.android.component.webjs.task.Task
import com.evtanix.android.component.webjs.task.TaskEngine
import com.evtanix.android.component.webjs.task.WebTaskEngine
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.Hexin
import org.json.JSONObject
import unnamed.ClientHtmlJump

class TaskCloseWebView(val engine: TaskEngine, taskEngnie: TaskEngine) :
    Task(taskEngnie) {

    companion object {
        private const val CLIENT_JUMP = "clientJump"
    }

    override fun run(param: JSONObject) {
        val clientJump = param.optString(CLIENT_JUMP)
        if (clientJump.isNotBlank()) {
            // source stays empty unless the current activity reports isShowingToujiao; it is then
            // appended, so clientJump "X" becomes "X" followed by the suffix.
            var source = ""
            val uiManager = MiddlewareProxy.getUiManager()
            if (uiManager != null) {
                val current = uiManager.currentActivity
                if (current is Hexin) {
                    //判断从头条跳转过来，增加参数
                    if (current.isShowingToujiao) {
                        source = "^moniType=1^from_source=source_toujiao"
                    }
                }
            }
            ClientHtmlJump.jumpToPage("$clientJump$source", null, null, false)
        }
        // Closing happens even when clientJump is blank, but only if engine is a WebTaskEngine
        // whose webView is a Browser; otherwise only the jump occurs.
        if (engine is WebTaskEngine) {
            val browser = engine.webView
            if (browser is Browser) {
                browser.close()
            }
        }
    }
}
