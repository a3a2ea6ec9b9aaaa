/*
 * Models a straight pattern line through two key points on a chart and draws the part of it that
 * lies inside the plot area. On each draw call, the key points' data values become pixel
 * coordinates, the coefficients of a x + b y + c = 0 are rebuilt from them, the line is clipped to
 * the plot bounds and, if any part remains, it is painted, with its key points when selected. The
 * coefficients, the two key points and the two clip points are shared state, so clip and distance
 * results only match the key points after updateLineCoefficients has run on their latest
 * coordinates. Touch handling uses distanceToLine, selectKeyPoint and the selection helpers on the
 * same two key points.
 */
package com.evtanix.android.component.curve.patternline.line;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.LinePoint;

import unnamed.AppLog;
import unnamed.CurveData;
import unnamed.CurveGraphLine;

/**
 * 直线类
 */
public class StraightLine extends BaseLine {
    /**
     * 直线方程系数a,b,c
     */
    protected float lineA; // 系数a
    protected float lineB; // 系数b
    protected float lineC; // 系数c

    /**
     * 剪裁起点坐标
     */
    protected LinePoint clipStart = new LinePoint();

    /**
     * 剪裁终点坐标
     */
    private LinePoint clipEnd = new LinePoint();

    /**
     * 第一个关键点坐标
     */
    protected LinePoint firstKeyPoint = new LinePoint();
    /**
     * 第二个关键点坐标
     */
    protected LinePoint secondKeyPoint = new LinePoint();

    /**
     * Locates the first key point by matching its x data, truncated to long, against the series
     * data, then converts both key points to pixels. Example: realXCoords[0] = 3, left = 10, a
     * match at index 25, startIndex 20 and unitValue 4 give firstX = 3 + 10 + 5 * 4 = 33. The
     * second key point's x data is read as a whole count of units from the first point, so an x
     * data of 5 puts it at 33 + 5 * 4 = 53. Returns false, leaving the coordinates untouched, when
     * the series or its data is absent or no x matches.
     */
    public boolean calculateKeyPointCoordinate2(CurveData kLineDataForCurve,
                                                int[] realXCoords, int startIndex, int endIndex, int left, int top, int right, int bottom,
                                                double minValue, double maxValue, float unitValue, boolean selectState) {
        AppLog.logInfoWithCaller("drawline",
                "calculateKeyPointCoordinate(), axisPos.length=" + realXCoords.length);
        int position = -1; // 第一个点的数组下标值
        double[] xDatas = null;
        CurveData.CurveSeries series = kLineDataForCurve.getSeries(65535);
        if (series != null) {
            xDatas = series.getData();
        }
        if (xDatas == null) {
            return false;
        }
        // The scan stops at the first matching index, so a duplicate value later in the data is
        // never used.
        for (int i = 0; i < xDatas.length; ++i) {
            if ((long) xDatas[i] == (long) firstKeyPoint.getXData()) {
                position = i; // 获取第一点数组下标值
                break;
            }
        }

        double xData_first = firstKeyPoint.getXData();
        long xData_first_long = (long) firstKeyPoint.getXData();
        AppLog.logInfo("drawline", "firstKeyPoint.getxData()=" + xData_first + " ,转为long型数据=" + xData_first_long + " ,firstIndex=" + position + " ,firstIndex - start=" + (position - startIndex));

        if (position == -1) {
            return false;
        }
        float firstX = realXCoords[0] + left + (position - startIndex) * unitValue;
        firstKeyPoint.setXCoordinate(firstX); // 设置第一个关键点横坐标

        // Each Y row is derived from the point's y data, the minValue to maxValue range and the
        // top and bottom bounds.
        int firstY = CurveGraphLine.valueToYUnclamped(firstKeyPoint.getYData(), maxValue, minValue, top, bottom);
        firstKeyPoint.setYCoordinate(firstY); // 设置第一个关键点纵坐标

        float secondX = firstKeyPoint.getXCoordinate() + (int) (secondKeyPoint.getXData()) * unitValue;
        secondKeyPoint.setXCoordinate(secondX); // 设置第二个关键点横坐标

        int secondY = CurveGraphLine.valueToYUnclamped(secondKeyPoint.getYData(), maxValue, minValue, top, bottom);
        secondKeyPoint.setYCoordinate(secondY); // 设置第二个关键点纵坐标

        firstKeyPoint.updateValidity(left, top, right, bottom); // 表格显示区域发生变化时重置关键点的rect区域
        secondKeyPoint.updateValidity(left, top, right, bottom);

        return true;
    }

