/*
 * Static binding helper that sets a CheckBox's checked state from a Boolean.
 */
package unnamed

import android.widget.CheckBox
import kotlin.jvm.JvmStatic

object CheckBoxBindings {
    @JvmStatic
    fun setChecked(view: CheckBox, checked: Boolean) {
        view.isChecked = checked
    }
}
