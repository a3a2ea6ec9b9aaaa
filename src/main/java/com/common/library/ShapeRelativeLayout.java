/*
 * Relative layout whose background is built by a ShapeHelper from the XML attributes. When the
 * shape is disabled, it adds the helper's locked drawable state and keeps a disabled view
 * non-clickable after a click listener is set.
 */
package com.common.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.ShapeView;

public class ShapeRelativeLayout extends RelativeLayout implements ShapeView {

    private ShapeHelper shapeHelp;

    public ShapeRelativeLayout(Context context) {
        super(context);
        initShape(null);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShape(attrs);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initShape(attrs);
    }

    /**
     * Runs from every constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected void initShape(AttributeSet attrs) {
        setupShape(attrs);
    }

    private void setupShape(AttributeSet attrs) {
        shapeHelp = new ShapeHelper(this, attrs);
        shapeHelp.useShape();

    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so mergeDrawableStates has room to append the locked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (!isShapeEnabled()) {
            mergeDrawableStates(drawableState, ShapeHelper.LOCKED_STATES);
        }
        return drawableState;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        boolean wasEnabled = isEnabled();
        super.setOnClickListener(l);
        // super.setOnClickListener makes the view clickable. If the shape is disabled and the view
        // was disabled before, clickable is turned off again and the view stays disabled.
        if (!isShapeEnabled() && !wasEnabled) {
            setClickable(false);
            setEnabled(false);
        }
    }

    @Override
    public ShapeHelper getShapeHelp() {
        return shapeHelp;
    }
}
