/*
 * Fetches a JSON string for a URL on the shared ThreadPool, hands it to a caller's callback on
 * that pool thread and records the outcome in state. lastUrl marks the most recent request:
 * results for a URL that has since been replaced are dropped, and setStateIfCurrent ignores their
 * state updates. The public headers map is read by every fetch, so callers fill it before
 * requesting.
 */
package unnamed

import com.evtanix.android.component.http.NetCallState
import com.evtanix.util.HexinUtils
import org.json.JSONObject

open class AsyncJsonRequester {

    @Volatile
    private var lastUrl: String = ""
    val headers = HashMap<String, String>()

    @Volatile
    var state: NetCallState = NetCallState.Idle
        private set

    /**
     * Takes the same lock as requestJson, so a worker for an older URL cannot overwrite the state
     * of a newer one.
     */
    private fun setStateIfCurrent(url: String, newState: NetCallState) {
        synchronized(this) {
            if (lastUrl == url) state = newState
        }
    }

    // 在后台线程请求 json，同一地址请求中时不重复请求
    fun requestJson(url: String?, receiveResult: (String) -> Boolean) {
        if (url.isNullOrEmpty()) return
        synchronized(this) {
            // A different URL is never blocked; it replaces lastUrl, so the older in-flight
            // request stops at the lastUrl check without calling its callback.
            if (state == NetCallState.Requesting && lastUrl == url) return

            lastUrl = url
            state = NetCallState.Requesting
        }

        ThreadPool.getInstance().execute {
            try {
                val json = HexinUtils.requestJsonString(url, headers)
                if (this.lastUrl != url) {
                    return@execute
                }
                if (json.isNullOrEmpty()) {
                    setStateIfCurrent(url, NetCallState.Error)
                    return@execute
                }
                // Runs on the pool thread; true maps to Succ and false to Error, and an exception
                // thrown here lands in the catch below as Error.
                val result = receiveResult(json)
                setStateIfCurrent(url, if (result) NetCallState.Succ else NetCallState.Error)
            } catch (e: Exception) {
                e.logException()
                setStateIfCurrent(url, NetCallState.Error)
            }
        }
    }

    // errorcode 为 0 时把 result 字段交给 jsonResult 处理
    fun requestResult(url: String?, jsonResult: (String) -> Boolean) {
        return requestJson(url) { json ->
            JSONObject(json).let { jsonObj ->
                if (jsonObj.optInt("errorcode", -1) != 0) {
                    false
                } else {
                    jsonResult(jsonObj.optString("result"))
                }
            }
        }
    }
}
