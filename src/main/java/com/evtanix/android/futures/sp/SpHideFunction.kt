/*
 * Keeps debug-only preferences in a SharedPref singleton: a push server IP and port, bill date
 * test values, and several boolean switches that default to false. Debug commands stored under
 * keys are replayed through DebugMenu when initServerUrls is called.
 */
package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref
import com.evtanix.plat.android.HexinApplication

import unnamed.BooleanFalse
import unnamed.DebugMenu
import unnamed.PrefKeyedProperty
import unnamed.StringKeyedPrefProperty
import unnamed.StringPrefProperty

object SpHideFunction : SharedPref() {

    var debugSwitchPushServerIp: String by StringPrefProperty
    var debugSwitchPushServerPort: String by StringPrefProperty

    /**
     * 值: 调试动作
     */
    val launchShowFloatWindow: PrefKeyedProperty<String> by StringKeyedPrefProperty()


    var billCheckTradeDate: String by StringPrefProperty
    var billCheckServerDate: String by StringPrefProperty
    var isRunBillDateTest: Boolean by BooleanFalse

    var enableHXPatchLog: Boolean by BooleanFalse
    var enableHXPatchTestUrl: Boolean by BooleanFalse

    var enableDoraemon: Boolean by BooleanFalse


    /**
     * Runs the stored commands for the "http" key and then the "maidian" key, each with the
     * application context.
     */
    fun initServerUrls() {
        //设置动态设置的config
        DebugMenu.runDebugCommand(launchShowFloatWindow["http"],
                HexinApplication.getHxApplication())
        DebugMenu.runDebugCommand(launchShowFloatWindow["maidian"],
                HexinApplication.getHxApplication())
    }
}
