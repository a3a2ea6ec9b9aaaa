/*
 * Runnable that, when run, asks the browser to refresh its title bar; TaskSetTitleBar.cancel posts
 * it after clearing the right view.
 */
package com.evtanix.android.component.webjs.jsbridge

import com.evtanix.android.component.Browser

internal class ClearTitleBarRunnable(private val browser: Browser) : Runnable {
    override fun run() {
        browser.toRefreshTitleBar()
    }
}
