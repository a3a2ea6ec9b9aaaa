/*
 * A runnable singleton that closes the float window and reopens it in mode 3, the no-codes
 * display.
 */
package com.evtanix.android.floatwindow

import unnamed.SelfStockFloatManager

internal object SetNoCodesTask : Runnable {
    override fun run() {
        SelfStockFloatManager.stopFloatWindow()

        //转为无数据
        val mode: Int = 3
        SelfStockFloatManager.startFloatWindowMode(mode)
    }
}
