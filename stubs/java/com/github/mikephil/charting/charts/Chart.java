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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import unnamed.ChartUtils;
import unnamed.LineData;
import unnamed.Highlight;
import unnamed.OnChartValueSelectedListener;
import unnamed.ChartViewPort;

/** The chart view: data, x axis, legend, touch highlighting and the marker. */
public abstract class Chart extends ViewGroup {
    protected final ChartViewPort viewPortHandler = new ChartViewPort();
    protected final XAxis xAxis = new XAxis();
    /**
     * The legend is kept for its settings, but nothing in this stub draws it, whereas
     * MPAndroidChart draws the legend beside the content.
     */
    protected final Legend legend = new Legend();
    protected final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected LineData data;
    protected String noDataText = "No chart data available.";
    protected String description;
    protected OnChartValueSelectedListener selectionListener;
    protected MarkerView marker;
    protected Highlight highlighted;
    protected boolean touchEnabled = true;
    protected boolean dragEnabled = true;
    protected boolean highlightPerDragEnabled = true;
    protected boolean highlightAdsorbTouchEnabled;
    protected boolean highlightPerLongEnabled;
    protected boolean highlightPerTapToggled;
    protected float minOffset = 15f;
    protected float extraLeft;
    protected float extraTop;
    protected float extraRight;
    protected float extraBottom;
    private float downX;
    private boolean moved;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(ChartUtils.convertDpToPixel(12f));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ChartViewPort getViewPortHandler() {
        return viewPortHandler;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    /**
     * The description text is only stored here and never drawn, unlike MPAndroidChart, which draws
     * a chart description in a corner of the view.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * In this stub the drag flag only gates highlighting while dragging and no panning follows,
     * unlike MPAndroidChart, where dragging moves a zoomed chart.
     */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public void setHighLightAdsorbTouchEnabled(boolean enabled) {
        this.highlightAdsorbTouchEnabled = enabled;
    }

    public void setHighLightPerLongEnabled(boolean enabled) {
        this.highlightPerLongEnabled = enabled;
    }

    public void setHighlightPerTapToggled(boolean toggled) {
        this.highlightPerTapToggled = toggled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setMinOffset(float minOffset) {
        this.minOffset = minOffset;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    /** Whether an entry is highlighted now. */
    public boolean valuesToHighlight() {
        return highlighted != null;
    }

    /** Highlights h (null clears) and tells the listener when asked to. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry entry = h == null ? null : entryFor(h);
        highlighted = entry == null ? null : h;
        if (callListener && selectionListener != null) {
            if (highlighted == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(entry, highlighted);
            }
        }
        invalidate();
    }

    protected Entry entryFor(Highlight h) {
        if (data == null) {
            return null;
        }
        DataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            return null;
        }
        int index = set.getEntryIndex(h.getX(), h.getY(), DataSet.Rounding.CLOSEST);
        return index < 0 ? null : set.getEntryForIndex(index);
    }

    /** The highlight for the entry of the first visible line nearest the pixel x. */
    protected Highlight highlightAtPixel(float pixelX) {
        if (data == null) {
            return null;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            float xValue = valueXForPixel(pixelX, set);
            int index = set.getEntryIndex(xValue, Float.NaN, DataSet.Rounding.CLOSEST);
            Entry e = set.getEntryForIndex(index);
            return new Highlight(e.getX(), e.getY(), i);
        }
        return null;
    }

    protected abstract float valueXForPixel(float pixelX, LineDataSet set);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        // Only taps and horizontal drags are handled here, with no pinch zoom, double-tap zoom,
        // panning or fling, all of which MPAndroidChart's touch listener performs.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > ChartUtils.convertDpToPixel(3f)) {
                    moved = true;
                }
                if (moved && dragEnabled && highlightPerDragEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    highlightValue(highlightAtPixel(event.getX()), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (highlightPerTapToggled && highlighted != null) {
                        highlightValue(null, true);
                    } else {
                        highlightValue(highlightAtPixel(event.getX()), true);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(l, t, r, b);
        }
    }

    protected boolean hasData() {
        if (data == null) {
            return false;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (data.getDataSetByIndex(i).getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            }
            return;
        }
        drawChart(canvas);
        if (highlighted != null) {
            Entry entry = entryFor(highlighted);
            if (entry != null) {
                float[] pos = drawHighlight(canvas, entry, highlighted);
                if (marker != null) {
                    marker.refreshContent(entry, highlighted);
                    marker.draw(canvas, pos[0], pos[1]);
                }
            }
        }
    }

    protected abstract void drawChart(Canvas canvas);

    /** Draws the highlight lines; returns the pixel position of the entry. */
    protected abstract float[] drawHighlight(Canvas canvas, Entry entry, Highlight h);
}
