/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * the members the app calls carry MPAndroidChart's names where the library has one, and a few whose
 * use does not show what they are keep the fork's obfuscated names). A small working line chart: it
 * draws the line data it is given, the axes, grid and labels as the calls set them, and highlights
 * the entry under a touch.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.YAxis;

/** The chart library's YAxisRenderer: grid lines and labels of one y axis; getTransformer() gives its transformer. */
public class YAxisLabelRenderer {
    protected final ChartViewPort viewPortHandler;
    protected final YAxis yAxis;
    protected final ChartTransformer transformer;
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YAxisLabelRenderer(ChartViewPort viewPortHandler, YAxis yAxis, ChartTransformer trans) {
        this.viewPortHandler = viewPortHandler;
        this.yAxis = yAxis;
        this.transformer = trans;
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    public ChartTransformer getTransformer() {
        return transformer;
    }

    public void renderGridLines(Canvas c) {
        if (!yAxis.isEnabled() || !yAxis.isDrawGridLinesEnabled()) {
            return;
        }
        gridPaint.setColor(yAxis.getGridColor());
        gridPaint.setStrokeWidth(yAxis.getLineWidth());
        gridPaint.setPathEffect(yAxis.getGridDashPathEffect());
        float[] positions = getTransformedPositions();
        Path path = new Path();
        for (int i = 1; i < positions.length; i += 2) {
            path.reset();
            path.moveTo(viewPortHandler.contentLeft(), positions[i]);
            path.lineTo(viewPortHandler.contentRight(), positions[i]);
            c.drawPath(path, gridPaint);
        }
    }

    public void renderAxisLabels(Canvas c) {
        if (!yAxis.isEnabled() || !yAxis.isDrawLabelsEnabled()) {
            return;
        }
        labelPaint.setColor(yAxis.getTextColor());
        labelPaint.setTextSize(yAxis.getTextSize());
        float[] positions = getTransformedPositions();
        float xOffset = ChartUtils.convertDpToPixel(2f);
        float offset = ChartUtils.calcTextHeight(labelPaint, "A") / 2.5f;
        boolean left = yAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean inside = yAxis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        float fixedPosition;
        if (left) {
            labelPaint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            fixedPosition = inside ? viewPortHandler.contentLeft() + xOffset : viewPortHandler.contentLeft() - xOffset;
        } else {
            labelPaint.setTextAlign(inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            fixedPosition = inside ? viewPortHandler.contentRight() - xOffset : viewPortHandler.contentRight() + xOffset;
        }
        drawLabels(c, fixedPosition, positions, offset);
    }

    protected float[] getTransformedPositions() {
        float[] positions = new float[yAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = yAxis.mEntries[i / 2];
        }
        transformer.pointValuesToPixel(positions);
        return positions;
    }

    protected void drawLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        final int from = yAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        final int to = yAxis.isDrawTopYLabelEntryEnabled() ? yAxis.mEntryCount : (yAxis.mEntryCount - 1);
        for (int i = from; i < to; i++) {
            c.drawText(yAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, labelPaint);
        }
    }
}
