/*
 * Draws a channel of two parallel straight lines with a faint fill between them, and handles touch
 * tests and handle picks for the pair. The first line is a plain StraightLine. The second is bound
 * to it on every draw and takes its position and slope from it, so the first must draw
 * successfully before the second line and the fill. Styling and state setters are forwarded to
 * both lines. Three key points act as handles: both ends of the first line and the first point of
 * the second.
 */
package com.evtanix.android.component.curve.patternline.line;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.LinePoint;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import unnamed.AppLog;
import unnamed.CurveData;

public class ChannelLine extends BaseLine {
    /**
     * Owns the two key points placed on their own; the second line copies this line's A and B
     * coefficients.
     */
    private StraightLine firstLine = new StraightLine();
    private ChannelLineSecondStraightLine secondLine = new ChannelLineSecondStraightLine();


    @Override
    public void initDefaults() {

        // Type 3 ranks channels after lower-typed lines when findLineAt compares hits.
        setLineType(3);
    }


    @Override
    public boolean draw(Canvas canvas, CurveData fullCurveData, int[] yAttach, int shortCurveDataDisplayStartIdx, int shortCurveDataDisplayEndIdx, int left, int top, int right, int bottom, double valueMax, double valueMin, BaseLine targetLine, float unitWidth, String stockCode, boolean isEdit) {

        // The first line is placed first because the second line reads its first key point and
        // coefficients during its own draw.
        boolean success = firstLine.draw(canvas, fullCurveData, yAttach, shortCurveDataDisplayStartIdx, shortCurveDataDisplayEndIdx, left, top, right, bottom, valueMax, valueMin, targetLine, unitWidth, stockCode, isEdit);
        if (!success)
        {
            // 第一条线画不出来时，编辑状态下删除这条画线并保存
            if (isEdit)
            {
                // Persists only when a removal actually happened, so a draw that fails again after
                // removal does not save again.
                boolean temp = LineDataManager.getInstance().removeLine(stockCode, this);
                if (temp)
                {
                    LineDataManager.getInstance().persistLines(stockCode);
                }
            }
            return false;
        }

        // Rebinding on every draw keeps the second line pointed at the current first line, even
        // after setFirstLine replaces it.
        secondLine.bindFirstLine(firstLine);
        secondLine.draw(canvas, fullCurveData, yAttach, shortCurveDataDisplayStartIdx, shortCurveDataDisplayEndIdx, left, top, right, bottom, valueMax, valueMin, targetLine, unitWidth, stockCode, isEdit);   // 第二条线的绘制结果不影响返回值
        if (isVisible())
        {
            // The fill uses both lines' clip points from the draws above, so it must come after
            // them; a hidden channel gets no fill.
            drawFill(canvas, left, top, right, bottom);
        }

        // Empty hook here; a subclass can override it to draw on top of the channel.
        drawExtras(canvas);
        return true;
    }

    public void drawExtras(Canvas canvas)
    {

    }

    @Override
    public boolean isHit(float x, float y) {
        // A point strictly between the lines counts as a hit, so the whole band is touchable.
        // Otherwise the point must be strictly closer than 15dp to either line; the base class
        // also accepts an equal distance.
        if(isBetweenLines(x, y))
        {
            return true;
        }

        float dist = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        float lineDis1 = firstLine.distanceToLine(x, y);
        float lineDis2 = secondLine.distanceToLine(x, y);

        return ((lineDis1 < dist) || (lineDis2 < dist));
    }

    private boolean isBetweenLines(float x, float y) {
        // 点在两条线的两侧时，代入两条直线方程的结果异号

        float ret1 = firstLine.getLineA() * x + firstLine.getLineB() * y + firstLine.getLineC();
        // Example: first line y = 100 (A 0, B 1, C -100) and second line y = 200 (C -200). At y =
        // 150 the results are 50 and -50, whose product is negative, so the point is inside. A
        // point exactly on a line gives 0 and is not counted here.
        float ret2 = secondLine.getLineA() * x + secondLine.getLineB() * y + secondLine.getLineC();

        return ret1 * ret2 < 0;
    }


    @Override
    public LinePoint selectKeyPoint(float x, float y)
    {
        // Only three handles are offered; the second line's second key point is not one of them.
        LinePoint keyPoint = findNearestPoint(x, y, firstLine.getFirstKeyPoint(),
                firstLine.getSecondKeyPoint(), secondLine.getFirstKeyPoint());              // 匹配出离触点最近的点
        if (keyPoint == null) {
            return null;
        }

        // Example: if 20dp comes to 40 pixels, a handle 25 pixels away is selected and one 45
        // pixels away gives null.
        float distance = distanceTo(keyPoint, x, y);
        if (isWithinRange(distance)) {                                                      // 若距离在指定范围内，设置select状态为true
            keyPoint.setSelected(true);
            return keyPoint;
        }

        return null;
    }


