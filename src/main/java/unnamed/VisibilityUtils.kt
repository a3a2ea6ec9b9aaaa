/*
 * Maps a hidden flag to GONE, which frees layout space, and otherwise to VISIBLE. It never returns
 * INVISIBLE.
 */
package unnamed

import android.view.View
import kotlin.jvm.JvmStatic

object VisibilityUtils {
    @JvmStatic
    fun toVisibility(hidden: Boolean): Int {
        return if (hidden) View.GONE else View.VISIBLE
    }
}
