/*
 * Base model for a settings row, keyed by tag. It holds an optional red dot state and a cached
 * view reference that callers can drop to release it.
 */
package unnamed

import android.view.View

/**
 * 交易设置页面-设置行 通用数据模型
 */
abstract class TradeMenuItem constructor(
    val tag: String,
    private val layoutId: Int,
    private val cbas: String,
    private var rootViewVisible: () -> Boolean,
    private val listener: EmptyItemListener? = EmptyItemListener
) {
    // 红点数据模型
    var redDotState: RedDotState? = null

    // root view
    open var rootView: View? = null

    // 清除rootView 引用
    fun clearRootView() {
        rootView = null
    }

    companion object

}
