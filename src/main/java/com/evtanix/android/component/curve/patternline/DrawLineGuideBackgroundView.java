/*
 * Draws a filled rounded rectangle with a triangular arrow on its bottom edge, or on its top edge
 * when arrowUp is set. The arrow is dy tall and 2 * dy wide, and its tip sits at the horizontal
 * centre shifted by offsetX. Padding reserves dy on the arrow side so that children stay inside
 * the rectangle. Callers set the fill colour through getPaint.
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
 * 带箭头的圆角背景
 */

public class DrawLineGuideBackgroundView extends LinearLayout {
    public int dy = getResources().getDimensionPixelOffset(R.dimen.dimen_3dp);

    Paint paint = new Paint();
    Path path = new Path();
    RectF rect = new RectF();

    private boolean arrowUp = false;

    private int offsetX = 0;

    public DrawLineGuideBackgroundView(Context context) {
        super(context);
        init(context);
    }

    public DrawLineGuideBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        setWillNotDraw(false);
        setArrowUp(false);
    }

    /**
     * Replaces the top and bottom padding: the arrow side gets dy and the other side 0, so any
     * earlier vertical padding is dropped.
     */
    public void setArrowUp(boolean arrowUp){
        this.arrowUp = arrowUp;
        if(!arrowUp) {
            super.setPadding(getPaddingLeft(), 0, getPaddingRight(), dy);
        } else {
            super.setPadding(getPaddingLeft(), dy, getPaddingRight(), 0);
        }
    }

    /**
     * The net effect is that dy is added to the bottom padding when the arrow points down, or to
     * the top padding when it points up.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom + dy);
        if(!arrowUp) {
            super.setPadding(left, top, right, bottom + dy);
        } else {
            super.setPadding(left, top + dy, right,  bottom);
        }
    }

    public void setOffsetX(int offset){
        offsetX = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if(arrowUp) {
            rect.set(0, dy, getWidth(), getHeight());
        } else {
            rect.set(0, 0, getWidth(), getHeight() - dy);
        }
        path.reset();
        path.addRoundRect(rect, getResources().getDimension(R.dimen.dimen_3dp), getResources().getDimension(R.dimen.dimen_3dp), Path.Direction.CCW);
        // Example: width 100, dy 6 and offsetX 0 with the arrow down give the points (56, h-6),
        // (50, h) and (44, h-6).
        path.moveTo(getWidth() / 2 + dy + offsetX, !arrowUp ? getHeight() - dy : dy);
        path.lineTo(getWidth() / 2 + offsetX, !arrowUp ? getHeight() : 0);
        path.lineTo(getWidth() / 2 - dy + offsetX, !arrowUp ? getHeight() - dy : dy);

        // The path is drawn before super.onDraw, so it lies beneath whatever the layout draws.
        canvas.drawPath(path, paint);
        canvas.restore();

        super.onDraw(canvas);
    }

    public int getDy() {
        return dy;
    }

    /**
     * Only stores the value; padding keeps the old dy until setArrowUp or setPadding runs again.
     */
    public void setDy(int dy) {
        this.dy = dy;
    }

    public Paint getPaint() {
        return paint;
    }
}
