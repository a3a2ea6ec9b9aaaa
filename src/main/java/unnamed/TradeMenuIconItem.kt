package unnamed

/**
 * 图标类型item
 */
class TradeMenuIconItem(tag: String,private val drawableId: Int) : TradeMenuItem(
    tag = tag,
    layoutId = -1,
    cbas = "",
    rootViewVisible = { true })
