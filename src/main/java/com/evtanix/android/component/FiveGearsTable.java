/*
 * Draws a grid of text cells on a View, five rows by three columns until content is set, with an
 * optional rounded gradient background and a left border line. A newline- and tab-separated string
 * given to setTableContent is parsed into the inner TableData. fitTextSize then shrinks the text
 * size until the measured column widths fit, and invalidate leads to onDraw. onLayout sets
 * contentWidth and contentHeight, which the width, row-height and drawing code all read, so they
 * stay 0 until the first layout. rowHeight, columnWidths and totalWidth are shared state that
 * updateMetrics and computeColumnWidths recompute.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;

public class FiveGearsTable extends View implements ComponentLifecycle {

	/**
	 * Holds the label and color grids with cached counts. colorAt and textAt take the column
	 * first, while the arrays are indexed [row][column]; out-of-range indexes give -1 or null
	 * instead of throwing.
	 */
	class TableData {
		int rowCount;
		int columnCount;
		String[][] labels;
		private int[][] colors;

		public TableData() {
			reset();
		}

		/**
		 * leftGradient wins if both flags are set. The colors always go back to the 5x3
		 * defaultColors, which only line up with the labels because every default label array is
		 * also 5x3.
		 */
		private void reset() {
			if (leftGradient) {
				labels = sellLabels;
			} else if (rightGradient) {
				labels = buyLabels;
			} else {
				labels = placeholderValues;
			}
			colors = defaultColors;
			// With any default array this gives rowCount 5 and columnCount 3.
			rowCount = labels.length;
			columnCount = labels[0].length;
		}

		public int colorAt(int column, int row) {
			int result = -1;
			if (row >= 0 && row < rowCount && column >= 0 && column < columnCount) {
				result = colors[row][column];
			}
			return result;
		}

		public String textAt(int column, int row) {
			String result = null;
			if (row >= 0 && row < rowCount && column >= 0 && column < columnCount) {
				result = labels[row][column];
			}
			return result;
		}

		public int getRowCount() {
			return rowCount;
		}

		public int getColumnCount() {
			return columnCount;
		}
	}

	public FiveGearsTable(Context context) {
		super(context);

		initPaints();

	}

	public FiveGearsTable(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 属性存取。
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FiveGearsTable);
		showBorder = a.getBoolean(3, false);
		textColor = a.getColor(0, Color.BLACK);

		leftGradient = a.getBoolean(2, false);
		rightGradient = a.getBoolean(4, false);
		a.recycle();

		// initPaints must run after the attributes are read, because TableData.reset reads the
		// gradient flags and valuePaint takes textColor.
		initPaints();
	}

	public FiveGearsTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FiveGearsTable, defStyle, 0);
		showBorder = a.getBoolean(3, false);
		textColor = a.getColor(0, Color.BLACK);

		leftGradient = a.getBoolean(2, false);
		rightGradient = a.getBoolean(4, false);
		a.recycle();

		initPaints();

	}

	private void initPaints() {
		// TableData is created before the paints because updateMetrics at the end and later
		// drawing read it.
		data = new TableData();
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(getResources().getDimension(
				R.dimen.font_small));
		textPaint.setColor(Color.WHITE);

		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setTextSize(16);
		valuePaint.setColor(textColor);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		// The stroke is as wide as the one-pixel gap between cells.
		borderPaint.setStrokeWidth(gridGap);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(0xff333333);

		// 开启渐变边缘效果。
		setHorizontalFadingEdgeEnabled(true);
		setVerticalFadingEdgeEnabled(true);
		setFadingEdgeLength(5);

		// rowHeight is still 0 here, so this sets it to the font height plus headerPadding (20).
		updateMetrics();
	}

	/**
	 * The text size goes back to font_small before fitting, so a size shrunk for earlier, wider
	 * content does not persist. Malformed content leaves the previous data in place.
	 */
	public void setTableContent(String content) {
		if (null == content)
			return;
		parseContent(content);
		textPaint.setTextSize(getResources().getDimension(
				R.dimen.font_small));
		fitTextSize();
		invalidateTable();
	}

	/**
	 * 由系统回调完成绘图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.labels == null || data.colors == null) {
			return;
		}

		// Fitting again on each draw picks up a contentWidth that changed after the content was
		// set.
		fitTextSize();
		drawBackground(canvas);
		drawCells(canvas);
	}

	/**
	 * Rows start at y = gridGap and cells at x = cellPadding + gridGap. Each step adds the row
	 * height or column width plus gridGap.
	 */
	void drawCells(Canvas canvas) {

		// Baseline offset from the top of the text.
		final int yOffset = -(int) textPaint.ascent();

		// Start again from the font height so an earlier stretch does not carry over.
		rowHeight = 0;
		updateMetrics();
		// 如果不够延伸高度
		if (data.getRowCount() * (rowHeight + gridGap) < contentHeight) {
			rowHeight = contentHeight / data.getRowCount() - gridGap;
		}

		int y = gridGap;
		for (int row = 0; row < data.getRowCount(); row++) {
			int x = cellPadding + gridGap;
			// The text top sits rowTopOffset (10) below the row start; yOffset below moves it to
			// the baseline.
			int cellTextYOffset = rowTopOffset + y + gridGap;
			for (int column = 0; column < data.getColumnCount(); column++) {

				// 取颜色和文字
				int color = data.colorAt(column, row);
				String label = data.textAt(column, row);

				int textXOffset = 0;
				int align = ALIGN_CENTER;
				// The column 0 label is left aligned and every other column is right aligned, so
				// the ALIGN_CENTER start value is always replaced.
				if (column == 0) {
					align = ALIGN_LEFT;
				} else {
					align = ALIGN_RIGHT;
				}

				// Calculate each textX according to column align rule.
				textXOffset = alignText(x, column, textPaint, align);

				// A parsed cell whose color failed to parse keeps 0 from the new int array, which
				// Android treats as fully transparent.
				textPaint.setColor(color);
				if (label != null) {
					canvas.drawText(label, textXOffset, cellTextYOffset + yOffset,
							textPaint);
				}
				// x增量，如果超出内容宽度，跳出本行。
				x += columnWidths[column] + gridGap;
				// Once x reaches contentWidth, the remaining columns of the row are skipped.
				if (x > contentWidth || x == contentWidth) {
					break;
				}
			}

			y += rowHeight + gridGap;
			// Rows whose start would fall below contentHeight are not drawn.
			if (y > contentHeight) {
				return;
			}
		}
	}

	/**
	 * The background is drawn only when valuePaint's color, taken from textColor, is not black.
	 * setShader does not change that color, so the check stays stable across draws.
	 */
	private void drawBackground(Canvas canvas) {
		if (valuePaint.getColor() != Color.BLACK) {
			int roundRadius = cornerRadius;
			LinearGradient lg = null;
			if (leftGradient || rightGradient) {
				if (leftGradient) {
					lg = new LinearGradient(0, 0, contentWidth,
							contentHeight, 0xff8e8e8e, 0xffc1c1c1,
							Shader.TileMode.CLAMP);
				} else if (rightGradient) {
					lg = new LinearGradient(0, contentHeight, contentWidth,
							0, 0xffc1c1c1, 0xff8e8e8e, Shader.TileMode.CLAMP);
				}
				valuePaint.setShader(lg);
				canvas.drawRoundRect(new RectF(0, 0, contentWidth,
						contentHeight), roundRadius, roundRadius,
						valuePaint);

				// The rounded rectangle is overdrawn with a cornerRadius-wide plain strip, which
				// squares the corners on the right edge for leftGradient and on the left edge for
				// rightGradient.
				if (leftGradient)
					canvas.drawRect(contentWidth - roundRadius, 0,
							contentWidth, contentHeight, valuePaint);
				else if (rightGradient)
					canvas.drawRect(0, 0, roundRadius, contentHeight,
							valuePaint);
			}
		}

		// The border is a single vertical line at the left padding edge, drawn with borderPaint.
		if (this.showBorder) {
			canvas.drawLine(this.getPaddingLeft(), 0,
					this.getPaddingLeft(), contentHeight, borderPaint);
		}

	}

	/**
	 * Sets the alignment on the given paint and returns the x to draw at. Example with x = 3 and a
	 * column width of 60: right gives 3 + 60 - 3 = 60, and center gives 3 + 61 / 2 - 3 = 30.
	 */
	int alignText(int x, int column, Paint textPaint, int align) {
		int m = x;
		switch (align) {
		case ALIGN_LEFT:
			textPaint.setTextAlign(Paint.Align.LEFT);
			break;

		case ALIGN_CENTER: {
			textPaint.setTextAlign(Paint.Align.CENTER);
			m += (columnWidths[column] + gridGap) / 2
					- (gridGap + cellPadding);
		}
			break;

		case ALIGN_RIGHT: {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			m += columnWidths[column] - (gridGap + cellPadding);
		}
			break;

		}
		return m;
	}

	/**
	 * Keeps the content dimension without padding.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Padding is removed so the layout and drawing code work in content size.
		contentWidth = this.getWidth() - this.getPaddingLeft()
				- this.getPaddingRight();
		contentHeight = this.getHeight() - this.getPaddingTop()
				- this.getPaddingBottom();
	}

	/**
	 * rowHeight keeps the larger of its current value and the font height plus padding, so it only
	 * grows unless a caller zeroes it first, as drawCells does.
	 */
	void updateMetrics() {
		// 一个字符宽度。
		charWidth = mesureFontWidth(textPaint, "X") + cellPaddingTotal;

		// 一行高度，包括上下padding。
		rowHeight = Math.max(HexinUtils.measureFontHeight(textPaint)
				+ headerPadding, rowHeight);
	}

	/**
	 * 计算字体宽度
	 */
	public static final int mesureFontWidth(Paint paint, String str) {
		return (int) paint.measureText(str);
	}

	/**
	 * Calculates the width of each column as the max needed to fit its contents
	 */
	private void computeColumnWidths() {
		// Each column gets the width of its widest text plus cellPaddingTotal (4). The total adds
		// gridGap per column.
		final int columnCount = data.getColumnCount();
		final int rowCount = data.getRowCount();
		// 重置
		columnWidths = new int[columnCount];
		// 获取每列宽度。
		for (int c = 0; c < columnCount; c++) {
			for (int r = 0; r < rowCount; r++) {
				final String text = data.textAt(c, r);
				if (text != null) {
					final int textWidth = mesureFontWidth(textPaint, text.toString())
							+ cellPaddingTotal;
					if (textWidth > columnWidths[c]) {
						columnWidths[c] = textWidth;
					}
				}
			}
		}
		// 获取总宽度。
		totalWidth = 0;
		for (int c = 0; c < columnWidths.length; c++) {
			totalWidth += columnWidths[c] + gridGap;
		}
		// 如果不够延伸到整个宽度
		if (totalWidth < contentWidth) {
			// 平均每列增加数。
			int col_avg = (contentWidth - totalWidth) / columnCount;
			for (int c = 0; c < columnWidths.length; c++) {
				columnWidths[c] += col_avg;
			}
			totalWidth = contentWidth;
		}
	}

	/**
	 * Calculates the largest text size that all table entries can be drawn with
	 * without widening.
	 */
	protected void fitTextSize() {
		// computeColumnWidths runs first so totalWidth is current. When the columns already fit,
		// it has set totalWidth to contentWidth and the loop does not run.
		int measuredWidth = contentWidth;
		computeColumnWidths();

		// Lowers the size one unit at a time and re-measures after each step. This ends once the
		// columns fit, when the text size reaches 0, or at once if the width is 0.
		while (totalWidth > measuredWidth && measuredWidth > 0
				&& textPaint.getTextSize() > 0) {
			textPaint.setTextSize(Math.max(0, textPaint.getTextSize() - 1));
			// This refreshes charWidth and rowHeight for the smaller size, but rowHeight cannot
			// shrink here because updateMetrics keeps the larger value.
			updateMetrics();
			computeColumnWidths();
		}
	}

	public void invalidateTable() {
		invalidate();
	}

	@Override
	public void onPageFinishInflate() {

	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	public int OnNotifyProcess(String data) {
		return 0;
	}

	@Override
	public void onActivity() {
		// Becoming active restores the default labels and colors.
		this.clear();
	}

	@Override
	public void onForeground() {

	}

	@Override
	public void onBackground() {

	}

	@Override
	public void onRemove() {

	}

	@Override
	public void parseRuntimeParam(ActionArgs args) {
	}

	/**
	 * These 5x3 colors pair only with the built-in label arrays through TableData.reset.
	 */
	private static final int[][] defaultColors = { { Color.BLACK, Color.BLACK,
			Color.BLACK }, { Color.BLACK, Color.BLACK, Color.BLACK },
			{ Color.BLACK, Color.BLACK, Color.BLACK }, { Color.BLACK,
					Color.BLACK, Color.BLACK }, { Color.BLACK, Color.BLACK,
					Color.BLACK } };

	/**
	 * The expected layout is: a line with the row count in hex, a line with the column count in
	 * hex, then for each cell in row-major order its text ending in a newline and a hex color id
	 * ending in a tab. The color id is mapped through MiddlewareProxy.getPaletteColor. Example:
	 * "2\n3\n" declares 2 rows and 3 columns, so 6 cells follow.
	 */
	private void parseContent(String content) {
		if (null == content || content.length() <= 2)
			return;
		// 解析
		// 行数|列数|内容|颜色
		String rows = "";
		int rowCount = 0;
		String cols = "";
		int columnCount = 0;
		int idxStart = 0;

		idxStart = 0;
		// indexOf must return more than 0, so an empty first line or a string with no newline
		// leaves rowCount 0 and the method returns at the range check.
		int idxLineFeed = content.indexOf("\n", idxStart);
		// 行数
		if (idxLineFeed > 0) {
			rows = content.substring(idxStart, idxLineFeed).trim();
			try {
				rowCount = Integer.parseInt(rows, 16);
			} catch (Exception e) {
			}
			idxStart = idxLineFeed + 1;
			idxLineFeed = content.indexOf("\n", idxStart);
		}

		// 列数
		if (idxLineFeed > 0) {
			cols = content.substring(idxStart, idxLineFeed).trim();
			try {
				columnCount = Integer.parseInt(cols, 16);
			} catch (Exception e) {
			}
			idxStart = idxLineFeed + 1;
		}

		// Counts that failed to parse stay 0. Counts outside 1 to 50 leave the table unchanged.
		if (rowCount <= 0 || columnCount <= 0 || rowCount > 50
				|| columnCount > 50) {
			return;
		}

		int d = rowCount * columnCount;
		String[][] contents = new String[rowCount][columnCount];
		int[][] colors = new int[rowCount][columnCount];
		int idxColumn = 0;
		int idxRow = 0;
		for (int i = 0; i < d; i++) {

			// If no further newline exists, the cell text stays null and idxStart does not move. A
			// literal "null" is shown as a space.
			int idxTableStart = content.indexOf("\n", idxStart);
			if (idxTableStart > 0) {
				String tContent = content.substring(idxStart, idxTableStart)
						.trim();
				if (tContent != null) {
					if ("null".equals(tContent))
						tContent = " ";// null时用空格填
					contents[idxRow][idxColumn] = tContent;
					idxStart = idxTableStart + 1;
				}
			}

			// A color that fails to parse keeps 0, but idxStart still moves past the tab, so later
			// cells stay in step.
			idxTableStart = content.indexOf("\t", idxStart);
			if (idxTableStart > 0) {
				String sColor = content.substring(idxStart, idxTableStart)
						.trim();
				int color_id;
				try {
					color_id = Integer.parseInt(sColor, 16);
					color_id = MiddlewareProxy.getPaletteColor(color_id);
					colors[idxRow][idxColumn] = color_id;
				} catch (Exception e) {
				}
				idxStart = idxTableStart + 1;
			}

			// Advances row-major: after cell i = 3 in a 3-column table, i + 1 = 4 gives row 1,
			// column 1.
			idxColumn = (i + 1) % columnCount;
			idxRow = (i + 1) / columnCount;
		}

		// 赋值给全局变量
		data.labels = contents;
		data.colors = colors;
		data.columnCount = data.labels[0].length;
		data.rowCount = data.labels.length;
		if (data.labels == null || data.labels.length <= 0
				|| data.labels[0] == null) {
			return;
		}

		data.rowCount = data.labels.length;
		data.columnCount = data.labels[0].length;
	}

	/**
	 * An EXACTLY spec is used as given. Otherwise the width comes from the column widths and the
	 * height from the row count.
	 */
	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {

		int measuredWidth, measuredHeight;
		final int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			measuredWidth = widthSize;
		} else {
			measuredWidth = measureWidth(widthSize);
		}

		final int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);

		if (heightMode == MeasureSpec.EXACTLY) {
			measuredHeight = heightSize;
		} else {
			measuredHeight = measureHeight(heightSize);
		}
		// If the height matches the spec size, the default View measuring decides; otherwise the
		// computed sizes are set.
		if (measuredHeight == heightSize) {
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		} else {
			this.setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}

	/**
	 * Returns 0 until column widths exist. Otherwise it adds every column width, one gridGap per
	 * column plus one more, and horizontal padding. Example: 89 + 109 + 99 + 3 + 1 = 301 plus
	 * padding.
	 */
	public int measureWidth(int measureSpec) {
		if (null == columnWidths)
			return 0;
		int width = columnWidths.length * gridGap + gridGap
				+ this.getPaddingLeft() + this.getPaddingRight();
		for (int i = 0; i < columnWidths.length; i++) {
			width += columnWidths[i];
		}
		return width;
	}

	public int measureHeight(int measureSpec) {
		// 根据内容计算所需要的最小高度。
		return getMinContentHeight();
	}

	/**
	 * Example: 5 rows with rowHeight 36 give 5 * 37 + 1 = 186.
	 */
	protected int getMinContentHeight() {
		return data.getRowCount() * (rowHeight + gridGap) + gridGap;
	}

	/**
	 * This gives the default labels and colors back, restores font_small, refits and redraws.
	 */
	public void clear() {
		// 重置并空内容
		data.reset();
		textPaint.setTextSize(getResources().getDimension(
				R.dimen.font_small));
		fitTextSize();
		invalidateTable();
	}

	/**
	 * This paint is used only for the background. Its color, set from textColor, decides whether
	 * the gradient is drawn.
	 */
	private Paint valuePaint = null;
	private Paint textPaint = null;
	private Paint borderPaint = null;

	private TableData data;

	/**
	 * These are the default labels when leftGradient is set: each row is a label followed by two
	 * "--" cells.
	 */
	private static final String[][] sellLabels = {
			{ "\u5356\u2460", "--", "--" }, // 卖①
			{ "\u5356\u2461", "--", "--" }, // 卖②
			{ "\u5356\u2462", "--", "--" }, // 卖③
			{ "\u5356\u2463", "--", "--" }, // 卖④
			{ "\u5356\u2464", "--", "--" } }; // 卖⑤
	private static final String[][] buyLabels = {
			{ "\u4e70\u2460", "--", "--" }, // 买①
			{ "\u4e70\u2461", "--", "--" }, // 买②
			{ "\u4e70\u2462", "--", "--" }, // 买③
			{ "\u4e70\u2463", "--", "--" }, // 买④
			{ "\u4e70\u2464", "--", "--" } }; // 买⑤

	/**
	 * These are the default labels when neither gradient flag is set.
	 */
	private static final String[][] placeholderValues = {
			{ "--", "--", "--" },
			{ "--", "--", "--" },
			{ "--", "--", "--" },
			{ "--", "--", "--" },
			{ "--", "--", "--" } };
	       

	/**
	 * These flags pick the default labels and which side of the background is squared off.
	 */
	private boolean leftGradient = false;
	private boolean rightGradient = false;

	private int contentWidth = 0;
	private int contentHeight = 0;

	// 各列宽度。
	int[] columnWidths;

	int rowHeight = 0;
	int charWidth = 0;
	int cellPadding = 2;
	/**
	 * The padding on both sides of a cell's text, added to every measured width.
	 */
	int cellPaddingTotal = cellPadding * 2;
	int rowTopOffset = 10;
	/**
	 * The extra height added to the font height for each row.
	 */
	int headerPadding = rowTopOffset * 2;

	/**
	 * The one-pixel space between cells, also used as the border stroke width.
	 */
	int gridGap = 1;

	int totalWidth = 0;// 整个宽度

	/** 四个圆角半径 */
	private static int cornerRadius = 12;
	public final static int ALIGN_LEFT = 0;
	public final static int ALIGN_CENTER = 1;
	public final static int ALIGN_RIGHT = 2;

	private boolean showBorder = false;

	/**
	 * Views built from attributes default this to black instead of white.
	 */
	private int textColor = Color.WHITE;
}
