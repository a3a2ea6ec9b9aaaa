/*
 * Paints a relative layout and its three child border views in theme colors. onFinishInflate looks
 * up the left, right and bottom border children by id. setBgStyle then sets the container to the
 * global background color and all three borders to the grid color. setBgStyle therefore needs
 * inflation to have finished and all three ids to be present among the children.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class BorderContainer extends RelativeLayout {

	/**
	 * These stay null until onFinishInflate runs, and stay null if the id is not found, which
	 * setBgStyle does not check.
	 */
	private View leftBorder;
	private View rightBorder;
	private View bottomBorder;

	public BorderContainer(Context context) {
		super(context);
	}

	public BorderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		leftBorder = findViewById(R.id.left_border);
		rightBorder = findViewById(R.id.right_border);
		bottomBorder = findViewById(R.id.bottom_border);
	}

	public void setBgStyle() {
		setBackgroundColor(ThemeManager.getColor(getContext(),
				R.color.global_bg));
		int borderColor = ThemeManager.getColor(getContext(),
				R.color.curve_grid);
		leftBorder.setBackgroundColor(borderColor);
		rightBorder.setBackgroundColor(borderColor);
		bottomBorder.setBackgroundColor(borderColor);
	}
}
