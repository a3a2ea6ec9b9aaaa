/*
 * Singleton holding state parsed from server responses: a server time anchored to the monotonic
 * elapsed-realtime clock, an auth country hash, an RSA key version, the client IP and the session
 * ID. parseServerResponse updates each field only when its key is present and not "-1". A valid
 * RSA version is passed to the key manager. A valid session ID runs, on the thread pool, a module
 * notification and then a UI refresh posted to the UI manager's handler. parseEvents turns the
 * "events" array into ServerEvent objects and dispatches each in order.
 */
package unnamed

import android.os.SystemClock
import android.text.TextUtils
import com.evtanix.middleware.MiddlewareProxy
import com.evtanix.plat.android.CommunicationService
import com.evtanix.plat.android.Hexin
import com.evtanix.plat.android.JumpFromOtherAppReceiver
import org.json.JSONObject

object ServerTimeManager {
    /**
     * Server time in milliseconds from the last valid "srvTime". 0 means none has been parsed, and
     * getServerTimeMillis then falls back to the local wall clock.
     */
    private var serverTimeOffset: Long = 0
    /**
     * elapsedRealtime at that parse, so later reads add the elapsed time regardless of changes to
     * the wall clock.
     */
    private var localTimeBase: Long = 0
    private var authCountryCodeMd5: String = ""
    private var authPubRsaVersion: String = ""
    var clientIp: String = ""
        private set
    var sessionId = ""
        private set

    /**
     * 获取服务器时间（带毫秒）：
     * 服务器时间 + (当前系统启动时间 - 解析到服务器时间时的系统启动时间)，
     * 尚未解析到服务器时间时返回本地时间。
     */
    fun getServerTimeMillis(): Long {
        return if (serverTimeOffset != 0L) {
            // Example: server time 1,000,000 parsed at elapsed 5,000, read at elapsed 8,000, gives
            // 1,003,000.
            serverTimeOffset + SystemClock.elapsedRealtime() - localTimeBase
        } else {
            System.currentTimeMillis()
        }
    }

    /**
     * 获取服务器时间（秒）
     */
    fun getServerTimeSeconds(): Long {
        // Integer division truncates, so 1,003,999 ms gives 1003 seconds.
        return getServerTimeMillis() / 1000
    }


    fun parseServerResponse(res: String) {
        val json = SafeJsonObject.parse(res)
        // A missing key and an explicit "-1" both yield the sentinel, and both leave the stored
        // value unchanged.
        val srvTime = json.optString("srvTime", "-1")
        if (isValid(srvTime)) {
            // Both values of the pair are written together, so the time base always matches the
            // server time it anchors.
            serverTimeOffset = srvTime.toMillis()
            localTimeBase = SystemClock.elapsedRealtime()
        }
        val authCountry = json.optString("AuthCountryCodeMd5", "-1")
        if (isValid(authCountry)) {
            authCountryCodeMd5 = authCountry
        }
        val authPubRsa = json.optString("AuthPubRSAVer", "-1")
        if (isValid(authPubRsa)) {
            authPubRsaVersion = authPubRsa
            // Called on every response that carries a valid version, even when it equals the
            // stored one.
            RsaKeyManager.getInstance().onVersionReceived(authPubRsa)
        }
        val clientIpValue = json.optString("clientIp", "-1")
        if (isValid(clientIpValue)) {
            clientIp = clientIpValue
        }
        val sessionIdValue = json.optString("sessionId", "-1")
        if (isValid(sessionIdValue)) {
            sessionId = sessionIdValue
            // The module callback and the refresh run off the calling thread. refreshUi then moves
            // the page work onto the UI handler.
            ThreadPool.execute {
                WTModuleManager.getInstance().onSessionIdChanged()
                refreshUi()
            }
        }

    }

    //接受服务器事件数据
    fun parseEvents(res: String) {
        if (TextUtils.isEmpty(res)) {
            return
        }
        // Any exception stops the remaining events, but events already dispatched stay dispatched.
        try {
            val json = JSONObject(res)
            val eventsArray = json.optJSONArray("events") ?: return
            // Entries that are not objects or lack "eventData" are skipped. A missing "eventID"
            // gives an empty string, which dispatch ignores.
            for (i in 0..eventsArray.length()) {
                val jsonObject = eventsArray.optJSONObject(i)
                val eventData = jsonObject?.optJSONObject("eventData") ?: continue
                val timeStamp = eventData.optString("timeStamp")
                val data = EventData(timeStamp)
                val eventId = jsonObject.optString("eventID")
                ServerEvent(eventId, data).dispatch()
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    private fun refreshUi() {
        val uiMnager = MiddlewareProxy.getUiManager()
        // With no UI manager or handler, the refresh is dropped.
        if (uiMnager != null && uiMnager.handler != null) {
            uiMnager.handler.post { maybeRunPending(uiMnager) }
        }
    }

    private fun maybeRunPending(uiManager: UiManager?) {
        val nodeManager = MiddlewareProxy.getNodeManager()
        if (uiManager != null && nodeManager != null) {
            val curPage = uiManager.currentPage
            val hasNode = curPage != null && nodeManager.containsNode(curPage.getPageId())
            // inUiTask ends up true only when a communication service instance exists and its mode
            // equals 2.
            var inUiTask = CommunicationService.getInstance() != null
            if (inUiTask) {
                inUiTask = CommunicationService.getCommunicationMode() == 2
            }
            val context = uiManager.activity
            // Contexts of any other type count as foreground.
            val isForeground = if (context is Hexin) !context.isOnBackground else true
            val sharePull = WeiXinShareManager.shareStore == null
            val jumpPull = JumpFromOtherAppReceiver.jumpParam == null
            // The page is refreshed only when it is in the foreground, in that mode, registered
            // with the node manager, and no share store or jump parameter is pending.
            if (isForeground && inUiTask && hasNode && sharePull && jumpPull) {
                // hasNode being true implies curPage is non-null.
                // onShow sends the page's components to the background and onHide brings them
                // back to the foreground (Page.onHide), which requests the page's data again.
                curPage!!.onShow()
                curPage.onHide()
            }
        }
    }

    /**
     * Only the exact sentinel "-1" is rejected. Every other value is accepted.
     */
    private fun isValid(s: String): Boolean = "-1" != s
}
