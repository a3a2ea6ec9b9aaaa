/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * the members the app calls carry MPAndroidChart's names where the library has one, and a few whose
 * use does not show what they are keep the fork's obfuscated names). A small working line chart: it
 * draws the line data it is given, the axes, grid and labels as the calls set them, and highlights
 * the entry under a touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import unnamed.ChartUtils;
import unnamed.XAxisLabelRenderer;
import unnamed.YAxisLabelRenderer;
import unnamed.Highlight;
import unnamed.ChartTransformer;

/** A line chart with a left and a right y axis. */
public class LineChart extends Chart {
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ChartTransformer leftTransformer = new ChartTransformer(viewPortHandler);
    private final ChartTransformer rightTransformer = new ChartTransformer(viewPortHandler);
    private YAxisLabelRenderer rendererLeftYAxis = new YAxisLabelRenderer(viewPortHandler, axisLeft, leftTransformer);
    private YAxisLabelRenderer rendererRightYAxis = new YAxisLabelRenderer(viewPortHandler, axisRight, rightTransformer);
    private XAxisLabelRenderer rendererXAxis = new XAxisLabelRenderer(viewPortHandler, xAxis, leftTransformer);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint();
    private final Paint gridBackgroundPaint = new Paint();
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    /**
     * The scale flag is stored but never read, so this chart never zooms, unlike MPAndroidChart,
     * where pinching scales it.
     */
    private boolean scaleEnabled = true;
    private boolean clipValuesToContent;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        highlightPaint.setStyle(Paint.Style.STROKE);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxisLabelRenderer getRendererLeftYAxis() {
        return rendererLeftYAxis;
    }

    public YAxisLabelRenderer getRendererRightYAxis() {
        return rendererRightYAxis;
    }

    public XAxisLabelRenderer getRendererXAxis() {
        return rendererXAxis;
    }

    public void setRendererLeftYAxis(YAxisLabelRenderer renderer) {
        this.rendererLeftYAxis = renderer;
    }

    public void setRendererRightYAxis(YAxisLabelRenderer renderer) {
        this.rendererRightYAxis = renderer;
    }

    public void setXAxisRenderer(XAxisLabelRenderer renderer) {
        this.rendererXAxis = renderer;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundPaint.setColor(color);
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setClipValuesToContent(boolean enabled) {
        this.clipValuesToContent = enabled;
    }

    private ChartTransformer transformerFor(LineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? leftTransformer : rightTransformer;
    }

    @Override
    protected float valueXForPixel(float pixelX, LineDataSet set) {
        return transformerFor(set).valueX(pixelX);
    }

    /** Ranges of the axes from the data, the content area from the offsets, then the transformers. */
    private void prepare() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
            range[0] = Math.min(range[0], set.getYMin());
            range[1] = Math.max(range[1], set.getYMax());
        }
        if (left[0] > left[1]) {
            left = right.clone();
        }
        if (right[0] > right[1]) {
            right = left.clone();
        }
        xAxis.calculate(xMin, xMax);
        axisLeft.calculate(left[0], left[1]);
        axisRight.calculate(right[0], right[1]);