    /**
     * 线段剪裁，剪辑成图形Bound最大的成剪辑：非图形内的线段不做剪辑 （简称钳制）
     *
     * @param left   左
     * @param top    上
     * @param right  右
     * @param bottom 下
     */
    public void clipToBounds(int left, int top, int right, int bottom) {

        if (getLineB() != 0.0f) {// 斜率为无穷大则剪裁起点横坐标必为第一关键点横坐标，终点横坐标亦如此；
            float a = getSlope(); // 获取斜率
            float b = getIntercept(); // 获取截距

            // Where the line meets the left and right edges decides each end: inside [top, bottom]
            // that edge point is kept, otherwise the end moves to where the line crosses the top
            // or bottom edge, with x clamped into [left, right]. Example: slope 1, intercept -10,
            // left 0, right 100, top 0 and bottom 50 give leftPointY -10, so the start becomes
            // (10, 0), and rightPointY 90, so the end becomes (60, 50).
            float leftPointY = a * left + b;
            float rightPointY = a * right + b;

            if (leftPointY < top) { // 端点在上边界外
                float y = top; // 钳制的y坐标为上边界坐标
                float x = Math.max(Math.min((y - b) / a, right), left); // 钳制的x坐标为上边界的y坐标在直线上对应的x坐标
                clipStart.setXCoordinate(x);
                clipStart.setYCoordinate(y);
            } else if (leftPointY >= top && leftPointY <= bottom) {
                clipStart.setXCoordinate(left);
                clipStart.setYCoordinate(leftPointY);
            } else if (leftPointY >= bottom) { // 端点在下边界外
                float y = bottom; // 钳制的y坐标为下边界坐标
                float x = Math.max(Math.min((y - b) / a, right), left); // 钳制的x坐标为下边界的y坐标在直线上对应的x坐标
                clipStart.setXCoordinate(x);
                clipStart.setYCoordinate(y);
            }
            if (rightPointY < top) { // 端点在上边界外
                float y = top; // 钳制的y坐标为上边界坐标
                float x = Math.max(Math.min((y - b) / a, right), left); // 钳制的x坐标为上边界的y坐标在直线上对应的x坐标
                clipEnd.setXCoordinate(x);
                clipEnd.setYCoordinate(y);
            } else if (rightPointY >= top && rightPointY <= bottom) {
                clipEnd.setXCoordinate(right);
                clipEnd.setYCoordinate(rightPointY);
            } else if (rightPointY >= bottom) { // 端点在下边界外
                float y = bottom; // 钳制的y坐标为下边界坐标
                float x = Math.max(Math.min((y - b) / a, right), left); // 钳制的x坐标为下边界的y坐标在直线上对应的x坐标
                clipEnd.setXCoordinate(x);
                clipEnd.setYCoordinate(y);
            }
        } else {
            // A vertical line (b = 0) has no slope or intercept to use, so it spans the whole plot
            // height at the first key point's x.
            clipStart.setXCoordinate(firstKeyPoint.getXCoordinate());
            clipStart.setYCoordinate(top);

            clipEnd.setXCoordinate(firstKeyPoint.getXCoordinate());
            clipEnd.setYCoordinate(bottom);
        }
    }

    /**
     * 是否线段可见
     */
    private boolean isSegmentVisible(int left, int top, int right, int bottom) {
        // clipToBounds keeps the clip points of a non-vertical line within [left, right], so these
        // tests can only reject a vertical line whose x falls outside the plot.
        if (clipStart.getXCoordinate() < left && clipEnd.getXCoordinate() < left) { // 直线在左侧边界线外
            return false;
        }
        if (clipStart.getXCoordinate() > right && clipEnd.getXCoordinate() > right) { // 直线在右侧边界线外
            return false;
        }
        return true;
    }

