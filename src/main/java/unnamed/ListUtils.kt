/*
 * Null-tolerant emptiness checks and helpers that remove elements from the given mutable list in
 * place.
 */
package unnamed

@Suppress("LightClassBuildingException")
object ListUtils {
    @JvmStatic
    fun isEmpty(list: List<*>?): Boolean = list == null || list.isEmpty()

    @JvmStatic
    fun isNotEmpty(list: List<*>?): Boolean = !isEmpty(list)

    @Deprecated("扩展性不强,只有相等的时候才会移除")
    @JvmStatic
    fun <T> removeIf(
            targetList: MutableList<T>,
            o: T?,
            b: Boolean = true
    ) {
        val it = targetList.iterator()
        while (it.hasNext()) {
            // The comparison uses equals through !=, so a null o removes null entries; b true
            // removes every match, and false stops after the first.
            if (it.next() != o) {
                continue
            }
            it.remove()
            if (!b) {
                break

            }
        }
    }

    @JvmStatic
    inline fun <T> removeIf(
            targetList: MutableList<T>,
            b: Boolean,
            condition: T.() -> Boolean
    ) {
        val it = targetList.iterator()
        while (it.hasNext()) {
            // Same walk as the equality version, but each element is passed to the predicate as
            // its receiver.
            if (!condition(it.next())) {
                continue
            }
            it.remove()
            if (!b) {
                break
            }
        }
    }

    /**
     * Removes one element equal to o: the last such element when fromEnd is true, else the first.
     */
    @JvmStatic
    fun <T> removeElement(targetList: MutableList<T>, o: T, fromEnd: Boolean = false) {
        // If o is absent, the index is -1 and the list stays unchanged.
        val index = if (fromEnd) targetList.lastIndexOf(o) else targetList.indexOf(o)
        if (index >= 0) {
            targetList.removeAt(index)
        }
    }
}
