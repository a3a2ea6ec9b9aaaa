/*
 * Image view that adds the custom state_down drawable state while its down flag is true, which it
 * is by default. This lets a state-list drawable choose between up and down images. setDown
 * changes the flag and has the drawable state rebuilt.
 */
package com.common.library;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;

public class UpDownStateImageView extends SuperImageView {

	// state up or down
	public static final int[] LOCKED_STATE_DOWN = { R.attr.state_down };
	
	private boolean down = true;
	
	public UpDownStateImageView(Context context) {
		super(context);
	}
	
	public UpDownStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UpDownStateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for the merged down state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (down) {
			mergeDrawableStates(drawableState, LOCKED_STATE_DOWN);
		}
		return drawableState;
	}
	
	public void setDown(boolean down) {
		this.down = down;
		// refreshDrawableState rebuilds the state through onCreateDrawableState. postInvalidate
		// asks for a redraw and may also be called off the UI thread.
		refreshDrawableState();
		postInvalidate();
	}
	
	public boolean isDown() {
		return down;
	}

	
}
