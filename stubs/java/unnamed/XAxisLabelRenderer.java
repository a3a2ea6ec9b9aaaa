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

import com.github.mikephil.charting.components.XAxis;

/** The chart library's XAxisRenderer: vertical grid lines and the x labels; getTransformer() gives its transformer. */
public class XAxisLabelRenderer {
    protected final ChartViewPort viewPortHandler;
    protected final XAxis xAxis;
    protected final ChartTransformer transformer;
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisLabelRenderer(ChartViewPort viewPortHandler, XAxis xAxis, ChartTransformer trans) {
        this.viewPortHandler = viewPortHandler;
        this.xAxis = xAxis;
        this.transformer = trans;
        gridPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public ChartTransformer getTransformer() {
        return transformer;
    }

    public void renderGridLines(Canvas c) {
        if (!xAxis.isEnabled() || !xAxis.isDrawGridLinesEnabled()) {
            return;
        }
        gridPaint.setColor(xAxis.getGridColor());
        gridPaint.setStrokeWidth(xAxis.getLineWidth());
        gridPaint.setPathEffect(xAxis.getGridDashPathEffect());
        float[] positions = getTransformedPositions();
        Path path = new Path();
        for (int i = 0; i < positions.length; i += 2) {
            path.reset();
            path.moveTo(positions[i], viewPortHandler.contentTop());
            path.lineTo(positions[i], viewPortHandler.contentBottom());
            c.drawPath(path, gridPaint);
        }
    }

    public void renderAxisLabels(Canvas c) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) {
            return;
        }
        labelPaint.setColor(xAxis.getTextColor());
        labelPaint.setTextSize(xAxis.getTextSize());
        float textHeight = ChartUtils.calcTextHeight(labelPaint, "Q");
        float yOffset = ChartUtils.convertDpToPixel(4f);
        if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            drawLabels(c, viewPortHandler.contentTop() - yOffset, new ChartPoint(0.5f, 1f));
        } else {
            drawLabels(c, viewPortHandler.contentBottom() + yOffset + textHeight, new ChartPoint(0.5f, 0f));
        }
    }

    protected float[] getTransformedPositions() {
        float[] positions = new float[xAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i] = xAxis.mEntries[i / 2];
        }
        transformer.pointValuesToPixel(positions);
        return positions;
    }

    protected void drawLabels(Canvas c, float y, ChartPoint anchor) {
        float[] positions = getTransformedPositions();
        for (int i = 0; i < positions.length; i += 2) {
            float x = positions[i];
            if (!viewPortHandler.isInBoundsX(x)) {
                continue;
            }
            String label = xAxis.getFormattedLabel(i / 2);
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                float width = ChartUtils.calcTextWidth(labelPaint, label);
                if (i == 0) {
                    x = Math.max(x, viewPortHandler.contentLeft() + width / 2f);
                } else if (i == positions.length - 2) {
                    x = Math.min(x, viewPortHandler.contentRight() - width / 2f);
                }
            }
            drawLabel(c, label, x, y, anchor, xAxis.getLabelRotationAngle());
        }
    }

    protected void drawLabel(Canvas c, String label, float x, float y, ChartPoint anchor, float angleDegrees) {
        if (angleDegrees != 0f) {
            int save = c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(label, x, y, labelPaint);
            c.restoreToCount(save);
        } else {
            c.drawText(label, x, y, labelPaint);
        }
    }
}