    /**
     * 直线绘制
     */
    public void drawLine(Canvas canvas) {
        // 设置画笔
        Paint p = new Paint();
        p.setAntiAlias(true); // 设置画笔为抗锯齿
        p.setStyle(Paint.Style.FILL); // 设置画笔风格为填充
        p.setStrokeWidth(getLineWidth()); // 设置画笔粗细
        p.setColor(getColor()); // 设置颜色
        // alpha is a 0..1 fraction scaled to Paint's 0..255 range, so the default of 1 draws fully
        // opaque.
        p.setAlpha((int) (alpha * 255));
        if (isVisible()) {
            canvas.drawLine(clipStart.getXCoordinate(), clipStart.getYCoordinate(), clipEnd.getXCoordinate(), clipEnd.getYCoordinate(), p); // 绘制剪裁后的线段

            if (isSelected()) { // 被选中绘制关键点
                if (firstKeyPoint.isValid()) { // 绘制第一个关键点
                    // setColor also replaces the paint's alpha, so each inner circle uses its key
                    // point color's own alpha; the following setAlpha(35) then turns the outer
                    // ring into a faint halo.
                    p.setColor(firstKeyPoint.getColor());
                    canvas.drawCircle(firstKeyPoint.getXCoordinate(), firstKeyPoint.getYCoordinate(), firstKeyPoint.getRadius(),
                            p);
                    p.setAlpha(35);
                    canvas.drawCircle(firstKeyPoint.getXCoordinate(), firstKeyPoint.getYCoordinate(), firstKeyPoint.getOuterRadius(), p);
                }
                if (secondKeyPoint.isValid()) { // 绘制第二个关键点
                    p.setColor(secondKeyPoint.getColor());
                    canvas.drawCircle(secondKeyPoint.getXCoordinate(), secondKeyPoint.getYCoordinate(), secondKeyPoint.getRadius(), p);
                    p.setAlpha(35);
                    canvas.drawCircle(secondKeyPoint.getXCoordinate(), secondKeyPoint.getYCoordinate(), secondKeyPoint.getOuterRadius(), p);
                }
            }
        }
    }

    @Override
    public boolean draw(Canvas canvas,
                        CurveData kLineDataForCurve, int[] realXCoords, int startIndex, int endIndex,
                        int left, int top, int right, int bottom, double minValue, double maxValue,
                        BaseLine baseLine, float unitValue, String unitName, boolean isTwoAxis) {
        // 计算关键点坐标
        boolean locPointResult = true;
        // While isDrawing() is true the key points keep their current pixel coordinates instead of
        // being recomputed from data; isTwoAxis is passed in the selectState position.
        if (!isDrawing()) {
            locPointResult = calculateKeyPointCoordinate2(kLineDataForCurve, realXCoords,
                    startIndex, endIndex, left, top, right, bottom, minValue, maxValue,
                    unitValue, isTwoAxis);
        }
        if (locPointResult == false) {// 存在点计算坐标是间断点，即无数据
            // On failure the line is removed from LineDataManager under unitName, but only in
            // two-axis mode and only if it is registered there.
            if (isTwoAxis && LineDataManager.getInstance().contains(unitName, this)) {
                LineDataManager.getInstance().removeLine(unitName, this); // 如果此线存在于管理器中，删除要求刷掉此线
            }
            return false;
        }
        // Order matters: the coefficients must follow the fresh key point coordinates, clipping
        // reads slope and intercept from them, and the visibility test reads the clip points.
        updateLineCoefficients(); // 更新系数
        clipToBounds(left, top, right, bottom); // 剪裁超出上下边界的线段
        boolean visible = isSegmentVisible(left, top, right, bottom); // 是否可见
        if (visible) {
            drawLine(canvas);
        }
        return true;
    }

    @Override
    public float distanceToLine(float testX, float testY) {

        // Point-to-line distance |a x + b y + c| / sqrt(a² + b²). Example: key points (10, 0) and
        // (20, 10) give a = 10, b = -10, c = -100, so the point (20, 0) lies |200 - 100| /
        // sqrt(200) ≈ 7.07 away.
        float distance = (float) Math.abs((lineA * testX + lineB * testY + lineC)
                / (Math.sqrt(lineA * lineA + lineB * lineB)));

        return distance;
    }

    @Override
    public LinePoint selectKeyPoint(float ptx, float pty) {
        // Only the nearer of the two key points is considered, and it is marked selected only when
        // its distance to the touch passes isWithinRange; otherwise nothing changes and null is
        // returned.
        LinePoint selKeyPoint = findNearestPoint(ptx, pty, new LinePoint[]{firstKeyPoint, secondKeyPoint});
        if (null != selKeyPoint) {
            boolean isLineSelected = isWithinRange(distanceTo(selKeyPoint, ptx, pty));
            if (isLineSelected) {
                selKeyPoint.setSelected(true);
                return selKeyPoint;
            }
        }
        return null;
    }

