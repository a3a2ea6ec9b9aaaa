/*
 * Extension that sets a TextView's text size in pixels from a dimension resource's pixel offset,
 * bypassing scaled-unit conversion.
 */
package unnamed

import android.util.TypedValue
import android.widget.TextView
import com.evtanix.plat.android.HexinApplication
import kotlin.jvm.JvmStatic

object TextViewSizer {
    @JvmStatic
    fun TextView.setTextSize(dimensionRes: Int) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, HexinApplication.getDimensionPixelOffset(dimensionRes).toFloat())
    }
}