    @Override
    public LinePoint getSelectedKeyPoint() {

        // Checks the handles in the same fixed order that selectKeyPoint searches and returns the
        // first selected one.
        if (firstLine.getFirstKeyPoint().isSelected())
        {
            return firstLine.getFirstKeyPoint();
        }
        if (firstLine.getSecondKeyPoint().isSelected())
        {
            return firstLine.getSecondKeyPoint();
        }
        if (secondLine.getFirstKeyPoint().isSelected())
        {
            return secondLine.getFirstKeyPoint();
        }
        return null;
    }

    @Override
    public void clearKeyPointSelection() {
        firstLine.getFirstKeyPoint().setSelected(false);
        firstLine.getSecondKeyPoint().setSelected(false);
        secondLine.getFirstKeyPoint().setSelected(false);

    }


    /**
     * An identity check against the first line's two key points only.
     */
    public boolean isKeyPoint(LinePoint point) {
        return point == firstLine.getFirstKeyPoint() || point == firstLine.getSecondKeyPoint();
    }

    /**
     * Decides which side of the first line the second lies on; drawFill uses the result to choose
     * its corner cases. For a sloped line it compares getIntercept values, and first <= second
     * counts as ascending. For a vertical line (B is 0) it compares the x-axis crossings x = -C/A
     * instead; for example, A 1 and C -50 give x = 50.
     */
    public boolean isAscendingChannel() {
        boolean isAscChannel = true;

        if (firstLine.getLineB() != 0)      // 斜线
        {
            float firstb = firstLine.getIntercept();
            float secondb = secondLine.getIntercept();
            AppLog.logInfo("drawline", "firstLineb="+firstb + "  ,secondLineb="+secondb);

            isAscChannel = firstb <= secondb   ? true : false;

            return isAscChannel;
        }


        // 垂直线，比较与x轴的交点
        float firstx = -(firstLine.getLineC() / firstLine.getLineA());
        float secondx = -(secondLine.getLineC() / secondLine.getLineA());

        isAscChannel = firstx <= secondx ? true : false;


        return isAscChannel;
    }

    private void drawFill(Canvas canvas, int left, int top, int right, int bottom) {
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getColor());
        // Set after setColor, this alpha of 35 out of 255 replaces the color's own alpha, so the
        // band stays faint.
        fillPaint.setAlpha(35);


        // The polygon below is built from these four clip points, the start and end of each line.
        float fx1 = firstLine.getClipStart().getXCoordinate();
        float fy1 = firstLine.getClipStart().getYCoordinate();
        float fx2 = firstLine.getClipEnd().getXCoordinate();
        float fy2 = firstLine.getClipEnd().getYCoordinate();

        float sx1 = secondLine.getClipStart().getXCoordinate();
        float sy1 = secondLine.getClipStart().getYCoordinate();
        float sx2 = secondLine.getClipEnd().getXCoordinate();
        float sy2 = secondLine.getClipEnd().getYCoordinate();


        // 两条线围成填充区域，必要时补上与边界相交处的角点
        Path fillPath = new Path();
        fillPath.reset();

