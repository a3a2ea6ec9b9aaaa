/*
 * Holds a value with links to a parent and a list of children; setChildren keeps both directions
 * in step by pointing each new child's parent at this node.
 */
package unnamed

/**
 * 树节点
 */
open class TreeNode<T>(
    /**
     * 父节点
     */
    private var parent: TreeNode<T>?,
    /**
     * 子节点列表
     */
    private var children: List<TreeNode<T>>,
    /**
     * 节点内容
     */
    private val value: T,
) {

    fun getParent(): TreeNode<T>? {
        return parent
    }

    /**
     * 获取节点内容
     */
    fun getValue(): T {
        return value
    }

    fun setChildren(children: List<TreeNode<T>>?) {
        if (children == null) {
            return
        }
        // The constructor does not set the children's parents, only this method does; a null list
        // leaves the current one.
        this.children = children
        for (c in children) {
            c.parent = this
        }
    }
}
