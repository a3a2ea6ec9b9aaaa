/*
 * Draws a bar whose two ends can be painted in their own colors: left and right when the view is
 * at least as wide as it is tall, top and bottom otherwise. Colors and lengths come from the
 * styled XML attributes or from setters that post an invalidate. After the end segments are
 * painted the canvas is clipped to the span between them, so super.draw, and with it the
 * background, shows only in the middle.
 */
package com.common.library.divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;

public class DividerView extends View {
    private int startLength;
    private int endLength;

    private int startColor;
    private int endColor;

    private Paint paint = new Paint();

    public DividerView(Context context) {
        // This constructor skips initAttributes, so the paint keeps its defaults and all colors
        // and lengths stay zero until set.
        super(context);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        // With no attributes, colors and lengths stay zero and only the paint setup runs.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DividerView);
            startColor = array.getColor(2, 0);
            endColor = array.getColor(0, 0);
            startLength = array.getDimensionPixelSize(3, 0);
            endLength = array.getDimensionPixelSize(1, 0);
            array.recycle();
        }

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10.f);
    }

    public void setStartLength(int length) {
        startLength = length;
        this.postInvalidate();
    }

    public void setEndLength(int length) {
        endLength = length;
        this.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // A square view counts as horizontal.
        if (getWidth() >= getHeight()) {
            boolean needClip = false;
            // A segment is painted only for a non-zero color and a positive length; a color of 0
            // turns it off.
            if (startColor != 0 && startLength > 0) {
                paint.setColor(startColor);
                canvas.drawRect(0, 0, startLength, getHeight(), paint);
                needClip = true;
            }

            if (endColor != 0 && endLength > 0) {
                paint.setColor(endColor);
                canvas.drawRect(getWidth() - endLength, 0, getWidth(), getHeight(), paint);
                needClip = true;
            }

            if (needClip) {
                // The clip subtracts both lengths even when a segment was skipped for a zero
                // color, e.g. width 300, start 20, end 30 keeps x from 20 to 270.
                canvas.clipRect(startLength, 0, getWidth() - endLength, getHeight());
            }
        } else {
            paint.setStrokeWidth(getWidth());
            boolean needClip = false;
            if (startColor != 0 && startLength > 0) {
                paint.setColor(startColor);
                canvas.drawRect(0, 0, getWidth(), startLength, paint);
                needClip = true;
            }

            if (endColor != 0 && endLength > 0) {
                paint.setColor(endColor);
                canvas.drawRect(0, getHeight() - endLength, getWidth(), getHeight(), paint);
                needClip = true;
            }

            if (needClip) {
                // Same rule vertically: height 100, start 10, end 0 keeps y from 10 to 100.
                canvas.clipRect(0, startLength, getWidth(), getHeight() - endLength);
            }
        }

        // Called last, so the clip set above confines the background and onDraw output.
        super.draw(canvas);
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        this.postInvalidate();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        this.postInvalidate();
    }
}
