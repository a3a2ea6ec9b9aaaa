/*
 * Sets a view's background from a theme-mapped resource, chosen by the resource's type name. A
 * drawable id is applied as a background resource, and a color id as a background color. Any other
 * type leaves the background unchanged.
 */
package unnamed

import android.view.View
import com.evtanix.android.theme.ThemeManager
import kotlin.jvm.JvmStatic

object ViewBackgroundBindings {
    @JvmStatic
    fun setThemeBackground(view: View, resId: Int) {
        when (view.resources.getResourceTypeName(resId)) {
            "drawable" -> {
                view.setBackgroundResource(ThemeManager.getDrawableRes(resId))
            }

            "color" -> {
                view.setBackgroundColor(ThemeManager.getColor(resId))
            }

            else -> {}
        }
    }
}
