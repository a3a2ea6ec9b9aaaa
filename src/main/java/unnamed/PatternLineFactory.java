/*
 * Builds and edits chart pattern lines (a straight line, a rectangle and a two-line channel) from
 * touch coordinates, keeping each key point's screen position alongside a data anchor. createLine
 * and updateLine read the x-data series, then hand off to the create or update helpers by lineType
 * or by the line's runtime class; afterwards they stamp the time and notify LineDataManager. The
 * helpers turn screen x into a data slot with indexAtX or clampedIndexAtX, and screen y into a
 * data value with getValueForViewY. A first key point stores an absolute x-data value, while a
 * second key point or a channel center stores an index difference from it; translation turns that
 * difference back into pixels with oneStepWidth. Channel updates reuse updateStraightLine2 for the
 * first line, then rebuild the parallel second line through adjustChannelLine.
 */
package unnamed;

import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.LinePoint;
import com.evtanix.android.component.curve.patternline.line.BaseLine;
import com.evtanix.android.component.curve.patternline.line.ChannelLine;
import com.evtanix.android.component.curve.patternline.line.ChannelLineSecondStraightLine;
import com.evtanix.android.component.curve.patternline.line.RectLine;
import com.evtanix.android.component.curve.patternline.line.StraightLine;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.util.Arrays;

/**
 * 形态线创建工厂类。
 */
public class PatternLineFactory {

    /**
     * 依据当前屏索引数组，创建形态线(如：直线、通道线、矩形等).
     * @param curveData         分时/日k数据存储槽
     * @param axisPos           当前屏坐标数组
     * @param visibleStartIndex 可见区域起点索引
     * @param visibleEndIndex   可见区域终点索引
     * @param axisLeft          坐标区左边线X坐标
     * @param axisTop           坐标区顶边线Y坐标
     * @param axisRight         坐标区右边线X坐标
     * @param axisBottom        坐标区底边线Y坐标
     * @param yValueTop         坐标区底边线对应的数据值
     * @param yValueBottom      坐标区顶边线对应的数据值
     * @param lineType          形态线类型：1直线，2矩形，3通道线
     * @param x                 创建形态线时，点击位置的x坐标。
     * @param y                 创建形态线时，点击位置的y坐标。
     * @param lineId            形态线唯一标识ID
     * @param isCreateOfFirstDrag 创建形态线的第一次绘制过程的拖动
     * @return 创建的形态线，无法创建时为null
     */
    public static BaseLine createLine(CurveData curveData, int[] axisPos,
                                      int visibleStartIndex, int visibleEndIndex, int axisLeft,
                                      int axisTop, int axisRight, int axisBottom, double yValueTop,
                                      double yValueBottom, int lineType, float x, float y,
                                      String lineId, boolean isCreateOfFirstDrag) {

        BaseLine line = null;

        // Series 65535 supplies the x-data that first key points anchor to. When it is absent or
        // empty nothing is created, so callers get null both for missing data and for an unknown
        // lineType.
        CurveData.CurveSeries curveSeries = curveData.getCurveSeries(65535);
        double[] xValues = null;
        if (curveSeries != null) {
            xValues = curveSeries.getValues();
        }

        if (xValues != null && xValues.length != 0) {

            // Types 1, 2 and 3 select straight line, rectangle and channel. Any other value leaves
            // line null, which also skips the stamping and registration below.
            switch (lineType) {
                case 1:
                    line = createStraightLine2(curveData, axisPos, visibleStartIndex,
                                               visibleEndIndex, axisLeft, axisTop, axisRight,
                                               axisBottom, yValueTop, yValueBottom, xValues,
                                               lineType, x, y, lineId);
                    break;

                case 2:
                    line = createRectLine(curveData, axisPos, visibleStartIndex, visibleEndIndex,
                                          axisLeft, axisTop, axisRight, axisBottom, yValueTop,
                                          yValueBottom, xValues, lineType, x, y, lineId);
                    break;

                case 3:
                    line = createChannelLine(curveData, axisPos, visibleStartIndex,
                                             visibleEndIndex, axisLeft, axisTop, axisRight,
                                             axisBottom, yValueTop, yValueBottom, xValues,
                                             lineType, x, y, lineId);
                    break;

                default:
                    break;
            }
            if (line != null) {
                // Updates stamp the time as well, so the stored time reflects the latest change
                // rather than the first creation.
                line.setCreateTime(System.currentTimeMillis());
            }

            if (line != null) {
                // The line is registered under lineId before notifyLineChanged runs for that same
                // id.
                LineDataManager.getInstance().addLine(lineId, line);
                LineDataManager.getInstance().notifyLineChanged(lineId);
            }
        }

        return line;
    }

    /**
     * 根据偏移量更新形态线(直线、通道线、矩形)。
     * @param line                需要更新的形态线
     * @param pointOffsetX        x轴偏移量
     * @param pointOffsetY        y轴偏移量
     * @param oneStepWidth        每个数据点的宽度
     * @param lineId              形态线唯一标识ID
     */
    public static void updateLine(CurveData curveData, int axisPos[], int visibleStartIndex,
                                  int visibleEndIndex, int axisLeft, int axisTop, int axisRight,
                                  int axisBottom, double yValueTop, double yValueBottom, BaseLine line,
                                  float pointOffsetX, float pointOffsetY, float oneStepWidth,
                                  String lineId, boolean isCreateOfFirstDrag) {

        double[] xValues = null;

        // Same series lookup and empty check as in createLine; with no data the line is neither
        // moved nor notified.
        CurveData.CurveSeries curveSeries = curveData.getCurveSeries(65535);
        if (curveSeries != null) {
            xValues = curveSeries.getValues();
        }

        if (xValues != null && xValues.length != 0) {

            // Dispatch is by runtime class, tested in this order. A non-null line that matches
            // none of the three is not moved, but it is still stamped and notified below; a null
            // line matches nothing and is skipped.
            if (line instanceof StraightLine) {
                updateStraightLine2(curveData, axisPos, visibleStartIndex, visibleEndIndex, axisLeft,
                                    axisTop, axisRight, axisBottom, yValueTop, yValueBottom, xValues,
                                    line, pointOffsetX, pointOffsetY, oneStepWidth,
                                    isCreateOfFirstDrag);
            } else if (line instanceof ChannelLine) {
                updateChannelLine(curveData, axisPos, visibleStartIndex, visibleEndIndex, axisLeft,
                                  axisTop, axisRight, axisBottom, yValueTop, yValueBottom, xValues,
                                  line, pointOffsetX, pointOffsetY, oneStepWidth,
                                  isCreateOfFirstDrag);
            } else if (line instanceof RectLine) {
                updateRectLine(curveData, axisPos, visibleStartIndex, visibleEndIndex, axisLeft,
                               axisTop, axisRight, axisBottom, yValueTop, yValueBottom, xValues,
                               line, pointOffsetX, pointOffsetY, oneStepWidth);
            }

            // This runs whether or not the chosen helper actually moved a point, for example after
            // it refused a drag.
            if (line != null) {
                line.setCreateTime(System.currentTimeMillis());
                LineDataManager.getInstance().notifyLineChanged(lineId);
            }
        }
    }

