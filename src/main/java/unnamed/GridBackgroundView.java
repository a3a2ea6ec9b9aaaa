/*
 * Draws the background grid of a curve area: solid top and bottom lines, dashed row lines between
 * them, and vertical lines placed either in equal columns or by the proportions of a
 * ColumnAllocation when one is set. drawGridWithColor sets the shared paint color and dispatches
 * to one of the two grid paths. Every drawing step uses one Paint and one reused Path, and
 * switches the dash effect on and off for each line. While drawing rows, the view records their y
 * positions in rowPositions, which getRowPositions exposes to other views after a draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.evtanix.android.theme.ThemeManager;

/**
 * 网格背景
 */
public class GridBackgroundView extends CurveView {

    /**
     * Public and static, so every grid and any other user share one effect: 4px on, 4px off.
     */
    public static PathEffect dashEffect = new DashPathEffect(new float[] { 4, 4, 4, 4 }, 0.0F);
    /**
     * Lines are moved inward by half of the 1px stroke so that the outer lines stay inside the
     * padded box.
     */
    private static float strokeInset = 0.5F;

    private Path gridPath;

    private int rowCount;

    private int columnCount;

    private float[] rowPositions;

    private boolean hasBorder;

    private int borderColor;

    private ColumnAllocation segmentLayout;

    public GridBackgroundView(int rowCount, int columnCount) {
        setGridSize(rowCount, columnCount);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1.0F);
    }

    private void setGridSize(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        // Dropping the array forces drawHorizontalLines to allocate a new one sized for the new
        // row count.
        this.rowPositions = null;
    }

    protected void drawGridWithColor(Canvas canvas, int color) {
        paint.setColor(color);
        drawGridDispatch(canvas);
    }

    private void drawGridDispatch(Canvas canvas) {
        if (segmentLayout == null) {
            drawUniformGrid(canvas);
        } else {
            drawSegmentGrid(canvas);
        }
    }

    private void drawSegmentGrid(Canvas canvas) {
        // A segment grid still needs rows, but columnCount is ignored on this path because the
        // allocation decides the columns.
        if (segmentLayout == null || rowCount <= 0) {
            return;
        }
        float left = style.paddingLeft + strokeInset;
        float top = style.paddingTop + strokeInset;
        float right = width - style.paddingRight - strokeInset;
        float bottom = height - style.paddingBottom - strokeInset;
        //横向
        drawHorizontalLines(left, top, right, bottom, canvas);
        //竖向
        drawSegmentLines(left, top, right, bottom, canvas);
        if (hasBorder) {
            drawBorder(left, top, right, bottom, canvas);
        }
    }

    private void drawUniformGrid(Canvas canvas) {
        if (rowCount <= 0 || columnCount <= 0) {
            return;
        }

        float left = style.paddingLeft + strokeInset;
        float top = style.paddingTop + strokeInset;
        float right = width - style.paddingRight - strokeInset;
        float bottom = height - style.paddingBottom - strokeInset;

        drawHorizontalLines(left, top, right, bottom, canvas);
        drawUniformLines(left, top, right, bottom, canvas);

        if (hasBorder) {
            drawBorder(left, top, right, bottom, canvas);//- 边框
        }
    }

    private void drawHorizontalLines(float left, float top, float right, float bottom, Canvas canvas) {
        // The caller's color is saved here and restored at the end, because the middle row and the
        // border color change the shared paint.
        int color = paint.getColor();
        if (hasBorder) {
            paint.setColor(borderColor);
        }
        paint.setPathEffect(null);
        //外边框-上下
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        float inset = strokeInset;
        int rowCount = this.rowCount;
        // Example: rowCount 4 with top 0.5 and bottom 200.5 gives rowHeight 50 and dashed lines at
        // 50.5, 100.5 and 150.5; the line at i = 2 is the middle one and is drawn in the theme
        // line color. With rowCount 1, no dashed line is drawn.
        float rowHeight = (bottom - top) / rowCount;

        // The array is allocated once and only reallocated after setGridSize. Index 0 holds
        // strokeInset, the inner entries hold the dashed y values, and the last entry holds
        // bottom.
        if (rowPositions == null) {
            rowPositions = new float[rowCount + 1];
        }

        rowPositions[0] = inset;
        for (int i = 1; i < rowCount; i++) {
            float rowY = (i * rowHeight) + top;
            rowPositions[i] = rowY;
            if (i == rowCount / 2) {//中线使用主题线色
                paint.setColor(ThemeManager.getColor(com.evtanix.android.futures.R.color.theme_line_dde3f6_374678));
            } else {
                paint.setColor(color);
            }
            paint.setPathEffect(dashEffect);
            Path path = obtainPath();
            path.moveTo(left, rowY);
            path.lineTo(right, rowY);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }

        rowPositions[rowCount] = bottom;
        paint.setColor(color);
    }

    public float[] getRowPositions() {
        return rowPositions;
    }

    private void drawSegmentLines(float left, float top, float right, float bottom, Canvas canvas) {
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);

        int[] allocations = segmentLayout.getAllocations();
        int signColumn = segmentLayout.getSignColumn();
        int length = allocations.length;
        // The unit width is taken from right minus left, and x starts at left.
        float unitWidth = (right - left) / segmentLayout.getTotalAllocation();
        float x = left;
        //竖线，分隔列用实线，其余为虚线
        for (int i = 0; i < length - 1; i++) {
            int allocation = allocations[i];
            x += allocation * unitWidth;
            if (i == signColumn) {
                paint.setPathEffect(null);
            } else {
                paint.setPathEffect(dashEffect);
            }
            Path path = obtainPath();
            path.moveTo(x, top);
            path.lineTo(x, bottom);
            canvas.drawPath(path, paint);
        }
    }

    private void drawUniformLines(float left, float top, float right, float bottom, Canvas canvas) {
        paint.setPathEffect(null);
        //竖线
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
        //虚线
        float columnWidth = ((right - left) / columnCount);
        // Draws columnCount - 1 inner dashed lines; for example, 4 columns over 400px put them at
        // left+100, left+200 and left+300.
        int colors = columnCount - 1;
        for (int i = 1; i <= colors; i++) {
            float columnX = left + columnWidth * i;
            paint.setPathEffect(dashEffect);
            Path path = obtainPath();
            path.moveTo(columnX, top);
            path.lineTo(columnX, bottom);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
    }

    private void drawBorder(float left, float top, float right, float bottom, Canvas canvas) {
        paint.setPathEffect(null);
        //上面区域边框
        Path path = obtainPath();
        path.moveTo(left, top);
        path.lineTo(left, strokeInset);
        path.lineTo(right, strokeInset);
        path.lineTo(right, top);
        canvas.drawPath(path, paint);
        //底部区域边框
        path.reset();
        path.moveTo(left, bottom);
        path.lineTo(left, height - strokeInset);
        path.lineTo(right, height - strokeInset);
        path.lineTo(right, bottom);
        canvas.drawPath(path, paint);
    }

    /**
     * Each call resets the single shared Path, so a path must be drawn before the next call, as
     * every caller here does.
     */
    private Path obtainPath() {
        if (gridPath == null) {
            gridPath = new Path();
        } else {
            gridPath.reset();
        }
        return gridPath;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setSegmentLayout(ColumnAllocation segmentLayout) {
        this.segmentLayout = segmentLayout;
    }

}
