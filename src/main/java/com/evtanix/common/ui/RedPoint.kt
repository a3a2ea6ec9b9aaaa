/*
 * Draws a filled circle centered in the view with white text over it, for badges such as counts.
 * The paints and text bounds are created lazily on the first draw.
 */
package com.evtanix.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication
import unnamed.drawCenteredText

/**
 * 通用的红点或者高亮点及其上的数字
 *
 */
class RedPoint : View {

    // 画笔和文字区域延迟初始化
    private val mPaintLazy: Lazy<Paint> = lazy {
        // The fill color is read from color only once, at first access, so later changes to color
        // do not change the circle.
        Paint().apply {
            style = Paint.Style.FILL_AND_STROKE
            color = this@RedPoint.color
        }
    }
    private val textPaintLazy: Lazy<Paint> = lazy {
        // Copies the circle paint's style, then switches to white and an 11dp text size.
        Paint(mPaint).apply {
            color = Color.WHITE
            textSize = HexinApplication.getDimension(R.dimen.dimen_11dp)
        }
    }
    private val textBoundsLazy: Lazy<Rect> = lazy {
        Rect()
    }
    var color = Color.RED
    var radius = HexinApplication.getDimension(R.dimen.dimen_9dp)
    var text = "+1"

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)




    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The circle is centered on the view and uses radius as given, without fitting it to the
        // view size.
        canvas?.drawCircle(width / 2f, height / 2f, radius, mPaint)
        canvas.run {
            // The text is passed the measured width and height along with the reused bounds rect.
            drawCenteredText(this, textPaint, textBounds, text, measuredWidth, measuredHeight)
        }
    }


    private inline val mPaint: Paint
        get() = mPaintLazy.value
    private inline val textBounds: Rect
        get() = textBoundsLazy.value
    private inline val textPaint: Paint
        get() = textPaintLazy.value

}