    /**
     * 创建直线
     */
    public static StraightLine createStraightLine2(CurveData curveData, int[] axisPos,
                                                   int visibleStartIndex, int visibleEndIndex,
                                                   int axisLeft, int axisTop, int axisRight,
                                                   int axisBottom, double yValueTop,
                                                   double yValueBottom, double[] xValues,
                                                   int lineType, float pointX, float pointY,
                                                   String lineId) {

        AppLog.logInfo("drawline", "createStraightLine(), start=" + visibleStartIndex + " ,end=" +
                visibleEndIndex + " ,times.length=" + xValues.length + " ,axisPos.length=" +
                axisPos.length + " ,axisPos=" + Arrays.toString(axisPos));

        //当前直线颜色
        int lineColor;
        // Theme 0 gives the blue line color and any other theme value gives yellow; the channel
        // and rectangle creators repeat this rule.
        if (ThemeManager.getCurrentTheme() == 0) {
            lineColor = ThemeManager.getColor(R.color.huaxian_blue_color);
        } else {
            lineColor = ThemeManager.getColor(R.color.huaxian_yellow_color);
        }
        //row1: y = kx + b
        //中转变量k 斜率取负值
        float k = -(float)Math.tan(Math.PI / 9);
        //中转变量b，点击位置(x,y)
        float b = pointY - k * pointX;
        // The slope is -tan(π/9), about -0.364. It is negative because screen y grows downward, so
        // on screen the line rises to the right. For a tap at (100, 200), b = 200 + 0.364 × 100 ≈
        // 236.4, which puts the tap exactly on the line.
        AppLog.logInfoWithCaller("drawline",
                                 "k=" + k + " ,b=" + b + " ,x=" + pointX + " ,y=" + pointY);

        //最终创建的直线
        StraightLine line = new StraightLine();
        line.setLineWidth(HexinApplication.getHxApplication().getResources().
                getDimensionPixelSize(R.dimen.dimen_1dp));//直线粗细
        line.setColor(lineColor); //直线颜色
        line.setSelected(true);      //选中状态
        //直线的起点
        LinePoint startPoint = new LinePoint();
        //直线的终点
        LinePoint endPoint = new LinePoint();

        //屏幕左端点初始值
        float reusutLeft = k * axisLeft + b;
        //屏幕右端点初始值
        float resultRight = k * axisRight + b;
        // Both edge values come from the same b. With left 0 and right 400, the example gives y ≈
        // 236.4 at the left edge and ≈ 90.8 at the right. With top 0 and bottom 300 both lie
        // inside the axis area, so neither end is clipped.
        int leftValue = axisLeft;
        int rightValue = axisRight;
        int topValue = axisTop;
        int bottomValue = axisBottom;
        AppLog.logInfoWithCaller("drawline",
                                 "left=" + axisLeft + " ,yAtLeft=" + reusutLeft + " ,right=" +
                                         axisRight + " ,yAtRight=" + resultRight + " ,top=" + axisTop +
                                         " ,bottom=" + axisBottom);

        {
            // Because k is negative and axisLeft < axisRight, the left end always has the larger
            // y, so it is the lower one on screen. An end above the top edge or below the bottom
            // edge is replaced by the line's crossing of that edge, at x = (edge - b) / k.
            // Otherwise the end keeps the axis edge x and its computed y.
            if (reusutLeft <= topValue) {
                //左端点位于坐标轴区域之上，取直线与顶边线的交点
                startPoint.setXCoordinate((topValue - b) / k);
                startPoint.setYCoordinate((float)topValue);
            } else if (reusutLeft >= bottomValue) {
                //左端点取值坐标轴区域外
                startPoint.setXCoordinate((bottomValue - b) / k);
                startPoint.setYCoordinate((float)bottomValue);
            } else {
                //左端点位于坐标轴区域内
                startPoint.setXCoordinate((float)leftValue);
                startPoint.setYCoordinate(reusutLeft);
            }
        }

        {
            // Same clipping for the right end. For example, with b ≈ 236.4, top 0 and right 800, y
            // at the right edge is about -54.8, so the end becomes (≈649, 0).
            if (resultRight <= topValue) {
                endPoint.setXCoordinate((topValue - b) / k);
                endPoint.setYCoordinate((float)topValue);
            } else if (resultRight >= bottomValue) {
                //右端点取值坐标轴区域之下
                endPoint.setXCoordinate((bottomValue - b) / k);
                endPoint.setYCoordinate((float)bottomValue);
            } else {
                //右端点位于坐标轴区域内
                endPoint.setXCoordinate((float)rightValue);
                endPoint.setYCoordinate(resultRight);
            }
        }

        // In the normal branch below, the key points are interpolated between these clipped ends,
        // so they fall inside the clipped segment's x span.
        line.setClipStart(startPoint);
        line.setClipEnd(endPoint);

        //当前直线的第一个关键点
        LinePoint firstKeyPoint = new LinePoint();
        //设置第一个关键点的宽度
        firstKeyPoint.
                setRadius((float)HexinApplication.getHxApplication().getResources().
                        getDimensionPixelSize(R.dimen.dimen_3dp));
        //设置第一个关键点的高度
        firstKeyPoint.
                setOuterRadius(HexinApplication.getHxApplication().getResources().
                        getDimensionPixelSize(R.dimen.dimen_8dp));
        firstKeyPoint.setColor(lineColor);
        //当前直线的第二个关键点
        LinePoint secondKeyPoint = new LinePoint();
        //设置第二个关键点的宽度
        secondKeyPoint.setRadius((float)HexinApplication.getHxApplication().getResources().
                getDimensionPixelSize(R.dimen.dimen_3dp));
        //设置第二个关键点的高度
        secondKeyPoint.setOuterRadius(HexinApplication.getHxApplication().getResources().
                getDimensionPixelSize(R.dimen.dimen_8dp));
        //设置第二个关键点的颜色
        secondKeyPoint.setColor(lineColor);

        // 确定第一个节点的坐标
        /**
         * 关键点的取值，一般使用直线左右两端点之间的1/4点和3/4点。
         * 当1/4点对应的数据索引超出数据范围时，关键点取点击位置和可见区域最后一个数据的位置。
         */
        //直线该位置的1/4x轴坐标
        float oneQuarterPositionXCoordinate = startPoint.getXCoordinate() + ((float)1 / 4) *
                (endPoint.getXCoordinate() - startPoint.getXCoordinate());

        //判断位置index是否在可见区间内
        int oneQuarterPosIndex =
                clampedIndexAtX(axisPos, oneQuarterPositionXCoordinate, axisLeft,
                                axisRight - axisLeft);
        AppLog.logInfoWithCaller("drawline", "oneQuarterPosIndex=" + oneQuarterPosIndex);
        // clampedIndexAtX returns a negative value only when axisPos is empty, because 0 is then
        // clamped down to length - 1 = -1. So this refuses to create a line without screen
        // coordinates.
        if (oneQuarterPosIndex < 0) {
            return null;
        }
        // Normal case: the key points sit at the 1/4 and 3/4 marks of the clipped segment.
        // Example: ends at x 0 and 400 give x 100 and 300. With axisLeft 0, axisPos[0] 0 and 100
        // slots, these map to slots 25 and 75. The first point then stores xValues[start + 25] and
        // the second stores the difference 50.
        if (oneQuarterPosIndex + visibleStartIndex < xValues.length) {
            //确定当前关键点的索引位置
            firstKeyPoint.setXCoordinate(oneQuarterPositionXCoordinate);
            // y is taken from the same k and b, so the key point lies on the line rather than at
            // the tap's y.
            firstKeyPoint.setYCoordinate(oneQuarterPositionXCoordinate * k + b);
            //设置第一个关键点分时/日k数据索引
            firstKeyPoint.setXData(xValues[visibleStartIndex + oneQuarterPosIndex]);

            //确定第一个关键点的y轴坐标
            firstKeyPoint.setYData(getValueForViewY(firstKeyPoint.getYCoordinate(), axisBottom,
                                                    axisTop, yValueTop, yValueBottom));

            // 确定第二个节点的坐标
            //直线该位置的3/4x轴坐标
            float threeQuarterPositionXCoordinate = startPoint.getXCoordinate() +
                    ((float)3 / 4) *
                    (endPoint.getXCoordinate() - startPoint.getXCoordinate());
            //判断位置index是否在可见区间内
            int threeQuarterPositionIndex =
                    clampedIndexAtX(axisPos, threeQuarterPositionXCoordinate, axisLeft,
                                    axisRight - axisLeft);
            AppLog.
                    logInfo("drawline", "firstKeyPointIndex=" + oneQuarterPosIndex +
                            " ,secondKeyPointIndex=" + threeQuarterPositionIndex);

            //确定当前关键点的索引位置
            secondKeyPoint.setXCoordinate(threeQuarterPositionXCoordinate);
            secondKeyPoint.setYCoordinate(secondKeyPoint.getXCoordinate() * k + b);
            //设置第二个关键点相对第一个关键点的索引差
            secondKeyPoint.setXData((double)(threeQuarterPositionIndex - oneQuarterPosIndex));
            secondKeyPoint.setYData(getValueForViewY(secondKeyPoint.getYCoordinate(), axisBottom,
                                                     axisTop, yValueTop, yValueBottom));
        } else {
            /* 1/4点超出数据范围时，关键点取点击位置和可见区域最后一个数据的位置。 */
            int pointPositionIndex =
                    clampedIndexAtX(axisPos, pointX, axisLeft, axisRight - axisLeft);
            float pointXCoordinateVal;
            int secondPositionIndex;

            int endIndex = pointPositionIndex + visibleStartIndex;
            // Tap on the last data point: the second point goes halfway between axisLeft and the
            // tap, truncated to whole pixels. It therefore lies to the left, and its index
            // difference is zero or negative. Example: axisLeft 0 and tap x 300 give 150.
            if (endIndex == xValues.length - 1) {
                pointXCoordinateVal = (int)(axisLeft + (pointX - axisLeft) / 2);
                secondPositionIndex = clampedIndexAtX(axisPos, pointXCoordinateVal, axisLeft,
                                                      axisRight - axisLeft);
            } else if (endIndex > xValues.length - 1) {
                //点击位置超出最后一个数据时，第一个关键点取最后一个数据的位置，第二个关键点取点击位置
                int lastIndex = xValues.length - 1 - visibleStartIndex;
                // Tap beyond the data: lastIndex is the last data point's screen slot. The line is
                // refused when that slot is past the coordinate array. Otherwise the roles swap:
                // the first point sits on the last data x and the second at the tap, which gives a
                // positive difference.
                if (lastIndex > axisPos.length - 1) {
                    return null;
                }
                float lastXCoordinate = axisPos[lastIndex] + axisLeft;
                pointXCoordinateVal = pointX;
                pointX = lastXCoordinate;
                secondPositionIndex = pointPositionIndex;
                pointPositionIndex = lastIndex;
            } else if (endIndex < xValues.length - 1) {
                // Tap before the last data point: the second point goes to the last data point's
                // slot, again refusing when that slot has no screen coordinate.
                secondPositionIndex = xValues.length - 1 - visibleStartIndex;
                if (secondPositionIndex > axisPos.length - 1) {
                    return null;
                }
                pointXCoordinateVal = axisPos[secondPositionIndex] + axisLeft;
            } else {
                pointXCoordinateVal = 0;
                pointX = 0;
                secondPositionIndex = 0;
                pointPositionIndex = 0;
            }

            //确定当前关键点的索引位置
            firstKeyPoint.setXCoordinate(pointX);
            firstKeyPoint.setYCoordinate(pointY);
            //设置第一个关键点分时/日k数据索引
            int positionIndex = pointPositionIndex + visibleStartIndex;
            firstKeyPoint.setXData(xValues[positionIndex]);
            //确定第一个关键点的y轴坐标
            firstKeyPoint.setYData(getValueForViewY(firstKeyPoint.getYCoordinate(), axisBottom,
                                                    axisTop, yValueTop, yValueBottom));

            // 确定第二个节点的坐标
            secondKeyPoint.setXCoordinate(pointXCoordinateVal);
            secondKeyPoint.setYCoordinate(pointY);
            //设置第二个关键点相对第一个关键点的索引差
            secondKeyPoint.setXData((double)(secondPositionIndex - pointPositionIndex));
            secondKeyPoint.setYData(getValueForViewY(secondKeyPoint.getYCoordinate(), axisBottom,
                                                     axisTop, yValueTop, yValueBottom));
        }

        //设置第一个关键点
        line.setFirstKeyPoint(firstKeyPoint);
        //设置第二个关键点
        line.setSecondKeyPoint(secondKeyPoint);
        line.updateLineCoefficients();
        line.setDrawing(false);

        return line;
    }

