/*
 * Draws a rounded rectangle filled with theme_main_color, with a downward arrow at its bottom
 * centre that is arrowHeight tall and twice that wide. Bottom padding is always increased by
 * arrowHeight, so children stay above the arrow.
 */
package com.evtanix.android.component.curve.patternline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

/**
 * 底部带箭头的圆角背景
 */

public class DrawLineGuideBackgroundView2 extends LinearLayout {

    int arrowHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp) ;

    public DrawLineGuideBackgroundView2(Context context) {
        super(context);
        setWillNotDraw(false);
        // Adds to any bottom padding already set, for example from XML; arrowHeight is already set
        // because field initialisers run before this constructor body.
        super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + arrowHeight);
    }

    public DrawLineGuideBackgroundView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + arrowHeight);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom + arrowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint, Path and RectF are created on every draw, and the corner radius is a
        // literal 10 pixels rather than a dimension.
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.theme_main_color));
        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        RectF rect = new RectF(0,0, getWidth(), getHeight() - arrowHeight);
        path.addRoundRect(rect, 10, 10, Path.Direction.CCW);
        path.moveTo(getWidth() / 2 + arrowHeight, getHeight() - arrowHeight);
        path.lineTo(getWidth() / 2, getHeight());
        path.lineTo(getWidth() / 2 -arrowHeight, getHeight() - arrowHeight);

        canvas.drawPath(path, paint);
    }


}
