/*
 * Keeps red-dot state per key for the trade settings menu. refreshAsync runs on a thread pool: it
 * loads the menu tree, rebuilds tradeSetRedDotMap from the stored record and the config's newAdd
 * list, and then applies the states to the menu tree. Which source wins depends on comparing the
 * record's changeVersion with the config's.
 */
package unnamed

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 交易设置菜单小红点管理
 */
object TradeSetRedDotManager {

    /**
     * Updated only on the sync paths that adopt the config's version; the path that uses the
     * record leaves it unchanged.
     */
    private var changeVersion = 0

    val tradeSetRedDotMap: HashMap<String, RedDotState> by lazy {
        HashMap<String, RedDotState>()
    }

    private fun syncRedDotMap() {
        val record = AppConfigStore.tradeSettingRedDotRecord
        val hasData = TextUtils.isEmpty(record).not()

        val jsonData = JSONObject(AppConfigStore.tradeSetRedDotConfigData).optJSONObject("root")
        val configChangeVersion = jsonData.optInt("changeVersion")
        if (hasData) {
            val recordObj = JSONObject(record)
            val changeVersion = recordObj.optInt("changeVersion")

            val item = recordObj.optJSONArray("item")
            // For example, a record at version 3 and a config at version 2 means the record items
            // are used as they are. A missing item array returns before updateShowState.
            if (changeVersion >= configChangeVersion) {
                item ?: return
                val items = parseRedDotItems(item)
                tradeSetRedDotMap.putAll(items)
            } else {
                // The config is newer, so newAdd is used, and a missing newAdd returns without
                // changing the map.
                this.changeVersion = configChangeVersion
                val newAdd = jsonData.optJSONArray("newAdd") ?: return

                val needNewAdds = parseRedDotItemsWithDefault(newAdd)

                // With no local items, the map is replaced entirely by the newAdd entries.
                if (item == null) {
                    val redDotMap = tradeSetRedDotMap
                    redDotMap.clear()
                    redDotMap.putAll(needNewAdds)
                } else {
                    //本地记录合并到newAdd的同名项，合并过的从本地记录中移除
                    val parseItems = parseRedDotItems(item)
                    // For example, a record with keys A and B and newAdd with keys A and C give A
                    // (merged from the record), C, and B carried over from the record.
                    for (key in needNewAdds.keys) {
                        val cacheItem = parseItems[key]
                        if (cacheItem != null) {
                            val newAdd2 = needNewAdds[key]
                            newAdd2!!.mergeFrom(cacheItem)
                            parseItems.remove(key)
                        }
                    }

                    //新的数据和缓存的数据，整合
                    needNewAdds.putAll(parseItems)
                    // putAll does not clear the map, so keys from earlier syncs that are absent
                    // now are kept.
                    tradeSetRedDotMap.putAll(needNewAdds)
                }
            }
        } else {
            // The first run has no record, so only newAdd is used, with the defaultShow rule
            // applied.
            this.changeVersion = configChangeVersion
            val newAdd = jsonData.optJSONArray("newAdd") ?: return
            val items = parseRedDotItemsWithDefault(newAdd, true)
            tradeSetRedDotMap.putAll(items)
        }
        updateShowState()
    }

    private fun updateShowState() {
        // count becomes 1 for a visible dot and 0 otherwise.
        tradeSetRedDotMap.values.forEach { redDotState ->
            redDotState.count = if (redDotState.visible) 1 else 0
        }
    }

    /**
     * Missing fields fall back to an empty string or false through the opt calls, and a later
     * entry with the same key replaces an earlier one.
     */
    private fun parseRedDotItems(item: JSONArray): java.util.HashMap<String, RedDotState> {
        val redDotMap = HashMap<String, RedDotState>()
        val itemSize = item.length()
        for (pos in 0 until itemSize) {
            val itemJsonObject = item.optJSONObject(pos)
            val key = itemJsonObject.optString("key")
            val showVersion = itemJsonObject.optString("showVersions")
            val isVisible = itemJsonObject.optBoolean("canShow")
            val hasClick = itemJsonObject.optBoolean("hasClick")
            val redDotState = RedDotState(key, showVersion, hasClick, isVisible)
            redDotMap[key] = redDotState
        }
        return redDotMap
    }

    //首次或者本地记录的changeVersion比配置小时的处理逻辑
    //首次时按defaultShow字段或版本号判断是否展示，否则只按版本号判断
    private fun parseRedDotItemsWithDefault(newAdd: JSONArray, isFirst: Boolean = false): java.util.HashMap<String, RedDotState> {
        val redDotMap = HashMap<String, RedDotState>()
        for (pos in 0 until newAdd.length()) {
            val itemObj = newAdd.optJSONObject(pos).optJSONObject("item")
            val key = itemObj.optString("key")
            val showVersion = itemObj.optString("showVersions")
            val defaultShow = itemObj.optBoolean("defaultShow")
            // && binds tighter than ||. On the first run, defaultShow true shows the dot whatever
            // the version; on later runs only the version check counts. New entries start with
            // hasClick false.
            val canShowItem = defaultShow && isFirst || VersionControl.isInternalVersionReachable(showVersion)
            val redDotState = RedDotState(key, showVersion, false, canShowItem)
            redDotMap[key] = redDotState
        }
        return redDotMap
    }

    fun refreshAsync() {
        // The menu is loaded before the sync, and the states are applied only after the map is
        // rebuilt.
        ThreadPool.execute {
            TradeMenuTree.loadTradeMenu()
            syncRedDotMap()
            TradeMenuTree.applyRedDotStates()
        }
    }

}
