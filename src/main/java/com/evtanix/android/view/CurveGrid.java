/*
 * Draws a grid of rowCount by columnCount equal cells inside the padding, with one extra line on
 * each far edge. The lines are solid, fully dashed, or dashed on alternate interior rows or
 * columns. initAttributes reads the settings from styled attributes by raw index. onDraw goes
 * through drawGrid, which picks drawSolidGrid or drawDashedGrid by gridType. Both methods place
 * lines by the same rules: interior lines snap to whole pixels and then shift by strokeInset, edge
 * lines sit strokeInset inside the content area, skipRow and skipColumn each leave out one line,
 * and an optional midline can be drawn.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;

/**
 * 画网格的控件
 */
public class CurveGrid extends View {
    /**
     * 实线
     */
    public final static int GRID_SOLID = 0;
    /**
     * 虚线
     */
    public final static int GRID_DOTTED = 1;
    /**
     * 横向虚线
     */
    public final static int GRID_SOLID_DOTTED_H = 2;
    /**
     * 纵向虚线
     */
    public final static int GRID_SOLID_DOTTED_V = 3;
    /**
     * Stroke paint shared by every line; the midline changes its width only for that line and then
     * restores it.
     */
    protected Paint paint;
    /**
     * 行数 分成rowCount份
     */
    private int rowCount;
    /**
     * 列数 分成columnCount份
     */
    private int columnCount;

    /**
     * One of the GRID_ constants; any other value draws nothing, because the switch in drawGrid
     * has no default.
     */
    private int gridType;

    // 虚线间隔
    private int dashGap;

    // 虚线线段长度
    private int dashLength;

    // 线条向内偏移量
    private float strokeInset;

    // 是否绘制中间参考线
    private boolean referenceLineEnabled;

    /**
     * Stroke width used only for the horizontal midline.
     */
    private float referenceLineWidth;

    /**
     * Applied to the paint at the start of every draw.
     */
    private int gridColor;

    // 不绘制某一行 从0开始。 即为0时 不绘制最上一条横线
    private int skipRow;
    // 不绘制某一列 从0开始。 即为0时 不绘制最左一条竖线
    private int skipColumn;

    public String getReqStr() {
        return "";
    }

    public CurveGrid(Context context) {
        this(context, null);
    }

