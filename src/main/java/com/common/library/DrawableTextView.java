/*
 * A TextView that places one compound drawable per side by index and sizes it from a per-side
 * width and height, or from its own size when none is set. A touch listener maps a finger lift to
 * a side by comparing the touch point with the padding and each drawable's bounds. Set the sizes
 * before calling setDrawable, because the bounds are computed only inside that call.
 */
package com.common.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose compound drawables are set by side (0 left, 1 top, 2 right, 3 bottom), each
 * drawn at a size set per side or else at its own size, and can report a tap on one of them.
 */
public class DrawableTextView extends TextView {

    /** Told which compound drawable (0 left, 1 top, 2 right, 3 bottom) was tapped. */
    public interface OnCompoundDrawableClickListener {
        void onCompoundDrawableClick(int index);
    }

    /**
     * Indexed like the compound drawable array. A 0 entry means the drawable's intrinsic size is
     * used, and only the left and right sides have setters.
     */
    private final int[] widths = new int[4];
    private final int[] heights = new int[4];
    private OnCompoundDrawableClickListener compoundDrawableClickListener;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Affects only drawables set after this call, since bounds already given to a drawable are not
     * recomputed.
     */
    public void setLwidth(int width) {
        widths[0] = width;
    }

    public void setLheight(int height) {
        heights[0] = height;
    }

    public void setRwidth(int width) {
        widths[2] = width;
    }

    public void setRheight(int height) {
        heights[2] = height;
    }

    public void setDrawable(int index, int drawableRes) {
        // A resource id of 0 passes null, which clears that side.
        setDrawable(index, drawableRes == 0 ? null : getContext().getResources().getDrawable(drawableRes));
    }

    /**
     * Puts the drawable on one side and keeps the other three; null clears that side.
     */
    public void setDrawable(int index, Drawable drawable) {
        if (drawable != null) {
            // With widths[0] at 0 and an intrinsic width of 48, the bounds are 48 wide. After
            // setLwidth(32), they are 32 wide.
            int width = widths[index] > 0 ? widths[index] : drawable.getIntrinsicWidth();
            int height = heights[index] > 0 ? heights[index] : drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
        }
        // Reads the current four drawables so the other three sides are put back unchanged.
        Drawable[] drawables = getCompoundDrawables();
        drawables[index] = drawable;
        // setCompoundDrawables draws with the bounds set above, not the intrinsic size.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public void setCompoundDrawableClickListener(OnCompoundDrawableClickListener listener) {
        compoundDrawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift is tested. Down and move events always go to the normal TextView
        // handling.
        if (compoundDrawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            int index = touchedDrawable(event.getX(), event.getY());
            if (index >= 0) {
                compoundDrawableClickListener.onCompoundDrawableClick(index);
                // Returning here skips super, so the TextView's own handling of this lift, such as
                // a click, does not run.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private int touchedDrawable(float x, float y) {
        Drawable[] drawables = getCompoundDrawables();
        // Sides are tested left, right, top, then bottom, so a corner tap reports the earlier
        // side. With paddingLeft 10 and a 40-wide left drawable, any x up to 50 reports 0.
        if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
            return 0;
        }
        if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
            return 2;
        }
        if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
            return 1;
        }
        if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
            return 3;
        }
        return -1;
    }
}
