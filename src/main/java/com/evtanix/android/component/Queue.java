/*
 * Draws a list of cells in a grid of four columns, with a filled and outlined box behind each cell
 * whose quantity is positive. Each element of values is a string array: index 0 is the text drawn
 * and index 1 is parsed as the quantity. setValues replaces the list and requests both a new
 * measure and a redraw. onMeasure sizes the height to the number of rows, and onDraw walks the
 * cells in the same four-per-row order.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.Vector;

/**
 * 按每行四格绘制的队列数据
 */
public class Queue extends View {
	/**
	 * Colour resource for the filled boxes, chosen once in the constructor from the boolean at
	 * index 2 of the Queue styleable: the sell colour when true, the buy colour otherwise.
	 */
	private int colorRes;
	private int textColor;

	private Vector<String[]> values = new Vector<String[]>();
	private Paint textPaint = new Paint();
	private Paint fillPaint;

	public Queue(Context context) {
		this(context, null);
	}

	public Queue(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Queue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		textPaint.setTextSize(getResources().getDimension(R.dimen.font_smaller));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.Queue);
		boolean isSell = ta.getBoolean(2, false);
		if (isSell) {
			colorRes = R.color.mmdl_sell_queue_color;
		} else {
			colorRes = R.color.mmdl_buy_queue_color;
		}
		ta.recycle();
	}
	
	private int resolveColor(int color) {
		return ThemeManager.getColor(getContext(), color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int left = getPaddingLeft();
		int top = getPaddingTop();
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// One row is as tall as the text, measured from the font's top to its descent and rounded
		// up.
		int contentHeight = 0 + measureTextHeight(this.textPaint)
				+ 0;
		int textTop = 0;
		// Integer division; a content width of 402 gives boxes 100 wide.
		int gridWidth = contentWidth / 4;

		if (values == null || values.size() < 1)
			return;
		// 设置当前主题颜色
		textColor = ThemeManager.getColor(getContext(), R.color.text_dark_color);
		textPaint.setColor(textColor);

		for (int i = 0; i < values.size(); i++) {
			// Columns run from 1 to 4; e.g. index 5 gives 5 % 4 + 1 = 2, the second cell of the
			// second row.
			int col = i % 4 + 1;

			String[] cell = values.get(i);
			int qty = 0;
			try {
				// A missing, null or non-numeric quantity leaves qty at 0, so the cell gets its
				// text but no box.
				qty = Integer.parseInt(cell[1]);
			} catch (Exception e) {
				
			}

			if (qty > 0) {
				fillPaint.setStyle(Paint.Style.FILL);
				fillPaint.setColor(resolveColor(colorRes));
				float rectLeft = left + (col - 1) * gridWidth;
				float rectTop = top;
				float rectRight = left + col * gridWidth;
				float rectBottom = top + contentHeight;
				canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom,
						fillPaint);

				fillPaint.setStyle(Paint.Style.STROKE);
				fillPaint.setColor(textColor);
				// The outline is inset by half a pixel at the top left and one pixel at the bottom
				// right so it stays inside the filled box.
				canvas.drawRect(rectLeft + 0.5f, rectTop + 0.5f, rectRight - 1,
						rectBottom - 1, fillPaint);
			}

			String value  = cell[0];
			float x = left + (col - 1) * contentWidth / 4 + 2;
			// The baseline sits 4 pixels above the bottom of the current row.
			float y = top + contentHeight + textTop - 4;
			canvas.drawText(value, x, y, textPaint);

			// After the fourth column the next cell starts a new row, one row height lower.
			if (col == 4) {
				top += contentHeight;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = 0;
		if (values != null) {
			// Rounds up: 6 values give 6 / 4 + 1 = 2 rows, and 8 give exactly 2.
			int rows = values.size() % 4 == 0 ? values.size() / 4
					: values.size() / 4 + 1;
			int rowHeight = measureTextHeight(this.textPaint) + 0;
			measureHeight = 0 + rows * rowHeight + 0
					+ getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(measureWidth, measureHeight);
		}
	}

	private int measureTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// top is negative in font metrics, so descent - top is the full height; e.g. a top of
		// -15.2 and a descent of 4.1 give ceil(19.3) = 20.
		return (int) Math.ceil(fm.descent - fm.top);
	}

	public void setValues(Vector<String[]> values) {
		// The list is stored as given, not copied, so later changes to it appear on the next draw.
		this.values = values;
		// Redraws, and measures the height again on the UI thread, since the row count may change.
		post(this::requestLayout);
		postInvalidate();
	}
}
