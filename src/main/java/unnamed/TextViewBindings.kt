/*
 * Sets a TextView's text color to the theme manager's color for the resource, resolved against the
 * application context rather than the view's context.
 */
package unnamed

import android.widget.TextView
import androidx.annotation.ColorRes
import com.evtanix.android.theme.ThemeManager
import com.evtanix.plat.android.HexinApplication
import kotlin.jvm.JvmStatic

object TextViewBindings {
    @JvmStatic
    fun setThemeTextColor(view: TextView, @ColorRes colorResId: Int) {
        view.setTextColor(ThemeManager.getColor(HexinApplication.getHxApplication(), colorResId))
    }
}