        if (isAscendingChannel())
        {
            // For vertical lines the band is a rectangle between the two crossings, clamped to
            // left and right. Example: crossings 50 and 300 in a 0..250 area fill x from 50 to 250
            // at full height.
            if (firstLine.getSlope() == Float.MAX_VALUE)
            {
                float fx = -(firstLine.getLineC() / firstLine.getLineA());
                float sx = -(secondLine.getLineC() / secondLine.getLineA());
                float xMin = Math.max(fx, left);
                float xMax = Math.min(sx, right);

                fillPath.moveTo(xMin, top);
                fillPath.lineTo(xMin, bottom);
                fillPath.lineTo(xMax, bottom);
                fillPath.lineTo(xMax, top);
            }else if (firstLine.getSlope() < 0)
            {
                // Outline: along the first line from start to end, an optional chart corner, back
                // along the second line from end to start, then an optional opposite corner;
                // close() joins the last point to the first.
                fillPath.moveTo(fx1, fy1);
                fillPath.lineTo(fx2, fy2);

                // The top-right corner is added only when the first line ends before the right
                // edge and the second ends below the top, so the outline follows the border
                // instead of cutting across the band.
                if (fx2 < right && sy2 > top)
                {
                    fillPath.lineTo(right, top);
                }

                fillPath.lineTo(sx2, sy2);
                fillPath.lineTo(sx1, sy1);

                if (sx1 > left && fy1 < bottom)
                {
                    fillPath.lineTo(left, bottom);
                }


            }else
            {
                fillPath.moveTo(fx1, fy1);
                fillPath.lineTo(fx2, fy2);

                // The bottom-right corner is added when the first line ends above the bottom and
                // the second ends before the right edge.
                if (fy2 < bottom && sx2 < right)
                {
                    fillPath.lineTo(right, bottom);
                }

                fillPath.lineTo(sx2, sy2);
                fillPath.lineTo(sx1, sy1);

                if (fx1 > left && sy1 > top)
                {
                    fillPath.lineTo(left, top);
                }

            }
        }else
        {

            if (firstLine.getSlope() == Float.MAX_VALUE)    // 垂直线，用 x = -C / A 求与x轴的交点
            {
                float fx = -(firstLine.getLineC() / firstLine.getLineA());
                float sx = -(secondLine.getLineC() / secondLine.getLineA());
                // Here the first line is the right-hand boundary, so xMax comes from it and xMin
                // from the second line.
                float xMax = Math.min(fx, right);
                float xMin = Math.max(sx, left);

                fillPath.moveTo(xMin, top);
                fillPath.lineTo(xMin, bottom);
                fillPath.lineTo(xMax, bottom);
                fillPath.lineTo(xMax, top);

            }else if (firstLine.getSlope() < 0)
            {
                fillPath.moveTo(fx1, fy1);
                fillPath.lineTo(fx2, fy2);

                if (fy2 > top && sx2 < right)
                {
                    fillPath.lineTo(right, top);
                }



                fillPath.lineTo(sx2, sy2);
                fillPath.lineTo(sx1, sy1);

                if (sy1 < bottom && fx1 > left)
                {
                    fillPath.lineTo(left, bottom);
                }



            }
            else
            {
                fillPath.moveTo(fx1, fy1);
                fillPath.lineTo(fx2, fy2);

                if (fx2 < right && sy2 < bottom)
                {
                    fillPath.lineTo(right, bottom);
                }

                fillPath.lineTo(sx2, sy2);
                fillPath.lineTo(sx1, sy1);

                if (sx1 > left && fy1 > top)
                {
                    fillPath.lineTo(left, top);
                }

            }
        }

        fillPath.close();
        canvas.drawPath(fillPath, fillPaint);

    }



    @Override
    public void setSelected(boolean selected) {
        // Forwarded to both lines so each shows its own selected state. Color, visibility, stage
        // and enabled are forwarded the same way below.
        super.setSelected(selected);

        firstLine.setSelected(selected);
        secondLine.setSelected(selected);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);

        firstLine.setColor(color);
        secondLine.setColor(color);
    }


    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        firstLine.setVisible(visible);
        secondLine.setVisible(visible);

    }

    @Override
    public void setStage(int stage) {
        super.setStage(stage);

        firstLine.setStage(stage);
        secondLine.setStage(stage);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        firstLine.setEnabled(enabled);
        secondLine.setEnabled(enabled);
    }


    @Override
    public void setLineWidth(float lineWidth) {

        // Width, alpha and point radii exist only on the two lines; the channel stores none of
        // them.
        firstLine.setLineWidth(lineWidth);
        secondLine.setLineWidth(lineWidth);
    }

    @Override
    public void setAlpha(float alpha) {

        firstLine.setAlpha(alpha);
        secondLine.setAlpha(alpha);

    }


    @Override
    public void setPointRadius(float radius) {
        firstLine.setPointRadius(radius);
        secondLine.setPointRadius(radius);
    }

    @Override
    public void setPointOuterRadius(float outerRadius) {
        firstLine.setPointOuterRadius(outerRadius);
        secondLine.setPointOuterRadius(outerRadius);
    }

    @Override
    public void applyColor(int color) {

        // Unlike setColor, this leaves the channel's own color field unchanged, and drawFill reads
        // getColor().
        firstLine.applyColor(color);
        secondLine.applyColor(color);
    }

    public StraightLine getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(StraightLine firstLine) {
        // The second line picks up a replaced first line at the next draw, when bindFirstLine
        // runs.
        this.firstLine = firstLine;
    }

    public ChannelLineSecondStraightLine getSecondLine() {
        return secondLine;
    }

    public void setSecondLine(ChannelLineSecondStraightLine secondLine) {
        this.secondLine = secondLine;
    }
}
