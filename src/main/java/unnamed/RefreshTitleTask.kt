/*
 * Runnable that asks the given Browser to redraw its title bar.
 */
package unnamed

import com.evtanix.android.component.Browser

internal class RefreshTitleTask(private val browser: Browser) : Runnable {

    override fun run() {
        browser.toRefreshTitleBar()
    }
}
