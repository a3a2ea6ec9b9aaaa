/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * the members the app calls carry MPAndroidChart's names where the library has one, and a few whose
 * use does not show what they are keep the fork's obfuscated names). A small working line chart: it
 * draws the line data it is given, the axes, grid and labels as the calls set them, and highlights
 * the entry under a touch.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * A line. Here a(int) sets the highlight colour, a(float) the highlight line width, a(boolean) the
 * horizontal highlight line and g(boolean) the circles; they keep the fork's names because the app's
 * comments at its a(...) calls read those otherwise (label colour, circles, circle size), which
 * leaves g(boolean) in doubt too.
 */
public class LineDataSet extends DataSet {
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private Drawable fillDrawable;
    private float lineWidth = 1f;
    private int color = Color.rgb(140, 234, 255);
    private boolean visible = true;
    private boolean drawFilled;
    private int highLightColor = Color.rgb(255, 187, 115);
    private float highlightLineWidth = 1f;
    private boolean drawHorizontalHighlight = true;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawIcons = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public void setValues(ArrayList<Entry> values) {
        this.values = values;
        calcMinMax();
    }

    public void a(boolean drawHorizontalHighlight) {
        this.drawHorizontalHighlight = drawHorizontalHighlight;
    }

    public void a(float highlightLineWidth) {
        this.highlightLineWidth = highlightLineWidth;
    }

    public void a(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void g(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getColor() {
        return color;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return drawHorizontalHighlight;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }
}