    @Override
    public void initDefaults() {
        setLineType(1);
    }

    public float getTouchRadius() {

        // The touch radius is the sum of both key point radii, not either one alone.
        return (firstKeyPoint.getRadius() + secondKeyPoint.getRadius());
    }

    @Override
    public LinePoint getSelectedKeyPoint() {
        // The first key point wins if both are flagged selected.
        if (firstKeyPoint.isSelected()) {
            return firstKeyPoint;
        } else if (secondKeyPoint.isSelected()) {
            return secondKeyPoint;
        } else {
            return null;
        }
    }

    @Override
    public void clearKeyPointSelection() {
        if (firstKeyPoint.isSelected()) {
            firstKeyPoint.setSelected(false);
        }
        if (secondKeyPoint.isSelected()) {
            secondKeyPoint.setSelected(false);
        }
    }

    @Override
    public void setPointRadius(float rectRadius) {
        firstKeyPoint.setRadius(rectRadius);
        secondKeyPoint.setRadius(rectRadius);
    }

    @Override
    public void setPointOuterRadius(float ptRadius) {
        firstKeyPoint.setOuterRadius(ptRadius);
        secondKeyPoint.setOuterRadius(ptRadius);
    }

    @Override
    public void applyColor(int color) {
        firstKeyPoint.setColor(color);
        secondKeyPoint.setColor(color);
    }

    public void setLineCoefficients(float a, float b, float c) {
        this.lineA = a;
        this.lineB = b;
        this.lineC = c;
    }

    /**
     * 更新直线方程系数
     */
    public void updateLineCoefficients() {
        float x1 = firstKeyPoint.getXCoordinate();
        float y1 = firstKeyPoint.getYCoordinate();
        float x2 = secondKeyPoint.getXCoordinate();
        float y2 = secondKeyPoint.getYCoordinate();
        // Two-point form of the line: a = y2 - y1, b = x1 - x2, c = x2 y1 - x1 y2. Example: (10,
        // 0) and (20, 10) give a = 10, b = -10, c = -100, that is slope 1 and intercept -10. Equal
        // x coordinates make b zero, which clipToBounds treats as a vertical line.
        setLineCoefficients(y2 - y1, x1 - x2,
                (x2 * y1) - (x1 * y2));
    }

    /**
     * 获取斜率
     */
    public float getSlope() {
        // Float.MAX_VALUE marks a vertical line; clipToBounds checks lineB itself first and so
        // never reaches this branch.
        if (lineB == 0.0f) {
            return Float.MAX_VALUE;
        }
        // Example: a = 10 and b = -10 give -10 / -10 = 1.
        return -lineA / lineB;
    }

    /**
     * 获取截距
     */
    public float getIntercept() {
        if (lineB == 0.0f) {
            return Float.MIN_VALUE;
        }
        // Example: c = -100 and b = -10 give 100 / -10 = -10, the y value at x = 0.
        return -lineC / lineB;
    }

    public LinePoint getClipStart() {
        return clipStart;
    }

    public void setClipStart(LinePoint clipStart) {
        this.clipStart = clipStart;
    }

    public LinePoint getClipEnd() {
        return clipEnd;
    }

    public void setClipEnd(LinePoint clipEnd) {
        this.clipEnd = clipEnd;
    }

    public LinePoint getFirstKeyPoint() {
        return firstKeyPoint;
    }

    public void setFirstKeyPoint(LinePoint firstKeyPoint) {
        this.firstKeyPoint = firstKeyPoint;
    }

    public LinePoint getSecondKeyPoint() {
        return secondKeyPoint;
    }

    public void setSecondKeyPoint(LinePoint secondKeyPoint) {
        this.secondKeyPoint = secondKeyPoint;
    }

    public float getLineA() {
        return lineA;
    }

    public float getLineB() {
        return lineB;
    }

    public float getLineC() {
        return lineC;
    }

    /**
     * Line width and a 0..1 opacity fraction read by drawLine; alpha starts fully opaque.
     */
    private float lineWidth;
    private float alpha = 1f;

    @Override
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
