/*
 * Screen geometry, focus and margin helpers for views; the position helpers start from
 * getLocationOnScreen, which fills a two-element array with the view's top-left screen x and y.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication

object ViewUtils {

    @JvmStatic
    fun getLocationOnScreen(view: View): IntArray {
        val intArray = IntArray(2)
        view.getLocationOnScreen(intArray)
        return intArray
    }

    @JvmStatic
    fun getRect(view: View): IntArray {
        val intArray = IntArray(4)
        val screen = getLocationOnScreen(view)
        for (i in 0..1) {
            intArray[i] = screen[i]
        }
        intArray[2] = view.height
        // The result order is x, y, height, width, with height before width.
        intArray[3] = view.width
        return intArray
    }


    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    @JvmStatic
    fun requestFocusable(view: View) {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        // Both focus flags are set first because requestFocus fails on a view that cannot take
        // focus.
        view.requestFocus()
    }

    /**
     * 判断触点是否在业务中
     *
     * @param rawX X值
     * @param rawY Y值
     * @return true 在View范围内
     */
    @JvmStatic
    fun isPointInView(
            view: View,
            rawX: Float,
            rawY: Float
    ): Boolean {
        // Negative raw coordinates are rejected before the view is measured.
        if (rawX < 0 || rawY < 0) {
            return false
        }
        val location = getLocationOnScreen(view)
        val left: Int = location[0]
        val right: Int = left + view.width
        val top: Int = location[1]
        val bottom: Int = top + view.height
        // Edges count as inside; a view at (100, 200) sized 50 by 40 accepts x from 100 to 150 and
        // y from 200 to 240.
        return rawX >= left && rawX <= right && rawY >= top && rawY <= bottom
    }


    /**
     * mode 0: 左右都用传入的边距; 1: 右边距为 0; 2: 左边距为 0
     */
    @JvmStatic
    @JvmOverloads
    fun setMargins(
            view: View?,
            mode: Int,
            leftMargin: Int =
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_8dp),
            rightMargin: Int =
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_8dp)
    ) {
        // Nothing changes when the view is null, its parent is not a ViewGroup, or it lacks margin
        // params.
        if (view == null || view.parent !is ViewGroup) return
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams
                ?: return
        val margin0 = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_0dp)
        // Any other mode leaves both margins as they were but still reassigns the params.
        when (mode) {
            0 -> {
                lp.leftMargin = leftMargin
                lp.rightMargin = rightMargin
            }
            1 -> {
                lp.rightMargin = margin0
                lp.leftMargin = leftMargin
            }
            2 -> {
                lp.leftMargin = margin0
                lp.rightMargin = rightMargin
            }
        }
        // Reassigning layoutParams makes the view request a new layout with the changed margins.
        view.layoutParams = lp
    }

}
