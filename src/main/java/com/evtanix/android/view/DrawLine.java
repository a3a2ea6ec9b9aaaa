/*
 * Draws one horizontal line across the view's vertical middle, from x 0 to lineLength pixels, in a
 * colour taken from a fixed palette. setIndex picks the colour. init reads lineLength from XML
 * attributes but runs only when called, because no constructor calls it.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;

public class DrawLine extends View {
    private int lineLength = 200;
    /**
     * setIndex chooses one of these six colours; index 0, white, is the default.
     */
    private int[] colors = { Color.WHITE, Color.YELLOW, Color.MAGENTA, 0xFF00C600, 0xFF00C6C6, 0xFFD7FF79 };
    private int colorIndex = 0;

    public DrawLine(Context context) {
        super(context);
    }

    public DrawLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DrawLine);
            // Attribute index 1 of R.styleable.DrawLine gives the length; the default is 200 px.
            lineLength = array.getInt(1, 200);
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new paint is made on each draw with the default stroke width of 0, which draws a
        // one-pixel hairline.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colors[colorIndex]);
        // Integer halving: a height of 9 puts the line at y 4.
        canvas.drawLine(0, getHeight() / 2, lineLength, getHeight() / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Indexes outside 0 to 5 are ignored and keep the current colour. There is no invalidate, so a
     * new colour shows at the next draw.
     */
    public void setIndex(int index) {
        if (index < 0) {
            return;
        }
        if (index >= colors.length) {
            return;
        }
        colorIndex = index;
    }
}
