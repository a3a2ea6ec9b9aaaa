/*
 * Answers whether a stock code is listed under its toMarketCategory key in a cached JSON object of
 * contract arrays. An anonymous RefreshController reloads that object from
 * SpInactiveContract.cacheContent in doRefresh. A successful network result replaces the object,
 * persists the lowercased text and stores the next fetch time, which shouldRefresh checks. Lookups
 * read only cachedData.
 */
package unnamed

import com.evtanix.android.futures.R
import com.evtanix.android.futures.sp.SpInactiveContract
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

object InactiveContractChecker {
    private val contractTask = object : RefreshController(false) {
        private val calendar = Calendar.getInstance()

        override fun getRequestUrl(): String {
            return ResourceUrlManager.getInstance().getStringById(R.string.inactive_contract)
        }

        override fun doRefresh() {
            // Both the cache and network paths lowercase the text, so containsContract lowercases
            // its key to match.
            val content = SpInactiveContract.cacheContent.lowercase(Locale.getDefault())
            val parsed = SafeJsonObject.create(content)
            cachedData = parsed
        }

        override fun shouldRefresh(now: Long): Boolean {
            // 缓存过期时需要重新获取
            return now >= SpInactiveContract.nextUpdateTime
        }

        // A non-zero errorcode or an empty parsed result returns false and leaves the cache and
        // nextUpdateTime unchanged; malformed JSON throws JSONException here.
        override fun handleResult(receiveData: String, time: Long, startTime: Long): Boolean {
            val jsonObject = JSONObject(receiveData)
            if (jsonObject.optInt("errorcode") != 0) {
                return false
            }
            val content = jsonObject.optString("result").lowercase(Locale.getDefault())
            val resultObj = SafeJsonObject.create(content)
            if (resultObj.isEmptyOrNull) {
                return false
            }
            // 设置新数据并写入缓存
            cachedData = resultObj
            SpInactiveContract.cacheContent = content

            // 计算下次更新时间
            calendar.time = Date(startTime)
            // Adding five hours before pinning 19:00:00.000 gives the next 19:00 strictly after
            // startTime: 15:00 becomes 20:00, then 19:00 the same day, while 19:30 rolls to 00:30
            // and then 19:00 the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 5)
            calendar.set(Calendar.HOUR_OF_DAY, 19)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            SpInactiveContract.nextUpdateTime = calendar.timeInMillis
            return true
        }

        override fun getCurrentTime(): Long {
            return 0
        }
    }

    private var cachedData: SafeJsonObject = SafeJsonObject.create()

    fun refresh() {
        contractTask.startRefresh()
    }

    fun forceRefresh() {
        contractTask.refreshAt(0)
    }

    fun containsContract(stockCode: String?): Boolean {
        if (stockCode.isNullOrEmpty()) {
            return false
        }
        val key: String = StockCodeUtils.toMarketCategory(stockCode)
        if (key.isEmpty()) {
            return false
        }
        // Stored keys were lowercased, hence lowercasing here; the code itself is compared
        // case-insensitively.
        val jsonArray = cachedData.safeGetArray(key.lowercase(Locale.getDefault()))
        val count = jsonArray.length()
        if (count == 0) {
            return false
        }
        for (i in 0 until count) {
            val contract = jsonArray.optString(i)
            if (stockCode.equals(contract, ignoreCase = true)) {
                return true
            }
        }
        return false
    }
}