    /**
     * 平移直线,并相应的改变锚点
     *
     * @return 一个包含二个float的数组，表示锚点真实的偏移值(偏移值根据对应的锚点数据值进行修正)
     */
    public static float[] updateStraightLine2(CurveData curveData, int[] axisPos,
                                              int visibleStartIndex, int visibleEndIndex,
                                              int axisLeft, int axisTop, int axisRight,
                                              int axisBottom, double yValueTop,
                                              double yValueBottom, double[] xValues,
                                              BaseLine line, float offsetX, float offsetY,
                                              float oneStepWidth, boolean isCreateOfFirstDrag) {

        // Returns null only when a key-point drag would bring the points closer than
        // getTouchRadius() (getPointsRadius() for a rectangle), and the line is then left untouched. Key-point drags otherwise return
        // {0, 0}. Translation returns the offsets actually applied, which companion lines use to
        // follow.
        AppLog.logInfo("drawline", "updateStraightLine(), start=" + visibleStartIndex + " ,end=" +
                visibleEndIndex + " ,times.length=" + xValues.length + " ,oneStepWidth=" +
                oneStepWidth + " ,axisPos.length=" + axisPos.length + " ,axisPos=" +
                Arrays.toString(axisPos));

        // The cast relies on the callers: updateLine casts only after its instanceof test, and
        // updateChannelLine passes the channel's first line.
        StraightLine straightLine = (StraightLine)line;

        //当前用户操作点，可能为null
        LinePoint touchPoint = straightLine.getSelectedKeyPoint();
        //直线的第一个关键点
        LinePoint firstKeyPoint = straightLine.getFirstKeyPoint();
        //直线的第二个关键点
        LinePoint secondKeyPoint = straightLine.getSecondKeyPoint();

        //真实需要平移的坐标值
        float[] resultOffsetValue = new float[2];

        // A selected key point means one end is being dragged; no selection means the whole line
        // is translated.
        if (touchPoint != null) {

            //用户点击的点是不是第一个锚点
            boolean isFirstKeyPoint = touchPoint == straightLine.getFirstKeyPoint();

            // Dragging the first point: its new slot is an unclamped indexAtX result, so it can be
            // negative or lie beyond the screen. The range test below decides whether x may change
            // at all.
            if (isFirstKeyPoint) {//移动第一个关键点
                //计算第一个关键点中心点新的坐标值
                float firstKeyPointNewXCoordinate = firstKeyPoint.getXCoordinate() + offsetX;
                float firstKeyPointNewYCoordinate = firstKeyPoint.getYCoordinate() + offsetY;

                //第一个关键点的桩数据索引
                int firstKeyPointNewIndex =
                        indexAtX(axisPos, firstKeyPointNewXCoordinate, axisLeft,
                                 axisRight - axisLeft);

                //第一个关键点与第二个关键点之间的距离
                float secondKeyPointX = secondKeyPoint.getXCoordinate();
                float secondKeyPointY = secondKeyPoint.getYCoordinate();
                float dis = straightLine.distanceBetween(firstKeyPointNewXCoordinate,
                                                  firstKeyPointNewYCoordinate, secondKeyPointX,
                                                  secondKeyPointY);
                if (dis < straightLine.getTouchRadius()) {
                    return null;
                }

                AppLog.logInfoWithCaller("drawline",
                                         "newFirstKeyPointIndex=" + firstKeyPointNewIndex);

                // Only an absolute slot inside the data moves the point horizontally and
                // re-anchors it to xValues. x is pinned to axisLeft only on the very first data
                // point with the view at the data start. It is pinned to axisRight only on the
                // last data point when visibleEndIndex equals the data length. This keeps the
                // point from being dragged past a chart edge that has no more data.
                if ((firstKeyPointNewIndex + visibleStartIndex) >= 0 &&
                        (firstKeyPointNewIndex + visibleStartIndex) < xValues.length) {

                    int firstKeyPointRealIndex = visibleStartIndex + firstKeyPointNewIndex;

                    //第一关键点值计算
                    //第一个关键点不超出左边线
                    if (firstKeyPointRealIndex == 0 && visibleStartIndex == 0) {
                        firstKeyPointNewXCoordinate = Math.max(firstKeyPointNewXCoordinate, axisLeft);
                    } else if (firstKeyPointRealIndex == xValues.length - 1 &&
                            visibleEndIndex == xValues.length) {//第一个关键点不超出右边线
                        firstKeyPointNewXCoordinate =
                                Math.min(firstKeyPointNewXCoordinate, axisRight);
                    }
                    firstKeyPoint.setXCoordinate(firstKeyPointNewXCoordinate);
                    firstKeyPoint.setXData(xValues[firstKeyPointRealIndex]);

                    AppLog.logInfoWithCaller("drawline",
                                             "firstKeyPoint.setXData()=" +
                                                     xValues[firstKeyPointRealIndex] +
                                                     " ,firstKeyPoint.getXData()=" +
                                                     firstKeyPoint.getXData() + " ,start=" +
                                                     visibleStartIndex + " ,newFirstKeyPointIndex=" +
                                                     firstKeyPointNewIndex);

                } else {
                    // Out of data range: x and xData keep their old values. The slot is recomputed
                    // from the old x so the second point's difference below is measured from the
                    // same slot. The y part of the drag is still applied.
                    firstKeyPointNewIndex = indexAtX(axisPos, firstKeyPoint.getXCoordinate(),
                                                     axisLeft, axisRight - axisLeft);
                }

                firstKeyPoint.setYCoordinate(firstKeyPointNewYCoordinate);
                firstKeyPoint.setYData(getValueForViewY(firstKeyPoint.getYCoordinate(), axisBottom,
                                                        axisTop, yValueTop, yValueBottom));

                //第二关键点所在位置的桩数据索引
                int secondKeyPointIndex =
                        indexAtX(axisPos, secondKeyPointX, axisLeft, axisRight - axisLeft);
                // The difference is rebuilt against the index under the first point's current x.
                secondKeyPoint.setXData((double)(secondKeyPointIndex - firstKeyPointNewIndex));

            } else {//移动第二个关键点

                //计算第二个关键点中心点新的坐标值
                float secondKeyPointNewXCoordinate = secondKeyPoint.getXCoordinate() + offsetX;
                // Dragging the second point has no data-range check, so its x may go past the data
                // or the screen. Only its index difference from the first point's clamped slot is
                // stored; for example, first slot 25 and new slot 80 store 55.
                float secondKeyPointNewYCoordinate = secondKeyPoint.getYCoordinate() + offsetY;
                float firstKeyPointX = firstKeyPoint.getXCoordinate();
                float firstKeyPointY = firstKeyPoint.getYCoordinate();
                //第一个关键点的桩数据索引
                int firstKeyPointIndex =
                        clampedIndexAtX(axisPos, firstKeyPointX, axisLeft, axisRight - axisLeft);

                int secondKeyPointNewIndex =
                        indexAtX(axisPos, secondKeyPointNewXCoordinate, axisLeft,
                                 axisRight - axisLeft);

                //第一个关键点与第二个关键点之间的距离
                float dis2 = straightLine.distanceBetween(firstKeyPointX, firstKeyPointY,
                                                   secondKeyPointNewXCoordinate,
                                                   secondKeyPointNewYCoordinate);
                if (dis2 < straightLine.getTouchRadius()) {
                    return null;
                }

                secondKeyPoint.setXCoordinate(secondKeyPointNewXCoordinate);
                secondKeyPoint.setXData((double)(secondKeyPointNewIndex - firstKeyPointIndex));

                secondKeyPoint.setYCoordinate(secondKeyPointNewYCoordinate);
                secondKeyPoint.setYData(getValueForViewY(secondKeyPoint.getYCoordinate(),
                                                         axisBottom, axisTop, yValueTop,
                                                         yValueBottom));
            }
        } else {//直线的平移
            // Translation moves the first point by the offsets, then rebuilds the second point
            // from its stored index difference so the slope is kept.
            AppLog.logInfoWithCaller("drawline", "平移前, firstKeyPoint.getXCoordinate()=" +
                    firstKeyPoint.getXCoordinate() + " ,firstKeyPoint.getYCoordinate()=" +
                    firstKeyPoint.getYCoordinate() + " k=" +
                    straightLine.getSlope() + " ,b=" +
                    -straightLine.getLineC() / straightLine.getLineB());

            //第一个关键点新的坐标值(中心点坐标) (即第一个关键点坐标值存储的点为关键点的中心点)
            float firstKeyPointNewXCoordinate = firstKeyPoint.getXCoordinate() + offsetX;
            float firstKeyPointNewYCoordinate = firstKeyPoint.getYCoordinate() + offsetY;
            //直线第一个关键点所在位置的索引值
            int firstKeyPointNewIndex = indexAtX(axisPos, firstKeyPointNewXCoordinate, axisLeft,
                                                 axisRight - axisLeft);

            AppLog.logInfoWithCaller("drawline", "平移后, newFirstKeyPointXCoordinate=" +
                    firstKeyPointNewXCoordinate + " ,newFirstKeyPointYCoordinate=" +
                    firstKeyPointNewYCoordinate + " ,newFirstKeyPointIndex=" +
                    firstKeyPointNewIndex + " ,right=" + axisRight);

            // endIndex is the first point's absolute data index. When it is in range, the same
            // edge pinning as in a first-point drag applies. resultOffsetValue[0] records the x
            // shift actually made, which can be smaller than offsetX after pinning. When it is out
            // of range, the x shift is 0 while y still moves.
            int endIndex = firstKeyPointNewIndex + visibleStartIndex;
            if (endIndex >= 0 && endIndex < xValues.length) {//平移位置数据合法，则获取对应的数据X值

                if (endIndex == 0 && visibleStartIndex == 0) {
                    firstKeyPointNewXCoordinate = Math.max(firstKeyPointNewXCoordinate, axisLeft);
                } else if (endIndex == xValues.length - 1 && visibleEndIndex == xValues.length) {
                    firstKeyPointNewXCoordinate = Math.min(firstKeyPointNewXCoordinate, axisRight);
                }

                //实际的x轴偏移值
                resultOffsetValue[0] = firstKeyPointNewXCoordinate - firstKeyPoint.getXCoordinate();
                //第一关键点x坐标计算
                firstKeyPoint.setXCoordinate(firstKeyPointNewXCoordinate);
                firstKeyPoint.setXData(xValues[endIndex]);

                AppLog.logInfoWithCaller("drawline", "firstKeyPoint.setXData()=" +
                        xValues[endIndex] + " ,firstKeyPoint.getXData()=" +
                        firstKeyPoint.getXData() + " ,start=" + visibleStartIndex +
                        " ,newFirstKeyPointIndex=" + firstKeyPointNewIndex);
            } else {
                resultOffsetValue[0] = 0;
            }
            // The y offset is always reported in full, since the first point's y is never pinned.
            resultOffsetValue[1] = offsetY;
            //第一关键点y坐标计算
            firstKeyPoint.setYCoordinate(firstKeyPointNewYCoordinate);
            firstKeyPoint.setYData(getValueForViewY(firstKeyPoint.getYCoordinate(), axisBottom,
                                                    axisTop, yValueTop, yValueBottom));
            AppLog.logInfoWithCaller("drawline",
                                     "firstKeyPoint.getXCoordinate()=" +
                                             firstKeyPoint.getXCoordinate() +
                                             " ,firstKeyPoint.getYCoordinate()=" +
                                             firstKeyPoint.getYCoordinate() +
                                             " ,firstKeyPoint.getYData()=" +
                                             firstKeyPoint.getYData());

            //第二个关键点坐标计算
            //直线不是竖直线时，第二个关键点位于过第一个关键点、斜率不变的直线上
            if (straightLine.getLineB() != 0) {
                // B is the y coefficient of A·x + B·y + C = 0 (the logged b is -C/B), so B = 0
                // means a vertical line with no finite slope. Otherwise the second x is first x +
                // difference × oneStepWidth. For example, a difference of 50 and a step of 4 px
                // put it 200 px to the right.
                float k = straightLine.getSlope();
                float b = firstKeyPoint.getYCoordinate() - k * firstKeyPoint.getXCoordinate();
                secondKeyPoint.setXCoordinate(
                        firstKeyPoint.getXCoordinate() + (float)secondKeyPoint.getXData() * oneStepWidth);
                //当前关键点的y轴坐标值
                secondKeyPoint.setYCoordinate(k * secondKeyPoint.getXCoordinate() + b);
                AppLog.logInfoWithCaller("drawline",
                                         "secondKeyPoint.setxCoordinate=" +
                                                 secondKeyPoint.getXCoordinate() +
                                                 " ,secondKeyPoint.setyCoordinate=" +
                                                 secondKeyPoint.getYCoordinate());
                //设置y轴数据值
                secondKeyPoint.setYData(getValueForViewY(secondKeyPoint.getYCoordinate(),
                                                         axisBottom, axisTop, yValueTop,
                                                         yValueBottom));
            } else {//竖直直线平移
                // A vertical line keeps the second point directly above or below the first and
                // shifts it by the same y offset, leaving its index difference untouched.
                secondKeyPoint.setXCoordinate(firstKeyPoint.getXCoordinate());
                secondKeyPoint.setYCoordinate(secondKeyPoint.getYCoordinate() + offsetY);
                secondKeyPoint.setYData(getValueForViewY(secondKeyPoint.getYCoordinate(),
                                                         axisBottom, axisTop, yValueTop,
                                                         yValueBottom));
            }
        }

        // Every path that reaches this point refreshes the coefficients from the moved points and
        // re-checks both points against the axis area. Refused drags return earlier and change
        // nothing.
        straightLine.updateLineCoefficients();

        //更新每个锚点相关联的坐标区域的顶边、左边、右边和底边坐标
        firstKeyPoint.updateValidity(axisLeft, axisTop, axisRight, axisBottom);
        secondKeyPoint.updateValidity(axisLeft, axisTop, axisRight, axisBottom);

        return resultOffsetValue;

    }

