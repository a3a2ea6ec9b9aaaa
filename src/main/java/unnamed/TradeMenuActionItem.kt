/*
 * Menu row carrying icon, target view, text and drawable ids, an optional click action and a
 * visibility predicate.
 */
package unnamed

class TradeMenuActionItem(
    tag: String,
    layoutId: Int,
    private var ivDefaultIconId: Int,
    private var targetViewId: Int,
    private val descId: Int,
    private val drawableId: Int = -1,
    cbas: String,
    private var onClickEvent: () -> Unit = {},
    private var rootVisible: () -> Boolean,
) : TradeMenuItem(
    tag = tag,
    layoutId = layoutId,
    cbas = cbas,
    rootViewVisible = rootVisible
)
