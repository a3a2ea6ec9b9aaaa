package unnamed

/**
 * Told when a red dot's count changes, with the count before and after the change.
 */
interface CountListener {
    fun onCountChanged(oldCount: Int, newCount: Int)
}