    /**
     * 创建通道线.
     */
    public static ChannelLine createChannelLine(CurveData curveData, int[] axisPos,
                                                int visibleStartIndex, int visibleEndIndex,
                                                int axisLeft, int axisTop, int axisRight,
                                                int axisBottom, double yValueTop,
                                                double yValueBottom, double[] xValues,
                                                int channelLineType, float eventX, float eventY,
                                                String linChannelLineType) {

        //级别直线颜色
        int channelLineColor;
        if (ThemeManager.getCurrentTheme() == 0) {
            channelLineColor = ThemeManager.getColor(R.color.huaxian_blue_color);
        } else {
            channelLineColor = ThemeManager.getColor(R.color.huaxian_yellow_color);
        }
        //创建的通道线
        ChannelLine channelLine = new ChannelLine();
        channelLine.setColor(channelLineColor); //通道线颜色
        channelLine.setSelected(true);      //选中状态

        //创建等平行线
        StraightLine parallelLine =
                createStraightLine2(curveData, axisPos, visibleStartIndex, visibleEndIndex,
                                    axisLeft, axisTop, axisRight, axisBottom, yValueTop,
                                    yValueBottom, xValues, channelLineType, eventX, eventY,
                                    linChannelLineType);
        // The first line is always a fresh straight line through the tap, so a channel is refused
        // whenever that straight line would be.
        if (parallelLine == null) {
            return null;
        }
        //构造第二条直线，位于通道线上，平行于parallelLine，处于通道内部
        ChannelLineSecondStraightLine channelLineSecondStraightLine =
                new ChannelLineSecondStraightLine();
        channelLineSecondStraightLine.setLineWidth(HexinApplication.getHxApplication().getResources()
                .getDimensionPixelSize(R.dimen.dimen_1dp));//直线粗细
        channelLineSecondStraightLine.setColor(channelLineColor); //通道线颜色
        channelLineSecondStraightLine.setSelected(true);      //选中状态
        //第二条直线的中心关键点
        LinePoint centerPoint = new LinePoint();
        //设置中心点的宽度
        centerPoint
                .setRadius((float)HexinApplication.getHxApplication().getResources()
                        .getDimensionPixelSize(R.dimen.dimen_3dp));
        //设置中心点的高度
        centerPoint.setOuterRadius(HexinApplication.getHxApplication().getResources()
                                      .getDimensionPixelSize(R.dimen.dimen_8dp));
        //设置中心关键点的颜色
        centerPoint.setColor(channelLineColor);

        // With a non-zero slope, the center takes the second key point's x and index difference
        // and the first key point's y, so it sits a vertical gap away from the first line.
        // Example: key points (100, 200) and (300, 127.2) give a center at (300, 200), 72.8 px
        // below the line at that x.
        if (parallelLine.getSlope() != 0) {
            centerPoint.setXCoordinate(parallelLine.getSecondKeyPoint().getXCoordinate());//固定x坐标
            centerPoint.setXData(parallelLine.getSecondKeyPoint().getXData());//可见区域内的x轴索引值
            centerPoint.setYCoordinate(parallelLine.getFirstKeyPoint().getYCoordinate());//固定y坐标
            centerPoint.setYData(parallelLine.getFirstKeyPoint().getYData());
        } else {//斜率为0时，重新计算
            // With zero slope, the center goes to the key points' x midpoint, halfway between the
            // first line and the bottom edge. For example, a first line at y 100 with bottom 300
            // puts it at y 200. Its xData is the slot difference from the first key point.
            float parallelLineLeftY = parallelLine.getFirstKeyPoint().getYCoordinate();
            float parallelLineFirstX = parallelLine.getFirstKeyPoint().getXCoordinate();
            float parallelLineRightX = parallelLine.getSecondKeyPoint().getXCoordinate();
            int parallelLineFirstPosIndex =
                    clampedIndexAtX(axisPos, parallelLineFirstX, axisLeft, axisRight - axisLeft);
            centerPoint.setXCoordinate((parallelLineFirstX + parallelLineRightX) / 2);
            int centerPosIndex =
                    clampedIndexAtX(axisPos, centerPoint.getXCoordinate(), axisLeft,
                                    axisRight - axisLeft);
            centerPoint.setXData((double)(centerPosIndex - parallelLineFirstPosIndex));
            centerPoint.setYCoordinate(parallelLineLeftY + ((float)axisBottom - parallelLineLeftY) / 2);
            centerPoint.setYData(getValueForViewY(centerPoint.getYCoordinate(), axisBottom, axisTop,
                                                  yValueTop, yValueBottom));
        }

        //设置第二条直线的中心关键点
        channelLineSecondStraightLine.setFirstKeyPoint(centerPoint);
        //第二条直线与第一条直线系数相同，常数项由中心关键点确定
        float k = parallelLine.getLineA();
        float u = parallelLine.getLineB();

        // C is chosen so that the center satisfies A·x + B·y + C = 0, and keeping A and B makes
        // the second line parallel to the first. Example: A 0.364 and B 1 (slope -0.364) with
        // center (300, 200) give C = -0.364·300 - 200 ≈ -309.2.
        float newb = -k * centerPoint.getXCoordinate() - u * centerPoint.getYCoordinate();
        channelLineSecondStraightLine.setLineCoefficients(k, u, newb);
        //更新关键点坐标
        channelLineSecondStraightLine.clipToBounds(axisLeft, axisTop, axisRight, axisBottom);
        channelLineSecondStraightLine.setDrawing(false);

        channelLine.setFirstLine(parallelLine);
        channelLine.setSecondLine(channelLineSecondStraightLine);

        return channelLine;
    }

