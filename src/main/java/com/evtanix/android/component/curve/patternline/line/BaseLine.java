/*
 * Base for every drawable chart line, holding the state LineDataManager reads and changes: type,
 * stage, color, visibility, selection, creation time, and the enabled and drawing flags. It also
 * gives shared geometry helpers for hit tests and handle picks. Subclasses supply drawing,
 * key-point selection and styling, and override isHit or distanceToLine for touch tests. Instances
 * are Serializable so LineDataManager.deepCopy can copy them, and Cloneable for shallow copies.
 */
package com.evtanix.android.component.curve.patternline.line;

import android.graphics.Canvas;

import com.evtanix.android.component.curve.patternline.LinePoint;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.io.Serializable;

import unnamed.CurveData;

public abstract class BaseLine implements Serializable, Cloneable{
    /**
     * LineDataManager.findLineAt ranks hits by this value, lower types first; ChannelLine sets 3.
     */
    protected int lineType;
    protected int stage;
    protected int color;
    protected boolean visible = true;
    protected boolean selected;
    /**
     * Serves as the key that survives copying: it orders lines, picks the newest hit, and matches
     * snapshot lines in updateLineSelection.
     */
    private long createTime;

    private boolean enabled = true;
    /**
     * True while the key points are placed by touch (pixels only); false once the factory has set
     * their data values, after which each draw places them from the data.
     */
    private boolean drawing;

    public abstract void initDefaults();
    /**
     * Returns whether the line could be drawn. ChannelLine removes itself in edit mode when its
     * first line returns false.
     */
    public abstract boolean draw(Canvas canvas, CurveData dataList, int[] yAttach, int start, int end, int left, int top, int right, int bottom, double unitHeight, double scaleBottomHeight, BaseLine line, float unitWidth, String stockCode, boolean canDraw);
    public abstract LinePoint getSelectedKeyPoint();
    public abstract LinePoint selectKeyPoint(float x, float y);
    public abstract void clearKeyPointSelection();
    public abstract void setLineWidth(float lineWidth);
    public abstract void applyColor(int color);

    public abstract void setAlpha(float alpha);
    // 关键点的内圆半径与外圈半径
    public abstract void setPointRadius(float radius);
    public abstract void setPointOuterRadius(float outerRadius);







    /**
     * True within 15dp, converted to pixels, of the line. The base distanceToLine returns 0, so
     * without an override every point counts as a hit.
     */
    public boolean isHit(float x, float y) {
        float dist = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        return distanceToLine(x, y) <= dist;
    }

    /**
     * Radius for picking a handle: 20dp in pixels, wider than the 15dp line hit distance.
     */
    public boolean isWithinRange(float distance) {
        float dist = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
        return distance <= dist;
    }

    public float distanceTo(LinePoint point, float x, float y) {
        return distanceBetween(point.getXCoordinate(), point.getYCoordinate(), x, y);
    }

    public float distanceBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2)));
    }

    public float distanceToLine(float x, float y) {
        return 0;
    }

    public float getLineWidth() {
        return 0;
    }


    /**
     * Returns the point with the smallest Euclidean distance. Ties keep the earlier argument, and
     * a null or empty argument list gives null.
     */
    public LinePoint findNearestPoint(float x, float y, LinePoint... points) {
        if (points == null) {
            return null;
        }

        LinePoint target = null;
        float gap = Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            float distance = distanceTo(points[i], x, y);
            if (distance < gap) {
                gap = distance;
                target = points[i];
            }
        }

        return target;
    }

    @Override
    public Object clone() {

        return copyLine();
    }


    /**
     * Object.clone copies fields shallowly, so reference fields such as a ChannelLine's two
     * straight lines are shared with the original. LineDataManager.deepCopy gives independent
     * copies.
     */
    public BaseLine copyLine()
    {
        BaseLine copyLine = null;
        try
        {
            copyLine = (BaseLine) super.clone();
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return copyLine;
    }


    /**
     * initDefaults runs before subclass field initializers. An override may only touch state that
     * already exists at that point, as ChannelLine does by setting just the line type.
     */
    public BaseLine() {
        initDefaults();
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDrawing() {
        return drawing;
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }
}