        float min = ChartUtils.convertDpToPixel(minOffset);
        float offLeft = min + ChartUtils.convertDpToPixel(extraLeft);
        float offRight = min + ChartUtils.convertDpToPixel(extraRight);
        float offTop = min + ChartUtils.convertDpToPixel(extraTop);
        float offBottom = min + ChartUtils.convertDpToPixel(extraBottom);
        Paint measure = new Paint();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            measure.setTextSize(xAxis.getTextSize());
            float labelHeight = ChartUtils.calcTextHeight(measure, "Q") + ChartUtils.convertDpToPixel(4f);
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                offTop += labelHeight;
            } else {
                offBottom += labelHeight;
            }
        }
        offLeft += outsideLabelWidth(axisLeft, measure);
        offRight += outsideLabelWidth(axisRight, measure);
        viewPortHandler.setChartDimens(getWidth(), getHeight(), offLeft, offTop, offRight, offBottom);
        leftTransformer.prepareMatrix(xAxis.getAxisMinimum(), xAxis.getAxisMaximum(),
                axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
        rightTransformer.prepareMatrix(xAxis.getAxisMinimum(), xAxis.getAxisMaximum(),
                axisRight.getAxisMinimum(), axisRight.getAxisMaximum());
    }

    private static float outsideLabelWidth(YAxis axis, Paint measure) {
        if (!axis.isEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        measure.setTextSize(axis.getTextSize());
        float width = 0f;
        for (int i = 0; i < axis.mEntryCount; i++) {
            width = Math.max(width, measure.measureText(axis.getFormattedLabel(i)));
        }
        return width + ChartUtils.convertDpToPixel(4f);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        prepare();
        if (drawGridBackground) {
            canvas.drawRect(viewPortHandler.getContentRect(), gridBackgroundPaint);
        }
        rendererXAxis.renderGridLines(canvas);
        rendererLeftYAxis.renderGridLines(canvas);
        rendererRightYAxis.renderGridLines(canvas);

        int save = canvas.save();
        if (clipValuesToContent) {
            canvas.clipRect(viewPortHandler.getContentRect());
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawLine(canvas, set);
            }
        }
        canvas.restoreToCount(save);

        if (drawBorders) {
            canvas.drawRect(viewPortHandler.getContentRect(), borderPaint);
        }
        rendererXAxis.renderAxisLabels(canvas);
        rendererLeftYAxis.renderAxisLabels(canvas);
        rendererRightYAxis.renderAxisLabels(canvas);
    }

    /**
     * Only straight segments and the fill are drawn, with no circles at the entries, no value
     * texts and no cubic mode, which MPAndroidChart's line renderer draws as the data set asks.
     */
    private void drawLine(Canvas canvas, LineDataSet set) {
        ChartTransformer transformer = transformerFor(set);
        float[] pts = new float[set.getEntryCount() * 2];
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY();
        }
        transformer.pointValuesToPixel(pts);
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            path.lineTo(pts[i], pts[i + 1]);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(pts[pts.length - 2], viewPortHandler.contentBottom());
            fill.lineTo(pts[0], viewPortHandler.contentBottom());
            fill.close();
            Drawable drawable = set.getFillDrawable();
            int save = canvas.save();
            canvas.clipPath(fill);
            if (drawable != null) {
                drawable.setBounds((int) viewPortHandler.contentLeft(), (int) viewPortHandler.contentTop(),
                        (int) viewPortHandler.contentRight(), (int) viewPortHandler.contentBottom());
                drawable.draw(canvas);
            } else {
                // With no drawable, the fill uses the line's own color at alpha 0x55 rather than
                // the data set's fill color and fill alpha, as MPAndroidChart does.
                canvas.drawColor((set.getColor() & 0x00FFFFFF) | 0x55000000);
            }
            canvas.restoreToCount(save);
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth());
        canvas.drawPath(path, linePaint);
    }

    @Override
    protected float[] drawHighlight(Canvas canvas, Entry entry, Highlight h) {
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(h.getDataSetIndex());
        float[] pos = {entry.getX(), entry.getY()};
        transformerFor(set).pointValuesToPixel(pos);
        highlightPaint.setColor(set.getHighLightColor());
        highlightPaint.setStrokeWidth(set.getHighlightLineWidth());
        // The vertical line is drawn every time here, whereas MPAndroidChart lets each data set
        // switch its vertical highlight indicator off.
        canvas.drawLine(pos[0], viewPortHandler.contentTop(), pos[0], viewPortHandler.contentBottom(), highlightPaint);
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(viewPortHandler.contentLeft(), pos[1], viewPortHandler.contentRight(), pos[1], highlightPaint);
        }
        return pos;
    }
}