    /**
     * 更新通道线.
     */
    public static void updateChannelLine(CurveData curveData, int[] axisPos, int visibleStartIndex,
                                         int visibleEndIndex, int axisLeft, int axisTop,
                                         int axisRight, int axisBottom, double yValueTop,
                                         double yValueBottom, double[] xValues, BaseLine pl,
                                         float offsetX, float offsetY, float oneStepWidth,
                                         boolean isCreateOfFirstDrag) {

        // The touched point decides the mode. If isKeyPoint accepts it, the first line is dragged
        // and adjustChannelLine runs with false. That keeps the center in place, so the second
        // line only turns to stay parallel. Otherwise the center itself moves by the raw offsets.
        // In the first case adjustChannelLine runs even when the drag was refused.
        ChannelLine channelLine = (ChannelLine)pl;
        LinePoint touchPoint = channelLine.getSelectedKeyPoint();
        if (touchPoint != null) {
            boolean isFirstLine = channelLine.isKeyPoint(touchPoint);
            if (isFirstLine) {//可以拖动第一条直线
                //调整第一条直线位置
                updateStraightLine2(curveData, axisPos, visibleStartIndex, visibleEndIndex,
                                    axisLeft, axisTop, axisRight, axisBottom, yValueTop, yValueBottom,
                                    xValues, channelLine.getFirstLine(), offsetX, offsetY,
                                    oneStepWidth, isCreateOfFirstDrag);
                //随着第一条直线平移而起调整第二条直线的作用
                adjustChannelLine(axisPos, visibleStartIndex, visibleEndIndex, axisLeft, axisTop,
                                  axisRight, axisBottom, yValueTop, yValueBottom, xValues,
                                  channelLine, offsetX, offsetY, oneStepWidth, false);
            } else {//可以拖动第二条直线(无局限性)
                //只需要调整中心关键点的值和坐标
                adjustChannelLine(axisPos, visibleStartIndex, visibleEndIndex, axisLeft, axisTop,
                                  axisRight, axisBottom, yValueTop, yValueBottom, xValues,
                                  channelLine, offsetX, offsetY, oneStepWidth, true);
            }
        } else {//直线的平移
            // Translation of the first line returns the offsets it actually applied. The center
            // moves by those rather than by the raw offsets, so when the first line is pinned
            // horizontally the second line is pinned too.
            float[] offsetValues =
                    updateStraightLine2(curveData, axisPos, visibleStartIndex, visibleEndIndex,
                                        axisLeft, axisTop, axisRight, axisBottom, yValueTop,
                                        yValueBottom, xValues, channelLine.getFirstLine(),
                                        offsetX, offsetY, oneStepWidth, isCreateOfFirstDrag);
            if (offsetValues == null || offsetValues.length < 2) {
                return;
            }
            //随着第一条直线平移调整第二条直线的位置
            adjustChannelLine(axisPos, visibleStartIndex, visibleEndIndex, axisLeft, axisTop,
                              axisRight, axisBottom, yValueTop, yValueBottom, xValues, channelLine,
                              offsetValues[0], offsetValues[1], oneStepWidth, true);
        }

    }

