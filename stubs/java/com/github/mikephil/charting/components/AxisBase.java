/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * the members the app calls carry MPAndroidChart's names where the library has one, and a few whose
 * use does not show what they are keep the fork's obfuscated names). A small working line chart: it
 * draws the line data it is given, the axes, grid and labels as the calls set them, and highlights
 * the entry under a touch.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import unnamed.LabelFormatter;

/**
 * What both axes share. setTextSize takes pixels; b(boolean) sets a flag this chart never reads (the
 * app's calls do not show what it is, so it keeps the fork's name).
 */
public abstract class AxisBase {
    protected boolean enabled = true;
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean drawLabels = true;
    protected boolean flagB;
    protected DashPathEffect gridDashPathEffect;
    protected float lineWidth = 1f;
    protected int gridColor = Color.GRAY;
    protected int axisLineColor = Color.GRAY;
    protected int textColor = Color.BLACK;
    protected float textSize = 20f;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected float granularity;
    protected boolean customMin;
    protected boolean customMax;
    protected float axisMinimum;
    protected float axisMaximum;
    protected LabelFormatter formatter;

    public float[] mEntries = new float[0];
    public int mEntryCount;

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setGridDashedLine(DashPathEffect effect) {
        this.gridDashPathEffect = effect;
    }

    public void setGridLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, Math.min(25, count));
        this.forceLabels = force;
    }

    public void b(boolean flag) {
        this.flagB = flag;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setValueFormatter(LabelFormatter formatter) {
        this.formatter = formatter;
    }

    /** The label formatter (a plain one when none is set). */
    public LabelFormatter getValueFormatter() {
        if (formatter == null) {
            formatter = new LabelFormatter();
        }
        return formatter;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public String getFormattedLabel(int index) {
        return index < 0 || index >= mEntryCount ? "" : getValueFormatter().getFormattedValue(mEntries[index]);
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Sets the range from the data unless the calls fixed it, and spreads the label entries. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMin ? axisMinimum : dataMin;
        float max = customMax ? axisMaximum : dataMax;
        if (min == max) {
            max = min + 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
        int count = labelCount;
        mEntries = new float[count];
        float step = (max - min) / (count - 1);
        if (!forceLabels && granularity > 0 && step < granularity) {
            step = granularity;
            count = (int) ((max - min) / step) + 1;
            mEntries = new float[count];
        }
        for (int i = 0; i < count; i++) {
            mEntries[i] = min + step * i;
        }
        mEntryCount = count;
    }
}
