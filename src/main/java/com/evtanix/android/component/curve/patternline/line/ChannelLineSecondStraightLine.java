/*
 * Places the second line of a channel relative to the first. Its first key point's pixel x is an
 * offset from the first line's first key point, and its y comes from its own data value. Its
 * coefficients copy the first line's slope and pass through that point. bindFirstLine must be
 * called before either override runs, which ChannelLine.draw does on every draw.
 */
package com.evtanix.android.component.curve.patternline.line;

import com.evtanix.android.component.curve.patternline.LinePoint;

import unnamed.AppLog;
import unnamed.CurveData;
import unnamed.CurveGraphLine;

public class ChannelLineSecondStraightLine extends StraightLine {

    private StraightLine firstLine;

    @Override
    public boolean calculateKeyPointCoordinate2(CurveData dataList, int[] yAttach, int start, int end, int left, int top, int right, int bottom, double valueMax, double valueMin, float unitWidth, boolean isEdit) {
        CurveData.CurveSeries curve = dataList.getSeries(0xFFFF);
        // Without data in the series fetched with key 0xFFFF, nothing can be placed and the method
        // returns false.
        if ((curve != null ? curve.getData() : null) == null) {
            return false;
        }
        LinePoint firstLineFirstKeyPoint = firstLine.getFirstKeyPoint();
        LinePoint firstKeyPoint = getFirstKeyPoint();



        AppLog.logInfo("drawline", "ChannelLine, firstLineFirstKeyPoint.getxCoordinate()="+firstLineFirstKeyPoint.getXCoordinate() + " ,firstKeyPoint.getxData()="+firstKeyPoint.getXData());


        // x坐标以第一条线的首个关键点为基准，按x数据偏移
        firstKeyPoint.setXCoordinate(firstLineFirstKeyPoint.getXCoordinate() +  (int)firstKeyPoint.getXData() * unitWidth);
        // The result is unclamped, so y can fall outside top..bottom; updateValidity below marks
        // such a point invalid.
        firstKeyPoint.setYCoordinate(CurveGraphLine.valueToYUnclamped(firstKeyPoint.getYData(), valueMin, valueMax, top, bottom));
        AppLog.logInfo("drawline", "ChannelLine, firstKeyPoint.getxCoordinate()="+firstKeyPoint.getXCoordinate() + " ,firstKeyPoint.getyCoordinate()="+firstKeyPoint.getYCoordinate());

        firstKeyPoint.updateValidity(left,top,right,bottom);

        // Only the second key point's validity is refreshed here; this method does not recompute
        // its coordinates.
        getSecondKeyPoint().updateValidity(left, top, right, bottom);


        return  true;



    }



    @Override
    public void updateLineCoefficients() {
        // 与第一条线平行（A、B相同），并经过本线的第一个关键点

        float p1x = getFirstKeyPoint().getXCoordinate();
        float p1y = getFirstKeyPoint().getYCoordinate();

        float A = firstLine.getLineA();
        float B = firstLine.getLineB();

        // Example: first line A 1, B -1 and first key point (10, 30) give C = -10 + 30 = 20, and
        // 10 - 30 + 20 = 0 confirms the point lies on the line.
        float C = -A * p1x - B * p1y;
        setLineCoefficients(A, B, C);


    }


    public void bindFirstLine(StraightLine firstLine) {
        this.firstLine = firstLine;
    }


}
