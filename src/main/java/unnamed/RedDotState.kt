/*
 * Red dot state for one menu entry. The count setter clamps values at zero and derives visibility
 * from the result.
 */
package unnamed

/**
 * 红点状态数据模型
 */
class RedDotState constructor(
    val key: String,
    val showVersion: String = "-1",
    var persistent: Boolean = false,
    var visible: Boolean = false,
    var listener: CountListener? = null
) {
    var count: Int = 0
        set(value) {
            val old = field
            var check = value
            if (check <= 0) {
                check = 0
                visible = false
            } else {
                visible = true
            }
            // The listener gets the old value and the clamped new value before the field is
            // stored.
            listener?.onCountChanged(old, check)
            field = check
        }

    fun mergeFrom(other: RedDotState) {
        this.persistent = other.persistent
        // Adopts the other's persistence first, then stays visible if either state shows it.
        this.visible = other.visible || (this.visible && !this.persistent)
    }

    companion object
}
