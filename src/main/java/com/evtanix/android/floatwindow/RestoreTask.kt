/*
 * A runnable singleton that closes the float window and reopens it in the size state saved by
 * FloatWindowManager.
 */
package com.evtanix.android.floatwindow

import unnamed.FloatWindowManager
import unnamed.SelfStockFloatManager

internal object RestoreTask : Runnable {
    override fun run() {
        SelfStockFloatManager.stopFloatWindow()
        val mode: Int = FloatWindowManager.getSavedSizeState()
        SelfStockFloatManager.startFloatWindowMode(mode)
    }
}
