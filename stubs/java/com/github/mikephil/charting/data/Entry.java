/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * its obfuscated member names are the ones the app calls). A small working line chart: it draws the
 * line data it is given, the axes, grid and labels as the calls set them, and highlights the entry
 * under a touch.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