    public CurveGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private final void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.8f);
        // Without attributes, rowCount and columnCount stay 0, so both draw methods return at once
        // until they are set.
        if (context != null && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AndroidCurveGrid);
            // Values are read by their position in R.styleable.AndroidCurveGrid, so that order
            // must match. The default of -1 for skipColumn and skipRow never equals a loop index,
            // so no line is skipped.
            this.rowCount = array.getInteger(9, 0);
            this.columnCount = array.getInteger(0, 0);
            this.gridType = array.getInt(3, GRID_SOLID);
            this.dashGap = array.getInteger(1, 2);
            this.dashLength = array.getInteger(10, 2);
            this.strokeInset = array.getDimension(6, 0.5f);
            this.referenceLineEnabled = array.getBoolean(7, false);
            this.referenceLineWidth = array.getFloat(8, 1);
            this.gridColor = array.getColor(2, getResources().getColor(R.color.red));
            this.skipColumn = array.getInteger(5, -1);
            this.skipRow = array.getInteger(4, -1);

            array.recycle();
        } else {
            this.strokeInset = 0.5f;
            this.gridType = GRID_SOLID;
            this.skipColumn = -1;
            this.skipRow = -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
    }

    private void drawGrid(Canvas canvas) {
        this.paint.setColor(this.gridColor);
        switch (this.gridType) {
        case GRID_SOLID: {
            drawSolidGrid(canvas);
            break;
        }
        case GRID_DOTTED:
        case GRID_SOLID_DOTTED_H:
        case GRID_SOLID_DOTTED_V: {
            drawDashedGrid(canvas);
            break;
        }
        }
    }

    private void drawSolidGrid(Canvas canvas) {
        if (this.rowCount <= 0 || this.columnCount <= 0) {
            return;
        }
        float startX = getPaddingLeft();
        float startY = getPaddingTop();
        // Uses the measured size minus padding, so the grid fills the content area.
        float stopX = getMeasuredWidth() - getPaddingRight();
        float stopY = getMeasuredHeight() - getPaddingBottom();
        float h = stopY - startY;
        // For example, a content height of 100 with rowCount 4 gives hGap 25, and lines fall at 0,
        // 25, 50, 75 and 100.
        float hGap = h / this.rowCount;
        float wGap = (stopX - startX) / this.columnCount;

        // Runs rowCount + 1 times so that both the top and bottom borders are drawn.
        for (int i = 0; i <= this.rowCount; i++) {
            if (i == skipRow) {
                continue;
            }
            int hi = (int) (startY + hGap * i);
            float sp = hi + this.strokeInset;
            if (i == 0) {
                sp = startY + hGap * i + this.strokeInset;
            }
            if (i == this.rowCount) {
                sp = stopY - this.strokeInset;
            }
            canvas.drawLine(startX, sp, stopX, sp, this.paint);
        }
        for (int i = 0; i <= this.columnCount; i++) {
            if (i == skipColumn) {
                continue;
            }
            int wi = (int) (startX + wGap * i);
            float sp = wi + this.strokeInset;
            if (i == 0) {
                sp = startX + wGap * i + this.strokeInset;
            }
            if (i == this.columnCount) {
                sp = stopX - this.strokeInset;
                // Makes only the last vertical line strokeInset longer; it is the final pass, so
                // no other line uses the changed stopY.
                stopY += this.strokeInset;
            }
            canvas.drawLine(sp, startY, sp, stopY, this.paint);
        }
        if (this.referenceLineEnabled) {
            float strokeWidth = this.paint.getStrokeWidth();
            this.paint.setStrokeWidth(this.referenceLineWidth);
            // The midline sits at half the content height; the grid's own width of 0.8 is put back
            // afterwards.
            float maxg = startY + h / 2;
            canvas.drawLine(startX, maxg, stopX, maxg, this.paint);
            this.paint.setStrokeWidth(strokeWidth);
        }
    }

    private void drawDashedGrid(Canvas canvas) {
        if (this.rowCount <= 0 || this.columnCount <= 0) {
            return;
        }
        float startX = getPaddingLeft();
        float startY = getPaddingTop();
        float stopX = getMeasuredWidth() - getPaddingRight();
        float stopY = getMeasuredHeight() - getPaddingBottom();
        float w = stopX - startX;
        float h = stopY - startY;
        float hGap = h / this.rowCount;
        float wGap = w / this.columnCount;

        // GRID_DOTTED dashes every interior line. GRID_SOLID_DOTTED_H starts false and flips on
        // each drawn row, so rows 1 and 3 are dashed and row 2 is solid. A skipped row does not
        // flip it, which shifts the pattern. GRID_SOLID_DOTTED_V keeps every horizontal line
        // solid.
        boolean shouldDrawHLine = this.gridType == GRID_DOTTED;
        int dashWithGap = this.dashLength + this.dashGap;
        // Counts the whole dash periods across the width: w 101, dash 2 and gap 2 give 25 periods,
        // ending at startX + 100.
        int divideNumHori = (int) w / dashWithGap;
        for (int i = 0; i <= this.rowCount; i++) {
            if (i == skipRow) {
                continue;
            }
            int hi = (int) (startY + hGap * i);
            float sp = hi + this.strokeInset;
            if (i == 0) {
                sp = startY + hGap * i + this.strokeInset;
            }
            if (i == this.rowCount) {
                sp = stopY - this.strokeInset;
            }
            // 虚线
            if (i == 0 || i == this.rowCount || !shouldDrawHLine) {
                canvas.drawLine(startX, sp, stopX, sp, this.paint);
            } else {
                float xStart = startX;
                int j;
                for (j = 0; j < divideNumHori; j++) {
                    canvas.drawLine(xStart, sp, xStart + this.dashLength, sp, this.paint);
                    xStart += dashWithGap;
                }
                // The leftover space gets a dash clipped at stopX; in the example above this dash
                // is 1 px long.
                if (xStart < stopX) {
                    canvas.drawLine(xStart, sp, Math.min((xStart + this.dashLength), stopX), sp, this.paint);
                }
            }
            if (this.gridType == GRID_SOLID_DOTTED_H) {
                shouldDrawHLine = !shouldDrawHLine;
            }
        }
        // Follows the same rule as the rows, with GRID_SOLID_DOTTED_V flipping it per drawn
        // column.
        boolean shouldDrawVLine = this.gridType == GRID_DOTTED;
        int divideNumVert = (int) h / dashWithGap;
        for (int i = 0; i <= this.columnCount; i++) {
            if (i == skipColumn) {
                continue;
            }
            int wi = (int) (startX + wGap * i);
            float sp = wi + this.strokeInset;
            if (i == 0) {
                sp = startX + wGap * i + this.strokeInset;
            }
            if (i == this.columnCount) {
                sp = stopX - this.strokeInset;
                // Same lengthening of the last vertical line as in drawSolidGrid.
                stopY += this.strokeInset;
            }
            // 虚线
            if (i == 0 || i == this.columnCount || !shouldDrawVLine) {
                canvas.drawLine(sp, startY, sp, stopY, this.paint);
            } else {
                float yStart = startY;
                int j;
                for (j = 0; j < divideNumVert; j++) {
                    canvas.drawLine(sp, yStart, sp, yStart + this.dashLength, this.paint);
                    yStart += dashWithGap;
                }

                if (yStart < stopY) {
                    canvas.drawLine(sp, yStart, sp, Math.min(yStart + this.dashLength, stopY), this.paint);
                }
            }
            if (this.gridType == GRID_SOLID_DOTTED_V) {
                shouldDrawVLine = !shouldDrawVLine;
            }
        }
        if (this.referenceLineEnabled) {
            float strokeWidth = this.paint.getStrokeWidth();
            this.paint.setStrokeWidth(this.referenceLineWidth);
            float maxg = startY + h / 2;
            canvas.drawLine(startX, maxg, stopX, maxg, this.paint);
            this.paint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Does not invalidate, so the change shows on the next redraw; setReferenceLine below does the
     * same.
     */
    public void setGridType(int gridType) {
        this.gridType = gridType;
    }

    public void setReferenceLine(boolean referenceLine) {
        this.referenceLineEnabled = referenceLine;
    }

    /**
     * 行数 分成rowCount份
     * 
     * @param count
     */
    public void setRow(int count) {
        // Unlike the other setters, this redraws at once.
        this.rowCount = count;
        this.invalidate();
    }

}
