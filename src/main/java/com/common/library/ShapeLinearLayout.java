/*
 * A divider-capable linear layout that attaches a ShapeHelper and applies it with useShape(). It
 * keeps the same locked drawable state and click-listener rules as ShapeConstraintLayout, but it
 * builds the helper in initAttrs() rather than in its constructors.
 */
package com.common.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.common.library.divider.DividerLinearLayout;

import unnamed.ShapeView;

public class ShapeLinearLayout extends DividerLinearLayout implements ShapeView {
    /**
     * Has no initializer, so if initAttrs() runs from a superclass constructor, the helper it
     * assigns is not overwritten afterwards.
     */
    private ShapeHelper shapeHelper;

    public ShapeLinearLayout(Context context) {
        super(context);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        // The superclass attributes are read before the shape helper is created, so subclasses
        // that override initAttrs() must still call super to get a helper.
        super.initAttrs(attrs);
        initShape(attrs);
    }

    private void initShape(AttributeSet attrs) {
        shapeHelper = new ShapeHelper(this, attrs);
        shapeHelper.useShape();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so that ShapeHelper.LOCKED_STATES can be merged into the
        // returned array.
        int [] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (!isShapeEnabled()) {
            mergeDrawableStates(drawableState, ShapeHelper.LOCKED_STATES);
        }
        return drawableState;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The enabled state is captured before the listener is set, because setting it makes the
        // view clickable.
        boolean isEnable = isEnabled();
        super.setOnClickListener(onClickListener);
        if (!isShapeEnabled() && !isEnable) {
            setClickable(false);
            setEnabled(false);
        }
    }

    @Override
    public ShapeHelper getShapeHelp() {
        return shapeHelper;
    }
}
