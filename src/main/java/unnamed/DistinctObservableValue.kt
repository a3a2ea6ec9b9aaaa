/*
 * Passes a value on to ObservableValue only when it differs from the last one passed on, which is
 * kept in currentValue; a null following a non-null value, or the reverse, always counts as a
 * change.
 */
package unnamed

/**
 * 确保值发生变化的时候，才进行更新
 * 针对集合类型 isSameValue 请自行重写
 */
open class DistinctObservableValue<T> : ObservableValue<T>() {

    private var currentValue: T? = null


    override fun setValue(value: T?) {

        val oldValue = currentValue
        val newValue = value

        if (oldValue == null && newValue == null) {
            return
        }

        if (oldValue == null || newValue == null) {
            currentValue = value
            super.setValue(value)
            return
        }


        if (!isSameValue(oldValue, newValue)) {
            currentValue = value
            super.setValue(value)
        }

    }

    /**
     * By default only two empty collections count as the same, so any other pair of non-null
     * values, even equal ones, is passed on; override this for real comparison.
     */
    open fun isSameValue(v1: T, v2: T): Boolean {
        if (v1 is Collection<*>) {
            if (v1.isEmpty()) {
                return (v2 as Collection<*>).isEmpty()
            }

        }
        return false
    }
}
