/*
 * Models a rectangle drawn on a chart by two opposite corner points, A and B, and renders it,
 * clipping it where it crosses the view's edges. A new rectangle is placed around a touch with
 * updatePoints; a stored one is re-placed by updatePointsFromData, which finds A's x value in a
 * data series and reads B's x as a column offset from A. On each draw, computeShape compares the
 * corners with the view bounds and writes the shared state (position, mode, the three fill
 * vertices and each point's valid flag). drawRect then reads that state to draw a full rectangle,
 * a clipped polygon or a corner piece, plus handles when selected. computeShape must therefore run
 * before drawRect, which draw guarantees.
 */
package com.evtanix.android.component.curve.patternline.line;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.LinePoint;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import unnamed.CurveData;

/**
 * 矩形线
 * */
public class RectLine extends BaseLine {

    /**
     * Ratio of the rectangle's height to its width in updatePoints: height = 0.618 * edge.
     */
    private final float goldenRatio = 0.618f;
    /**
     * Fraction of the view's horizontal span used as the rectangle's width in updatePoints, e.g. a
     * 700 px span gives an edge of about 200 px and a height of about 123.6 px.
     */
    private final float strokeRatio = 0.2857143f;
    /**
     * Position keys that computeShape stores in position and drawRect switches on. A key names the
     * edge or edges crossed and which point lies beyond each: "one" is pointA and "two" is pointB.
     * For example, leftTwoTopOneKey means A is above the top edge and B is left of the left edge.
     */
    private final String centerKey = "center";
    private final String leftOneKey = "left_one";
    private final String leftTwoKey = "left_two";
    private final String topOneKey = "top_one";
    private final String topTwoKey = "top_two";
    private final String rightOneKey = "right_one";
    private final String rightTwoKey = "right_two";
    private final String bottomOneKey = "bottom_one";
    private final String bottomTwoKey = "bottom_two";
    private final String leftTopOneKey = "left_top_one";
    private final String leftTopTwoKey = "left_top_two";
    private final String rightTopOneKey = "right_top_one";
    private final String rightTopTwoKey = "right_top_two";
    private final String leftBottomOneKey = "left_bottom_one";
    private final String leftBottomTwoKey = "left_bottom_two";
    private final String rightBottomOneKey = "right_bottom_one";
    private final String rightBottomTwoKey = "right_bottom_two";
    private final String leftTwoTopOneKey = "left_two_top_one";
    private final String leftOneTopTwoKey = "left_one_top_two";
    private final String rightOneTopTwoKey = "right_one_top_two";
    private final String rightTwoTopOneKey = "right_two_top_one";
    private final String leftOneBottomTwoKey = "left_one_bottom_two";
    private final String leftTwoBottomOneKey = "left_two_bottom_one";
    private final String rightOneBottomTwoKey = "right_one_bottom_two";
    private final String rightTwoBottomOneKey = "right_two_bottom_one";

    /**
     * Two opposite corners of the rectangle. After updatePointsFromData, A's x data is a value
     * looked up in the series, and B's x data is a column count relative to A. Both points also
     * carry screen coordinates, handle color and radii, a valid flag and a selected flag.
     */
    private LinePoint pointA = new LinePoint();
    private LinePoint pointB = new LinePoint();

    /**
     * Vertices on the view border that computeShape writes for clipped shapes. fillStart and
     * fillSideA are used by every clipped case. fillSideB is set only in corner cases, where
     * drawWedge reads it.
     */
    private LinePoint fillStart = new LinePoint();
    private LinePoint fillSideA = new LinePoint();
    private LinePoint fillSideB = new LinePoint();

    /**
     * Starts as the center case, so drawRect draws a plain rectangle between A and B until
     * computeShape reclassifies it.
     */
    private String position = centerKey;
    /**
     * computeShape always sets mode and position together: mode 1 comes with the center or a
     * single-edge key, and mode 2 comes with a two-edge key.
     */
    private int mode = 1;//1为矩形或单边越界, 2为角部越界(三角形)

    public RectLine() {
    }

    @Override
    public void initDefaults() {
        setLineType(2);
    }

