/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * the members the app calls carry MPAndroidChart's names where the library has one, and a few whose
 * use does not show what they are keep the fork's obfuscated names). A small working line chart: it
 * draws the line data it is given, the axes, grid and labels as the calls set them, and highlights
 * the entry under a touch.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Entries sorted by x; getEntryIndex(x, y, rounding) finds the index of the entry at x. */
public class DataSet {
    public enum Rounding {
        UP, DOWN, CLOSEST
    }

    protected List<Entry> values;
    protected final String label;
    protected float xMin;
    protected float xMax;
    protected float yMin;
    protected float yMax;

    public DataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        this.label = label;
        calcMinMax();
    }

    public void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (Entry e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public String getLabel() {
        return label;
    }

    /** The index of the entry nearest x (or the one at or above / below it); -1 when empty. */
    public int getEntryIndex(float xValue, float closestToY, Rounding rounding) {
        if (values.isEmpty()) {
            return -1;
        }
        int low = 0;
        int high = values.size() - 1;
        while (low < high) {
            int m = (low + high) / 2;
            float d1 = values.get(m).getX() - xValue;
            float d2 = values.get(m + 1).getX() - xValue;
            if (Math.abs(d2) <= Math.abs(d1)) {
                low = m + 1;
            } else {
                high = m;
            }
        }
        int closest = low;
        float x = values.get(closest).getX();
        if (rounding == Rounding.UP && x < xValue && closest < values.size() - 1) {
            closest++;
        } else if (rounding == Rounding.DOWN && x > xValue && closest > 0) {
            closest--;
        }
        return closest;
    }
}
