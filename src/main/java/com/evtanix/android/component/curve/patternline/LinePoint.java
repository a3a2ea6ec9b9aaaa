/*
 * Holds one key point of a drawn line. It carries the point's data values (index, xData, yData),
 * its pixel position, whether that position lies inside the drawing area, and the color and two
 * radii used to draw it. A line computes the pixel position from the data values and then calls
 * updateValidity with the chart bounds, as the channel's second line does.
 */
package com.evtanix.android.component.curve.patternline;

import java.io.Serializable;

public class LinePoint implements Serializable{

    private float offsetX;
    private float offsetY;

    private int index;
    private double xData;
    private double yData;

    private float xCoordinate;          // x坐标
    private float yCoordinate;          // y坐标

    /**
     * True until updateValidity runs; a point outside the chart area is then marked false.
     */
    private boolean valid = true;
    private boolean selected = false;

    // 关键点的颜色、内圆半径、外圈半径
    private int color;
    private float radius;
    private float outerRadius;

    // 坐标落在给定区域内才有效
    public void updateValidity(int left, int top, int right, int bottom) {
        // Bounds are inclusive: with left 0 and right 100, x = 100 is valid and x = 100.5 is not.
        // Each call sets the flag either way, so a point that moves back inside becomes valid
        // again.
        if (getXCoordinate() < left || getXCoordinate() > right) {
            setValid(false);
        } else if (getYCoordinate() < top || getYCoordinate() > bottom) {
            setValid(false);
        } else {
            setValid(true);
        }
    }



    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getXData() {
        return xData;
    }

    public void setXData(double xData) {
        this.xData = xData;
    }

    public double getYData() {
        return yData;
    }

    public void setYData(double yData) {
        this.yData = yData;
    }

    public float getXCoordinate() {
        return xCoordinate;
    }

    public void setXCoordinate(float xCoordinate) {
        this.xCoordinate = xCoordinate
        ;
    }

    public float getYCoordinate() {
        return yCoordinate;
    }

    public void setYCoordinate(float yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getOuterRadius() {
        return outerRadius;
    }

    public void setOuterRadius(float outerRadius) {
        this.outerRadius = outerRadius;
    }
}
