/*
 * Draws a chart crosshair: a vertical line at the cursor x and, in Cursor mode, a horizontal line
 * at the cursor y. Callers go through drawAt, which stores the position and the top and left
 * offsets, sets color and stroke width, then calls onDraw directly. onDraw resets the paint when
 * it finishes, so drawAt has to set color and width again on every call.
 */
package com.evtanix.android.component.curve.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.evtanix.android.theme.ThemeManager;

import unnamed.CurveView;

/**
 * 实时图十字光标View
 *
 */
public class CurveCursor extends CurveView {
    /**
     * 虚线
     */
    private static PathEffect dashPathEffect;

    static {
        dashPathEffect = new DashPathEffect(new float[]{2, 2, 2, 2}, 1);
    }

    /**
     * 光标绘制位置
     */
    private float cursorX = -1f;

    /**
     * 光标绘制位置
     */
    private float cursorY = -1f;

    /**
     * 线宽
     */
    private float lineWidth = 1f;

    /**
     * 圆大小
     */
    private float cursorSize = 4f;

    public void drawAt(int top, int left, Canvas canvas, float x, float y) {

        this.cursorX = x;
        this.cursorY = y;
        this.top = top;
        this.left = left;
        paint.setColor(ThemeManager
                .getColor(com.evtanix.android.futures.R.color.theme_text_222222_dddddd));
        paint.setStrokeWidth(lineWidth);
        onDraw(canvas);

    }

    /**
     * Specifies the drawing modes.
     */
    public enum Mode {

        /**
         * 绘制十字光标
         */
        Cursor,

        /**
         * 绘制横线
         */
        Line,

        TechCursor
    }

    /**
     * Type of drawing.
     */
    private Mode mode = Mode.Cursor;

    @Override
    public void onDraw(Canvas canvas) {

        // The -1 defaults keep the crosshair hidden until drawAt supplies positive coordinates; a
        // coordinate of 0 also hides it.
        if (cursorX > 0 && cursorY > 0) {
            //垂线
            paint.setStyle(Paint.Style.STROKE);
            // The vertical line spans the view height minus the style's top and bottom paddings.
            canvas.drawLine(cursorX, style.topPadding, cursorX, height - style.bottomPadding, paint);

            // Line and TechCursor modes draw only the vertical line.
            if (mode == Mode.Cursor) {
                //画横线
                paint.setStyle(Paint.Style.STROKE);
                // cursorY is moved into view space by subtracting top; a point above the view
                // falls back to the top padding, e.g. cursorY 30 with top 50 draws at
                // style.topPadding.
                float y = (cursorY - top < 0) ? style.topPadding : (cursorY - top);
                canvas.drawLine(0, y, width, y, paint);
            }
            paint.reset();
        }
    }

    /**
     * @param mode Mode
     */
    public void setMode(Mode mode) {

        this.mode = mode;

    }

    /**
     * @param w 线宽
     */
    public void setLineWidth(float w) {

        lineWidth = w;
    }

    /**
     * @return w 线宽
     */
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setMargins(int left, int top, int right, int bottom) {
        super.setMargins(left, top, right, bottom);
    }

}
