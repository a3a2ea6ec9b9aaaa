/*
 * A ConstraintLayout that builds a ShapeHelper in every constructor, applies it with useShape()
 * and exposes it through getShapeHelp(). While isShapeEnabled() is false,
 * ShapeHelper.LOCKED_STATES is merged into the drawable state, and attaching a click listener does
 * not re-enable a view that was already disabled.
 */
package com.common.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.ShapeView;

public class ShapeConstraintLayout extends ConstraintLayout implements ShapeView {
    private ShapeHelper shapeHelper;

    public ShapeConstraintLayout(Context context) {
        super(context);
        initShape(null);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShape(attrs);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initShape(attrs);
    }

    private void initShape(AttributeSet attrs) {
        shapeHelper = new ShapeHelper(this, attrs);
        shapeHelper.useShape();
    }

    @Override
    public ShapeHelper getShapeHelp() {
        return shapeHelper;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates() writes into unused space at the
        // end of the array.
        int [] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (!isShapeEnabled()) {
            mergeDrawableStates(drawableState, ShapeHelper.LOCKED_STATES);
        }
        return drawableState;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // View.setOnClickListener() makes the view clickable, so the earlier enabled state is read
        // first and used to undo that when the shape is disabled.
        boolean isEnable = isEnabled();
        super.setOnClickListener(onClickListener);
        if (!isShapeEnabled() && !isEnable) {
            setClickable(false);
            setEnabled(false);
        }
    }
}
