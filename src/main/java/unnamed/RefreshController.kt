/*
 * Base for timed refreshers: subclasses supply the URL, the clock, the shouldRefresh rule and
 * handleResult, and this class decides when a request is sent. startRefresh runs doRefresh once
 * until started is set, then checks timing the same way refreshAt does. Every request goes through
 * one AsyncJsonRequester, which skips a repeat of a URL still in flight.
 */
package unnamed

abstract class RefreshController(private val useServerTime:Boolean = false) {
    private var started = false
    private val requester = AsyncJsonRequester()

    /**
     * Returns the requester's own header map, so entries put here are sent with every later
     * request.
     */
    fun getParams(): HashMap<String, String> = requester.headers

    open fun scheduleRequest(refreshTime: Long, startedTime: Long) {
        requester.requestJson(getRequestUrl()) { json ->
            handleResult(json, startedTime, refreshTime)
        }
    }

    fun isStarted(): Boolean = started

    fun startRefresh() {
        try {
            if (!started) {
                started = true
                doRefresh()
            }
        } catch (e: Exception) {
            e.logException()
            started = false
        }
        // Runs even when doRefresh threw or the controller was already started.
        checkRefresh(if (useServerTime) ServerTimeManager.getServerTimeMillis() else System.currentTimeMillis(), getCurrentTime())
    }

    fun refreshAt(arrivalTime: Long) {
        checkRefresh(if (useServerTime) ServerTimeManager.getServerTimeMillis() else System.currentTimeMillis(), arrivalTime)
    }

    // arrivalTime 为 -100 时直接请求，否则按条件决定是否请求
    private fun checkRefresh(refreshTimeStamp: Long, arrivalTime: Long) {
        val startedTime = getCurrentTime()
        if (-100L == arrivalTime) {
            scheduleRequest(refreshTimeStamp, startedTime)
        } else {
            // For example, arrivalTime 1000 with getCurrentTime 900 requests even if shouldRefresh
            // is false; in this branch arrivalTime, not the current time, is passed on as
            // startedTime.
            if (shouldRefresh(refreshTimeStamp) || isAfter(arrivalTime, startedTime)) {
                scheduleRequest(refreshTimeStamp, arrivalTime)
            }
        }
    }

    private fun isAfter(time1: Long, time2: Long) = time1 > time2

    abstract fun shouldRefresh(previousTime: Long): Boolean

    abstract fun doRefresh()

    /**
     * 处理请求返回的数据
     * @return 是否处理成功
     */
    abstract fun handleResult(list: String, startedTime: Long, refreshTime: Long): Boolean

    /**
     * 请求地址，默认为空
     */
    open fun getRequestUrl(): String = ""

    /**
     * 获得当前时间
     */
    abstract fun getCurrentTime(): Long
}