    /**
     * 初始化两个定位点.
     * currentIndex 大于 maxProgress 时, 点A取 maxProgress 对应的x坐标, 点B取传入的坐标.
     * 否则以 (x, y) 为中心放置矩形, 超出边界时向内平移.
     *
     * @param x 图形中心x坐标
     * @param y 图形中心y坐标
     * @param leftPixel 视图左边界
     * @param topPixel 视图上边界
     * @param rightPixel 视图右边界
     * @param bottomPixel 视图下边界
     * @param currentIndex 当前步骤
     * @param maxProgress 最大步骤
     * @param pointIndexs 所有的点索引集合
     */
    public void updatePoints(float x, float y, int leftPixel, int topPixel, int rightPixel, int bottomPixel, int currentIndex, int maxProgress, int[] pointIndexs) {
        // Despite its name, this value is the view's horizontal span. The rectangle's size comes
        // only from this span, not from the data scale: left 0 and right 700 give an edge near 200
        // and a height near 123.6.
        int pixelHeight = rightPixel - leftPixel;
        float edge = pixelHeight * strokeRatio;
        float height = goldenRatio * edge;
        // Past the last step, A's x is taken from the step position of maxProgress and B is placed
        // at the touch, so the rectangle spans from that step to the finger.
        if (currentIndex > maxProgress) {
            // If there is more than one rectangle height above the touch, A sits one height above
            // it. Otherwise the rectangle is pinned to the top edge, e.g. top 0, y 50, height
            // 123.6 gives A.y 0 and B.y 123.6, ignoring y.
            if (y - (float) topPixel > height) {
                pointA.setXCoordinate(indexToX(maxProgress, pointIndexs, leftPixel, pixelHeight));
                pointA.setYCoordinate(y - height);
                pointB.setXCoordinate(x);
                pointB.setYCoordinate(y);
            } else {
                pointA.setXCoordinate(indexToX(maxProgress, pointIndexs, leftPixel, pixelHeight));
                pointA.setYCoordinate(topPixel);
                pointB.setXCoordinate(x);
                pointB.setYCoordinate(topPixel + height);
            }
        } else {
            // Half the width. The rectangle is centred on x when there is room on both sides;
            // otherwise it is slid inward so it keeps its full width.
            float half = edge / 2;
            if (x - leftPixel >= half && rightPixel - x > half) {
                //中间
                pointA.setXCoordinate(x - half);
                pointB.setXCoordinate(x + half);
            } else if (x - leftPixel < half) {
                //左侧
                pointA.setXCoordinate(leftPixel);
                // B.x works out to leftPixel + edge, e.g. left 0, x 40, half 100 gives A.x 0 and
                // B.x 200, still 200 wide. Because edge is less than the span, the shifted
                // rectangle stays inside the view.
                pointB.setXCoordinate(x + half + (half - (x - leftPixel)));
            } else if (rightPixel - x < half) {
                //右侧
                pointA.setXCoordinate(x - half - (half - (rightPixel - x)));
                pointB.setXCoordinate(rightPixel);
            }
            // Half the height, used the same way as half above: centre vertically when possible,
            // otherwise pin to the top or bottom edge.
            float halfOne = height / 2;
            if (y - (float) topPixel > halfOne && bottomPixel - y > halfOne) {
                //中间
                pointA.setYCoordinate(y - halfOne);
                pointB.setYCoordinate(y + halfOne);
            } else if (y - (float) topPixel < halfOne) {
                //顶部
                pointA.setYCoordinate(topPixel);
                // B.y works out to topPixel + height, e.g. top 0, y 30, halfOne 61.8 gives B.y
                // 123.6.
                pointB.setYCoordinate(y + halfOne + (halfOne - (y - (float) topPixel)));
            } else if (bottomPixel - y < halfOne) {
                //底部
                pointA.setYCoordinate(y - halfOne - (halfOne - (bottomPixel - y)));
                pointB.setYCoordinate(bottomPixel);
            }
        }
    }

