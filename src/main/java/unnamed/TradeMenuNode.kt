/*
 * Tree node over a menu item that acts as its own red dot listener and forwards count changes to
 * its parent.
 */
package unnamed

/**
 * 交易设置页面树状结构节点
 */
class TradeMenuNode(
    parent: TradeMenuNode? = null,
    children: List<TradeMenuNode> = ArrayList(),
    value: TradeMenuItem
) : TreeNode<TradeMenuItem>(parent, children, value), CountListener {

    override fun onCountChanged(oldCount: Int, newCount: Int) {
        getParent()?.let {
            it.getValue()?.redDotState?.apply {
                // Sets the parent's count through its setter, so when the parent's listener is its
                // node, the delta keeps rippling upward.
                this.count += (newCount - oldCount)
            }
        }
    }

    companion object
}
