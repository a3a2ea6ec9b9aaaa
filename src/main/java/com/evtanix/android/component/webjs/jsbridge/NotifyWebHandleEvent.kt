/*
 * Turns a web message into a native task: "method" names the task and "params" holds its
 * arguments. TaskFactory builds the task, and it runs on the BridgeWebView's own task engine. One
 * watcher is shared by all calls and rebound to the current web view each time. Any task message
 * that the base watcher does not handle is passed to onActionCallBack.
 */
package com.evtanix.android.component.webjs.jsbridge

import android.text.TextUtils
import android.webkit.WebView
import com.evtanix.android.component.webjs.bridge.BridgeWebView
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface
import com.evtanix.android.component.webjs.bridge.TaskWatcherWrapper
import com.evtanix.android.component.webjs.task.TaskFactory
import org.json.JSONObject

class NotifyWebHandleEvent : PrinterJavaScriptInterface() {

    companion object {
        const val METHOD = "method"

        const val PARAMS = "params"
    }

    /**
     * Created once per instance on first use, then reused by every later task.
     */
    private val taskWatcher: TaskWatcherWrapper by lazy {
        object : TaskWatcherWrapper() {
            override fun onTaskMessage(taskType: String, obj: JSONObject): Boolean {
                val result = super.onTaskMessage(taskType, obj)
                // When the base watcher returns false, the message is forwarded through
                // onActionCallBack instead.
                if (!result) {
                    onActionCallBack(obj)
                }
                return result
            }
        }
    }

    override fun onEventAction(webView: WebView?, callbackId: String, handlerName: String, msg: String?) {
        super.onEventAction(webView, callbackId, handlerName, msg)
        this.init(msg)

    }

    override fun onEventAction(webview: WebView?, callbackId: String?, msg: String?) {
        super.onEventAction(webview, callbackId, msg)

        this.init(msg)
    }

    private fun init(msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        // Tasks need a BridgeWebView's task engine; any other view is ignored.
        if (this.webView !is BridgeWebView) {
            return
        }
        try {
            val json = JSONObject(msg)
            // getString throws when "method" is missing; the catch below swallows it, so no task
            // runs.
            val taskName = json.getString(METHOD)
            val webView = this.webView as BridgeWebView
            val taskEngine = webView.taskEngine

            // An unknown task name gives null and the call ends silently.
            val task = TaskFactory.createTask(taskEngine, taskName) ?: return

            this.taskWatcher.setBaseWatcher(webView)
            task.setTaskWatcher(taskWatcher)

            // params is optional; a missing one becomes an empty object.
            val params = json.optJSONObject(PARAMS) ?: JSONObject()

            webView.taskEngine.excuteTask(task, params)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
