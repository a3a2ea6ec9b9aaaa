package unnamed

/**
 * 不需要监听的传空数据模型
 */
object EmptyItemListener
