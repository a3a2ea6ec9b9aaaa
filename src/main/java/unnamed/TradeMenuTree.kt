/*
 * Assembles the settings menu tree from a JSON layout held in app config. Each entry has an "item"
 * object with a "tag" and optional "children". Every tag maps to a single node instance created
 * once. Unknown tags are dropped along with their subtrees. Red dot states are then attached to
 * nodes, and counts are propagated by walking each node's parent links.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

/**
 * 交易设置页面树状结构按节点查找
 */
object TradeMenuTree {

    /**
     * 加载交易设置页面树
     */
    fun loadTradeMenu(): TradeMenuNode? {
        val jsonString = AppConfigStore.tradeSettingNodeTree
        val json = JSONObject(jsonString)
        val item = json.optJSONObject("item")
        val rootTag = item.optString("tag")
        // Returns null when the root tag has no node. Because nodes are shared, reloading resets
        // the children of the same instances.
        val root = tradeSetMap[rootTag]
        root?.apply {
            val children = item.optJSONArray("children")
            this.setChildren(buildChildren(children))
            return this
        }
        return null
    }

    /**
     * 设置红点
     */
    fun applyRedDotStates() {
        TradeSetRedDotManager.tradeSetRedDotMap.forEach { (t, u) ->
            val current = tradeSetMap[t]
            current?.apply {
                getValue().redDotState = u
                u.listener = this
                // Each node with a positive count adds exactly one to every ancestor, creating a
                // state keyed by the ancestor's tag where none exists. For example, two flagged
                // leaves under one parent give that parent a count of 2.
                if (u.count > 0) {
                    var node = getParent()
                    while (node != null) {
                        node.getValue().redDotState = node.getValue().redDotState ?: RedDotState(node.getValue().tag)
                        // The ancestor's listener is detached during the increment so the count
                        // setter does not forward it; this loop walks the ancestors itself.
                        node.getValue().redDotState?.listener = null
                        node.getValue().redDotState?.count = node.getValue().redDotState!!.count + 1
                        node.getValue().redDotState?.listener = node as? CountListener
                        node = node.getParent()
                    }
                }
            }
        }
    }

    private fun buildChildren(jsonArray: JSONArray?): ArrayList<TradeMenuNode>? {
        // A missing children array yields null rather than an empty list.
        if (jsonArray == null) return null
        val result = ArrayList<TradeMenuNode>()
        for (i in 0 until jsonArray.length()) {
            val item = jsonArray.optJSONObject(i).optJSONObject("item")
            val tag = item.optString("tag")
            val holder = tradeSetMap[tag]
            holder?.apply {
                setChildren(buildChildren(item.optJSONArray("children")))
                result.add(this)
            }
        }
        return result
    }

    /**
     * 交易设置页面树
     * @return Map<String, TradeMenuNode>
     */
    private val tradeSetMap: Map<String, TradeMenuNode> by lazy {
        // Keys nodes by item tag; with duplicate tags the later item wins.
        TradeSettingMenuItems.showRedDotViewBeans.associate {
            it.tag to TradeMenuNode(value = it)
        }
    }
}
