/*
 * Dismisses a bar by removing the binding's root view from its container and marking the bar as
 * clicked in SpDingPanRecord. Closing only logs the close, while opening logs and then dispatches
 * a StockAction.
 */
package unnamed

import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import com.evtanix.android.futures.sp.SpDingPanRecord
import com.evtanix.middleware.MiddlewareProxy

class DingPanController(private val container: ViewGroup, private val binding: ViewDataBinding) {

    fun closeDingPan() {
        removeView()
        BehaviorTracker.logPageToggle("tishi.dingpan.close", true)
    }

    fun openDingPan() {
        removeView()
        BehaviorTracker.logPageToggle("tishi.dingpan", true)
        MiddlewareProxy.executorAction(StockAction(1, 2285))
    }

    private fun removeView() {
        SpDingPanRecord.hasClickedDingPanAdBar = true
        container.removeView(binding.root)
    }

}
