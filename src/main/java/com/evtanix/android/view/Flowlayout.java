/*
 * Wraps children into rows; each row is as tall as its tallest visible child. onMeasure and
 * onLayout run the same pass, which only sizes the layout during measurement and also places the
 * children during layout.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 */
public class Flowlayout extends ViewGroup {

    /** Width the children took in the last pass, paddings included. */
    private int usedWidth;

    public Flowlayout(Context context) {
        super(context);
    }

    public Flowlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Flowlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit nothing ever wraps, so all children sit on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize;
        int height = layoutChildren(maxWidth, false);
        // Under AT_MOST or UNSPECIFIED the width shrinks to the widest line, and under AT_MOST
        // resolveSize caps it at the given size.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthSize : usedWidth;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(r - l, true);
    }

    /** Places (or only measures) the children within maxWidth and returns the height they take. */
    private int layoutChildren(int maxWidth, boolean place) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The left > paddingLeft check puts a child wider than the line alone on its own line
            // instead of wrapping it again. For example, with a maximum of 300, padding 10 on each
            // side, widths 120, 120 and 120 and heights 40, 50 and 30, the third child would end
            // at 380 including the right padding. It moves to top 60, the method returns 60 + 30 +
            // 10 = 100, and usedWidth is 260.
            if (left > getPaddingLeft() && left + w + getPaddingRight() > maxWidth) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            if (place) {
                child.layout(left, top, left + w, top + h);
            }
            left += w;
            usedWidth = Math.max(usedWidth, left + getPaddingRight());
            lineHeight = Math.max(lineHeight, h);
        }
        return top + lineHeight + getPaddingBottom();
    }
}
