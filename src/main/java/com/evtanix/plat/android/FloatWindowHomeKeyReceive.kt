/*
 * Reacts to the system's close-system-dialogs broadcast: when its reason is the home key or recent
 * apps and the communication service runs in mode 2, it schedules a float window relayout. The
 * companion registers and unregisters a given receiver on the application, skipping both whenever
 * the process is not in the foreground.
 */
package com.evtanix.plat.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import unnamed.FloatWindowManager
import unnamed.IntentUtils
import unnamed.ProcessStatus

/**
 * 浮窗悬浮Home键的Receiver
 */
class FloatWindowHomeKeyReceive : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null)
            return
        val action = IntentUtils.getAction(intent)
        // With no service instance, or in any other mode, the broadcast is ignored.
        if (CommunicationService.getInstance() != null && CommunicationService.getCommunicationMode() == 2) {
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS" == action) {
                val reason = IntentUtils.getStringExtra(intent, "reason")
                // Only these two reasons trigger a relayout; other close reasons pass through.
                if ("homekey" == reason || "recentapps" == reason) {
                    FloatWindowManager.scheduleWindowRelayout()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun unregisterHomeKeyReceiver(receive: FloatWindowHomeKeyReceive) {
            if (!ProcessStatus.isForeground()) {
                return
            }
            HexinApplication.getHxApplication().unregisterReceiver(receive)
        }

        @JvmStatic
        fun registerHomeKeyReceiver(receive: FloatWindowHomeKeyReceive) {
            if (!ProcessStatus.isForeground()) {
                return
            }
            HexinApplication.getHxApplication().registerReceiver(receive, IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
        }
    }
}