    /**
     * 在不同的关键点被点击,两条平行线的变化
     *
     * @param isCreateOfFirstDrag 是否按偏移量平移第二条直线的中心关键点
     */
    public static void adjustChannelLine(int[] axisPos, int visibleStartIndex, int visibleEndIndex,
                                         int axisLeft, int axisTop, int axisRight, int axisBottom,
                                         double yValueTop, double yValueBottom, double[] xValues,
                                         ChannelLine channelLine, float offsetX, float offsetY,
                                         float oneStepWidth, boolean isCreateOfFirstDrag) {

        StraightLine parallelLine = channelLine.getFirstLine();
        ChannelLineSecondStraightLine channelLineSecondStraightLine =
                channelLine.getSecondLine();

        // The center's xData is always re-derived as its slot minus this slot, both from indexAtX.
        // It therefore follows a horizontal change of the first line even when the center does not
        // move.
        float firstKeyPointX = parallelLine.getFirstKeyPoint().getXCoordinate();
        //直线第一个关键点所在的索引值
        int firstKeyPointIndex = indexAtX(axisPos, firstKeyPointX, axisLeft, axisRight - axisLeft);

        LinePoint centerPoint = channelLineSecondStraightLine.getFirstKeyPoint();

        AppLog.logInfoWithCaller("drawline", "ChannelLine, firstKeyPointIndex=" + firstKeyPointIndex);

        //平移中心点，否则只更新中心点的索引差
        if (isCreateOfFirstDrag) {
            // Moving mode shifts the center by the offsets and re-derives its data y; for example,
            // center (300, 200) with offsets (8, -5) becomes (308, 195).
            centerPoint.setXCoordinate(centerPoint.getXCoordinate() + offsetX);
            int secondLineRealIndex =
                    indexAtX(axisPos, centerPoint.getXCoordinate(), axisLeft, axisRight - axisLeft);
            centerPoint.setXData((double)(secondLineRealIndex - firstKeyPointIndex));
            centerPoint.setYCoordinate(centerPoint.getYCoordinate() + offsetY);
            centerPoint.setYData(getValueForViewY(centerPoint.getYCoordinate(), axisBottom, axisTop,
                                                  yValueTop, yValueBottom));
        } else {
            int secondLineRealIndex =
                    indexAtX(axisPos, centerPoint.getXCoordinate(), axisLeft, axisRight - axisLeft);
            centerPoint.setXData((double)(secondLineRealIndex - firstKeyPointIndex));
        }

        //第一条直线的系数
        float k = parallelLine.getLineA();
        float u = parallelLine.getLineB();
        float newb = -k * centerPoint.getXCoordinate() - u * centerPoint.getYCoordinate();
        channelLineSecondStraightLine.setLineCoefficients(k, u, newb);
        //更新关键点坐标
        channelLineSecondStraightLine.clipToBounds(axisLeft, axisTop, axisRight, axisBottom);

        // Only the center's validity is refreshed here; the first line's points are refreshed
        // inside updateStraightLine2, not by this method.
        centerPoint.updateValidity(axisLeft, axisTop, axisRight, axisBottom);
    }

