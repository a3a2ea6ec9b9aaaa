/*
 * Fetches a remote JSON config and stores the "reportRequest" content in keyMap when the current
 * internal version lies inside one of its version ranges; getValue reads it back. Until
 * loadReportRequestInterval has run and its callback has matched a range, getValue returns null.
 * The callback passes the "data" object to each process for each title, and a process returning
 * true stops the rest.
 */
package unnamed

import com.evtanix.android.futures.R
import com.evtanix.util.HexinUtils
import java.util.HashMap
import org.json.JSONObject

object ReportRequestConfig {
    /**
     * 配置请求器
     */
    private val configStore = AsyncJsonRequester()

    /**
     * 存储配置键值对的Map
     */
    private val keyMap: HashMap<String, Any> by lazy {
        HashMap<String, Any>()
    }

    /**
     * 需要处理的JSON标题列表
     */
    private val titles: List<String> by lazy { listOf("reportRequest") }

    /**
     * 报告请求间隔处理器
     * 当前内部版本在配置的版本区间内时，将content存入keyMap
     */
    private val dealReportRequestInterval: (title: String, configs: JSONObject) -> Boolean by lazy {
        object : (String, JSONObject) -> Boolean {
            override fun invoke(title: String, data: JSONObject): Boolean {
                if ("reportRequest" != title) return false
                try {
                    val reportRequest = data.optJSONObject(title) ?: return false
                    // A missing content field falls back to the string "0", and the value is
                    // stored as a String.
                    val content = reportRequest.optString("content", "0")
                    val version = reportRequest.optJSONArray("version") ?: return false
                    // Ranges are checked in array order and the first match wins. Entries that are
                    // not objects are skipped.
                    for (i in 0 until version.length()) {
                        val item = version.optJSONObject(i) ?: continue
                        val startVersion = item.optInt("startVersion", 0)
                        val endVersion = item.optInt("endVersion", 0)
                        val  innerVersionCode= HexinUtils.getCurrentInternalVersion();
                        // Both ends are inclusive. Example: start 100, end 200 and version 150
                        // stores content; a missing bound defaults to 0.
                        if (innerVersionCode in startVersion..endVersion) {
                            // keyMap is never cleared, so a later load that matches no range
                            // leaves the earlier value in place.
                            keyMap[title] = content
                            // Returns false even after storing, so the caller's loop goes on to
                            // later processes and titles.
                            return false
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }
        }
    }

    /**
     * 依次处理配置数据的函数列表，任一函数返回true即停止
     */
    private val processes: List<(title: String, json: JSONObject) -> Boolean> by lazy {
        listOf(
            dealReportRequestInterval

        )
    }

    /**
     * 配置值访问方法
     *
     * @param key 要获取的配置键
     * @return 指定键的配置值，如果不存在则返回null
     */
    fun getValue(key: String): Any? {
        return keyMap[key]
    }

    /**
     * 发送配置请求以获取报告请求间隔配置
     * 返回结果按顺序交给每个配置段处理
     */
    fun loadReportRequestInterval() {
        // 从资源获取请求配置
        val configUrl = ResourceUrlManager.getStringByIdStatic(R.string.trade_report_request_frequency)

        // 解析JSON结果，code字段不为0时返回false
        configStore.requestJson(configUrl) { intervalString: String ->
            try {
                val configJson = JSONObject(intervalString)
                // A missing or non-zero code makes the callback return false. Every other outcome
                // returns true, including JSON parse errors and a missing "data".
                if (configJson.optInt("code", -1) != 0) return@requestJson false

                // 处理data字段（如果存在）
                val data = configJson.optJSONObject("data")
                    ?: return@requestJson true

                // 处理数据，按顺序处理列表中的每个配置
                titles.forEach { title ->
                    processes.forEach { process ->
                        if (process(title, data)) {
                            return@requestJson true
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        }
    }
}
