/*
 * Draws a red dot in the top-right corner of a checked text view, over the space reserved by the
 * right padding. The dot appears only when the visibility is RED_TIP_VISIBLE and is coloured from
 * ThemeManager.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 带红点提示的控件
 * 
 */
public class RedTipTextView extends CheckedTextView {

	/**
	 * 红点可见
	 */
	public static final int RED_TIP_VISIBLE = 0;
	/**
	 * 红点不可见,但占据位置
	 */
	public static final int RED_TIP_INVISIBLE = 1;
	/**
	 * 红点不可见,并且释放空间
	 */
	public static final int RED_TIP_GONE = 2;

	/**
	 * 红点的可见状态
	 */
	private int redTipVisibility = RED_TIP_INVISIBLE;

	public RedTipTextView(Context context) {
		super(context);
	}

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RedTipTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The dot's diameter equals the right padding, so it fills the top-right square of that
		// padding. Example: width 200 and padding 20 give centre (190, 10) and radius 10. Any
		// other visibility value draws nothing.
		if (redTipVisibility == RED_TIP_VISIBLE) {
			int width = this.getWidth();
			int height = this.getPaddingRight();
			Paint paint = new Paint();
			paint.setColor(ThemeManager.getColor(getContext(), R.color.new_red));
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(width - this.getPaddingRight() / 2, height / 2, height / 2, paint);
		}
	}

	/**
	 * 设置红点的可见性
	 */
	public void setRedTipVisibility(int visibility) {
		// Skips the redraw when the value is unchanged.
		if (redTipVisibility == visibility) {
			return;
		}
		redTipVisibility = visibility;
		this.invalidate();
	}

}
