/*
 * Wraps an action id in a StockAction and hands it to MiddlewareProxy.executorAction.
 */
package unnamed

import com.evtanix.middleware.MiddlewareProxy

@Suppress("LightClassBuildingException")
object ActionDispatcher {

    @JvmStatic
    @JvmOverloads
    fun runAction(
        actionId: Int,
        threadId: Int? = null,
        data: Any? = null
    ) {
        val stockAction = StockAction(1, actionId)
        // Without a threadId no PendingAction is built, so data is dropped and the action carries
        // null.
        val pendingAction = if (threadId != null) PendingAction(threadId, data) else null
        stockAction.setData(pendingAction)
        MiddlewareProxy.executorAction(stockAction)
    }


}