    /**
     * 绘制矩形线
     * 按当前的模式和位置绘制矩形或越界后的填充区域, 需要时再绘制两个定位点.
     */
    public void drawRect(Canvas canvas) {
        // A single Paint is reused for fill, outline and handles. Each step sets color before
        // alpha because Paint.setColor also replaces the alpha, so reversing the order would lose
        // the 35 or 255 alpha.
        Paint paint = new Paint();
        // Nothing is drawn, handles included, while the line is hidden.
        if (isVisible()) {
            if (mode == 1) {
                //矩形
                switch (position) {
                    // Unclipped rectangle: the path visits A, (B.x, A.y), B and (A.x, B.y). It is
                    // filled at alpha 35 and then stroked opaque with the same path.
                    case centerKey:
                        //中间
                        Path centerPath = new Path();
                        centerPath.moveTo(pointA.getXCoordinate(), pointA.getYCoordinate());
                        centerPath.lineTo(pointB.getXCoordinate(), pointA.getYCoordinate());
                        centerPath.lineTo(pointB.getXCoordinate(), pointB.getYCoordinate());
                        centerPath.lineTo(pointA.getXCoordinate(), pointB.getYCoordinate());
                        centerPath.close();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(getColor());
                        paint.setAlpha(35);
                        canvas.drawPath(centerPath, paint);

                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(getColor());
                        paint.setAlpha(255);
                        paint.setStrokeWidth(getLineWidth());
                        canvas.drawPath(centerPath, paint);
                        break;
                    // A lies beyond the left or right edge. computeShape put fillStart and
                    // fillSideA on that edge at A's and B's heights, so the polygon runs through
                    // the two corners on B's side.
                    case leftOneKey:
                    case rightOneKey:
                        //left1_right1
                        drawPolygon(canvas, paint, pointB.getXCoordinate(), pointA.getYCoordinate(), pointB.getXCoordinate(), pointB.getYCoordinate());
                        break;
                    // B lies beyond the left or right edge, so the polygon runs from the edge
                    // through the two corners on A's side, at (A.x, B.y) and then A.
                    case leftTwoKey:
                    case rightTwoKey:
                        //left2_right2
                        drawPolygon(canvas, paint, pointA.getXCoordinate(), pointB.getYCoordinate(), pointA.getXCoordinate(), pointA.getYCoordinate());
                        break;
                    // A lies beyond the top or bottom edge. The fill vertices sit on that edge
                    // under A.x and B.x, and the polygon passes through the two corners at B's
                    // height.
                    case topOneKey:
                    case bottomOneKey:
                        //top1_bottom1
                        drawPolygon(canvas, paint, pointA.getXCoordinate(), pointB.getYCoordinate(), pointB.getXCoordinate(), pointB.getYCoordinate());
                        break;
                    // B lies beyond the top or bottom edge, so the polygon passes through the two
                    // corners at A's height, from B.x to A.x.
                    case topTwoKey:
                    case bottomTwoKey:
                        //top2_bottom2
                        drawPolygon(canvas, paint, pointB.getXCoordinate(), pointA.getYCoordinate(), pointA.getXCoordinate(), pointA.getYCoordinate());
                        break;
                }
            } else if (mode == 2) {
                //三角形
                switch (position) {
                    // A is beyond both edges, so B is the only corner inside the view and becomes
                    // the wedge's inner vertex.
                    case leftTopOneKey:
                    case leftBottomOneKey:
                    case rightBottomOneKey:
                    case rightTopOneKey:
                        //三角1
                        drawWedge(canvas, paint, pointB.getXCoordinate(), pointB.getYCoordinate());
                        break;
                    // A crosses the vertical edge and B crosses the side edge, so the inner vertex
                    // is the mixed corner (A.x, B.y).
                    case leftTwoTopOneKey:
                    case leftTwoBottomOneKey:
                    case rightTwoBottomOneKey:
                    case rightTwoTopOneKey:
                        //三角2
                        drawWedge(canvas, paint, pointA.getXCoordinate(), pointB.getYCoordinate());
                        break;
                    // B is beyond both edges, so A is the inner vertex.
                    case leftTopTwoKey:
                    case leftBottomTwoKey:
                    case rightBottomTwoKey:
                    case rightTopTwoKey:
                        //三角3
                        drawWedge(canvas, paint, pointA.getXCoordinate(), pointA.getYCoordinate());
                        break;
                    // B crosses the vertical edge and A crosses the side edge, so the inner vertex
                    // is the mixed corner (B.x, A.y).
                    case leftOneTopTwoKey:
                    case leftOneBottomTwoKey:
                    case rightOneBottomTwoKey:
                    case rightOneTopTwoKey:
                        //三角4
                        drawWedge(canvas, paint, pointB.getXCoordinate(), pointA.getYCoordinate());
                        break;
                }
            }
            // Handles are drawn only for points that computeShape left valid, as an opaque inner
            // circle plus a 35-alpha outer circle. Both handles use pointA's radii, and setting
            // B's color resets the alpha to opaque for its inner circle.
            if (isSelected()) {
                float innerRadius = pointA.getRadius();
                float outerRadius = pointA.getOuterRadius();
                if (pointA.isValid()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(pointA.getColor());
                    canvas.drawCircle(pointA.getXCoordinate(), pointA.getYCoordinate(), innerRadius, paint);
                    paint.setAlpha(35);
                    canvas.drawCircle(pointA.getXCoordinate(), pointA.getYCoordinate(), outerRadius, paint);
                }
                if (pointB.isValid()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(pointB.getColor());
                    canvas.drawCircle(pointB.getXCoordinate(), pointB.getYCoordinate(), innerRadius, paint);
                    paint.setAlpha(35);
                    canvas.drawCircle(pointB.getXCoordinate(), pointB.getYCoordinate(), outerRadius, paint);
                }
            }
        }
    }

