/*
 * Maps a style number to the small float window view to construct, and passes the same style on to
 * that view's constructor.
 */
package unnamed

import android.content.Context

import com.evtanix.android.floatwindow.FloatWindowSmallBaseView
import com.evtanix.android.floatwindow.FloatWindowSmallBigView
import com.evtanix.android.floatwindow.FloatWindowSmallMicroView
import com.evtanix.android.floatwindow.FloatWindowSmallStdView

object FloatWindowFactory {
    /**
     * 根据风格获取实例
     *
     * @param style 样式,0 标准 1 大 2、3 微型,其他为标准
     * @return view实例
     */
    @JvmStatic
    fun create(context: Context, style: Int): FloatWindowSmallBaseView {
        // Styles 2 and 3 both build the micro view. Any value outside 0 to 3, negative ones
        // included, falls back to the standard view just as 0 does.
        return when (style) {
            0 -> FloatWindowSmallStdView(context, style)
            1 -> FloatWindowSmallBigView(context, style)
            2 -> FloatWindowSmallMicroView(context, style)
            3 -> FloatWindowSmallMicroView(context, style)
            else -> FloatWindowSmallStdView(context, style)
        }
    }
}
