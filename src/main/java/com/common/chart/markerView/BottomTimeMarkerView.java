package com.common.chart.markerView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.evtanix.android.futures.R;

import unnamed.SkinManager;
import unnamed.Highlight;
import unnamed.ChartViewPort;

public class BottomTimeMarkerView extends MarkerView {

    private final TextView timeView;


    public BottomTimeMarkerView(Context context) {
        // Text is set before super.refreshContent, which measures and lays out the marker, so the
        // width used in draw matches the new text.
        super(context, com.evtanix.android.futures.R.layout.view_time_line_bottom_marker);
        timeView = findViewById(R.id.time);
        SkinManager.getInstance().applyTheme(this);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Chart chart = getChartView();
        // Without a chart the previous text and layout are kept.
        if (chart == null) {
            return;
        }
        String text = chart.getXAxis().getValueFormatter().getFormattedValue(highlight.getX());
        timeView.setText(text);
        super.refreshContent(e, highlight);
    }

    // 固定在内容区顶部，并限制在内容区左右边界内
    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        ChartViewPort content = getChartView().getViewPortHandler();
        // Centres the marker on posX, then clamps it between content.contentLeft() and
        // content.contentRight(). E.g. posX 100, width 60: right edge 130; with contentRight() 120
        // and contentLeft() 0, x is 60. getWidth() / 2 is integer division.
        float width = posX + getWidth() / 2;
        float x = Math.max(Math.min(width, content.contentRight()) - getWidth(), content.contentLeft());
        float y = content.contentTop();
        // Save and restore keep the translation from leaking into the chart's later drawing.
        int saveId = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    public void setTextSize(float textSize) {
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
}
