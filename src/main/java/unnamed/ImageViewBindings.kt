/*
 * Sets an ImageView's image to the drawable id that the theme manager maps the given id to,
 * resolved with the view's own context.
 */
package unnamed

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.evtanix.android.theme.ThemeManager
import kotlin.jvm.JvmStatic

object ImageViewBindings {
    @JvmStatic
    fun setImageThemed(view: ImageView, @DrawableRes resId: Int) {
        view.setImageResource(ThemeManager.getDrawableRes(view.context, resId))
    }
}
