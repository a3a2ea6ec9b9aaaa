/*
 * A callable base class: invoking it with a suffix string hands the string to onSuffix.
 */
package unnamed

import kotlin.Function
import kotlin.Unit

abstract class SuffixAction : Function<Unit> {
    operator fun invoke(suffix: String) {
        onSuffix(suffix)
    }

    abstract fun onSuffix(suffix: String)
}
