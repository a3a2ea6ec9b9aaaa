/*
 * TaskSetTitleBar.run posts this to the UI thread so that the browser redraws its title bar after
 * the right view changes.
 */
package com.evtanix.android.component.webjs.jsbridge

import com.evtanix.android.component.Browser

/**
 * Browser主线程刷新显示右上角TitleBar
 */
internal class RefreshTitleBarRunnable(private val browser: Browser) : Runnable {
    override fun run() {
        browser.toRefreshTitleBar()
    }
}
