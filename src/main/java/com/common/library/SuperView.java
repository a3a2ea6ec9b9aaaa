/*
 * Plain view whose background is built by a ShapeHelper from the XML attributes. When the shape is
 * disabled, it merges in the locked drawable state and keeps a disabled view non-clickable after a
 * click listener is set.
 */
package com.common.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ShapeView;

public class SuperView extends View implements ShapeView {

	private ShapeHelper shapeHelp;
	
	public SuperView(Context context) {
		super(context);
		initShape(null);
	}

	public SuperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initShape(attrs);
	}

	public SuperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initShape(attrs);
	}

	protected void initShape(AttributeSet attrs){
		shapeHelp = new ShapeHelper(this,attrs);
		shapeHelp.useShape();
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
        // One spare slot is requested so the locked state can be merged.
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
		// super.setOnClickListener makes the view clickable, so a disabled view is made
		// non-clickable again.
		if(!isShapeEnabled() && !wasEnabled){
			setClickable(false);
			setEnabled(false);
		}
	}
	
	@Override
	public ShapeHelper getShapeHelp() {
		return shapeHelp;
	}

}
