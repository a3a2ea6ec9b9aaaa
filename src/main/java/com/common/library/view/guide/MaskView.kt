/*
 * A full-size overlay view that paints the whole area in the bean's colour, then erases each of
 * the bean's rectangles with a CLEAR-mode paint, leaving see-through holes. With no bean set, it
 * draws nothing.
 */
package com.common.library.view.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import unnamed.MaskBean

/**
 * The guide's dimmed layer: fills the view with the bean's colour and leaves its rectangles clear.
 */
class MaskView(context: Context) : View(context) {

    var maskBean: MaskBean? = null
        set(value) {
            field = value
            // Each assignment triggers a redraw with the new colour and holes.
            invalidate()
        }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    init {
        // A software layer makes CLEAR erase to transparent pixels within this view's own layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        val bean = maskBean ?: return
        fillPaint.color = bean.color
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fillPaint)
        for (rect in bean.clearRectFs) {
            canvas.drawRect(rect, clearPaint)
        }
    }
}