    /**
     * 创建矩形.
     */
    public static RectLine createRectLine(CurveData curveData, int[] axisPos, int visibleStartIndex,
                                          int visibleEndIndex, int axisLeft, int axisTop,
                                          int axisRight, int axisBottom, double yValueTop,
                                          double yValueBottom, double[] xValues,
                                          int channelLineType, float pointX, float pointY,
                                          String linChannelLineType) {

        // An empty coordinate array or an empty data series gives no rectangle.
        if (axisPos == null || axisPos.length <= 0 || xValues == null || xValues.length <= 0) {
            return null;
        }
        //当前直线颜色
        int lineColor;
        if (ThemeManager.getCurrentTheme() == 0) {
            lineColor = ThemeManager.getColor(R.color.huaxian_blue_color);
        } else {
            lineColor = ThemeManager.getColor(R.color.huaxian_yellow_color);
        }

        //最终创建的矩形
        RectLine rectLine = new RectLine();

        //矩形的第一个锚点
        LinePoint firstPoint;
        //矩形的第二个锚点
        LinePoint secondPoint;

        int startIndex = visibleStartIndex;

        //坐标数组长度与起点之后数据个数之差
        int leftIndex = (axisPos.length - (xValues.length - startIndex));

        // axisPos.length - leftIndex equals xValues.length - startIndex, the number of data points
        // from the visible start. Example: 100 slots, 500 data points and start 450 give leftIndex
        // 50 and a limit of 50. updatePoints gets the tap's clamped slot, and the anchors read
        // below come from it.
        int width = axisRight - axisLeft;
        rectLine.updatePoints(pointX, pointY, axisLeft, axisTop, axisRight, axisBottom,
                            clampedIndexAtX(axisPos, pointX, axisLeft, width), xValues.length,
                            axisPos);
        firstPoint = rectLine.getPointA();
        secondPoint = rectLine.getPointB();


        {
            int eventPosIndex = clampedIndexAtX(axisPos, firstPoint.getXCoordinate(), axisLeft, width);
            // A first-anchor slot beyond that count is refused. A slot exactly at it, one past the
            // last data point, is pulled back to the last point by the test below.
            if (eventPosIndex > (axisPos.length - leftIndex)) {
                return null;
            }

            //第二个锚点的索引
            int compareCoordinate =
                    clampedIndexAtX(axisPos, secondPoint.getXCoordinate(), axisLeft, width);

            if (eventPosIndex + startIndex >= xValues.length) {
                eventPosIndex = xValues.length - 1 - startIndex;
            }

            {
                //第一个锚点的数据索引
                firstPoint.setXData(xValues[eventPosIndex + startIndex]);
                //设置矩形左上角的纵坐标
                float yCoordinateVal = firstPoint.getYCoordinate();
                firstPoint.setYData(getValueForViewY(yCoordinateVal, axisBottom, axisTop, yValueTop,
                                                     yValueBottom));
            }

            //第二个锚点相对第一个锚点的索引差
            secondPoint.setXData((double)(compareCoordinate - eventPosIndex));

            //设置矩形右边边线中心点锚点对应的试图Y轴值
            secondPoint.setYData(
                    getValueForViewY(secondPoint.getYCoordinate(), axisBottom, axisTop, yValueTop,
                                     yValueBottom));
        }

        //矩形边线
        rectLine.setLineWidth(HexinApplication.getHxApplication().getResources()
                                      .getDimensionPixelSize(R.dimen.dimen_1dp));//直线粗细
        rectLine.setColor(lineColor); //直线颜色
        rectLine.setSelected(true);      //选中状态

        //设置第一个锚点（左上角）的形态
        rectLine.getPointA().setColor(lineColor);
        rectLine.getPointA().setRadius((float)HexinApplication.getHxApplication().getResources()
                               .getDimensionPixelSize(R.dimen.dimen_3dp)); //设置第一个锚点的宽度
        rectLine.getPointA().setOuterRadius(HexinApplication.getHxApplication().getResources()
                               .getDimensionPixelSize(R.dimen.dimen_8dp)); //设置第一个锚点的高度

        //设置第二个锚点（右边边线中心点）的形态
        rectLine.getPointB().setColor(lineColor);
        rectLine.getPointB().setRadius((float)HexinApplication.getHxApplication().getResources()
                               .getDimensionPixelSize(R.dimen.dimen_3dp)); //设置第二个锚点的宽度
        rectLine.getPointB().setOuterRadius(HexinApplication.getHxApplication().getResources()
                               .getDimensionPixelSize(R.dimen.dimen_8dp)); //设置第二个锚点的高度

        rectLine.setDrawing(false);

        return rectLine;

    }

