package com.common.library.divider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose divider thickness (the gap between children along the orientation) can be
 * read and set in pixels.
 */
public class DividerLinearLayout extends LinearLayout {

    public DividerLinearLayout(Context context) {
        super(context);
        initAttrs(null);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    /**
     * Called once from each constructor with the inflated attributes (null when built in code).
     * The divider attributes are LinearLayout's own; subclasses read theirs here.
     */
    public void initAttrs(AttributeSet attrs) {
    }

    /**
     * The divider's size along the orientation, 0 without a divider.
     */
    public int getDividerHeight() {
        Drawable divider = getDividerDrawable();
        if (divider == null) {
            return 0;
        }
        int size = getOrientation() == HORIZONTAL ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight();
        return Math.max(size, 0);
    }

    /**
     * Replaces the divider by one of the given thickness in the current divider's colour
     * (transparent when it has none), shown between the children if no divider was shown.
     */
    public void setDividerHeight(int height) {
        Drawable old = getDividerDrawable();
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(old instanceof ColorDrawable ? ((ColorDrawable) old).getColor() : Color.TRANSPARENT);
        divider.setSize(height, height);
        setDividerDrawable(divider);
        if (getShowDividers() == SHOW_DIVIDER_NONE) {
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
    }
}
