/*
 * For type "privacyProtocol", clears the stored privacy status and kills the app's own process 500
 * ms later; any other type does nothing.
 */
package com.evtanix.android.component.webjs.jsbridge

import android.os.Process
import com.evtanix.android.component.webjs.task.Task
import com.evtanix.android.component.webjs.task.TaskEngine
import org.json.JSONObject
import unnamed.SharedPrefs
import unnamed.ThreadUtils

class TaskExitApp(taskEngnie: TaskEngine) : Task(taskEngnie) {


    companion object {

        const val EXIT_APP_TYPE = "type"

        const val TYPE_EXIT_APP_PRIVACY_PROTOCOL = "privacyProtocol"
    }

    override fun run(param: JSONObject) {
        val exitAppType = param.optString(EXIT_APP_TYPE)

        if (TYPE_EXIT_APP_PRIVACY_PROTOCOL == exitAppType) {
            // Removes the saved privacy status, so it is absent on the next start.
            SharedPrefs.remove(
                "sp_name_app_start",
                "sp_key_status_privacy"
            )
            // The kill is posted with a delay, not run inline, so run returns before the process
            // ends.
            ThreadUtils.postDelayed(KillProcessRunnable, 500L)
        }
    }

    private object KillProcessRunnable : Runnable {

        override fun run() {
            Process.killProcess(Process.myPid())
        }
    }

}