    /**
     * 平移矩形。
     */
    public static void updateRectLine(CurveData curveData, int[] axisPos, int visibleStartIndex,
                                      int visibleEndIndex, int axisLeft, int axisTop,
                                      int axisRight, int axisBottom, double yValueTop,
                                      double yValueBottom, double[] xValues, BaseLine pl,
                                      float offsetX, float offsetY, float oneStepWidth) {

        RectLine rectLine = (RectLine)pl;
        LinePoint touchPoint = rectLine.getSelectedKeyPoint();

        if (touchPoint != null) {
            //矩形的第一个关键点
            LinePoint firstLinePoint = rectLine.getPointA();
            //矩形的第二个关键点
            LinePoint secondLinePoint = rectLine.getPointB();

            // Dragging the first anchor is refused, with nothing changed, in three cases: it would
            // come within getPointsRadius() of the second anchor, its slot falls outside the
            // screen coordinates or the data, or its y leaves the top–bottom range.
            if (touchPoint == firstLinePoint) {//拖动第一个点

                float newXCoordinate = firstLinePoint.getXCoordinate() + offsetX;
                float newYCoordinate = firstLinePoint.getYCoordinate() + offsetY;

                //两个锚点距离过近时不移动
                float dis = rectLine
                        .distanceBetween(newXCoordinate, newYCoordinate, secondLinePoint.getXCoordinate(),
                                  secondLinePoint.getYCoordinate());
                if (dis < rectLine.getPointsRadius()) {
                    return;
                }
                int width = axisRight - axisLeft;
                int firstNewIndex = indexAtX(axisPos, newXCoordinate, axisLeft, width);
                if (firstNewIndex >= 0 && firstNewIndex < axisPos.length) {
                    int start = firstNewIndex + visibleStartIndex;
                    if (start >= xValues.length) {
                        return;
                    }
                } else {
                    return;
                }
                if (newYCoordinate < axisTop) {
                    return;
                } else if (newYCoordinate > axisBottom) {
                    return;
                }

                //设置当前矩形左上角的角点值
                firstLinePoint.setXCoordinate(newXCoordinate);
                //第一次锚点对应的数据索引值
                firstLinePoint.setXData(xValues[firstNewIndex + visibleStartIndex]);
                //设置矩形左上角的纵坐标
                firstLinePoint.setYCoordinate(newYCoordinate);

                firstLinePoint
                        .setYData(getValueForViewY(newYCoordinate, axisBottom, axisTop, yValueTop,
                                                   yValueBottom));

                // The second anchor's screen position is untouched; only its difference is
                // re-measured from the new first slot.
                secondLinePoint.setXData((double)(
                        indexAtX(axisPos, secondLinePoint.getXCoordinate(), axisLeft, width)
                                - firstNewIndex));

            } else {//拖动第二个点

                float newXCoordinate = secondLinePoint.getXCoordinate() + offsetX;
                float newYCoordinate = secondLinePoint.getYCoordinate() + offsetY;

                //两个锚点距离过近时不移动
                float dis = rectLine
                        .distanceBetween(firstLinePoint.getXCoordinate(), firstLinePoint.getYCoordinate(),
                                  newXCoordinate, newYCoordinate);
                if (dis < rectLine.getPointsRadius()) {
                    return;
                }

                int width = axisRight - axisLeft;
                int secondNewIndex = indexAtX(axisPos, newXCoordinate, axisLeft, width);
                int firstNewIndex = indexAtX(axisPos, firstLinePoint.getXCoordinate(), axisLeft, width);

                // Dragging the second anchor requires x within the axis edges and y within top and
                // bottom, but has no data check, so it may sit over slots without data.
                if (newXCoordinate < axisLeft) {
                    return;
                } else if (newXCoordinate > axisRight) {
                    return;
                }
                if (newYCoordinate < axisTop) {
                    return;
                } else if (newYCoordinate > axisBottom) {
                    return;
                }

                //第二个点对应的屏幕坐标
                secondLinePoint.setXCoordinate(newXCoordinate);
                secondLinePoint.setXData((double)(secondNewIndex - firstNewIndex));
                //设置第二个锚点的Y坐标值
                secondLinePoint.setYCoordinate(newYCoordinate);

                secondLinePoint
                        .setYData(getValueForViewY(newYCoordinate, axisBottom, axisTop, yValueTop,
                                                   yValueBottom));
            }

        } else {//矩形的位移

            // Only the first anchor's slot is checked against the data; the second anchor is
            // rebuilt from its stored difference, as in straight-line translation.
            LinePoint dragFirstPoint = rectLine.getPointA();
            LinePoint dragSecondPoint = rectLine.getPointB();

            //矩形左上角屏幕坐标系的x坐标值
            float newRectTopLeftX = dragFirstPoint.getXCoordinate() + offsetX;
            //矩形左上角屏幕坐标系的y坐标值
            float newRectTopLeftY = dragFirstPoint.getYCoordinate() + offsetY;

            //矩形右边线的y坐标值
            float newRectTopRightY = dragSecondPoint.getYCoordinate() + offsetY;

            // The slot is unclamped, so a move left of the screen gives a negative slot, which the
            // range test below rejects.
            int eventPosIndex = indexAtX(axisPos, newRectTopLeftX, axisLeft, axisRight - axisLeft);

            //矩形左上角位于第一个数据且超出左边线
            if (eventPosIndex + visibleStartIndex == 0 && newRectTopLeftX < axisLeft) {
                return;
            }
            //矩形左上角的数据索引超出数据范围
            if (eventPosIndex + visibleStartIndex < 0 ||
                    eventPosIndex + visibleStartIndex >= xValues.length) {
                return;
            }

            // Each vertical test compares the two anchors strictly. It rejects only when the lower
            // anchor is above the top edge or the higher one is below the bottom edge, so a
            // rectangle may move partly outside the area but not wholly.
            if (newRectTopLeftY < newRectTopRightY && newRectTopRightY < axisTop) {
                //第二个锚点的y轴坐标超过上边线
                return;
            }
            if (newRectTopLeftY > newRectTopRightY && newRectTopLeftY < axisTop) {
                //第一个锚点的y轴坐标超过上边线
                return;
            }
            if (newRectTopLeftY < newRectTopRightY && newRectTopLeftY > axisBottom) {
                //第一个锚点的y轴坐标超过下边线
                return;
            }
            if (newRectTopLeftY > newRectTopRightY && newRectTopRightY > axisBottom) {
                //第二个锚点的y轴坐标超过下边线
                return;
            }

            //设置矩形左上角的角点值
            dragFirstPoint.setXCoordinate(newRectTopLeftX);
            dragFirstPoint.setYCoordinate(newRectTopLeftY);
            //第一次锚点对应的数据索引值
            dragFirstPoint.setXData(xValues[eventPosIndex + visibleStartIndex]);
            //设置矩形左上角的纵坐标
            float yCoordinateVal = dragFirstPoint.getYCoordinate();
            dragFirstPoint
                    .setYData(getValueForViewY(yCoordinateVal, axisBottom, axisTop, yValueTop,
                                               yValueBottom));

            // Example: a first x of 108, a difference of 20 and a step of 4 px give a second x of
            // 188.
            dragSecondPoint.setXCoordinate(
                    (float)(dragFirstPoint.getXCoordinate() + oneStepWidth * dragSecondPoint.getXData()));
            dragSecondPoint.setYCoordinate(newRectTopRightY);
            dragSecondPoint.setYData(
                    getValueForViewY(dragSecondPoint.getYCoordinate(), axisBottom, axisTop, yValueTop,
                                     yValueBottom));
        }
    }

    /**
     * 判断某个可视区域X坐标在桩数据中对应的索引,不可视为负数.
     */
    public static int indexAtX(int[] axisPos, float x, int axisLeft, int param) {
        AppLog.logInfoWithCaller("drawline",
                                 " getPositionAtEventX(), eventX=" + x + " ,left=" + axisLeft);
        // Slots are assumed evenly spread over the width param, starting at axisPos[0]: index = (x
        // - axisLeft - axisPos[0]) / param × slot count. Example: axisLeft 50, axisPos[0] 2, param
        // 400, 100 slots and x 152 give 25. The cast truncates toward zero, so a position less
        // than one slot left of the start still gives 0.
        if (axisPos != null && axisPos.length > 0) {
            float left = axisPos[0];
            int nums = axisPos.length;
            return (int)(((x - axisLeft - left) * 1.0f / (float)param) *
                    (float)nums);
        } else {
            return -1;
        }
    }

    /**
     * 判断某个可视区域X坐标在桩数据中对应的索引,不可视拟合为边界索引.
     */
    public static int clampedIndexAtX(int[] axisPos, float x, int axisLeft, int param) {
        // Results are pinned to 0..length-1. axisPos must be non-null because the upper bound
        // reads its length. An empty array yields -1, which createStraightLine2 treats as a
        // refusal.
        int index = indexAtX(axisPos, x, axisLeft, param);
        if (index < 0) {
            index = 0;
        }

        if (index >= axisPos.length) {
            index = axisPos.length - 1;
        }
        return index;
    }

    /**
     * 根据屏幕Y轴坐标获取对应y轴坐标内的数据值。
     */
    public static double getValueForViewY(float yC, float height, float offset, double ylineup,
                                          double linDiff) {
        // Linear map from screen y to a data value. Callers pass axisBottom as height, axisTop as
        // offset, yValueTop as ylineup and yValueBottom as linDiff. So y at the bottom edge gives
        // yValueTop and y at the top edge gives yValueBottom. Example: top 0, bottom 300, values
        // 10 and 40, and y 100 give 10 + (200/300)·30 = 30.
        return ylineup + ((height - yC) / (height - offset)) * (linDiff - ylineup);
    }

}
