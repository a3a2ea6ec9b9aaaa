package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

/**
 * A table that draws itself: an optional header of column names, then one row per value row, each
 * cell in its colour, the rows split evenly over the view's height with a grid line under each.
 * A subclass names the column ids it asks for and the rows' titles in initTable.
 */
public class AndroidSelfDrawTable extends View {
    protected int[] columnIds;
    protected String[] rowTitles;
    protected boolean showHeader = false;
    protected int rowCount;
    protected int rowHeight;
    protected int rowGap;
    protected Paint linePaint = new Paint();
    private final Paint textPaint = new Paint();
    private String[] columnNames;
    private String[][] values = new String[0][];
    private int[][] colors = new int[0][];

    public AndroidSelfDrawTable(Context context) {
        super(context);
        init();
    }

    public AndroidSelfDrawTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AndroidSelfDrawTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rowGap = getResources().getDimensionPixelSize(R.dimen.dimen_1dp);
        linePaint.setStrokeWidth(rowGap);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.dimen_12dp));
        initTable();
    }

    /** Sets the column ids asked for and the rows' titles. */
    public void initTable() {
    }

    public void setValues(String[][] values, int[][] colors) {
        this.values = values == null ? new String[0][] : values;
        this.colors = colors == null ? new int[0][] : colors;
        rowCount = this.values.length;
        postInvalidate();
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
        postInvalidate();
    }

    public String[][] getValues() {
        return values;
    }

    public int[][] getColors() {
        return colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int lines = rowCount + (showHeader ? 1 : 0);
        if (lines == 0) {
            return;
        }
        rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / lines - rowGap;
        linePaint.setColor(ThemeManager.getColor(getContext(), R.color.list_divide_color));
        int top = 0;
        if (showHeader) {
            top = getPaddingTop() + rowHeight;
            textPaint.setColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
            drawCells(canvas, columnNames, null, getPaddingTop(), left, right);
        }
        drawContent(canvas, top, left, right);
    }

    /**
     * Draws the value rows from {@code top} (below the header when it shows, else from the top of
     * the view), each rowHeight high and followed by a grid line of rowGap.
     */
    public void drawContent(Canvas canvas, int top, int left, int right) {
        int y = showHeader ? top + rowGap : getPaddingTop();
        for (int r = 0; r < rowCount; r++) {
            drawCells(canvas, values[r], r < colors.length ? colors[r] : null, y, left, right);
            canvas.drawLine(left, y + rowHeight, right, y + rowHeight, linePaint);
            y += rowHeight + rowGap;
        }
    }

    private void drawCells(Canvas canvas, String[] cells, int[] cellColors, int top, int left, int right) {
        if (cells == null || cells.length == 0) {
            return;
        }
        float cellWidth = (right - left) / (float) cells.length;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = top + (rowHeight - metrics.bottom - metrics.top) / 2;
        for (int c = 0; c < cells.length; c++) {
            if (cells[c] == null) {
                continue;
            }
            if (cellColors != null && c < cellColors.length) {
                textPaint.setColor(HexinUtils.getTransformedColor(cellColors[c], getContext()));
            }
            float x = left + cellWidth * c + (cellWidth - textPaint.measureText(cells[c])) / 2;
            canvas.drawText(cells[c], x, baseline, textPaint);
        }
    }
}