    /**
     * 绘制三角
     */
    public void drawWedge(Canvas canvas, Paint paint, float x, float y) {
        //填充
        Path path = new Path();
        // The filled region has four vertices: fillStart on the crossed vertical edge, the inner
        // corner, fillSideA on the crossed side edge, and fillSideB at the view corner where those
        // edges meet. Together these cover the visible part of the rectangle.
        path.moveTo(fillStart.getXCoordinate(), fillStart.getYCoordinate());
        path.lineTo(x, y);
        path.lineTo(fillSideA.getXCoordinate(), fillSideA.getYCoordinate());
        path.lineTo(fillSideB.getXCoordinate(), fillSideB.getYCoordinate());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getColor());
        paint.setAlpha(35);
        canvas.drawPath(path, paint);
        //边框
        path = new Path();
        // The outline strokes only the two sides inside the view and leaves the parts lying on the
        // view border unstroked.
        path.moveTo(fillStart.getXCoordinate(), fillStart.getYCoordinate());
        path.lineTo(x, y);
        path.lineTo(fillSideA.getXCoordinate(), fillSideA.getYCoordinate());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getColor());
        paint.setStrokeWidth(getLineWidth());
        paint.setAlpha(255);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制四边形
     */
    public void drawPolygon(Canvas canvas, Paint paint, float point1X, float point1Y, float point2X, float point2Y) {
        //填充
        Path path = new Path();
        // Fill path: the border point, two corners inside the view, then the second border point.
        // The fill closes it implicitly along the view edge.
        path.moveTo(fillStart.getXCoordinate(), fillStart.getYCoordinate());
        path.lineTo(point1X, point1Y);
        path.lineTo(point2X, point2Y);
        path.lineTo(fillSideA.getXCoordinate(), fillSideA.getYCoordinate());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getColor());
        paint.setAlpha(35);
        canvas.drawPath(path, paint);
        //边框
        path = new Path();
        // Same vertices as the fill but left open, so the segment from fillSideA back to
        // fillStart, which lies on the view border, gets no outline.
        path.moveTo(fillStart.getXCoordinate(), fillStart.getYCoordinate());
        path.lineTo(point1X, point1Y);
        path.lineTo(point2X, point2Y);
        path.lineTo(fillSideA.getXCoordinate(), fillSideA.getYCoordinate());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getColor());
        paint.setStrokeWidth(getLineWidth());
        paint.setAlpha(255);
        canvas.drawPath(path, paint);
    }

    public float getPointsRadius() {
        // Sum of the two handles' inner radii.
        return pointA.getRadius() + pointB.getRadius();
    }

    /**
     * 绘制
     * 1. 需要按数据定位时, 先根据数据重新计算定位点坐标, 失败则不绘制.
     * 2. 计算矩形的模式和越界处的填充顶点.
     * 3. 矩形完全在视图左右边界之外时不绘制, 否则绘制.
     *
     * @param canvas 画布
     * @param curveData 数据来源
     * @param beginIndex 偏移量集合
     * @param y2 当前显示的开始索引
     * @param beginIndexValue 当前类中未用到
     * @param leftPixel 视图左边界
     * @param topPixel 视图上边界
     * @param rightPixel 视图右边界
     * @param bottomPixel 视图下边界
     * @param scaleMin 展示的数据中的最小值
     * @param scaleMax 展示的数据中的最大值
     * @param pixelHeight 单个数据点的宽度
     * @param key 传给LineDataManager的键
     */
    @Override
    public boolean draw(Canvas canvas, CurveData curveData, int[] beginIndex, int y2, int beginIndexValue, int leftPixel, int topPixel, int rightPixel, int bottomPixel, double scaleMin, double scaleMax, BaseLine lastLine, float pixelHeight, String key, boolean userDefaultValue) {
        // When the line is not being drawn interactively, screen positions are rebuilt from stored
        // data. beginIndex supplies the x offset in element 0, y2 is the first visible column, and
        // pixelHeight is the width of one column.
        if (!isDrawing()) {
            if (!updatePointsFromData(curveData, beginIndex, y2, beginIndexValue, leftPixel, topPixel, rightPixel, bottomPixel, scaleMin, scaleMax, pixelHeight, userDefaultValue)) {
                // When the data lookup fails and userDefaultValue is set, the manager's lines
                // under key are removed if this line is among them. Either way nothing is drawn
                // and false is returned.
                if (userDefaultValue && LineDataManager.getInstance().contains(key, this)) {
                    LineDataManager.getInstance().removeLines(key);
                }
                return false;
            }
        }
        // Classification must happen before culling and drawing because drawRect reads position,
        // mode and the fill vertices set here.
        computeShape(leftPixel, topPixel, rightPixel, bottomPixel);
        // Skips drawing when the whole rectangle lies right of rightPixel or left of leftPixel,
        // whichever point is on the left. For example, A.x 800 and B.x 900 with right 700 returns
        // false. When A.x equals B.x no clause matches, so drawing proceeds.
        if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointA.getXCoordinate() > rightPixel
                || pointA.getXCoordinate() > pointB.getXCoordinate() && pointB.getXCoordinate() > rightPixel
                || pointA.getXCoordinate() < pointB.getXCoordinate() && pointB.getXCoordinate() < leftPixel
                || pointA.getXCoordinate() > pointB.getXCoordinate() && pointA.getXCoordinate() < leftPixel) {
            return false;
        }
        drawRect(canvas);
        return true;
    }

    /**
     * 判断是否点击到矩形.
     */
    @Override
    public boolean isHit(float x, float y) {
        // The touch slop is 15dp converted to pixels from app resources, and it widens the hit
        // area on every side.
        float touchMax = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_15dp);

        float minX = pointA.getXCoordinate();
        float minY = pointA.getYCoordinate();
        float maxX = pointB.getXCoordinate();
        float maxY = pointB.getYCoordinate();

        // A may be right of or below B, so the corners are sorted into min and max before testing.
        if (minX > maxX) {
            float temp = maxX;
            maxX = minX;
            minX = temp;
        }
        if (minY > maxY) {
            float temp = maxY;
            maxY = minY;
            minY = temp;
        }
        // Hit when the touch falls within the rectangle grown by the slop, e.g. A (100,50), B
        // (300,200) and slop 30 accept x from 70 to 330 and y from 20 to 230.
        return x >= minX - touchMax && x <= maxX + touchMax && y >= minY - touchMax && y <= maxY + touchMax;
    }

    /**
     * 是否触摸到定位点
     * @param x x坐标
     * @param y y坐标
     * @return null为没有触摸到.
     */
    @Override
    public LinePoint selectKeyPoint(float x, float y) {
        // Picks whichever of A and B findNearestPoint returns, then accepts it only when
        // isWithinRange passes for its distance to the touch.
        LinePoint linePoint = findNearestPoint(x, y, new LinePoint[]{pointA, pointB});
        if (linePoint == null) {
            return null;
        }
        if (isWithinRange(distanceTo(linePoint, x, y))) {
            // Only the returned point is flagged. The other point's flag is left as it was;
            // clearKeyPointSelection resets both.
            linePoint.setSelected(true);
            return linePoint;
        }
        return null;
    }

    /**
     * 取处于选中状态的定位点
     */
    @Override
    public LinePoint getSelectedKeyPoint() {
        // A is checked first, so if both points are flagged, A is returned.
        if (pointA.isSelected()) {
            return pointA;
        }
        if (pointB.isSelected()) {
            return pointB;
        }
        return null;
    }

    @Override
    public void clearKeyPointSelection() {
        if (pointA.isSelected()) {
            pointA.setSelected(false);
        }
        if (pointB.isSelected()) {
            pointB.setSelected(false);
        }
    }

    /**
     * 根据数据计算定位点坐标.
     * 1. 在数据中找到点A对应的索引.
     * 2. 通过索引值计算出x坐标, 点B的x坐标由点A偏移得到.
     * 3. 通过定位点的数据值计算出y坐标.
     */
    public boolean updatePointsFromData(CurveData curveData, int[] pointIndexs, int currentIndex, int currentProgress, int leftPixel, int topPixel, int rightPixel, int bottomPixel, double yMin, double yMax, float pixelHeight, boolean maxProgress) {
        // Looks up the series with id 65535. Its values are compared with A's stored x value to
        // find A's column.
        CurveData.CurveSeries dataMap = curveData.getSeries(65535);
        double[] array = null;
        if (dataMap != null) {
            array = dataMap.getData();
        }
        // A missing series or missing data array fails the update without changing either point's
        // coordinates.
        if (array == null) {
            return false;
        }
        int index = -1;
        // Linear search for the first element whose value, truncated to long, equals A's x data
        // truncated the same way. The fractional parts are ignored, so 1500.9 matches 1500.2.
        for (int i = 0; i < array.length; i++) {
            if ((long) array[i] == (long) pointA.getXData()) {
                index = i;
                break;
            }
        }
        // When A's value is absent from the series, false is returned and draw skips the line.
        if (index == -1) {
            return false;
        }
        // Column offset from the first visible column times the column width, e.g. left 10,
        // pointIndexs[0] 5, index 42, currentIndex 40, width 8 gives 31. Columns before
        // currentIndex give x left of the view, and computeShape then clips them.
        float pointX = leftPixel + pointIndexs[0] + (index - currentIndex) * pixelHeight;
        pointA.setXCoordinate(pointX);
        // A's y comes from its stored data value mapped linearly between yMin at the bottom and
        // yMax at the top.
        pointA.setYCoordinate((float) scaleToY(pointA.getYData(), yMax, yMin, topPixel, bottomPixel));

        // B's x data is a column count relative to A and may be negative or fractional, e.g. A.x
        // 31, width 8, xData -3 gives B.x 7.
        pointB.setXCoordinate((float) (pointA.getXCoordinate() + pixelHeight * pointB.getXData()));
        pointB.setYCoordinate((float) scaleToY(pointB.getYData(), yMax, yMin, topPixel, bottomPixel));
        return true;
    }

    /**
     * 根据两个定位点相对视图边界的位置, 确定绘制模式和越界处的填充顶点, 并设置定位点是否显示.
     */
    public void computeShape(int leftPixel, int topPixel, int rightPixel, int bottomPixel) {
        // The checks run in a fixed order with the first match winning: A beyond the top, B beyond
        // the top, B beyond the bottom, A beyond the bottom, then the left and right edges alone,
        // then the center case. Within each vertical group, a point also being beyond the left or
        // right edge turns the case into a corner (mode 2).
        if (pointA.getYCoordinate() < pointB.getYCoordinate() && pointA.getYCoordinate() < topPixel) {
            //顶部
            if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointA.getXCoordinate() < leftPixel) {
                //1在2左
                position = leftTopOneKey;
                mode = 2;
                // Only B is inside the view. Example: left 0, top 0, A (-20,-10), B (100,80) gives
                // fillStart (100,0), fillSideA (0,80) and fillSideB (0,0), and the wedge covers
                // that visible corner.
                fillStart.setXCoordinate(pointB.getXCoordinate());
                fillStart.setYCoordinate(topPixel);
                fillSideA.setXCoordinate(leftPixel);
                fillSideA.setYCoordinate(pointB.getYCoordinate());
                fillSideB.setXCoordinate(leftPixel);
                fillSideB.setYCoordinate(topPixel);
                pointA.setValid(false);
                pointB.setValid(true);
                return;
            }
            // A is above the top and B is left of the left edge, so no corner lies inside the view
            // and both handles are hidden. The visible corner is (A.x, B.y).
            if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointB.getXCoordinate() < leftPixel) {
                //1在2右
                position = leftTwoTopOneKey;
                mode = 2;
                fillStart.setXCoordinate(pointA.getXCoordinate());
                fillStart.setYCoordinate(topPixel);
                fillSideA.setXCoordinate(leftPixel);
                fillSideA.setYCoordinate(pointB.getYCoordinate());
                fillSideB.setXCoordinate(leftPixel);
                fillSideB.setYCoordinate(topPixel);
                pointA.setValid(false);
                pointB.setValid(false);
                return;
            }
            // A is above the top and B is past the right edge. This is the mirror of the case
            // above, with fill points on the right edge and both handles hidden.
            if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointB.getXCoordinate() > rightPixel) {
                //1在2左
                position = rightTwoTopOneKey;
                mode = 2;
                fillStart.setXCoordinate(pointA.getXCoordinate());
                fillStart.setYCoordinate(topPixel);
                fillSideA.setXCoordinate(rightPixel);
                fillSideA.setYCoordinate(pointB.getYCoordinate());
                fillSideB.setXCoordinate(rightPixel);
                fillSideB.setYCoordinate(topPixel);
                pointA.setValid(false);
                pointB.setValid(false);
                return;
            }
            // A is beyond both the top and the right edge, so only B keeps its handle.
            if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointA.getXCoordinate() > rightPixel) {
                //1在2右
                position = rightTopOneKey;
                mode = 2;
                fillStart.setXCoordinate(pointB.getXCoordinate());
                fillStart.setYCoordinate(topPixel);
                fillSideA.setXCoordinate(rightPixel);
                fillSideA.setYCoordinate(pointB.getYCoordinate());
                fillSideB.setXCoordinate(rightPixel);
                fillSideB.setYCoordinate(topPixel);
                pointA.setValid(false);
                pointB.setValid(true);
                return;
            }
            // Only the top edge is crossed, by A. The border points sit on the top edge under A.x
            // and B.x, and fillSideB is neither set nor read in mode 1.
            position = topOneKey;
            mode = 1;
            fillStart.setXCoordinate(pointA.getXCoordinate());
            fillStart.setYCoordinate(topPixel);

            fillSideA.setXCoordinate(pointB.getXCoordinate());
            fillSideA.setYCoordinate(topPixel);

            pointA.setValid(false);
            pointB.setValid(true);

            return;
        }

        // Same four corner checks as the group above, with the roles of A and B swapped because B
        // is the point above the top edge.
        if (pointA.getYCoordinate() > pointB.getYCoordinate() && pointB.getYCoordinate() < topPixel) {
            //反向的顶部
            if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointB.getXCoordinate() < leftPixel) {
                //2在1的左上
                position = leftTopTwoKey;
                mode = 2;
                fillStart.setXCoordinate(pointA.getXCoordinate());
                fillStart.setYCoordinate(topPixel);
                fillSideA.setXCoordinate(leftPixel);
                fillSideA.setYCoordinate(pointA.getYCoordinate());
                fillSideB.setXCoordinate(leftPixel);
                fillSideB.setYCoordinate(topPixel);
                pointA.setValid(true);
                pointB.setValid(false);
                return;
            }

            if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointA.getXCoordinate() < leftPixel) {
                //2在1的右上
                position = leftOneTopTwoKey;
                mode = 2;
                fillStart.setXCoordinate(pointB.getXCoordinate());
                fillStart.setYCoordinate(topPixel);
                fillSideA.setXCoordinate(leftPixel);
                fillSideA.setYCoordinate(pointA.getYCoordinate());
                fillSideB.setXCoordinate(leftPixel);
                fillSideB.setYCoordinate(topPixel);
                pointA.setValid(false);
                pointB.setValid(false);
                return;
            }

            if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointB.getXCoordinate() > rightPixel) {
                //2在1的右上
                position = rightTopTwoKey;
                mode = 2;
                fillStart.setXCoordinate(pointA.getXCoordinate());
                fillStart.setYCoordinate(topPixel);
                fillSideA.setXCoordinate(rightPixel);
                fillSideA.setYCoordinate(pointA.getYCoordinate());
                fillSideB.setXCoordinate(rightPixel);
                fillSideB.setYCoordinate(topPixel);
                pointA.setValid(true);
                pointB.setValid(false);
                return;
            }

            if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointA.getXCoordinate() > rightPixel) {
                //2在1的左上
                position = rightOneTopTwoKey;
                mode = 2;
                fillStart.setXCoordinate(pointB.getXCoordinate());
                fillStart.setYCoordinate(topPixel);
                fillSideA.setXCoordinate(rightPixel);
                fillSideA.setYCoordinate(pointA.getYCoordinate());
                fillSideB.setXCoordinate(rightPixel);
                fillSideB.setYCoordinate(topPixel);
                pointA.setValid(false);
                pointB.setValid(false);
                return;
            }

            // Only B crosses the top edge, so the polygon is bounded by top-edge points under B.x
            // and A.x, and only A keeps its handle.
            position = topTwoKey;
            mode = 1;

            fillStart.setXCoordinate(pointB.getXCoordinate());
            fillStart.setYCoordinate(topPixel);

            fillSideA.setXCoordinate(pointA.getXCoordinate());
            fillSideA.setYCoordinate(topPixel);

            pointA.setValid(true);
            pointB.setValid(false);
            return;
        }

        // B lies below the bottom edge. Corner cases put fillStart on the bottom edge and
        // fillSideA on the side edge at A's height.
        if (pointB.getYCoordinate() > pointA.getYCoordinate() && pointB.getYCoordinate() > bottomPixel) {
            //底部
            if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointA.getXCoordinate() < leftPixel) {
                //1在2左上
                position = leftOneBottomTwoKey;
                // A is left of the left edge and B is below the bottom edge, so neither corner is
                // inside the view and both handles are hidden.
                mode = 2;
                fillStart.setXCoordinate(pointB.getXCoordinate());
                fillStart.setYCoordinate(bottomPixel);
                fillSideA.setXCoordinate(leftPixel);
                fillSideA.setYCoordinate(pointA.getYCoordinate());
                fillSideB.setXCoordinate(leftPixel);
                fillSideB.setYCoordinate(bottomPixel);
                pointA.setValid(false);
                pointB.setValid(false);
                return;
            }

            // B is beyond both the bottom and the left edge, so A is the inner vertex and keeps
            // its handle.
            if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointB.getXCoordinate() < leftPixel) {
                //1在2右上
                position = leftBottomTwoKey;
                mode = 2;
                fillStart.setXCoordinate(pointA.getXCoordinate());
                fillStart.setYCoordinate(bottomPixel);
                fillSideA.setXCoordinate(leftPixel);
                fillSideA.setYCoordinate(pointA.getYCoordinate());
                fillSideB.setXCoordinate(leftPixel);
                fillSideB.setYCoordinate(bottomPixel);
                pointA.setValid(true);
                pointB.setValid(false);
                return;
            }

            // B is beyond both the bottom and the right edge, so A is the only visible corner.
            if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointB.getXCoordinate() > rightPixel) {
                //1在2左上
                position = rightBottomTwoKey;
                mode = 2;
                fillStart.setXCoordinate(pointA.getXCoordinate());
                fillStart.setYCoordinate(bottomPixel);
                fillSideA.setXCoordinate(rightPixel);
                fillSideA.setYCoordinate(pointA.getYCoordinate());
                fillSideB.setXCoordinate(rightPixel);
                fillSideB.setYCoordinate(bottomPixel);
                pointA.setValid(true);
                pointB.setValid(false);
                return;
            }

            // A is past the right edge and B is below the bottom edge, so both handles are hidden.
            if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointA.getXCoordinate() > rightPixel) {
                //1在2右上
                position = rightOneBottomTwoKey;
                mode = 2;
                fillStart.setXCoordinate(pointB.getXCoordinate());
                fillStart.setYCoordinate(bottomPixel);
                fillSideA.setXCoordinate(rightPixel);
                fillSideA.setYCoordinate(pointA.getYCoordinate());
                fillSideB.setXCoordinate(rightPixel);
                fillSideB.setYCoordinate(bottomPixel);
                pointA.setValid(false);
                pointB.setValid(false);
                return;
            }

            // Only the bottom edge is crossed, by B, so the polygon's border points sit on the
            // bottom edge under B.x and A.x.
            position = bottomTwoKey;
            mode = 1;

            fillStart.setXCoordinate(pointB.getXCoordinate());
            fillStart.setYCoordinate(bottomPixel);

            fillSideA.setXCoordinate(pointA.getXCoordinate());
            fillSideA.setYCoordinate(bottomPixel);

            pointA.setValid(true);
            pointB.setValid(false);
            return;
        }

        // A lies below the bottom edge. These cases mirror the previous group with A and B
        // swapped, and the side-edge fill point is taken at B's height.
        if (pointB.getYCoordinate() < pointA.getYCoordinate() && pointA.getYCoordinate() > bottomPixel) {
            //反向
            if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointA.getXCoordinate() < leftPixel) {
                //2在1右上
                position = leftBottomOneKey;
                // A is beyond both the bottom and the left edge, so only B keeps its handle.
                mode = 2;

                fillStart.setXCoordinate(pointB.getXCoordinate());
                fillStart.setYCoordinate(bottomPixel);

                fillSideA.setXCoordinate(leftPixel);
                fillSideA.setYCoordinate(pointB.getYCoordinate());

                fillSideB.setXCoordinate(leftPixel);
                fillSideB.setYCoordinate(bottomPixel);

                pointA.setValid(false);
                pointB.setValid(true);
                return;
            }

            if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointB.getXCoordinate() < leftPixel) {
                //2在1左上
                position = leftTwoBottomOneKey;
                // B is left of the left edge and A is below the bottom edge, so both handles are
                // hidden.
                mode = 2;

                fillStart.setXCoordinate(pointA.getXCoordinate());
                fillStart.setYCoordinate(bottomPixel);

                fillSideA.setXCoordinate(leftPixel);
                fillSideA.setYCoordinate(pointB.getYCoordinate());

                fillSideB.setXCoordinate(leftPixel);
                fillSideB.setYCoordinate(bottomPixel);

                pointA.setValid(false);
                pointB.setValid(false);
                return;
            }

            // A is beyond both the bottom and the right edge, so B is the inner vertex.
            if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointA.getXCoordinate() > rightPixel) {
                //2在1左上
                position = rightBottomOneKey;
                mode = 2;

                fillStart.setXCoordinate(pointB.getXCoordinate());
                fillStart.setYCoordinate(bottomPixel);

                fillSideA.setXCoordinate(rightPixel);
                fillSideA.setYCoordinate(pointB.getYCoordinate());

                fillSideB.setXCoordinate(rightPixel);
                fillSideB.setYCoordinate(bottomPixel);

                pointA.setValid(false);
                pointB.setValid(true);
                return;
            }

            // A is below the bottom edge and B is past the right edge, so both handles are hidden.
            if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointB.getXCoordinate() > rightPixel) {
                //2在1右上
                position = rightTwoBottomOneKey;
                mode = 2;

                fillStart.setXCoordinate(pointA.getXCoordinate());
                fillStart.setYCoordinate(bottomPixel);

                fillSideA.setXCoordinate(rightPixel);
                fillSideA.setYCoordinate(pointB.getYCoordinate());

                fillSideB.setXCoordinate(rightPixel);
                fillSideB.setYCoordinate(bottomPixel);

                pointA.setValid(false);
                pointB.setValid(false);
                return;
            }

            // Only A crosses the bottom edge. The border points sit on the bottom edge under A.x
            // and B.x, and only B keeps its handle.
            position = bottomOneKey;
            mode = 1;

            fillStart.setXCoordinate(pointA.getXCoordinate());
            fillStart.setYCoordinate(bottomPixel);

            fillSideA.setXCoordinate(pointB.getXCoordinate());
            fillSideA.setYCoordinate(bottomPixel);

            pointA.setValid(false);
            pointB.setValid(true);
            return;
        }

        // No vertical edge is crossed, so only the left or right edge can clip the rectangle. The
        // border points sit on that edge at A's and B's heights, and the point beyond it loses its
        // handle.
        if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointA.getXCoordinate() < leftPixel) {
            //左
            position = leftOneKey;
            mode = 1;
            fillStart.setXCoordinate(leftPixel);
            fillStart.setYCoordinate(pointA.getYCoordinate());
            fillSideA.setXCoordinate(leftPixel);
            fillSideA.setYCoordinate(pointB.getYCoordinate());

            pointA.setValid(false);
            pointB.setValid(true);
            return;
        }

        if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointB.getXCoordinate() < leftPixel) {
            //2在1左
            position = leftTwoKey;
            mode = 1;
            fillStart.setXCoordinate(leftPixel);
            fillStart.setYCoordinate(pointB.getYCoordinate());
            fillSideA.setXCoordinate(leftPixel);
            fillSideA.setYCoordinate(pointA.getYCoordinate());

            pointA.setValid(true);
            pointB.setValid(false);
            return;
        }

        if (pointA.getXCoordinate() > pointB.getXCoordinate() && pointA.getXCoordinate() > rightPixel) {
            //右
            position = rightOneKey;
            mode = 1;
            fillStart.setXCoordinate(rightPixel);
            fillStart.setYCoordinate(pointA.getYCoordinate());
            fillSideA.setXCoordinate(rightPixel);
            fillSideA.setYCoordinate(pointB.getYCoordinate());

            pointA.setValid(false);
            pointB.setValid(true);
            return;
        }

        if (pointA.getXCoordinate() < pointB.getXCoordinate() && pointB.getXCoordinate() > rightPixel) {
            //2在1右
            position = rightTwoKey;
            mode = 1;
            fillStart.setXCoordinate(rightPixel);
            fillStart.setYCoordinate(pointB.getYCoordinate());
            fillSideA.setXCoordinate(rightPixel);
            fillSideA.setYCoordinate(pointA.getYCoordinate());

            pointA.setValid(true);
            pointB.setValid(false);
            return;
        }

        // Fully inside on the checked sides. The fill vertices keep stale values, but the center
        // case in drawRect reads only A and B.
        position = centerKey;
        mode = 1;

        pointA.setValid(true);
        pointB.setValid(true);
    }

    @Override
    public void applyColor(int color) {
        // Sets only the handle colors. The rectangle itself is painted with getColor(), which this
        // method leaves unchanged.
        pointA.setColor(color);
        pointB.setColor(color);
    }

    @Override
    public void setPointRadius(float radius) {
        // Both handles get the same radius, and drawRect draws both handles with pointA's radii.
        pointA.setRadius(radius);
        pointB.setRadius(radius);
    }

    @Override
    public void setPointOuterRadius(float pointWidth) {
        pointA.setOuterRadius(pointWidth);
        pointB.setOuterRadius(pointWidth);
    }

    public static float indexToX(int index, int[] pointIndexs, int leftPixel, int pixelHeight) {
        // Maps a step index to x as a share of the span: left 0, span 700, index 3 and 10 entries
        // give 210. The 1.0f forces float division, a null array gives 0, and an empty array
        // divides by zero, giving an infinite or NaN x.
        float x = 0;
        if (pointIndexs != null) {
            x = (leftPixel + pixelHeight * (index / (pointIndexs.length * 1.0f)));
        }
        return x;
    }

    public LinePoint getPointA() {
        return pointA;
    }

    public LinePoint getPointB() {
        return pointB;
    }

    //将数据转换为y坐标值
    public static double scaleToY(double value, double scaleMax, double scaleMin, int topPixel, int bottomPixel) {
        double height = bottomPixel - topPixel;
        // Linear map with scaleMin at bottomPixel and scaleMax at topPixel: min 10, max 20, top 0,
        // bottom 200 and value 15 give 100. Values outside the range land beyond the view, and
        // equal min and max divide by zero.
        return bottomPixel - height * ((value - scaleMin) / (scaleMax - scaleMin));
    }


    /**
     * Stroke width for every outline in drawRect, drawPolygon and drawWedge. Until setLineWidth is
     * called it is 0, which Android draws as a one-pixel hairline.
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
