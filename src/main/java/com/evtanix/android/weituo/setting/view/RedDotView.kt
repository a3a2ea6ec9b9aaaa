/*
 * Draws a filled red circle whose radius comes from the dimen_2dp resource, placed against the
 * view's top-left corner.
 */
package com.evtanix.android.weituo.setting.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication

class RedDotView @JvmOverloads constructor(
        ct: Context, attrs: AttributeSet? = null, def: Int = 0
) : View(ct, attrs, def) {

    private val mPaint by lazy {
        val paint = Paint()
        paint.color = Color.RED
        paint.style = Paint.Style.FILL_AND_STROKE
        paint
    }

    /**
     * Read lazily on the first draw. The circle's centre is one radius in from the top and left,
     * so the view needs at least twice this size each way to show it whole.
     */
    private val radius by lazy { HexinApplication.getDimension(R.dimen.dimen_2dp) }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.drawCircle(radius, radius, radius, mPaint)
    }
}
