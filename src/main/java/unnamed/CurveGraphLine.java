/*
 * Draws chart elements onto an Android Canvas: price lines, candlesticks, OHLC bars, volume
 * columns, histograms, bar charts, signal arrows and icons, text labels and labels for local highs
 * and lows. Each public draw method takes a curve description and a CurveData. The description
 * supplies the data ids, color names and flags, and the CurveData holds series by id and a max/min
 * range by class id. Callers also pass axisPos, the screen x of each visible point, and a data
 * window [startX, endX), where axisPos index = data index - startX. Values become screen rows
 * through valueToY, which returns -1 outside [min, max]; callers drop such points with
 * allNonNegative. The static sharedPath is rebuilt by every method that uses it. Most methods also
 * change the Paint passed in (color, style, stroke width, path effect) and leave it changed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CurveGraphLine {

    /**
     * pixel的一半
     */
    private static float halfPixel = 0.5f;

    /**
     * Pattern with only '#' digits and no decimal part, so format() rounds to a whole number with
     * no grouping separators. containsValue parses that text back to an int.
     */
    public static final DecimalFormat intFormat = new DecimalFormat("########");

    // 虚线
    public static PathEffect dashEffect = new DashPathEffect(new float[]{8f, 4f, 8f, 4f}, 0);

    /**
     * One reusable Path for the whole class. Every user calls reset() before building on it, so
     * its contents last only until the next such draw call.
     */
    public static Path sharedPath = new Path();

    /**
     * Color int used only for the horizontal base line that drawSqdb draws after its spikes.
     */
    private static final int CQPAINT_COLOR = -13395457;

    /**
     * 划线
     *
     * @param baseGraph      线画布
     * @param backParint     画笔
     * @param dotLine        曲线描述
     * @param kline          曲线数据
     * @param axisPos        坐标点
     * @param startX         起始数据下标
     * @param endX           结束数据下标
     * @param topHeight      起始Y，考虑margin
     * @param bottomHeight   结束Y，考虑margin
     * @param lineDataHolder 附加数据
     */
    public static void drawDotToLine(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc dotLine, CurveData kline,
                                     int[] axisPos, int startX, int endX, int topHeight, int bottomHeight, LineDataHolder lineDataHolder) {
        // Plots the first series of the description as a polyline, one segment between each pair
        // of neighbouring valid points. With no axis positions there is no x for any point, so
        // nothing is drawn and the problem is logged.
        if (axisPos == null || axisPos.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawDotToLine axisPos == null || axisPos.length <= 0");
            return;
        }

        // Tech type 8001 ignores the description's color and always uses the theme key
        // fenshi_line_color. The same type also gets a translucent fill under each segment further
        // down.
        String colorName = dotLine.getColorAt(0);
        if (dotLine.getTechType() == 8001) {
            colorName = "fenshi_line_color";
        }
        if (colorName == null || "".equals(colorName)) {
            return;
        }
        int color = ThemeManager.getCurveColor(colorName);
        int[] types = dotLine.getDrawDataIds();
        double[] dotLinePrice;
        // The max/min pair looked up by class id fixes the vertical scale shared by every point of
        // this line. Without it no y can be computed.
        CurveData.CurvePoint maxMin = kline.getMaxMin(dotLine.getClassId());
        if (maxMin == null) {
            AppLog.logError("CurveGraphLine", "drawDotToLine maxMin is null");
            return;
        }
        // 最高价
        double maxPrice = maxMin.getMax();
        // 最低价
        double minPrice = maxMin.getMin();
        // The range is used below both for the zero line position and to stop drawing when max
        // equals min.
        double step = maxPrice - minPrice;

        if (CurveDataUtil.isInvalid(maxPrice) || CurveDataUtil.isInvalid(minPrice)) {
            return;
        }
        // When this flag is set and the range straddles zero, the method draws only a horizontal
        // zero line and returns without plotting the series.
        boolean isDrawFromZero = dotLine.hasFlag16777216();
        if (isDrawFromZero && minPrice < 0 && maxPrice > 0) {
            // 画一条从0开始的直线
            backParint.setColor(color);
            // Zero sits max/range of the way down from 0 to bottomHeight. Example: max 30, min
            // -10, range 40, bottomHeight 200 gives y = 200 * 30 / 40 = 150. topHeight is not used
            // in this placement.
            int y = (int) (bottomHeight * (maxPrice / step));
            // hasFlagHigh selects a dashed stroke built on sharedPath; otherwise a solid line is
            // drawn. The path effect is cleared right after, so later draws with this paint are
            // solid again.
            if (dotLine.hasFlagHigh()) {
                backParint.setStyle(Paint.Style.STROKE);
                backParint.setPathEffect(dashEffect);
                sharedPath.reset();
                sharedPath.moveTo(0, y - halfPixel);
                sharedPath.lineTo(axisPos[axisPos.length - 1], y - halfPixel);
                baseGraph.drawPath(sharedPath, backParint);
                backParint.setPathEffect(null);
            } else {
                backParint.setStyle(Paint.Style.FILL);
                baseGraph.drawLine(0, y - halfPixel, axisPos[axisPos.length - 1], y - halfPixel, backParint);
            }
            return;
        }

        // With max equal to min every point would land on the middle row. Unless the description
        // accepts a flat range, nothing is drawn.
        if (!dotLine.isMaxMinEqu() && step == 0) {
            return; // [start,end]区间内高低点相同, 不做绘图
        }

        if (types == null || types.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawDotToLine dataIds == null || dataIds.length <= 0");
            return;
        }
        // Only the series named by the first data id is plotted. Any other ids in the description
        // are ignored here.
        CurveData.CurveSeries dotLineData = kline.getSeries(types[0]);
        if (dotLineData != null) {
            dotLinePrice = dotLineData.getValues();
        } else {
            dotLinePrice = null;
        }
        if (dotLinePrice == null) {
            return;
        }
        backParint.setColor(color);
        // A fresh fill paint is made on each call. setAlpha runs after setColor, so the theme
        // color's own alpha is replaced by 16 of 255, about 6% opacity.
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ThemeManager.getCurveColor("fenshi_fill_color"));

        int fillColorAlpha = 16;
        fillPaint.setAlpha(fillColorAlpha);

        // The drawable band is inset one pixel from both given edges, so clamped segment ends stay
        // inside the margins.
        int topY = topHeight + 1;
        int bottomY = bottomHeight - 1;
        // tempX holds the screen y of the previous point, not an x. A value of -1 means it is
        // unknown and must be recomputed from the previous data value.
        int tempX = -1;
        // 画直线
        for (int startYTemp = startX, endXTemp = endX, indexTemp = 0; startYTemp < endXTemp; startYTemp++, indexTemp++) {
            if (dotLinePrice.length > startYTemp) {
                // These two fixed values are not plotted. tempX is reset so the next valid point
                // does not join to a point before the break.
                if (dotLinePrice[startYTemp] == 2.147483647E09 || -2.147483648E09 == dotLinePrice[startYTemp]) {
                    tempX = -1;
                    continue;
                }
            } else {
                continue;
            }
            int startYTempMunusOne = startYTemp - 1;
            int coordinatePoint = indexTemp;
            // A window longer than axisPos leaves later points without an x. They are skipped one
            // by one, with an error logged for each.
            if (coordinatePoint > axisPos.length - 1) {
                AppLog.logError("CurveGraphLine", "drawDotToLine coordinateIndex > axisPos.length -1");
                continue;
            }

            float startXTemp = axisPos[coordinatePoint] + halfPixel;
            // 【y】左闭右开 [0,bottomHeight+topHeight)
            int tempY = valueToY(dotLinePrice[startYTemp], maxPrice, minPrice, topY, bottomY);
            if (!allNonNegative(tempY)) {
                continue;
            }
            // A segment needs a previous point. That means this is not the first visible position
            // and the value before it is valid. When tempX is unknown it is computed from that
            // previous value.
            if (indexTemp > 0 && !CurveDataUtil.isInvalid(dotLinePrice[startYTempMunusOne])) {
                if (tempX < 0) {
                    tempX = valueToY(dotLinePrice[startYTempMunusOne], maxPrice, minPrice, topY, bottomY);
                }

                if (!allNonNegative(tempX)) {
                    continue;
                }

                if ((tempY >= 0 || tempX >= 0) && (tempY <= bottomHeight || tempX <= bottomHeight)) {
                    float startXTempMunus = axisPos[coordinatePoint - 1] + halfPixel;
                    // Both ends are clamped into [topY, bottomY], so the segment never leaves the
                    // inset band.
                    int fromY = Math.max(Math.min(tempX, bottomY), topY);
                    int toY = Math.max(Math.min(tempY, bottomY), topY);
                    // For tech type 8001 a quadrilateral runs from the segment down to bottomY. It
                    // is filled before the line is stroked, so the line stays on top of its own
                    // fill.
                    if (dotLine.getTechType() == 8001) {
                        sharedPath.reset();
                        sharedPath.moveTo(startXTempMunus, fromY);
                        sharedPath.lineTo(startXTemp, toY);
                        sharedPath.lineTo(startXTemp, bottomY);
                        sharedPath.lineTo(startXTempMunus, bottomY);
                        sharedPath.close();
                        baseGraph.drawPath(sharedPath, fillPaint);
                    }
                    baseGraph.drawLine(startXTempMunus, fromY, startXTemp, toY, backParint);

                    // For tech type 8241 with holder data index 4, a colored dot is drawn on the
                    // previous point. The paint style is switched to FILL for the circle and then
                    // restored. The color is reset because drawDotMarker changes it.
                    if (dotLine.getTechType() == 8241 && lineDataHolder != null) {
                        int dataIndex = lineDataHolder.getDataIndex();
                        if (dataIndex == 4) {
                            if (startYTemp > 0) {
                                Paint.Style style = backParint.getStyle();
                                backParint.setStyle(Paint.Style.FILL);
                                drawDotMarker(dataIndex, lineDataHolder, startYTempMunusOne, startXTempMunus,
                                        fromY, baseGraph, backParint);
                                backParint.setStyle(style);
                            }
                            backParint.setColor(color);
                        }
                    }
                    // The current y becomes the start of the next segment, so each value is mapped
                    // once while the line continues.
                    tempX = tempY;
                }
            } else {
                // With no usable previous point, only the current y is remembered; the next
                // iteration draws from it.
                tempX = tempY;
            }
        }
    }

    /**
     * Looks up the holder's series stored under indexType and reads the value at index. A value of
     * 1 draws a red dot and -1 a green dot, each with a 3dp radius centred at (left, top). It
     * returns whether a dot was drawn. The paint color is left set to the dot color.
     */
    private static boolean drawDotMarker(int indexType, LineDataHolder lineDataHolder, int index, float left, float top,
                                         Canvas baseGraph, Paint backParint) {
        HashMap<Integer, CurveData.CurveSeries> mCurveDataMap = lineDataHolder.getLineDataMap();
        int redColor = ThemeManager.getCurveColor("red");
        int greenColor = ThemeManager.getCurveColor("green");
        if (mCurveDataMap != null) {
            CurveData.CurveSeries holderData = mCurveDataMap.get(indexType);
            if (holderData != null) {
                double[] mHolderData = holderData.getValues();
                // Indexes past the holder series and any value other than 1 or -1 draw nothing and
                // return false.
                if (mHolderData != null && index < mHolderData.length) {
                    float radius = HexinApplication.getHxApplication().getResources()
                            .getDimensionPixelSize(R.dimen.dimen_3dp);
                    if (mHolderData[index] == 1) {
                        backParint.setColor(redColor);
                        baseGraph.drawCircle(left, top, radius, backParint);
                        return true;
                    } else if (mHolderData[index] == -1) {
                        backParint.setColor(greenColor);
                        baseGraph.drawCircle(left, top, radius, backParint);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取指定位置的点坐标
     *
     * @param pointIndex   坐标下标
     * @param line         曲线描述
     * @param kline        曲线数据
     * @param axisPos      坐标点
     * @param startX       起始数据下标
     * @param endX         结束数据下标
     * @param topHeight    起始Y
     * @param bottomHeight 结束Y
     * @return 点坐标
     */
    public static float[] getDotPoint(int pointIndex, CurveLineParser.EQCurveLineDesc line, CurveData kline,
                                      int[] axisPos, int startX, int endX, int topHeight, int bottomHeight) {
        // Returns the screen point {x, y} of visible position pointIndex on the description's
        // first series, or null when any input is missing. Example: startX 100 and pointIndex 5
        // read data index 105 at x = axisPos[5] + 0.5. The y is -1 when the value lies outside
        // [min, max].
        if (line == null || kline == null || axisPos == null || pointIndex < 0 || pointIndex >= axisPos.length) {
            return null;
        }
        double[] dotLinePrice;
        CurveData.CurvePoint maxMin = kline.getMaxMin(line.getClassId());
        if (maxMin == null) {
            AppLog.logError("CurveGraphLine", "drawDotToLine maxMin is null");
            return null;
        }
        double maxPrice = maxMin.getMax();
        double minPrice = maxMin.getMin();
        if (CurveDataUtil.isInvalid(maxPrice) || CurveDataUtil.isInvalid(minPrice)) {
            return null;
        }
        int[] types = line.getDrawDataIds();
        if (types == null || types.length <= 0) {
            return null;
        }
        CurveData.CurveSeries dotLineData = kline.getSeries(types[0]);
        if (dotLineData != null) {
            dotLinePrice = dotLineData.getValues();
        } else {
            dotLinePrice = null;
        }
        if (dotLinePrice == null) {
            return null;
        }
        // Uses the same one-pixel inset as drawDotToLine, so the returned point lies on the drawn
        // line.
        final int topY = topHeight + 1;
        final int bottomY = bottomHeight - 1;
        if (pointIndex < 0 || pointIndex >= axisPos.length) {
            return null;
        }
        // The data index is the window start plus the visible position. It is checked against the
        // series length because the window may run past the series.
        int index = startX + pointIndex;
        if (index < 0 || index >= dotLinePrice.length) {
            return null;
        }
        float dotX = axisPos[pointIndex] + halfPixel;
        // 【y】左闭右开 [0,bottomHeight+topHeight)
        float dotY = valueToY(dotLinePrice[index], maxPrice, minPrice, topY, bottomY);
        return new float[]{dotX, dotY};
    }

    /**
     * 获取四条数据中收盘价的坐标
     *
     * @param pointIndex   坐标下标
     * @param line         曲线描述
     * @param kline        曲线数据
     * @param axisPos      坐标点
     * @param startX       起始数据下标
     * @param endX         结束数据下标
     * @param topHeight    起始Y
     * @param bottomHeight 结束Y
     * @return 点坐标
     */
    public static float[] getFourSeriesPoint(int pointIndex, CurveLineParser.EQCurveLineDesc line, CurveData kline,
                                             int[] axisPos, int startX, int endX, int topHeight, int bottomHeight) {
        // Returns the screen point of the fourth series (read as the close) at visible position
        // pointIndex. The description must name at least four ids, and all four series must exist.
        if (line == null || kline == null || axisPos == null) {
            return null;
        }

        int[] types = line.getDrawDataIds();
        if (types == null || types.length < 4) {
            return null;
        }
        CurveData.CurvePoint maxMin = kline.getMaxMin(line.getClassId());
        if (maxMin == null) {
            return null;
        }
        double maxPrice = maxMin.getMax();
        double minPrice = maxMin.getMin();
        if (CurveDataUtil.isInvalid(maxPrice) || CurveDataUtil.isInvalid(minPrice)) {
            return null;
        }
        CurveData.CurveSeries openData = kline.getSeries(types[0]);
        CurveData.CurveSeries highData = kline.getSeries(types[1]);
        CurveData.CurveSeries lowData = kline.getSeries(types[2]);
        CurveData.CurveSeries closeData = kline.getSeries(types[3]);

        double[] open = null;
        double[] high = null;
        double[] low = null;
        double[] close = null;

        if (openData != null) {
            open = openData.getValues();
        }
        if (highData != null) {
            high = highData.getValues();
        }
        if (lowData != null) {
            low = lowData.getValues();
        }
        if (closeData != null) {
            close = closeData.getValues();
        }
        // The window must fit inside the first series, and pointIndex must have an axis position,
        // before any value is read.
        if (open == null || high == null || low == null || close == null || startX >= open.length
                || endX > open.length || pointIndex < 0 || pointIndex >= axisPos.length) {
            return null;
        }
        int index = startX + pointIndex;
        if (index < 0 || index >= close.length) {
            return null;
        }
        float dotX = axisPos[pointIndex] + halfPixel;
        // Unlike getDotPoint, the full top/bottom bounds are used with no one-pixel inset. This
        // matches how drawKLine maps its prices.
        float dotY = valueToY(close[index], maxPrice, minPrice, topHeight, bottomHeight);
        return new float[]{dotX, dotY};
    }

    /**
     * 红绿柱
     */
    public static void drawRedGreen(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                    int[] axisPos, int startX, int endX, int bounds) {
        // Draws one vertical bar per nonzero value from a baseline, upward for positive values and
        // downward for negative ones. The color comes from the series' own per-point color names.
        if (axisPos == null || axisPos.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawRedGreen axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawRedGreen dataIds == null || dataIds.length <= 0");
            return;
        }
        double[] value = null;
        String[] color = null;
        CurveData.CurvePoint maxPrice = baseData.getMaxMin(curveLine.getClassId());
        if (maxPrice == null)
            return;
        double maxValue = maxPrice.getMax();
        double minValue = maxPrice.getMin();
        // A zero range would divide by zero in the bar-height formula, so a flat range draws
        // nothing.
        double rang = maxValue - minValue;
        if (rang == 0 || CurveDataUtil.isInvalid(maxValue) || CurveDataUtil.isInvalid(minValue)) {
            return;
        }
        CurveData.CurveSeries kcurvevalue = baseData.getSeries(drawDataIds[0]);
        if (kcurvevalue != null) {
            value = kcurvevalue.getValues();
            color = kcurvevalue.getColors();
        }
        if (value == null || color == null) {
            return;
        }
        // The largest y a bar end may reach is one pixel above the bottom edge.
        int xLineType = bounds - 1;
        float baseLineHeight;
        // Tech type 8005 puts the baseline at mid-height and scales bars to a third of the area.
        // Example: bounds 300 gives baseline 150 and scale 100, so a value of half the range is 50
        // pixels tall. Other types place the baseline where zero falls. Example: bounds 200, min
        // -50, max 150 gives 200 - 200 * 50 / 200 = 150.
        if (curveLine.getTechType() == 8005) {
            // 基准线在中间
            baseLineHeight = bounds / 2;
            bounds /= 3;
        } else {
            baseLineHeight = bounds - (int) (bounds * Math.abs(minValue) / rang);
        }

        // A length mismatch is only logged. The loop below stops at the shorter array instead of
        // returning here.
        if ((value.length != color.length) || (value.length < endX) || (color.length < endX)
                || (axisPos.length < endX - startX)) {
            AppLog.logDebug(
                    "AM_CURVE",
                    "CurveGraphLine_drawRedGreen data error: value.length:=" + value.length + ",color.length="
                            + color.length + ",start=" + startX + ",end=" + endX + ", axisPos.length="
                            + axisPos.length);
        }
        baseLineHeight += halfPixel;
        int tempPos = 0;
        for (int tempI = startX; tempI < endX; tempI++, tempPos++) {
            if (tempI >= value.length)
                break;
            if (tempI >= color.length)
                break;
            double scale = value[tempI];
            if (CurveDataUtil.isInvalid(scale))
                continue;
            if (scale != 0) {
                float tempCodrinateX = halfPixel;
                // If axisPos is shorter than the window, the bar falls back to x = 0.5.
                if (axisPos.length > tempPos) {
                    tempCodrinateX = axisPos[tempPos] + halfPixel;
                }
                // Bar length is proportional to value / range with the scale chosen above. The
                // sign decides direction, because screen y grows downward.
                float tempY = (float) (bounds * scale / rang);
                // A nonzero value shorter than one pixel is stretched to one pixel, so it stays
                // visible.
                if (Math.abs(tempY) < 1) {
                    if (tempY > 0) {
                        tempY = 1;
                    } else {
                        tempY = -1;
                    }
                }
                float tempXY = baseLineHeight - tempY;

                // The bar end is clamped into [0, bounds - 1] so tall bars stop at the edges.
                if (tempXY <= 0) {
                    tempXY = 0;
                } else if (tempXY >= xLineType) {
                    tempXY = xLineType;
                }
                String tColor = color[tempI];
                if (color.length > tempI && tColor != null) {
                    backParint.setColor(ThemeManager.getCurveColor(tColor));
                } else {
                    // A null color name gives Color.TRANSPARENT.
                    backParint.setColor(Color.TRANSPARENT);
                }
                baseGraph.drawLine(tempCodrinateX, baseLineHeight, tempCodrinateX, tempXY, backParint);
            }
        }
    }

    /**
     * Draws the cqGraph bitmap along the bottom at each visible point whose price value matches
     * one of the keys held by the second series. Each position is recorded in cqPointList, with
     * the bitmap's x in lowerBound and top y in upperBound. The list is only appended to, so the
     * caller must clear it between frames if needed.
     */
    public static void drawCQGraph(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                   int[] axisPos, int ScreenMinVaule, int startX, int endX, int heithH, Bitmap cqGraph,
                                   List<PriceRange> cqPointList) {

        if (cqGraph == null) {
            AppLog.logError("CurveGraphLine", "drawCQGraph cqGraph == null");
            return;
        }
        if (axisPos == null || axisPos.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawCQGraph axisPos == null || axisPos.length <= 0");
            return;
        }

        // Two ids are required. The first names the price series, and the second is a series whose
        // extra object must be an AxisIndexHolder carrying the keys.
        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length <= 1) {
            AppLog.logError("CurveGraphLine", "drawCQGraph dataIds == null || dataIds.length <= 1");
            return;
        }

        double[] priceData = null;
        CurveData.AxisIndexHolder axisIndex = null;
        CurveData.CurveSeries primaryValue = baseData.getSeries(drawDataIds[0]);
        CurveData.CurveSeries secondaryValue = baseData.getSeries(drawDataIds[1]);
        if (primaryValue != null && secondaryValue != null) {
            priceData = primaryValue.getValues();
            Object wrapper = secondaryValue.getExtra();
            if (wrapper instanceof CurveData.AxisIndexHolder) {
                axisIndex = (CurveData.AxisIndexHolder) wrapper;
            }
        }
        if (axisIndex == null) {
            return;
        }
        // The window must lie fully inside the price series before its first and last values are
        // read.
        if (priceData == null || startX >= priceData.length || endX > priceData.length || startX < 0 || endX <= 0) {
            return;
        }
        // The holder's int values are the keys matched against the price data.
        int[] color = axisIndex.getValues();
        // The first and last prices of the window bound the key range. The early-outs in the
        // helpers compare the first key with the last price and the last key with the first price.
        // That excludes the right keys only when keys and prices both ascend.
        double curveStartValue = priceData[startX];
        double curveEndValue = priceData[endX - 1];
        int interval = baseData.getPeriod();
        if (color == null || color.length <= 0) {
            return;
        }
        // The data period chooses the matching mode. Periods 5 to 9 and 12 and above compare raw
        // values. Periods below 5, and 10 or 11, use values divided by 10000. Example: period 7
        // goes to drawCQMarks, while 3 or 10 go to drawCQMarksScaled.
        if (interval >= 5 && (interval < 10 || interval > 11)) {
            drawCQMarks(color, cqPointList, curveStartValue, curveEndValue, startX, priceData, cqGraph, heithH, ScreenMinVaule, endX, baseGraph, axisPos, backParint);
        } else if (interval < 5 || interval >= 10 && interval <= 11) {
            drawCQMarksScaled(color, cqPointList, curveStartValue / 10000.0, curveEndValue / 10000.0, startX, priceData, cqGraph, heithH, ScreenMinVaule, endX, baseGraph, axisPos, backParint);
        }
    }

    /**
     * For each key inside the window's value range, CurveHelper.findIndexOfValue locates its data
     * index. The bitmap is drawn centred on that point's x. A PriceRange is added for every key,
     * so keys that are not drawn leave entries with default bounds.
     */
    private static void drawCQMarks(int[] color, List<PriceRange> cqPointList, double curveStartValue,
                                    double curveEndValue, int startX, double[] priceData, Bitmap cqGraph, int heithH,
                                    int ScreenMinVaule, int endX, Canvas baseGraph, int[] axisPos, Paint backParint) {
        if (color[0] > curveEndValue || color[color.length - 1] < curveStartValue) {
            return;
        }

        // The bitmap sits 2 pixels above the bottom edge. Example: heithH 300 and a 20 px tall
        // bitmap give dy = 278.
        float dy = heithH - 2.0f - cqGraph.getHeight();
        int width = cqGraph.getWidth();

        for (int i = 0; i < color.length; i++) {
            int tempColor = color[i];
            PriceRange tempCPR = new PriceRange();
            cqPointList.add(tempCPR);

            if (tempColor <= curveEndValue && tempColor >= curveStartValue) {
                int index = CurveHelper.findIndexOfValue(startX, endX - 1, priceData, tempColor);
                if (index != -1) {
                    int layoutXIndex = index - startX;
                    // A match past the last axis position ends the whole loop, so later keys get
                    // neither a mark nor a list entry.
                    if (layoutXIndex >= axisPos.length) {
                        return;
                    }
                    float dx = axisPos[layoutXIndex] - width / 2.0f;
                    baseGraph.drawBitmap(cqGraph, dx, dy, backParint);
                    tempCPR.setLowerBound(dx);
                    tempCPR.setUpperBound(dy);
                }
            }
        }
    }

    /**
     * The incoming values were already divided by 10000 by the caller. Here they are cast to int
     * and divided by 10000 again. Example: 123456789 becomes 12345.6789, then 12345, then 1.
     * curveStartValueNew holds this coarse value of the end, and curveEndValueNew that of the
     * start. The early-out compares them with the keys divided the same way.
     */
    private static void drawCQMarksScaled(int[] color, List<PriceRange> cqPointList, double curveStartValue,
                                          double curveEndValue, int startX, double[] priceData, Bitmap cqGraph, int heithH,
                                          int ScreenMinVaule, int endX, Canvas baseGraph, int[] axisPos, Paint backParint) {
        int curveStartValueNew = (int) curveEndValue / 10000;
        int curveEndValueNew = (int) curveStartValue / 10000;
        if (color[0] / 10000 > curveStartValueNew
                || color[color.length - 1] / 10000 < curveEndValueNew) {
            return;
        }

        float dy = heithH - 2.0f - cqGraph.getHeight();
        int width = cqGraph.getWidth();

        // Scans each data point of the window instead of each key. A point is marked when
        // containsValue finds its scaled value among the keys. A PriceRange is added only for
        // marks that are actually drawn.
        for (int i = startX; i < endX; i++) {
            double tempKey1 = priceData[i];
            if (containsValue(color, tempKey1)) {
                int layoutXIndex = i - startX;
                if (axisPos.length > layoutXIndex) {
                    PriceRange tempCPR = new PriceRange();
                    cqPointList.add(tempCPR);

                    float dx = axisPos[layoutXIndex] - width / 2.0f;
                    baseGraph.drawBitmap(cqGraph, dx, dy, backParint);
                    tempCPR.setLowerBound(dx);
                    tempCPR.setUpperBound(dy);
                }
            }
        }
    }

    /**
     * Divides the value by 10000 and rounds it to a whole number through intFormat's half-even
     * rounding. It then compares the result with every key. Example: 123456789 becomes 12345.6789,
     * is formatted as "12346" and matches a key of 12346. Text that Integer.valueOf cannot parse
     * throws, and that is reported as no match.
     */
    private static boolean containsValue(int[] color, double tempKey1) {
        try {
            if (color != null && color.length > 0) {
                for (int tempI = 0; tempI < color.length; tempI++) {
                    String tColor = intFormat.format(tempKey1 / 10000.0);
                    int quotient = Integer.valueOf(tColor);
                    if (quotient == color[tempI]) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // 格式化失败视为不包含
        }
        return false;
    }

    /**
     * Draws one column per valid value, from the value's y down to the bottom edge. Zoom level ID
     * sets the column width. At ID >= KlineZoom.fallbackIndex the columns are rectangles; below it
     * each is a single vertical line through the column centre.
     */
    public static void drawButtomColumn(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine,
                                        CurveData baseData, int[] axisPos, int ID, int startX, int endX, int bounds) {
        if (axisPos == null || axisPos.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawButtomColumn axisPos == null || axisPos.length <= 0");
            return;
        }
        // Columns whose color equals this first description color are drawn as outlines, and all
        // others are filled.
        String colorName = curveLine.getColorAt(0);
        if (colorName == null) {
            return;
        }
        int firstColor = ThemeManager.getCurveColor(colorName);
        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawButtomColumn dataIds == null || dataIds.length <= 0");
            return;
        }
        double[] value = null;
        String[] color = null;
        CurveData.CurvePoint maxPrice = baseData.getMaxMin(curveLine.getClassId());
        if (maxPrice == null)
            return;
        double maxValue = maxPrice.getMax();
        double minValue = maxPrice.getMin();
        double rang = maxValue - minValue;
        if (rang == 0 || CurveDataUtil.isInvalid(maxValue) || CurveDataUtil.isInvalid(minValue)) {
            return;
        }
        CurveData.CurveSeries volume = baseData.getSeries(drawDataIds[0]);
        if (volume != null) {
            value = volume.getValues();
            color = volume.getColors();
        }
        if (value == null || color == null) {
            return;
        }
        // pInterval is the column width at this zoom, and columns are centred on axisPos.
        int pInterval = KlineZoom.getSpacing(ID);
        boolean isSolid = ID >= KlineZoom.fallbackIndex;
        int tempPos = 0;
        for (int tempI = startX, endXTemp = endX; tempI < endXTemp; tempI++, tempPos++) {

            if (tempI >= value.length) {
                break;
            }
            // The baseline offset is 0, so values map over the full [0, bounds] height.
            int baseLineHeight = 0;
            if (axisPos.length <= tempPos) {
                break;
            }
            // Left edge = centre minus half the width, with integer division. Example: axis 100
            // and spacing 9 give left 96 and right 105.
            int tempCodrinateX = axisPos[tempPos] - pInterval / 2;

            if (isInvalidValue(value[tempI])) {
                continue;
            }
            // 这里因为 y 轴与屏幕坐标相反，所以要调换一下 minValue与maxValue 的顺序
            int tempY = valueToY(value[tempI], maxValue, minValue, baseLineHeight, bounds);
            if (!allNonNegative(tempY)) {
                continue;
            }
            // A missing color name leaves color 0. That ARGB value is fully transparent, so the
            // column is invisible but still drawn.
            int tempColor = 0;
            if (color.length > tempI && color[tempI] != null) {
                tempColor = ThemeManager.getCurveColor(color[tempI]);
            }
            backParint.setColor(tempColor);
            if (isSolid) {
                // In rectangle mode a column whose left edge is left of 0 is skipped rather than
                // clipped.
                if (tempCodrinateX < 0) {
                    continue;
                }
                if (tempColor == firstColor) {
                    // The 2.5 px stroke stays on the paint for every later column and for the
                    // caller.
                    backParint.setStrokeWidth(2.5f);
                    drawRectFrame(baseGraph, backParint, tempCodrinateX, tempY, tempCodrinateX + pInterval, bounds);
                } else {
                    fillRect(baseGraph, backParint, tempCodrinateX, tempY, tempCodrinateX + pInterval, bounds);
                }
            } else {
                float centerX = tempCodrinateX + pInterval / 2f;
                baseGraph.drawLine(centerX, tempY, centerX, bounds, backParint);
            }
        }
    }

    /**
     * A value counts as invalid only when CurveDataUtil.isNoData says so. Other special values
     * pass through to valueToY's range check.
     */
    public static boolean isInvalidValue(double value) {
        if (CurveDataUtil.isNoData(value)) {
            return true;
        }
        return false;
    }

    /**
     * 画K线
     */
    public static void drawKLine(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                 int[] axisPos, int ID, LineDataHolder lineDataHolder, int startX, int endX, int topHeight,
                                 int bottomHeight, int width, boolean drawJcmm, boolean drawExtremes, int signalBottom) {
        // Draws one candlestick per visible point with valid open, high, low and close. Rise or
        // fall decides the color, unless the jcmm signal series supplies one. Overlays chosen by
        // lineDataHolder's data index follow: 3 trade icons, 4 dragon icons, 1 arrows. Then an
        // optional gap band and extreme labels are drawn. drawDataIds must name at least four
        // series, read in that order.
        if (axisPos == null) {
            return;
        }
        String riseName = curveLine.getColorAt(0);
        String fallName = curveLine.getColorAt(1);
        String thirdName = curveLine.getColorAt(2);
        if (riseName == null || fallName == null || thirdName == null) {
            return;
        }
        int riseColor = ThemeManager.getCurveColor(riseName);
        int fallColor = ThemeManager.getCurveColor(fallName);
        // The third color name must exist for drawing to go on, although its resolved value is not
        // kept.
        ThemeManager.getCurveColor(thirdName);
        // A result of Integer.MIN_VALUE for either the rise or the fall color stops the method
        // before anything is drawn.
        if (riseColor == Integer.MIN_VALUE || fallColor == Integer.MIN_VALUE) {
            return;
        }
        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length < 4) {
            return;
        }
        CurveData.CurvePoint maxMin = baseData.getMaxMin(curveLine.getClassId());
        if (maxMin == null) {
            return;
        }
        double maxValue = maxMin.getMax();
        double minValue = maxMin.getMin();
        if (CurveDataUtil.isInvalid(maxValue) || CurveDataUtil.isInvalid(minValue)) {
            return;
        }
        if (maxValue == minValue && !curveLine.isMaxMinEqu()) {
            return;
        }
        // Rejects a negative decimal count. The count comes from the price data when hasFlag128 is
        // set, and from the description's parameter otherwise.
        if ((curveLine.hasFlag128() ? baseData.getPriceDecimal() : curveLine.getParamDec()) < 0) {
            return;
        }
        CurveData.CurveSeries openData = baseData.getSeries(drawDataIds[0]);
        CurveData.CurveSeries highData = baseData.getSeries(drawDataIds[1]);
        CurveData.CurveSeries lowData = baseData.getSeries(drawDataIds[2]);
        CurveData.CurveSeries closeData = baseData.getSeries(drawDataIds[3]);
        CurveData.CurveRange kgapRange = null;
        double[] open = openData != null ? openData.getValues() : null;
        double[] high = highData != null ? highData.getValues() : null;
        double[] low = lowData != null ? lowData.getValues() : null;
        double[] close = closeData != null ? closeData.getValues() : null;
        // The whole window must fit inside the open series. The other three series are checked per
        // index in the loop.
        if (open == null || high == null || low == null || close == null || startX >= open.length
                || endX > open.length) {
            return;
        }
        // Candle width comes from the zoom level. At ID >= fallbackIndex candles get bodies; below
        // it they are drawn as plain high-low lines.
        int interval = KlineZoom.getSpacing(ID);
        boolean isSolid = ID >= KlineZoom.fallbackIndex;
        // 箭头头部高度
        int arrowHead;
        // Arrow sizes scale with Density.scaleFactor and are truncated to int. The base size is
        // used when the product truncates to 0. Example: scaleFactor 1.5 gives head 6 and tail 7.
        if ((int) (Density.scaleFactor * 4.0F) == 0) {
            arrowHead = 4;
        } else {
            arrowHead = (int) (Density.scaleFactor * 4.0F);
        }
        // 箭头尾部长度
        int arrowTail;
        if ((int) (Density.scaleFactor * 5.0F) == 0) {
            arrowTail = 5;
        } else {
            arrowTail = (int) (Density.scaleFactor * 5.0F);
        }
        // The caller's stroke width is the base. Rising candles are drawn 0.5 px wider and flat
        // ones 1 px wider.
        float strokeWidth = paint.getStrokeWidth();
        CurveData.CurveSeries jcmmData = baseData.getSeries(657913);
        double[] jcmm;
        if (jcmmData != null) {
            jcmm = jcmmData.getValues();
        } else {
            jcmm = null;
        }
        // A missing or too-short jcmm series turns off signal coloring for this call. Candles then
        // fall back to the rise and fall colors.
        if (jcmm == null || (startX >= jcmm.length || endX > jcmm.length)) {
            AppLog.logError("CurveGraphLine", "draw kline jcmm, but the data is not avaliable, jcmm=" + jcmm);
            drawJcmm = false;
        }
        int tempPos = 0;
        int highIndex = -1;
        int lowIndex = -1;
        for (int i = startX; i < endX && axisPos.length > tempPos; i++, tempPos++) {
            // The candle spans from left to left + interval around its centre. Example: axis 100
            // and interval 9 give halfInterval 4 and left 96.
            int halfInterval = interval / 2;
            int left = axisPos[tempPos] - halfInterval;
            if (high.length > i && low.length > i && close.length > i && !isInvalidValue(open[i])
                    && !isInvalidValue(high[i]) && !isInvalidValue(low[i]) && !isInvalidValue(close[i])) {
                int openY = valueToY(open[i], maxValue, minValue, topHeight, bottomHeight);
                int highY = valueToY(high[i], maxValue, minValue, topHeight, bottomHeight);
                int lowY = valueToY(low[i], maxValue, minValue, topHeight, bottomHeight);
                int closeY = valueToY(close[i], maxValue, minValue, topHeight, bottomHeight);
                // One out-of-range price skips the whole candle, so no partial candle is drawn.
                if (!allNonNegative(openY, highY, lowY, closeY)) {
                    continue;
                }
                float x = axisPos[tempPos];
                // Records the first visible position whose high equals the range max and whose low
                // equals the range min.
                if (drawExtremes) {
                    if (maxValue == high[i] && highIndex == -1) {
                        highIndex = tempPos;
                    }
                    if (minValue == low[i] && lowIndex == -1) {
                        lowIndex = tempPos;
                    }
                }
                // 与上一个收盘价比较
                boolean isFall = !(open[i] < close[i])
                        && (i <= 0 || open[i] != close[i] || !(close[i] >= close[i - 1]));
                if (drawJcmm) {
                    // getSignalColor maps jcmm values 1, 2 and 3 to theme colors. Any other value
                    // yields Integer.MIN_VALUE, and such candles are drawn in one fixed color.
                    int jcmmColor = getSignalColor(jcmm[i]);
                    if (jcmmColor == Integer.MIN_VALUE) {
                        if (isFall) {
                            paint.setStrokeWidth(strokeWidth);
                            paint.setColor(-4934476);
                            drawFallCandle(canvas, paint, isSolid, openY, closeY, highY, lowY, x, left, strokeWidth, interval);
                        } else {
                            paint.setStrokeWidth(strokeWidth + 0.5F);
                            paint.setColor(-4934476);
                            drawRiseCandle(canvas, paint, isSolid, openY, closeY, highY, lowY, x, left, strokeWidth, interval);
                        }
                    } else {
                        // With a signal color, a falling candle is drawn inline. In body mode its
                        // body is outlined with drawRectFrame instead of filled as drawFallCandle
                        // does, and the wicks run from the body edges. Rising candles reuse
                        // drawRiseCandle.
                        paint.setStrokeWidth(strokeWidth + 0.5F);
                        paint.setColor(jcmmColor);
                        if (isFall) {
                            if (isSolid) {
                                if (openY == closeY && openY == highY && openY == lowY) {
                                    paint.setStrokeWidth(strokeWidth + 1.0F);
                                    canvas.drawLine(left, openY, left + interval, openY, paint);
                                } else if (Math.abs(openY - closeY) <= 1) {
                                    paint.setStyle(Paint.Style.FILL);
                                    canvas.drawLine(left, closeY, left + interval, closeY, paint);
                                    canvas.drawLine(x, lowY, x, highY, paint);
                                } else {
                                    drawRectFrame(canvas, paint, left, openY, left + interval, closeY);
                                    canvas.drawLine(x, lowY, x, closeY, paint);
                                    canvas.drawLine(x, highY, x, openY, paint);
                                }
                            } else if (openY == closeY && openY == highY && openY == lowY) {
                                paint.setStrokeWidth(1.0F + strokeWidth);
                                canvas.drawLine(left, openY, left + interval, openY, paint);
                            } else {
                                canvas.drawLine(x, highY, x, lowY, paint);
                            }
                        } else {
                            drawRiseCandle(canvas, paint, isSolid, openY, closeY, highY, lowY, x, left, strokeWidth, interval);
                        }
                    }
                } else if (isFall) {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(fallColor);
                    drawFallCandle(canvas, paint, isSolid, openY, closeY, highY, lowY, x, left, strokeWidth, interval);
                } else {
                    paint.setStrokeWidth(strokeWidth + 0.5F);
                    paint.setColor(riseColor);
                    drawRiseCandle(canvas, paint, isSolid, openY, closeY, highY, lowY, x, left, strokeWidth, interval);
                }
                // Overlays are drawn after the candle, so they sit on top of it. Data index 0
                // means no overlay.
                if (lineDataHolder != null) {
                    int dataIndex = lineDataHolder.getDataIndex();
                    if (dataIndex != 0) {
                        if (dataIndex == 3) {
                            drawTradeSignal(canvas, paint, dataIndex, lineDataHolder, i, topHeight, bottomHeight, lowY,
                                    highY, x, interval, riseColor, fallColor);
                        } else if (dataIndex == 4) {
                            drawXunlongSignal(canvas, paint, dataIndex, lineDataHolder, i, topHeight, bottomHeight,
                                    lowY, highY, x, interval, riseColor, signalBottom);
                        } else if (dataIndex == 1) {
                            HashMap<Integer, CurveData.CurveSeries> map = lineDataHolder.getLineDataMap();
                            if (map != null) {
                                CurveData.CurveSeries signalData = map.get(dataIndex);
                                if (signalData != null) {
                                    double[] signals = signalData.getValues();
                                    // Arrow signals are used only when the signal series is
                                    // exactly as long as the open series and covers index i.
                                    if (signals != null && openData != null && openData.getSize() == signals.length
                                            && signals.length > i) {
                                        if (signals[i] == 1.0) {
                                            // 向上箭头
                                            Path path = new Path();
                                            // The up arrow normally goes below the low, pointing
                                            // up at it. When the space down to bottomHeight is
                                            // less than 3 + tail + head, it is drawn above the
                                            // high instead. Example: bottomHeight 400, lowY 390,
                                            // tail 5, head 4 gives 10 < 12, so it goes above. Its
                                            // stem is interval wide and its wings reach interval
                                            // on each side.
                                            if (bottomHeight - lowY < 3 + arrowTail + arrowHead) {
                                                float halfX = halfInterval;
                                                float leftX = x - halfX;
                                                highY -= 3;
                                                float baseY = highY;
                                                path.moveTo(leftX, baseY);
                                                float rightX = halfX + x;
                                                path.lineTo(rightX, baseY);
                                                int shoulder = highY - arrowTail;
                                                float shoulderY = shoulder;
                                                path.lineTo(rightX, shoulderY);
                                                float wing = interval;
                                                path.lineTo(x + wing, shoulderY);
                                                path.lineTo(x, shoulder - arrowHead);
                                                path.lineTo(x - wing, shoulderY);
                                                path.lineTo(leftX, shoulderY);
                                                path.close();
                                            } else {
                                                // lowY and highY are local copies, so the 3 px shift
                                                // moves only the arrow and not the candle already
                                                // drawn.
                                                lowY += 3;
                                                path.moveTo(x, lowY);
                                                float wing = interval;
                                                int shoulder = lowY + arrowHead;
                                                float shoulderY = shoulder;
                                                path.lineTo(x - wing, shoulderY);
                                                float halfX = halfInterval;
                                                float leftX = x - halfX;
                                                path.lineTo(leftX, shoulderY);
                                                float tailY = shoulder + arrowTail;
                                                path.lineTo(leftX, tailY);
                                                float rightX = halfX + x;
                                                path.lineTo(rightX, tailY);
                                                path.lineTo(rightX, shoulderY);
                                                path.lineTo(x + wing, shoulderY);
                                                path.close();
                                            }
                                            paint.setColor(riseColor);
                                            paint.setStyle(Paint.Style.FILL);
                                            canvas.drawPath(path, paint);
                                        } else if (signals[i] == -1.0) {
                                            // 向下箭头
                                            Path path = new Path();
                                            // The down arrow mirrors the up arrow. It normally
                                            // sits above the high, pointing down, and moves below
                                            // the low when the space up to topHeight is less than
                                            // 3 + tail + head. It is filled with Color.GREEN
                                            // rather than a theme color.
                                            if (highY - topHeight < 3 + arrowTail + arrowHead) {
                                                float halfX = halfInterval;
                                                float leftX = x - halfX;
                                                lowY += 3;
                                                float baseY = lowY;
                                                path.moveTo(leftX, baseY);
                                                float rightX = halfX + x;
                                                path.lineTo(rightX, baseY);
                                                int shoulder = lowY + arrowTail;
                                                float shoulderY = shoulder;
                                                path.lineTo(rightX, shoulderY);
                                                float wing = interval;
                                                path.lineTo(x + wing, shoulderY);
                                                path.lineTo(x, shoulder + arrowHead);
                                                path.lineTo(x - wing, shoulderY);
                                                path.lineTo(leftX, shoulderY);
                                                path.close();
                                            } else {
                                                int tip = highY - 3;
                                                path.moveTo(x, tip);
                                                float wing = interval;
                                                int shoulder = tip - arrowHead;
                                                float shoulderY = shoulder;
                                                path.lineTo(x - wing, shoulderY);
                                                float halfX = halfInterval;
                                                float leftX = x - halfX;
                                                path.lineTo(leftX, shoulderY);
                                                float tailY = shoulder - arrowTail;
                                                path.lineTo(leftX, tailY);
                                                float rightX = halfX + x;
                                                path.lineTo(rightX, tailY);
                                                path.lineTo(rightX, shoulderY);
                                                path.lineTo(x + wing, shoulderY);
                                                path.close();
                                            }
                                            paint.setColor(Color.GREEN);
                                            paint.setStyle(Paint.Style.FILL);
                                            canvas.drawPath(path, paint);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Without a start index in the window, the gap band starts at the first visible position.
        int firstIndex = 0;
        // The gap band needs extreme drawing on and the stored preference set to 1. Its range
        // comes from the extra object of a fixed series id and must be a CurveData.CurveRange.
        if (drawExtremes && isKgapEnabled()) {
            CurveData.CurveSeries kgapData = baseData.getSeries(36941);
            if (kgapData != null && kgapData.getExtra() != null) {
                kgapRange = (CurveData.CurveRange) kgapData.getExtra();
            }
            if (kgapRange != null) {
                paint.setColor(HexinApplication.getHxApplication().getResources()
                        .getColor(R.color.transparent_gray));
                // The band is drawn only if it starts before the window end and both its low and
                // high lie inside [min, max], so both map to real rows.
                if (kgapRange.getStartIndex() < endX && kgapRange.getLow() <= maxValue && kgapRange.getLow() >= minValue
                        && kgapRange.getHigh() >= minValue && kgapRange.getHigh() <= maxValue) {
                    int valueLow = valueToY(kgapRange.getLow(), maxValue, minValue, topHeight, bottomHeight);
                    int valueHigh = valueToY(kgapRange.getHigh(), maxValue, minValue, topHeight, bottomHeight);
                    // bottomY is the high's row when that lies at least one pixel below the low's
                    // row; otherwise it is the low's row + 1. The band is therefore at least one
                    // pixel tall.
                    int bottomY = valueHigh - valueLow < 1 ? valueLow + 1 : valueHigh;
                    // The band runs from the start point's x to the full width. A start before the
                    // window is drawn from the first visible position.
                    fillRect(canvas, paint, axisPos[kgapRange.getStartIndex() > startX
                            ? kgapRange.getStartIndex() - startX : firstIndex], valueLow, width, bottomY);
                }
            }
        }
        // Extreme labels come last. drawValueLabels resets the paint completely, so the caller's
        // paint settings are gone afterwards.
        if (drawExtremes) {
            drawValueLabels(canvas, paint, curveLine, baseData, axisPos, startX, endX, topHeight, bottomHeight, width,
                    high, low);
        }
    }

    /**
     * 绘制买卖信号
     */
    private static void drawTradeSignal(Canvas canvas, Paint paint, int type, LineDataHolder lineDataHolder, int index,
                                        int topHeight, int bottomHeight, int lowY, int highY, float x, int interval,
                                        int riseColor, int fallColor) {
        // Draws a dashed 10dp guide line from the candle plus an icon 1.5 x the candle spacing.
        // Signal 1 uses the rising icon and color. Signal 2 uses the falling ones, and 3 the
        // neutral ones with a fixed resource color. Other values draw nothing. Example: interval
        // 10 gives a 15 px icon.
        int evenColor = ThemeManager.getColor(R.color.color_168cc4_2496cc);
        int lineLength = HexinApplication.getHxApplication().getResources()
                .getDimensionPixelSize(R.dimen.dimen_10dp);
        int dashUnit = HexinApplication.getHxApplication().getResources()
                .getDimensionPixelSize(R.dimen.dimen_3dp);
        int iconSize = (int) (interval * 1.5);
        HashMap<Integer, CurveData.CurveSeries> map = lineDataHolder.getLineDataMap();
        if (map != null) {
            CurveData.CurveSeries signalData = map.get(type);
            if (signalData != null) {
                double[] signals = signalData.getValues();
                if (signals != null && index < signals.length) {
                    Path path = new Path();
                    int iconLeft;
                    int iconTop;
                    Bitmap bitmap;
                    if (signals[index] == 1.0) {
                        // Signal 1 prefers the space below the low. When bottomHeight - lowY is
                        // less than icon + line, the line and icon go above the high instead.
                        if (bottomHeight - lowY < iconSize + lineLength) {
                            // A move, one line and close() on two points traces a single line
                            // segment, which the dashed stroke renders.
                            path.moveTo(x, highY);
                            int lineEnd = highY - lineLength;
                            path.lineTo(x, lineEnd);
                            path.close();
                            // iconLeft centres the icon on x, using integer division of its size.
                            iconLeft = (int) (x - iconSize / 2);
                            iconTop = lineEnd - iconSize;
                        } else {
                            path.moveTo(x, lowY);
                            iconTop = lowY + lineLength;
                            path.lineTo(x, iconTop);
                            path.close();
                            iconLeft = (int) (x - iconSize / 2);
                        }
                        paint.setColor(riseColor);
                        bitmap = BitmapUtils.decodeResourceScaled(HexinApplication.getHxApplication().getResources(),
                                ThemeManager.getDrawableRes(R.drawable.by15_duo), iconSize, iconSize);
                    } else if (signals[index] == 2.0) {
                        // Signals 2 and 3 prefer the space above the high. When highY - topHeight
                        // is too small, they move below the low.
                        if (highY - topHeight < iconSize + lineLength) {
                            path.moveTo(x, lowY);
                            iconTop = lowY + lineLength;
                            path.lineTo(x, iconTop);
                            path.close();
                            iconLeft = (int) (x - iconSize / 2);
                        } else {
                            path.moveTo(x, highY);
                            int lineEnd = highY - lineLength;
                            path.lineTo(x, lineEnd);
                            path.close();
                            iconLeft = (int) (x - iconSize / 2);
                            iconTop = lineEnd - iconSize;
                        }
                        paint.setColor(fallColor);
                        bitmap = BitmapUtils.decodeResourceScaled(HexinApplication.getHxApplication().getResources(),
                                ThemeManager.getDrawableRes(R.drawable.by15_kong), iconSize, iconSize);
                    } else {
                        if (signals[index] != 3.0) {
                            return;
                        }
                        if (highY - topHeight < iconSize + lineLength) {
                            path.moveTo(x, lowY);
                            iconTop = lowY + lineLength;
                            path.lineTo(x, iconTop);
                            path.close();
                            iconLeft = (int) (x - iconSize / 2);
                        } else {
                            path.moveTo(x, highY);
                            int lineEnd = highY - lineLength;
                            path.lineTo(x, lineEnd);
                            path.close();
                            iconLeft = (int) (x - iconSize / 2);
                            iconTop = lineEnd - iconSize;
                        }
                        paint.setColor(evenColor);
                        bitmap = BitmapUtils.decodeResourceScaled(HexinApplication.getHxApplication().getResources(),
                                ThemeManager.getDrawableRes(R.drawable.by15_ping), iconSize, iconSize);
                    }
                    // The dash and gap are each 3dp long. The path effect is cleared after
                    // drawing, but STROKE style, width 1 and anti-aliasing stay on the paint.
                    float dash = dashUnit;
                    paint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, dash));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(1.0F);
                    paint.setAntiAlias(true);
                    canvas.drawPath(path, paint);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, iconLeft, iconTop, paint);
                    }
                    paint.setPathEffect(null);
                }
            }
        }
    }

    /**
     * Draws a dashed guide line and a dragon icon 1.5 x the spacing for signal 1 (rising color) or
     * -1 (fixed resource color). Other values draw nothing. The bottom placement uses signalBottom
     * rather than the chart's bottom edge.
     */
    private static void drawXunlongSignal(Canvas canvas, Paint paint, int type, LineDataHolder lineDataHolder, int index,
                                          int topHeight, int bottomHeight, int lowY, int highY, float x, int interval,
                                          int riseColor, int signalBottom) {
        int downColor = ThemeManager.getColor(R.color.color_009234_00d176);
        int lineGap = HexinApplication.getHxApplication().getResources()
                .getDimensionPixelSize(R.dimen.dimen_3dp);
        int iconSize = (int) (interval * 1.5);
        HashMap<Integer, CurveData.CurveSeries> map = lineDataHolder.getLineDataMap();
        if (map != null) {
            CurveData.CurveSeries signalData = map.get(type);
            if (signalData != null) {
                double[] signals = signalData.getValues();
                if (signals != null && index < signals.length) {
                    double signal = signals[index];
                    int iconTop = 0;
                    int iconLeft;
                    float lineEnd;
                    Bitmap bitmap;
                    float lineStart;
                    if (signal == 1.0) {
                        // Signal 1 prefers the bottom. The icon's bottom edge sits at
                        // signalBottom, and the line runs from 3dp below the low to the icon's
                        // top. Without room, the icon stays at y = 0 and the line runs from just
                        // above the high to the icon's bottom at y = iconSize.
                        if (signalBottom - lowY > iconSize + lineGap) {
                            lineStart = lowY + lineGap;
                            iconTop = signalBottom - iconSize;
                            lineEnd = iconTop;
                        } else {
                            lineStart = highY - lineGap;
                            lineEnd = iconSize;
                        }
                        iconLeft = (int) (x - iconSize / 2);
                        paint.setColor(riseColor);
                        bitmap = BitmapUtils.decodeResourceScaled(HexinApplication.getHxApplication().getResources(),
                                ThemeManager.getDrawableRes(R.drawable.xunlong_duo), iconSize, iconSize);
                    } else {
                        if (signals[index] != -1.0) {
                            return;
                        }
                        // Signal -1 prefers the top placement when the space above the high
                        // exceeds icon + gap. Otherwise it uses the bottom placement.
                        if (highY - topHeight > iconSize + lineGap) {
                            lineStart = highY - lineGap;
                            lineEnd = iconSize;
                        } else {
                            lineStart = lowY + lineGap;
                            iconTop = signalBottom - iconSize;
                            lineEnd = iconTop;
                        }
                        iconLeft = (int) (x - iconSize / 2);
                        paint.setColor(downColor);
                        bitmap = BitmapUtils.decodeResourceScaled(HexinApplication.getHxApplication().getResources(),
                                ThemeManager.getDrawableRes(R.drawable.xunlong_kong), iconSize, iconSize);
                    }
                    // The dash is 10 px on and 5 px off. The path effect is cleared after drawing,
                    // while STROKE style and width 1 stay on the paint.
                    paint.setPathEffect(new DashPathEffect(new float[]{10.0F, 5.0F}, 0.0F));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(1.0F);
                    canvas.drawLine(x, lineStart, x, lineEnd, paint);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, iconLeft, iconTop, paint);
                    }
                    paint.setPathEffect(null);
                }
            }
        }
    }

    /**
     * 阳线
     */
    private static void drawRiseCandle(Canvas canvas, Paint paint, boolean isSolid, int openY, int closeY, int highY,
                                       int lowY, float x, int left, float strokeWidth, int interval) {
        // Draws a rising candle with the current paint. A candle with all four rows equal becomes
        // a horizontal tick 1 px thicker. A body at most 1 px tall becomes a close tick plus a
        // full wick. Otherwise the body is outlined from close (top) to open (bottom), and wicks
        // run from the high to the body top and from the low to the body bottom. Without bodies, a
        // single high-low line is drawn.
        if (isSolid) {
            if (openY == closeY && openY == highY && openY == lowY) {
                paint.setStrokeWidth(strokeWidth + 1.0F);
                float y = openY;
                canvas.drawLine(left, y, left + interval, y, paint);
            } else if (Math.abs(openY - closeY) <= 1) {
                // FILL set here stays on the paint for later candles and callers.
                paint.setStyle(Paint.Style.FILL);
                float y = closeY;
                canvas.drawLine(left, y, left + interval, y, paint);
                canvas.drawLine(x, lowY, x, highY, paint);
            } else {
                drawRectFrame(canvas, paint, left, closeY, left + interval, openY);
                // The half-pixel offsets make the wicks meet the outline stroke drawn by
                // drawRectFrame.
                canvas.drawLine(x, highY, x, closeY + halfPixel, paint);
                canvas.drawLine(x, lowY, x, openY - halfPixel, paint);
            }
        } else if (openY == closeY && openY == highY && openY == lowY) {
            paint.setStrokeWidth(strokeWidth + 1.0F);
            float y = openY;
            canvas.drawLine(left, y, left + interval, y, paint);
        } else {
            canvas.drawLine(x, lowY, x, highY, paint);
        }
    }

    /**
     * 阴线
     */
    private static void drawFallCandle(Canvas canvas, Paint paint, boolean isSolid, int openY, int closeY, int highY,
                                       int lowY, float x, int left, float strokeWidth, int interval) {
        // Draws a falling candle. The rules match drawRiseCandle, except the body is filled from
        // open to close with fillRect, and one high-low line is drawn over it.
        if (isSolid) {
            if (openY == closeY && openY == highY && openY == lowY) {
                paint.setStrokeWidth(strokeWidth + 1.0F);
                float y = openY;
                canvas.drawLine(left, y, left + interval, y, paint);
            } else if (Math.abs(openY - closeY) <= 1) {
                paint.setStyle(Paint.Style.FILL);
                float y = closeY;
                canvas.drawLine(left, y, left + interval, y, paint);
                canvas.drawLine(x, lowY, x, highY, paint);
            } else {
                fillRect(canvas, paint, left, openY, left + interval, closeY);
                canvas.drawLine(x, lowY, x, highY, paint);
            }
        } else if (openY == closeY && openY == highY && openY == lowY) {
            paint.setStrokeWidth(strokeWidth + 1.0F);
            float y = openY;
            canvas.drawLine(left, y, left + interval, y, paint);
        } else {
            canvas.drawLine(x, lowY, x, highY, paint);
        }
    }

    /**
     * Maps a signal value to a theme color: 1 gives red, 2 grey and 3 green. Any other value gives
     * Integer.MIN_VALUE, which callers test for.
     */
    public static int getSignalColor(double value) {
        if (value == 1.0) {
            return ThemeManager.getCurveColor("red");
        }
        if (value == 2.0) {
            return ThemeManager.getCurveColor("grey");
        }
        if (value == 3.0) {
            return ThemeManager.getCurveColor("green");
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Draws one vertical line per point from the bottom edge up to a height proportional to (value
     * - min) / range. Values equal to the min or to zero are skipped. Example: bounds 200, min 0,
     * max 100 and value 25 give 50 px, from y 150 to 200.
     */
    public static void drawHistogram(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                     int[] axisPos, int startX, int endX, int bounds) {
        if (axisPos == null || axisPos.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawHistogram axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length == 0) {
            AppLog.logError("CurveGraphLine", "drawHistogram dataIds == null || dataIds.length <= 0");
            return;
        }
        double[] value = null;
        CurveData.CurvePoint maxPrice = baseData.getMaxMin(curveLine.getClassId());
        if (maxPrice == null)
            return;
        double maxValue = maxPrice.getMax();
        double minValue = maxPrice.getMin();
        double rang = maxValue - minValue;
        if (rang == 0 || CurveDataUtil.isInvalid(maxValue) || CurveDataUtil.isInvalid(minValue)) {
            return;
        }
        CurveData.CurveSeries kcurvevalue = baseData.getSeries(drawDataIds[0]);
        String[] color = null;
        if (kcurvevalue != null) {
            value = kcurvevalue.getValues();
            color = kcurvevalue.getColors();
        }
        // The window must fit inside the value series. The color array is checked per index in the
        // loop.
        if (value == null || color == null || startX >= value.length || endX > value.length) {
            return;
        }

        int rate = bounds;
        int tempPos = 0;
        for (int tempI = startX; tempI < endX; tempI++, tempPos++) {
            double tValue = value[tempI];
            if (tValue != minValue && tValue != 0 && axisPos.length > tempPos && color.length > tempI) {
                float tempCodrinateX = axisPos[tempPos] + halfPixel;
                float tempY = (float) (rate * Math.abs(tValue - minValue) / rang);
                // Heights under one pixel are raised to 1.5 px, so a value just above min still
                // shows.
                if (tempY < 1) {
                    tempY = 1.5f;
                }
                float baseLine = bounds;
                float tempXY = baseLine - tempY;
                // Only a value above max gives a negative top. Such lines are not drawn.
                if (!(tempXY < 0)) {
                    // A missing color name keeps whatever color the paint already had, usually the
                    // previous point's.
                    if (color[tempI] != null) {
                        backParint.setColor(ThemeManager.getCurveColor(color[tempI]));
                    }
                    baseGraph.drawLine(tempCodrinateX, tempXY, tempCodrinateX, baseLine, backParint);
                }
            }
        }
        // A white line at half height is added when the data asks for it and its stock code is not
        // excluded by CurveResourceConfig.
        if (baseData.useWhiteLine() && !CurveResourceConfig.isExcluded(baseData.getStockCode())) {
            backParint.setColor(ThemeManager.getCurveColor("white"));
            float middleY = bounds / 2;
            baseGraph.drawLine(0, middleY, axisPos[axisPos.length - 1] + halfPixel, middleY, backParint);
        }
    }

    /**
     * Draws filled bars from a baseline, upward for positive values and downward for negative
     * ones. mode 1 drops negatives, mode 2 drops positives, and any other mode drops invalid and
     * zero values. At least two axis positions are needed.
     */
    public static void drawBar(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                               int[] axisPos, int interval, int startX, int endX, int bounds, int mode) {

        if ((axisPos == null) || (axisPos.length <= 1)) {
            AppLog.logError("CurveGraphLine", "drawBar axisPos == null || axisPos.length <= 0");
            return;
        }
        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawBar dataIds == null || dataIds.length <= 0");
            return;
        }
        CurveData.CurvePoint maxPrice = baseData.getMaxMin(curveLine.getClassId());
        if (maxPrice == null) {
            AppLog.logError("CurveGraphLine", "drawBar maxMin == null");
            return;
        }
        double maxValue = maxPrice.getMax();
        double minValue = maxPrice.getMin();
        double rang = maxValue - minValue;

        if (rang == 0 || CurveDataUtil.isInvalid(maxValue) || CurveDataUtil.isInvalid(minValue)) {
            return;
        }

        double value[] = null;
        CurveData.CurveSeries kcurvevalue = baseData.getSeries(drawDataIds[0]);
        String[] color = null;
        if (kcurvevalue != null) {
            value = kcurvevalue.getValues();
            color = kcurvevalue.getColors();
        }
        if (value == null) {
            return;
        }

        // The first description color is the default. A per-point color name, when present,
        // replaces it and stays set for later bars.
        int defaultColor = ThemeManager.getCurveColor(curveLine.getColorAt(0));
        if (startX >= value.length) {
            return;
        }
        // A window that runs past the series is shortened rather than rejected. Only a start past
        // the end returns.
        if (endX > value.length) {
            endX = value.length;
        }

        int scope = bounds;
        int max = bounds - 1;
        float markY;
        // With this flag the baseline sits where zero falls and the full height is the scale.
        // Example: bounds 200, min -20, max 80 gives markY 160, and a value of 40 rises 80 px to y
        // 80.
        if (curveLine.hasFlag33554432()) {
            // 这里因为 y 轴与屏幕坐标相反，所以要调换一下 minValue与maxValue 的顺序
            markY = bounds - (int) (scope * Math.abs(minValue) / rang);
        } else {
            // Otherwise the baseline is mid-height and both scope and range are halved. The scale
            // therefore stays bounds / range. Example: bounds 200 and range 100 give a value of 25
            // a height of 50 px above y 100.
            scope /= 2;
            markY = bounds / 2;
            rang /= 2.0;
        }

        markY += halfPixel;
        float tempX = -1;
        backParint.setStyle(Paint.Style.FILL);
        backParint.setColor(defaultColor);
        int tempPos = 0;
        // 画直线
        for (int startYTemp = startX, endXTemp = endX; startYTemp < endXTemp; startYTemp++, tempPos++) {
            double tempValue = value[startYTemp];
            if (mode == 1) {
                if (tempValue < 0) {
                    continue;
                }
            } else if (mode == 2) {
                if (tempValue > 0) {
                    continue;
                }
            } else if (CurveDataUtil.isInvalid(tempValue) || tempValue == 0) {
                continue;
            }

            // The bar is centred on its axis position. Without one, x becomes -interval/2, and the
            // bar is skipped by the tempX >= 0 test.
            tempX = (axisPos.length > tempPos ? axisPos[tempPos] : 0) - interval / 2;

            float scale = (float) (scope * tempValue / rang);
            // A bar shorter than one pixel keeps its direction but gets a length of one.
            if (Math.abs(scale) < 1) {
                if (scale > 0) {
                    scale = 1;
                } else {
                    scale = -1;
                }
            }

            float tempXY = markY - scale;
            // The bar end is clamped into [1, bounds - 1].
            if (tempXY <= 0) {
                tempXY = 1;
            } else if (tempXY >= bounds) {
                tempXY = max;
            }

            if (color != null && color.length > startYTemp && color[startYTemp] != null) {
                backParint.setColor(ThemeManager.getCurveColor(color[startYTemp]));
            }

            if (tempX >= 0) {
                // drawRect needs top < bottom, so the coordinates are ordered by the bar's
                // direction.
                if (scale > 0) {
                    baseGraph.drawRect(tempX, tempXY, tempX + interval, markY, backParint);
                } else {
                    baseGraph.drawRect(tempX, markY, tempX + interval, tempXY, backParint);
                }
            }
        }
        // The baseline runs from 0 to the right edge of the last bar that passed the mode filter,
        // in the paint's current color. If no bar passed, tempX is still -1, so the line ends at
        // interval - 1.
        baseGraph.drawLine(0, markY, tempX + interval, markY, backParint);
    }

    /**
     * 绘制收缩对倒图
     */
    public static void drawSqdb(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                int[] axisPos, int ID, int startX, int endX, int bounds) {
        // Each value of 1 draws a spike from the middle line down toward bottomY, and each value
        // of 2 draws one up toward topY. Other values are skipped. The shape depends on ID: 0
        // gives one line, 1 gives three stepped lines, and anything else gives a V of two
        // diagonals.
        float interval2 = KlineZoom.getSpacing(ID) / 2.0f;
        if ((axisPos == null) || (axisPos.length <= 0)) {
            AppLog.logError("CurveGraphLine", "drawSQDB axisPos == null || axisPos.length <= 0");
            return;
        }

        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length == 0) {
            AppLog.logError("CurveGraphLine", "drawSQDB dataIds == null || dataIds.length <= 0");
            return;
        }
        CurveData.CurveSeries kcurvevalue = baseData.getSeries(drawDataIds[0]);
        double[] value = null;
        String[] color = null;
        if (kcurvevalue != null) {
            value = kcurvevalue.getValues();
            color = kcurvevalue.getColors();
        }
        if ((value == null) || (color == null) || startX >= value.length || endX > value.length) {
            return;
        }

        // j is the right end of the base line: the last visible axis position plus the zoom
        // offset, or the canvas width when no point is visible.
        int j = baseGraph.getWidth();
        if (axisPos != null) {
            int temp = Math.min(endX - startX, axisPos.length);
            if (temp > 0) {
                j = axisPos[temp - 1] + KlineZoom.getOffset(ID);
            }
        }

        int max = bounds;
        // 上升长度
        int moveLength = (int) (max * 0.08);
        int step = max / 6;
        int topY = moveLength;
        int bottomY = bounds - moveLength;
        float baseY = max / 2 + halfPixel;

        int tempPos = 0;
        // 画直线
        for (int startYTemp = startX; startYTemp < endX; startYTemp++, tempPos++) {
            float tempCodrinateX = axisPos.length > tempPos ? axisPos[tempPos] : 0;
            // The value is cast to int before the validity check, so fractional values count by
            // their whole part.
            int tValue = (int) value[startYTemp];
            if (CurveDataUtil.isInvalid((double) tValue)) {
                continue;
            }
            int tempColor;
            if (color[startYTemp] != null) {
                tempColor = ThemeManager.getCurveColor(color[startYTemp]);
            } else {
                tempColor = 0;
            }
            float baseHeight;
            int offset;
            if (tValue == 1) {
                if (color.length > startYTemp) {
                    backParint.setColor(tempColor);
                }
                baseHeight = bottomY;
                offset = -step;
            } else if (tValue == 2) {
                if (color.length > startYTemp) {
                    backParint.setColor(tempColor);
                }
                baseHeight = topY;
                offset = step;
            } else {
                continue;
            }

            // For ID 1, each further line is 1 px further left and one step shorter. Example: with
            // value 1 and bounds 200 the lines end at 184, 151 and 118.
            if (ID == 0) {
                float lineX = tempCodrinateX + interval2;
                baseGraph.drawLine(lineX, baseY, lineX, baseHeight, backParint);
            } else if (ID == 1) {
                float lineX = tempCodrinateX + (interval2 + 1f);
                baseGraph.drawLine(lineX, baseY, lineX, baseHeight, backParint);
                float midX = lineX - 1f;
                float midY = baseHeight + offset;
                baseGraph.drawLine(midX, baseY, midX, midY, backParint);
                float innerX = midX - 1f;
                baseGraph.drawLine(innerX, baseY, innerX, midY + offset, backParint);
            } else {
                // Two diagonals start on the middle line at x - interval2 and x + interval2 and
                // meet at x at the spike end.
                baseGraph.drawLine(tempCodrinateX - interval2, baseY, tempCodrinateX, baseHeight, backParint);
                baseGraph.drawLine(tempCodrinateX + interval2, baseY, tempCodrinateX, baseHeight, backParint);
            }
        }

        // The middle line is drawn last, in CQPAINT_COLOR, across to j on top of the spikes.
        backParint.setColor(CQPAINT_COLOR);
        baseGraph.drawLine(0, baseY, j, baseY, backParint);
    }

    /**
     * 绘制短平快
     */
    public static void drawDpqyb(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                 int[] axisPos, int ID, int startX, int endX, int bounds) {
        // 计算 k线的宽度
        int interval = KlineZoom.getSpacing(ID);
        // Splits the height into three lanes of bounds/3. Values 1, 2 and 3 draw a 6 px thick
        // segment in lane 0, 1 or 2 from this point's x to the next point's x, using description
        // colors 0 to 2. Zero values are skipped. A 1 px connector in color 3 joins lanes where
        // the value changes.
        if ((axisPos == null) || (axisPos.length <= 0)) {
            AppLog.logError("CurveGraphLine", "drawDPQYB axisPos == null || axisPos.length <= 0");
            return;
        }

        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length == 0) {
            AppLog.logError("CurveGraphLine", "drawDPQYB dataIds == null || dataIds.length <= 0");
            return;
        }

        String[] color = curveLine.getColors();
        if (color == null || color.length == 0) {
            AppLog.logError("CurveGraphLine", "drawDPQYB colors == null || colors.length == 0");
            return;
        }
        CurveData.CurveSeries kcurvevalue = baseData.getSeries(drawDataIds[0]);
        double[] value = kcurvevalue != null ? kcurvevalue.getValues() : null;
        if (value == null) {
            return;
        }

        if (startX >= value.length || endX > value.length) {
            return;
        }
        // Example: bounds 90 gives lanes 30 tall with centres at 12, 42 and 72, the same values
        // textOffset returns.
        int height = bounds / 3;

        int tempCodrinateX = 0;
        int nextDotFromX = 0;
        int centerLineY = 0;

        int tempPos = 0;
        for (int i = startX; i < endX; i++, tempPos++) {
            int tValue;
            if (value.length > i) {
                tValue = (int) value[i];
            } else {
                tValue = 0;
            }
            if (tValue == 0) {
                continue;
            }
            if (axisPos.length > tempPos) {
                tempCodrinateX = axisPos[tempPos];
            }
            // The last point of the window has no next x, so its segment ends one spacing to the
            // right.
            int lastIndex = endX - 1;
            if (i == lastIndex) {
                nextDotFromX = tempCodrinateX + interval;
            } else if (axisPos.length > tempPos + 1) {
                nextDotFromX = axisPos[tempPos + 1];
            }
            if (tValue == 1) {
                centerLineY = (height - 6) / 2;
                if (color[0] != null) {
                    backParint.setColor(ThemeManager.getCurveColor(color[0]));
                }
                // Anti-aliasing, FILL and the 6 px stroke stay on the paint after the method
                // returns.
                backParint.setAntiAlias(true);
                backParint.setStyle(Paint.Style.FILL);
                backParint.setStrokeWidth(6.0F);
                baseGraph.drawLine(tempCodrinateX, centerLineY, nextDotFromX, centerLineY, backParint);
            } else if (tValue == 2) {
                centerLineY = (height - 6) / 2 + height;
                if ((color.length > 1) && (color[1] != null)) {
                    backParint.setColor(ThemeManager.getCurveColor(color[1]));
                }
                backParint.setAntiAlias(true);
                backParint.setStyle(Paint.Style.FILL);
                backParint.setStrokeWidth(6.0F);
                baseGraph.drawLine(tempCodrinateX, centerLineY, nextDotFromX, centerLineY, backParint);
            } else if (tValue == 3) {
                centerLineY = height * 2 + (height - 6) / 2;
                if ((color.length > 2) && (color[2] != null)) {
                    backParint.setColor(ThemeManager.getCurveColor(color[2]));
                }
                backParint.setAntiAlias(true);
                backParint.setStyle(Paint.Style.FILL);
                backParint.setStrokeWidth(6.0F);
                baseGraph.drawLine(tempCodrinateX, centerLineY, nextDotFromX, centerLineY, backParint);
            }

            // 连接线
            if (i != lastIndex) {
                // The connector is drawn only when the next value differs and is not the fixed
                // skip value, and a fourth color exists. It runs vertically at the segment's right
                // end from this lane's centre to the next lane's centre.
                if ((value.length > i + 1) && (value[i + 1] != tValue) && (value[i + 1] != -2.147483648E09)
                        && (color.length > 3) && (color[3] != null)) {
                    backParint.setColor(ThemeManager.getCurveColor(color[3]));
                    backParint.setStrokeWidth(1.0F);

                    float nextDotToY;
                    if (value[i + 1] == 1.0) {
                        nextDotToY = textOffset(0, 0, height);
                    } else if (value[i + 1] == 2.0) {
                        nextDotToY = textOffset(0, 1, height);
                    } else if (value[i + 1] == 3.0) {
                        nextDotToY = textOffset(0, 2, height);
                    } else {
                        // A next value outside 1 to 3 leads the connector to the top edge, y 0.
                        nextDotToY = 0.0F;
                    }
                    float lineX = nextDotFromX;
                    baseGraph.drawLine(lineX, centerLineY, lineX, nextDotToY, backParint);
                }
            }
        }
    }

    /**
     * Draws a hollow circle per point, taking values from the third data id. Each circle has
     * radius half the candle spacing and that point's own color from the series. It is kept fully
     * inside [0, bounds] vertically.
     */
    public static void drawSar(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                               int[] axisPos, int ID, int startX, int endX, int bounds) {

        if ((axisPos == null || axisPos.length <= 0)) {
            AppLog.logError("CurveGraphLine", "drawSAR axisPos == null || axisPos.length <= 0");
            return;
        }
        String colorName = curveLine.getColorAt(0);
        String textName = curveLine.getColorAt(1);
        if (colorName == null || textName == null) {
            return;
        }
        int color = ThemeManager.getCurveColor(colorName);
        int textColor = ThemeManager.getCurveColor(textName);
        if (color == Integer.MIN_VALUE || textColor == Integer.MIN_VALUE) {
            return;
        }
        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length <= 2) {
            AppLog.logError("CurveGraphLine", "drawSAR dataIds == null || dataIds.length <= 2");
            return;
        }
        double[] sar = null;
        int heithH = bounds;
        CurveData.CurvePoint maxPrice = baseData.getMaxMin(curveLine.getClassId());
        if (maxPrice == null)
            return;
        double maxValue = maxPrice.getMax();
        double minValue = maxPrice.getMin();
        if (CurveDataUtil.isInvalid(maxValue) || CurveDataUtil.isInvalid(minValue)) {
            return;
        }
        if (!curveLine.isMaxMinEqu() && maxValue == minValue) {
            return;
        }

        // Rejects a negative decimal count taken from the price data or the description, as
        // drawKLine does.
        int parEndDcimal = curveLine.hasFlag128() ? baseData.getPriceDecimal() : curveLine.getParamDec();
        if (parEndDcimal < 0) {
            return;
        }
        CurveData.CurveSeries kcurvevalue = baseData.getSeries(drawDataIds[2]);
        if (kcurvevalue != null) {
            sar = kcurvevalue.getValues();
        }
        if (sar == null) {
            return;
        }

        if (startX >= sar.length || endX > sar.length) {
            AppLog.logError("CurveGraphLine", "drawSAR start >= sar.length || end > sar.length");
            return;
        }
        float radius = KlineZoom.getSpacing(ID) / 2.0F;

        backParint.setStyle(Paint.Style.STROKE);

        int tempPos = 0;
        for (int startYTemp = startX, endXTemp = endX; startYTemp < endXTemp; startYTemp++, tempPos++) {
            if (sar[startYTemp] == 2.147483647E09) {
                continue;
            }

            // A point with no color name in the series is skipped rather than drawn in a default
            // color.
            if (kcurvevalue.getColors() == null || kcurvevalue.getColors().length <= startYTemp) {
                continue;
            }

            backParint.setColor(ThemeManager.getCurveColor(kcurvevalue.getColors()[startYTemp]));
            float tempCodrinateX = 0;
            if (axisPos.length > tempPos) {
                tempCodrinateX = axisPos[tempPos];
            }
            // 这里因为 y 轴与屏幕坐标相反，所以要调换一下 minValue与maxValue 的顺序
            int tempY = valueToY(sar[startYTemp], maxValue, minValue, 0, heithH);
            if (!allNonNegative(tempY)) {
                continue;
            }

            // Circles that would cross an edge are moved inward. Example: heithH 200, radius 4 and
            // tempY 198 become (int)(200 - 4 - 0.5) = 195.
            if (tempY + radius > heithH) {
                tempY = (int) (heithH - radius - halfPixel);
            } else if (tempY - radius < 0) {
                tempY = (int) (0 + radius + halfPixel);
            }
            baseGraph.drawCircle(tempCodrinateX, tempY, radius, backParint);
        }
    }

    /**
     * Builds one filled polygon instead of separate lines. It starts at (0, bounds), rises to the
     * first kept point's height at x = 0 and follows each kept point's height. It drops to the
     * bottom at the last kept x, and close() returns to the start. Heights follow drawHistogram:
     * (value - min) / range with a 1.5 px minimum.
     */
    public static void drawHistogramPath(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                         int[] axisPos, int ID, int startX, int endX, int bounds) {
        if ((axisPos == null) || (axisPos.length <= 0)) {
            AppLog.logError("CurveGraphLine", "drawHistogramPath axisPos == null || axisPos.length <= 0");
            return;
        }

        int tempIndex = 0;
        String colorName = curveLine.getColorAt(0);
        if (colorName == null) {
            return;
        }
        int curColor = ThemeManager.getCurveColor(colorName);
        if (curColor == Integer.MIN_VALUE) {
            return;
        }

        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length == 0) {
            AppLog.logError("CurveGraphLine", "drawHistogramPath dataIds == null || dataIds.length == 0");
            return;
        }

        double[] value = null;

        CurveData.CurvePoint maxPrice = baseData.getMaxMin(curveLine.getClassId());
        if (maxPrice == null)
            return;
        double maxValue = maxPrice.getMax();
        double minValue = maxPrice.getMin();
        double rang = maxValue - minValue;
        if (rang == 0 || CurveDataUtil.isInvalid(maxValue) || CurveDataUtil.isInvalid(minValue)) {
            return;
        }
        CurveData.CurveSeries kcurvevalue = baseData.getSeries(drawDataIds[0]);
        if (kcurvevalue != null) {
            value = kcurvevalue.getValues();
        }
        if (value == null || value.length == 0) {
            return;
        }

        if (startX >= value.length || endX > value.length) {
            return;
        }

        backParint.setColor(curColor);
        backParint.setStyle(Paint.Style.FILL);

        boolean isFirst = false;

        Path linePath = new Path();
        linePath.reset();
        int delta = bounds;

        int tempPos = 0;
        // 画直线
        for (int startYTemp = startX, endXTemp = endX; startYTemp < endXTemp; startYTemp++, tempPos++) {
            double price = value[startYTemp];
            // Values equal to min or zero, and positions without an axis x, are left out. The
            // outline joins straight across the gaps.
            if (price == minValue || price == 0 || axisPos.length <= tempPos) {
                continue;
            }
            float startXTemp = axisPos[tempPos] + halfPixel;
            float tempY = (float) (delta * Math.abs(price - minValue) / rang);
            if (tempY < 1) {
                tempY = 1.5f;
            }
            float baseLine = bounds;
            float tempX = baseLine - tempY;
            if (isFirst) {
                linePath.lineTo(startXTemp, tempX);
            } else {
                linePath.moveTo(0, baseLine);
                linePath.lineTo(0, tempX);
                linePath.lineTo(startXTemp, tempX);
                isFirst = true;
            }
            tempIndex = tempPos;
        }
        // The closing drop to the bottom is added only when the last kept point is past position
        // 0. Otherwise close() connects directly back to the start.
        if (tempIndex > 0 && isFirst) {
            linePath.lineTo(axisPos[tempIndex] + halfPixel, bounds);
        }
        linePath.close();

        baseGraph.drawPath(linePath, backParint);
    }

    /**
     * Draws OHLC bars: a vertical high-low line, an open tick to the left and a close tick to the
     * right, each half the spacing long. Falling points, judged as in drawKLine, use the second
     * color; the others use the first.
     */
    public static void drawBoolLine(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                    int[] axisPos, int ID, int startX, int endX, int bounds) {
        if (curveLine == null || baseData == null) {
            return;
        }
        if ((axisPos == null) || (axisPos.length <= 0)) {
            AppLog.logError("CurveGraphLine", "drawBoolLine axisPos == null || axisPos.length <= 0");
            return;
        }
        String colorName = curveLine.getColorAt(0);
        String textName = curveLine.getColorAt(1);
        if ((colorName == null) || (textName == null)) {
            return;
        }
        int color = ThemeManager.getCurveColor(colorName);
        int textColor = ThemeManager.getCurveColor(textName);
        if (color == Integer.MIN_VALUE || textColor == Integer.MIN_VALUE) {
            return;
        }

        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length < 4) {
            AppLog.logError("CurveGraphLine", "drawBoolLine dataIds == null || dataIds.length < 4");
            return;
        }

        CurveData.CurvePoint maxPrice = baseData.getMaxMin(curveLine.getClassId());
        if (maxPrice == null)
            return;
        double maxValue = maxPrice.getMax();
        double minValue = maxPrice.getMin();

        if (CurveDataUtil.isInvalid(maxValue) || CurveDataUtil.isInvalid(minValue)) {
            return;
        }

        if (!curveLine.isMaxMinEqu() && maxValue == minValue) {
            return;
        }
        int pricedec = curveLine.hasFlag128() ? baseData.getPriceDecimal() : curveLine.getParamDec();
        if (pricedec < 0) {
            return;
        }

        double[] open = null;
        double[] high = null;
        double[] low = null;
        double[] close = null;

        CurveData.CurveSeries openData = baseData.getSeries(drawDataIds[0]);
        CurveData.CurveSeries highData = baseData.getSeries(drawDataIds[1]);
        CurveData.CurveSeries lowData = baseData.getSeries(drawDataIds[2]);
        CurveData.CurveSeries closeData = baseData.getSeries(drawDataIds[3]);

        if (openData != null) {
            open = openData.getValues();
        }
        if (highData != null) {
            high = highData.getValues();
        }
        if (lowData != null) {
            low = lowData.getValues();
        }
        if (closeData != null) {
            close = closeData.getValues();
        }

        if (open == null || high == null || low == null || close == null) {
            return;
        }

        if (startX >= open.length || endX > open.length) {
            return;
        }

        float lineWidth = KlineZoom.getSpacing(ID) / 2.0f;

        int axisX = 0;
        for (int i = startX, j = 0; i < endX; i++, j++) {
            // Positions past axisPos reuse the last known x rather than being skipped.
            if (axisPos.length > j) {
                axisX = axisPos[j];
            }
            float offX = axisX + halfPixel;

            if (high.length <= i || low.length <= i || close.length <= i) {
                continue;
            }
            // y 轴与屏幕坐标相反，所以要调换一下 minValue与maxValue 的顺序
            float offOpen = valueToY(open[i], maxValue, minValue, 0, bounds);
            float offHigh = valueToY(high[i], maxValue, minValue, 0, bounds);
            float offLow = valueToY(low[i], maxValue, minValue, 0, bounds);
            float offClose = valueToY(close[i], maxValue, minValue, 0, bounds);
            if (!allNonNegative(offOpen, offHigh, offLow, offClose)) {
                continue;
            }

            if (!(open[i] < close[i]) && (i <= 0 || open[i] != close[i] || !(close[i] >= close[i - 1]))) {
                backParint.setColor(textColor);
            } else {
                backParint.setColor(color);
            }
            baseGraph.drawLine(offX - lineWidth, offOpen, offX, offOpen, backParint);
            baseGraph.drawLine(offX, offClose, offX + lineWidth, offClose, backParint);
            baseGraph.drawLine(offX, offLow, offX, offHigh, backParint);
        }
    }

    /**
     * Draws a bitmap icon per point. The series are [0] direction, [1] drawable id and [2] the
     * value giving the height. All three must have the same length.
     */
    public static void drawIcon(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                int[] axisPos, int ID, int startX, int endX, int topHeight, int bottomHeight) {

        if ((curveLine == null || baseData == null)) {
            return;
        }

        if ((axisPos == null || axisPos.length <= 0)) {
            AppLog.logError("CurveGraphLine", "drawIcon axisPos == null || axisPos.length <= 0");
            return;
        }

        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length < 2) {
            AppLog.logError("CurveGraphLine", "drawIcon dataIds is null");
            return;
        }
        CurveData.CurvePoint maxMin = baseData.getMaxMin(curveLine.getClassId());
        if (maxMin == null)
            return;
        double maxPrice = maxMin.getMax();
        double minPrice = maxMin.getMin();

        if (CurveDataUtil.isInvalid(maxPrice) || CurveDataUtil.isInvalid(minPrice)) {
            return;
        }

        if (!curveLine.isMaxMinEqu() && maxPrice == minPrice) {
            return;
        }
        // 此处 drawDataIds[1]为图标值，drawDataIds[0]为方向值
        CurveData.CurveSeries klineIconObject = baseData.getSeries(drawDataIds[0]);
        CurveData.CurveSeries iconObject = baseData.getSeries(drawDataIds[1]);
        double[] heightValues = null;
        double[] iconValues = null;
        double[] maxValues = null;
        if (iconObject != null) {
            iconValues = iconObject.getValues();
        }

        if (klineIconObject != null) {
            heightValues = klineIconObject.getValues();
        }

        if (heightValues == null || iconValues == null) {
            return;
        }

        // With this flag, no height series is read. A zero-filled array is used, so every icon
        // sits at the row of value 0, and is skipped when 0 lies outside [min, max].
        if (curveLine.hasFlag33554432()) {
            maxValues = new double[iconValues.length];
        } else if (drawDataIds.length >= 3) {
            CurveData.CurveSeries maxPriceObject = baseData.getSeries(drawDataIds[2]);
            if (maxPriceObject != null) {
                maxValues = maxPriceObject.getValues();
            }
        }

        if (maxValues == null) {
            return;
        }

        int size = iconValues.length;
        if (heightValues.length != size || maxValues.length != size || startX >= size || endX > size) {
            return;
        }

        float offX;
        float offY;
        float minY = topHeight;
        // Every visible point needs an axis position, otherwise nothing is drawn.
        if (endX - startX - 1 >= axisPos.length) {
            AppLog.logError("CurveGraphLine",
                    "drawIcon last index >= axisPos.length: end=" + endX + ", start=" + startX + ", axisPOs.length="
                            + axisPos.length);
            return;
        }
        for (int i = startX, j = 0; i < endX && axisPos.length > j; i++, j++) {
            offX = axisPos[j];
            double tempHeightValues = maxValues[i];// 高度值
            double iconSize = iconValues[i];// 图标索引值
            double iconValue = heightValues[i];// 方向值

            // Non-positive drawable ids, invalid heights and a zero direction draw nothing.
            if (iconSize <= 0 || CurveDataUtil.isInvalid(tempHeightValues) || iconValue == 0) {
                continue;
            }

            if (iconSize > 2.147483647E09) {
                // 不可用数据不画
                continue;
            }
            float tempHeithH = valueToY(tempHeightValues, maxPrice, minPrice, topHeight, bottomHeight);
            if (!allNonNegative(tempHeithH)) {
                continue;
            }
            // Drawable ids come from the series as doubles and are cast to int. Bitmaps come from
            // the shared cache, and recycled ones are skipped.
            Bitmap iconBitmap = loadBitmap((int) iconSize);
            if (iconBitmap == null || iconBitmap.isRecycled()) {
                continue;
            }
            int iconBitmapHeight = iconBitmap.getHeight();
            int iconBitmapWidth = iconBitmap.getWidth();
            if (iconBitmapHeight <= 0 || iconBitmapWidth <= 0) {
                continue;
            }
            // The icon is centred on the point horizontally, using integer division of its width,
            // and clamped to x >= 0.
            offX = offX - iconBitmapWidth / 2;
            // Direction 1 puts the icon above the point, with its bottom edge there. Other
            // directions put its top edge at the point.
            if (iconValue == 1) {
                tempHeithH -= iconBitmapHeight;
            }

            if (offX > axisPos[j]) {
                offX = axisPos[j];
            } else if (offX < 0) {
                offX = 0;
            }
            // The icon's top is clamped to [topHeight, bottomHeight]. At the lower clamp the icon
            // starts at the bottom edge.
            if (tempHeithH <= minY) {
                // 超出最上面的时候，画最上面
                offY = minY;
            } else if (tempHeithH >= bottomHeight) {
                // 超出最下面的时候，画最下面
                offY = bottomHeight;
            } else {
                offY = tempHeithH;
            }
            baseGraph.drawBitmap(iconBitmap, offX, offY, backParint);
        }
    }

    /**
     * Writes theme-defined text at points whose first-series value is nonzero. The value is the
     * key into ThemeManager's text mapping, which gives the strings and a color name. The second
     * series gives the vertical value, or zeros when the flag is set. Rows map over [0,
     * bottomHeight], and topHeight is used only for the dot option.
     */
    public static void drawTextToCurve(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                      int[] axisPos, int ID, int startX, int endX, int bottomHeight, int topHeight, float contentTextSize) {
        if (curveLine == null || baseData == null) {
            return;
        }
        if ((axisPos == null) || (axisPos.length <= 0)) {
            AppLog.logError("CurveGraphLine", "drawText axisPos == null || axisPos.length <= 0");
            return;
        }

        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length < 1) {
            AppLog.logError("CurveGraphLine", "drawText dataIds is null");
            return;
        }
        CurveData.CurvePoint maxMin = baseData.getMaxMin(curveLine.getClassId());
        if (maxMin == null)
            return;
        // 最高价
        double maxPrice = maxMin.getMax();
        // 最低价
        double minPrice = maxMin.getMin();
        if (CurveDataUtil.isInvalid(maxPrice) || CurveDataUtil.isInvalid(minPrice)) {
            return;
        }

        if (!curveLine.isMaxMinEqu() && maxPrice == minPrice) {
            return;
        }

        double[] textValues = null;
        double[] textColorValues = null;

        CurveData.CurveSeries textSeries = baseData.getSeries(drawDataIds[0]);
        if (textSeries != null) {
            textValues = textSeries.getValues();
        }

        if (textValues == null) {
            return;
        }

        if (curveLine.hasFlag33554432()) {
            textColorValues = new double[textValues.length];
        } else if (drawDataIds.length >= 2) {
            textSeries = baseData.getSeries(drawDataIds[1]);
            if (textSeries != null) {
                textColorValues = textSeries.getValues();
            }
        }
        if (textColorValues == null) {
            return;
        }

        if (startX >= textValues.length) {
            return;
        }
        // A window past the text series is shortened to the series length.
        if (endX > textValues.length) {
            endX = textValues.length;
        }
        // lastIndex is the last visible position. Its x is the right limit for text and dots.
        int lastIndex = endX - startX - 1;
        if (lastIndex >= axisPos.length) {
            AppLog.logError("CurveGraphLine",
                    "drawText last index >= axisPos.length: end=" + endX + ", start=" + startX + ", axisPOs.length="
                            + axisPos.length);
            return;
        }
        backParint.setStrokeWidth(1);
        backParint.setStyle(Paint.Style.FILL);
        backParint.setTextSize(contentTextSize);
        // The full line height, descent minus ascent, is used to step text below a point.
        float height = backParint.descent() - backParint.ascent();

        // 画文本
        for (int i = startX, j = 0; i < endX; i++, j++) {
            double textValue = textValues[i];
            if (textValue == 0 || i >= textColorValues.length)
                continue;

            CurveText content = ThemeManager.getCurveTextMapping().get((int) textValue);
            if (content == null) {
                continue;
            }
            String[] infos = content.getTexts();
            if (infos == null) {
                continue;
            }
            int colorIndex = ThemeManager.getCurveColor(content.getColorName());
            // A resolved color of 0 skips the point.
            if (colorIndex == 0) {
                continue;
            }
            // 设置画笔颜色
            backParint.setColor(colorIndex);
            float offY = valueToY(textColorValues[i], maxPrice, minPrice, 0, bottomHeight);
            if (!allNonNegative(offY)) {
                continue;
            }
            float pointX = axisPos[j] + halfPixel;
            float offX = pointX;
            int infosLength = infos.length;
            // All strings of one point share offX. offX only moves left when a string would pass
            // the right limit, and each string gets its own y from adjustTextY.
            for (int tempI = 0; tempI < infosLength; tempI++) {
                String info = infos[tempI].trim();
                float infoWidth = backParint.measureText(info);
                if (offX + infoWidth > axisPos[lastIndex]) {
                    offX = axisPos[lastIndex] - infoWidth - halfPixel;
                }

                // y坐标调整一下，让文本内容在坐标点的上或下
                float showTextOffY = adjustTextY(info, offY, backParint, infos);
                // When adjustTextY left y unchanged, the text goes one line below the point. It is
                // lifted above the point if that would cross bottomHeight. At y 0 it is placed one
                // line down from the top.
                if (showTextOffY == offY) {
                    float belowY = showTextOffY + height;
                    if (belowY + backParint.getStrokeWidth() > bottomHeight) {
                        // 画在正常位置会超过下边界
                        showTextOffY = showTextOffY - halfPixel - backParint.getStrokeWidth();
                    } else if (!(showTextOffY <= 0)) {
                        showTextOffY = belowY;
                    } else {
                        showTextOffY = height + halfPixel;
                    }
                } else {
                    // Adjusted positions are kept inside the chart: at most bottomHeight - 0.5, or
                    // one line down when at or above 0.
                    if (showTextOffY >= bottomHeight) {
                        showTextOffY = bottomHeight - halfPixel;
                    } else if (showTextOffY <= 0) {
                        showTextOffY = height + halfPixel;
                    }
                }
                baseGraph.drawText(info, offX, showTextOffY, backParint);
                // true则在文本此坐标增加点显示
                if (curveLine.hasFlag67108864()) {
                    float bSize = Density.density * 4.0F;
                    float pointY;
                    if (offY + bSize > bottomHeight) {
                        pointY = offY - bSize / 2.0f;
                    } else {
                        pointY = offY - bSize < topHeight ? bSize / 2.0f + offY : offY;
                    }
                    if (pointX + bSize / 2.0f > axisPos[lastIndex]) {
                        bSize = bSize / 2.0f;
                    }
                    backParint.setStrokeWidth(bSize);
                    baseGraph.drawPoint(pointX, pointY, backParint);
                }
            }
        }
    }

    /**
     * 根据文本内容调整文本的Y坐标
     *
     * @param text  文本
     * @param y     原始Y坐标
     * @param paint 画笔
     * @param texts 同一位置的全部文本
     * @return 调整后的Y坐标
     */
    private static float adjustTextY(String text, float y, Paint paint, String[] texts) {
        // Moves a label off its point only for the three strings below. With one string at the
        // point, "顶" is raised 6 px, and "底" or "升" is lowered one padded line. With two strings,
        // "底" is lowered two lines and "升" one line. Any other text returns y unchanged, which the
        // caller detects by equality.
        float result = y;
        if (texts == null || text == null || "".equals(text))
            return result;
        float height = paint.descent() - paint.ascent();
        height += 2;// 上下内边距

        if (texts.length == 1) {
            if ("顶".equals(text)) {
                result = result - (halfPixel * 2 + 5f);
            } else if ("底".equals(text) || "升".equals(text)) {
                result = result + height;
            }
        } else if (texts.length == 2) {
            if ("底".equals(text)) {
                result = result + 2 * height;
            } else if ("升".equals(text)) {
                result = result + height;
            }
        }
        return result;
    }

    /**
     * 取出一个坐标值
     *
     * @param startY    基准线
     * @param positionY 第 positionY 个项目
     * @param bf        一个项目高度
     * @return 坐标值
     */
    private static float textOffset(float startY, int positionY, int bf) {
        // Returns the centre row of lane positionY for lanes bf tall holding a 6 px stroke. (bf -
        // 6) / 2 uses integer division. Example: startY 0, bf 30, positionY 2 gives 12 + 60 = 72.
        return startY + (bf - 6) / 2 + bf * positionY;
    }

    /**
     * 画矩形边框
     */
    public static void drawRectFrame(Canvas baseGraph, Paint backParint, int startX, int startY, int datasize,
                                     int height) {
        // Outlines the rectangle from (startX, startY) to (datasize, height), which are right and
        // bottom coordinates. Each side is inset half a pixel so a 1 px stroke lands on pixel
        // centres. STROKE style stays on the paint.
        float strokW = halfPixel;
        backParint.setStyle(Paint.Style.STROKE);
        baseGraph.drawRect(startX + strokW, startY + strokW, datasize - strokW,
                height - strokW, backParint);
    }

    /**
     * Draws a filled arrow per point from the signal series [0], placed at the row of the height
     * series [1]. Signal 7 draws a red arrow pointing up from below the point. Signals 8 and 9
     * draw a fixed-color arrow pointing down from above it. Other values are skipped.
     */
    public static void drawArrowIcon(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine, CurveData baseData,
                                     int[] axisPos, int ID, int startX, int endX, int topHeight, int bottomHeight) {
        if ((curveLine == null || baseData == null)) {
            AppLog.logError("CurveGraphLine", "curve desc is null or curveObj is null when drawArrawIcon()");
            return;
        }

        if ((axisPos == null || axisPos.length <= 0)) {
            AppLog.logError("CurveGraphLine", "drawArrawIcon axisPos == null || axisPos.length <= 0");
            return;
        }

        int[] drawDataIds = curveLine.getDrawDataIds();
        if (drawDataIds == null || drawDataIds.length <= 1) {
            AppLog.logError("CurveGraphLine", "drawArrawIcon dataIds is null or length <= 1");
            return;
        }
        CurveData.CurvePoint maxMin = baseData.getMaxMin(curveLine.getClassId());
        if (maxMin == null)
            return;
        double maxPrice = maxMin.getMax();
        double minPrice = maxMin.getMin();

        if (CurveDataUtil.isInvalid(maxPrice) || CurveDataUtil.isInvalid(minPrice)) {
            AppLog.logError("CurveGraphLine", "maxValue or minValue is a invalidate value when drawArrawIcon");
            return;
        }
        if (!curveLine.isMaxMinEqu() && maxPrice == minPrice) {
            return;
        }
        // 此处 drawDataIds[0]为信号值，drawDataIds[1]为高度值
        CurveData.CurveSeries iconObject = baseData.getSeries(drawDataIds[0]);
        double[] iconValues = null;
        if (iconObject != null) {
            iconValues = iconObject.getValues();
        }
        if (iconValues == null || startX >= iconValues.length || endX > iconValues.length) {
            AppLog.logError("CurveGraphLine", "icondata is a unexception value");
            return;
        }

        CurveData.CurveSeries heightObject = baseData.getSeries(drawDataIds[1]);
        double[] heightValues = heightObject != null ? heightObject.getValues() : null;
        if (heightValues == null || heightValues.length <= 0) {
            AppLog.logError("CurveGraphLine", "heightValues is unException when drawArrawIcon");
            return;
        }

        // Every visible point needs an axis position. The last one is also the right limit for
        // arrows.
        int lastIndex = endX - startX - 1;
        if (lastIndex >= axisPos.length) {
            AppLog.logError("CurveGraphLine",
                    "drawArrawIcon last index >= axisPos.length: end=" + endX + ", start=" + startX
                            + ", axisPOs.length=" + axisPos.length);
            return;
        }
        backParint.setStrokeWidth(1.0F);
        backParint.setStyle(Paint.Style.FILL);
        // 箭头半宽
        float halfWidth;
        // Arrow sizes scale with Density.scaleFactor, and the base sizes are used when the product
        // is zero. Example: scaleFactor 2 gives half width 5, head 8 and total length 8 + 9 = 17.
        if (Density.scaleFactor * 2.5F == 0.0F) {
            halfWidth = 2.5F;
        } else {
            halfWidth = 2.5F * Density.scaleFactor;
        }
        // 箭头头部高度
        float headHeight;
        if (Density.scaleFactor * 4.0F == 0.0F) {
            headHeight = 4.0F;
        } else {
            headHeight = 4.0F * Density.scaleFactor;
        }
        // 箭头总长度
        float totalHeight = headHeight + (Density.scaleFactor * 4.5F != 0.0F ? 4.5F * Density.scaleFactor : 4.5F);
        for (int i = startX, j = 0; i < endX; i++, j++) {
            // The height series is checked per index because its length is only required to be
            // positive.
            if (iconValues[i] == 0.0 || i >= heightValues.length) {
                continue;
            }
            float valueY = valueToY(heightValues[i], maxPrice, minPrice, topHeight, bottomHeight);
            if (!allNonNegative(valueY)) {
                continue;
            }
            int axisX = axisPos[j];
            boolean isUp;
            if (iconValues[i] == 7.0) {
                backParint.setColor(Color.RED);
                isUp = true;
            } else if (iconValues[i] == 8.0) {
                backParint.setColor(-16711936);
                isUp = false;
            } else if (iconValues[i] == 9.0) {
                backParint.setColor(-16711936);
                isUp = false;
            } else {
                continue;
            }
            float x = axisX;
            float rightX = x + halfWidth;
            // An arrow whose right edge would pass the last visible x is skipped whole.
            if (rightX > axisPos[lastIndex]) {
                continue;
            }
            Path path = new Path();
            if (isUp) {
                // The tip sits 3 px below the point, with the head opening downward and a stem
                // half the arrow's width. Nothing is drawn when the tip reaches the bottom. When
                // the head would cross the bottom, only a truncated triangle is drawn, with its
                // base narrowed in proportion. Example: half width 5, head 8, valueY 395, bottom
                // 400 give (400 - 3 - 395) / 8 * 5 = 1.25.
                float tipY = valueY + 3.0F;
                path.moveTo(x, tipY);
                float limitY = bottomHeight;
                if (!(tipY >= limitY)) {
                    float shoulderY = tipY + headHeight;
                    if (shoulderY >= limitY) {
                        float partWidth = (limitY - 3.0F - valueY) / headHeight * halfWidth;
                        path.lineTo(x - partWidth, limitY);
                        path.lineTo(x + partWidth, limitY);
                    } else {
                        // The stem is cut at the bottom edge when the full arrow length would pass
                        // it.
                        float tailY = tipY + totalHeight;
                        if (!(tailY >= limitY)) {
                            limitY = tailY;
                        }
                        path.lineTo(x - halfWidth, shoulderY);
                        float quarter = halfWidth / 2.0F;
                        float stemLeft = x - quarter;
                        path.lineTo(stemLeft, shoulderY);
                        path.lineTo(stemLeft, limitY);
                        float stemRight = x + quarter;
                        path.lineTo(stemRight, limitY);
                        path.lineTo(stemRight, shoulderY);
                        path.lineTo(rightX, shoulderY);
                    }
                    path.close();
                    baseGraph.drawPath(path, backParint);
                }
            } else {
                // The down arrow mirrors the up arrow, with its tip 3 px above the point and
                // limited by topHeight instead of bottomHeight.
                float tipY = valueY - 3.0F;
                path.moveTo(x, tipY);
                float limitY = topHeight;
                if (!(tipY <= limitY)) {
                    float shoulderY = tipY - headHeight;
                    if (shoulderY <= limitY) {
                        float partWidth = (valueY - limitY - 3.0F) / headHeight * halfWidth;
                        path.lineTo(x + partWidth, limitY);
                        path.lineTo(x - partWidth, limitY);
                    } else {
                        float tailY = tipY - totalHeight;
                        if (tailY <= limitY) {
                            tailY = limitY;
                        }
                        path.lineTo(rightX, shoulderY);
                        float quarter = halfWidth / 2.0F;
                        float stemRight = x + quarter;
                        path.lineTo(stemRight, shoulderY);
                        path.lineTo(stemRight, tailY);
                        float stemLeft = x - quarter;
                        path.lineTo(stemLeft, tailY);
                        path.lineTo(stemLeft, shoulderY);
                        path.lineTo(x - halfWidth, shoulderY);
                    }
                    path.close();
                    baseGraph.drawPath(path, backParint);
                }
            }
        }
    }

    /**
     * Fills the rectangle from (startX, startY) to (datasize, height) as left, top, right and
     * bottom. FILL style stays on the paint.
     */
    public static void fillRect(Canvas baseGraph, Paint backParint, int startX, int startY, int datasize, int height) {
        backParint.setStyle(Paint.Style.FILL);
        baseGraph.drawRect(startX, startY, datasize, height, backParint);
    }

    /**
     * 根据值返回在 Y 坐标上的值
     *
     * @param value    数值
     * @param maxPrice 最大值
     * @param minPrice 最小值
     * @param Y        起始 Y 坐标
     * @param K        结束 Y 坐标
     * @return 返回的是一个在坐标上的偏移位置，超出范围返回 -1
     */
    public static int valueToY(double value, double maxPrice, double minPrice, int Y, int K) {
        // Maps a value linearly onto rows, with min at K and max at Y. Results are pushed strictly
        // inside (Y, K), so extremes land one pixel inside the edges. Example: value 75, min 50,
        // max 150, Y 0, K 200 gives rate 0.25 and row 150, while value 150 gives 0, which becomes
        // 1. Values outside [min, max] return -1. An equal max and min gives the middle row.
        if (value < minPrice || value > maxPrice) {
            return -1;
        }

        if (maxPrice == minPrice) {
            return Y + (K - Y) / 2;
        }
        double rate = (value - minPrice) / (maxPrice - minPrice);

        int backY = (int) (K - (K - Y) * rate);
        if (backY <= Y) {
            backY = Y + 1;
        } else if (backY >= K) {
            backY = K - 1;
        }
        return backY;
    }

    /**
     * 判断指定Y坐标串中是否所有坐标都不为负数
     */
    private static boolean allNonNegative(float... y) {
        // Returns true only if at least one value is given and none is negative, so a -1 from
        // valueToY rejects the point. Int arguments widen to float.
        if (y == null || y.length == 0) {
            return false;
        }
        for (float value : y) {
            if (value < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ids of zero or below, or a missing application, return null. Other ids go through the shared
     * BitmapCacheManager.
     */
    protected static Bitmap loadBitmap(int drawableID) {
        Bitmap bit = null;
        if (drawableID <= 0) {
            return null;
        }
        HexinApplication application = HexinApplication.getHxApplication();
        return application != null ? BitmapCacheManager.getInstance().getBitmap(application, 0, drawableID) : bit;
    }

    /**
     * Reads an int preference from the named store and key, defaulting to 0. The gap band is
     * enabled only when the stored value is 1.
     */
    private static boolean isKgapEnabled() {
        return SharedPrefs.getInt(HexinApplication.getHxApplication(), "sp_cfq_setting", "sp_kgap_setting", 0) == 1;
    }

    /**
     * 绘制数值极大/极小值的标注
     */
    public static void drawValueLabels(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc curveLine,
                                       CurveData baseData, int[] axisPos, int start, int end, int top, int bottom, int width,
                                       double[] highValue, double[] lowValue) {
        // Labels the local highs of highValue in the first description color and the local lows of
        // lowValue in the second. It picks the most prominent points, up to the count given by
        // calcExtremeWindow. The paint is fully reset first, so its previous style, stroke and
        // effects are lost for the caller.
        if (baseGraph == null || backParint == null || curveLine == null || baseData == null || axisPos == null
                || highValue == null || lowValue == null) {
            return;
        }

        String curveColor = curveLine.getColorAt(0);
        String textColor = curveLine.getColorAt(1);
        if ((curveColor == null) || (textColor == null)) {
            return;
        }

        int color = ThemeManager.getCurveColor(curveColor);
        int textColorInt = ThemeManager.getCurveColor(textColor);

        if (color == Integer.MIN_VALUE || textColorInt == Integer.MIN_VALUE) {
            return;
        }

        // 箭头长度
        final int trUnit = (int) (Density.density * 4.0F);
        // 箭头半高
        final int trUnit2 = (int) (Density.density * 3.0F);
        // 偏移
        final int offset = (int) (Density.density * 17.0F);
        backParint.reset();
        backParint.setAntiAlias(true);
        backParint.setTextSize(CurveResourceConfig.dimensionPixels[28]);
        float textHeight = backParint.descent() - backParint.ascent();// 求出字体高度
        // 文字上下间隔
        final int intervalText = (int) (Density.density * 4.0F);

        CurveData.CurvePoint maxMin = baseData.getMaxMin(curveLine.getClassId());
        if (maxMin == null)
            return;
        double upperLimit = maxMin.getMax();
        double lowerLimit = maxMin.getMin();

        if (CurveDataUtil.isInvalid(upperLimit) || CurveDataUtil.isInvalid(lowerLimit)) {
            return;
        }

        int priceDec = curveLine.hasFlag128() ? baseData.getPriceDecimal() : curveLine.getParamDec();
        if (priceDec < 0) {
            return;
        }

        // 设置颜色
        backParint.setColor(color);

        // findExtremes returns indexes relative to start, which are also axisPos indexes. The
        // value is read at index + start.
        ArrayList<Integer> maxList = findExtremes(highValue, start, end, calcExtremeWindow(highValue, start, end), true);
        if (maxList == null)
            return;
        for (int i = 0; i < maxList.size(); i++) {
            int tempIndex = maxList.get(i);
            if (tempIndex < 0 || tempIndex >= axisPos.length)
                continue;
            float x = axisPos[tempIndex];
            double data = highValue[tempIndex + start];
            StringBuffer prise = new StringBuffer();
            NumberFormatter.format(data, priceDec, true, prise);
            int y = valueToY(data, upperLimit, lowerLimit, top, bottom);
            if (y != -1) {
                float widthText = backParint.measureText(prise.toString());
                float widthText_2 = widthText / 2;
                // A label whose centred text would pass the left edge gets a rightward dashed
                // pointer from the point. The text follows the pointer, vertically centred on the
                // pointer line by offsetting half the font's top+bottom. The right edge mirrors
                // this to the left. Otherwise the text is centred just above the high.
                if (x - widthText_2 < 0) {
                    float arrowY = y - intervalText;
                    ArrowDrawer.drawArrow(baseGraph, 0, color, x, arrowY, trUnit, trUnit2, offset);
                    baseGraph.drawText(prise.toString(), x + offset, arrowY - (backParint.getFontMetricsInt().bottom + backParint.getFontMetricsInt().top) / 2, backParint);
                } else if (x + widthText_2 > width) {
                    float arrowY = y - intervalText;
                    ArrowDrawer.drawArrow(baseGraph, 1, color, x, arrowY, trUnit, trUnit2, offset);
                    baseGraph.drawText(prise.toString(), x - offset - widthText, arrowY - (backParint.getFontMetricsInt().bottom + backParint.getFontMetricsInt().top) / 2, backParint);
                } else {
                    baseGraph.drawText(prise.toString(), x - widthText_2, y - intervalText, backParint);
                }
            }
        }

        backParint.setColor(textColorInt);
        // calcExtremeWindow reads only start and end, so passing highValue here gives the same
        // count as for the highs.
        ArrayList<Integer> minList = findExtremes(lowValue, start, end, calcExtremeWindow(highValue, start, end), false);
        if (minList == null)
            return;
        for (int i = 0; i < minList.size(); i++) {
            int tempIndex = minList.get(i);
            if (tempIndex < 0 || tempIndex >= axisPos.length)
                continue;
            float x = axisPos[tempIndex];
            double data = lowValue[tempIndex + start];
            StringBuffer prise = new StringBuffer();
            NumberFormatter.format(data, priceDec, true, prise);
            int y = valueToY(data, upperLimit, lowerLimit, top, bottom);
            if (y != -1) {
                float widthText = backParint.measureText(prise.toString());
                float widthText_2 = widthText / 2;
                if (x - widthText_2 < 0) {
                    float arrowY = y + intervalText;
                    ArrowDrawer.drawArrow(baseGraph, 0, textColorInt, x, arrowY, trUnit, trUnit2, offset);
                    baseGraph.drawText(prise.toString(), x + offset, arrowY - (backParint.getFontMetricsInt().bottom + backParint.getFontMetricsInt().top) / 2, backParint);
                } else if (x + widthText_2 > width) {
                    float arrowY = y + intervalText;
                    ArrowDrawer.drawArrow(baseGraph, 1, textColorInt, x, arrowY, trUnit, trUnit2, offset);
                    baseGraph.drawText(prise.toString(), x - offset - widthText, arrowY - (backParint.getFontMetricsInt().bottom + backParint.getFontMetricsInt().top) / 2, backParint);
                } else {
                    // Centred low labels sit one text height below the point, so the text hangs
                    // under it.
                    baseGraph.drawText(prise.toString(), x - widthText_2, y + textHeight, backParint);
                }
            }
        }
    }

    /**
     * 寻找极大或极小值点
     *
     * @param data     查找的数据
     * @param start    起始点
     * @param end      结束点
     * @param count    要找的个数
     * @param bFindMax 是否为寻找最大值点
     * @return 极值点相对 start 的下标
     */
    public static ArrayList<Integer> findExtremes(double[] data, int start, int end, int count, boolean bFindMax) {
        // 求出所有的候选极值点，并且记录下向左、向右开始改变方向的点和极值的个数差
        ArrayList maxList = new ArrayList();
        // Finds candidates for local extremes. For each i it walks left and right while neighbours
        // are strictly smaller (for maxima) or larger (for minima), stopping at the window. A run
        // that reaches a window end is treated as open. Both ends reached takes the longer run,
        // one end takes the other side's run, and neither takes the shorter run. Points with a
        // result of 0 are dropped.
        for (int i = start; i < end; i++) {
            int leftCount = 0;
            int leftStart = i;
            int j = leftStart - 1;
            while (j >= start && (bFindMax ? (data[j] < data[i]) : (data[j] > data[i]))) {
                leftStart--;
                j--;
            }
            leftCount = i - leftStart;
            int rightCount = 0;
            int rightStart = i;
            j = rightStart + 1;
            while (j < end && (bFindMax ? (data[j] < data[i]) : (data[j] > data[i]))) {
                rightStart++;
                j++;
            }
            rightCount = rightStart - i;

            int totalCount = 0;
            // Example: maxima of [1, 3, 2, 5, 4] over the whole array. 5 runs 3 left and 1 right,
            // reaching both ends, so it scores 3. 3 reaches only the left end, so it scores its
            // right run of 1. 1, 2 and 4 score 0.
            if (leftStart == start && rightStart == (end - 1)) {
                // 个数从大到小取
                totalCount = Math.max(leftCount, rightCount);
            } else if (leftStart == start && rightStart != (end - 1)) {
                totalCount = rightCount;
            } else if (leftStart != start && rightStart == (end - 1)) {
                totalCount = leftCount;
            } else {
                // 个数从小到大取
                totalCount = Math.min(leftCount, rightCount);
            }

            if (totalCount >= 1) {
                Extreme e = new Extreme();
                e.index = i - start;
                e.count = totalCount;
                maxList.add(e);
            }
        }

        // Sorting by count, highest first, is stable, so equal counts keep their left-to-right
        // order. In the example the result is [3, 1], and with count 1 it is just [3].
        Collections.sort(maxList);

        int listSize = maxList.size();
        int finalCount = 0;
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        // finalCount grows with i, so at most count indexes are returned.
        for (int i = 0; i < listSize && finalCount < count; i++, finalCount++) {
            Extreme e = (Extreme) maxList.get(i);
            resultList.add(e.index);
        }

        return resultList;
    }

    /**
     * Allows 5% of the window length plus one label, truncated and capped at 8. Example: 60 points
     * give 4, 100 give 6, and 200 give 11, which is capped to 8.
     */
    public static int calcExtremeWindow(double[] data, int start, int end) {
        int lineLength = 0;
        lineLength = end - start;

        int window = (int) (lineLength * .05f + 1);
        if (window > 8) {
            window = 8;
        }
        return window;
    }

    /**
     * Draws the description's first series as a polyline, like drawDotToLine. It has no zero-line
     * or dot-marker features, switches to white when the data asks for it, and leaves out segments
     * whose visible position the trend data reports as abnormal.
     */
    public static void drawFilteredDotLine(Canvas baseGraph, Paint backParint, CurveLineParser.EQCurveLineDesc dotLine, CurveData kline,
                                           int[] axisPos, int startX, int endX, int topHeight, int bottomHeight) {
        if (axisPos == null || axisPos.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawDotToLine axisPos == null || axisPos.length <= 0");
            return;
        }

        String colorName = dotLine.getColorAt(0);
        if (dotLine.getTechType() == 8001) {
            colorName = "fenshi_line_color";
        }
        if (colorName == null || "".equals(colorName)) {
            return;
        }
        int color = ThemeManager.getCurveColor(colorName);
        int[] types = dotLine.getDrawDataIds();
        double[] dotLinePrice;
        CurveData.CurvePoint maxMin = kline.getMaxMin(dotLine.getClassId());
        if (maxMin == null) {
            AppLog.logError("CurveGraphLine", "drawDotToLine maxMin is null");
            return;
        }
        // 最高价
        double maxPrice = maxMin.getMax();
        // 最低价
        double minPrice = maxMin.getMin();
        double step = maxPrice - minPrice;

        if (CurveDataUtil.isInvalid(maxPrice) || CurveDataUtil.isInvalid(minPrice)) {
            return;
        }

        if (!dotLine.isMaxMinEqu() && step == 0) {
            return; // [start,end]区间内高低点相同, 不做绘图
        }

        if (types == null || types.length <= 0) {
            AppLog.logError("CurveGraphLine", "drawDotToLine dataIds == null || dataIds.length <= 0");
            return;
        }
        CurveData.CurveSeries dotLineData = kline.getSeries(types[0]);
        if (dotLineData != null) {
            dotLinePrice = dotLineData.getValues();
        } else {
            dotLinePrice = null;
        }
        if (dotLinePrice == null) {
            return;
        }

        // White replaces the description color whenever useWhiteLine is set, including the
        // fenshi_line_color used for tech type 8001.
        backParint.setColor(kline.useWhiteLine() ? ThemeManager.getCurveColor("white") : color);
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ThemeManager.getCurveColor("fenshi_fill_color"));

        int fillColorAlpha = 16;
        fillPaint.setAlpha(fillColorAlpha);

        int topY = topHeight + 1;
        int bottomY = bottomHeight - 1;
        dotLine.getTechParam();
        int tempX = -1;
        // 画直线
        for (int startYTemp = startX, endXTemp = endX, indexTemp = 0; startYTemp < endXTemp; startYTemp++, indexTemp++) {
            if (dotLinePrice.length > startYTemp) {
                if (dotLinePrice[startYTemp] == 2.147483647E09 || -2.147483648E09 == dotLinePrice[startYTemp]) {
                    tempX = -1;
                    continue;
                }
            } else {
                continue;
            }
            int startYTempMunusOne = startYTemp - 1;
            int coordinatePoint = indexTemp;
            if (coordinatePoint > axisPos.length - 1) {
                AppLog.logError("CurveGraphLine", "drawDotToLine coordinatePoint > axisPos.length -1");
                continue;
            }

            float startXTemp = axisPos[coordinatePoint] + halfPixel;
            // 【y】左闭右开 [0,bottomHeight+topHeight)
            int tempY = valueToY(dotLinePrice[startYTemp], maxPrice, minPrice, topY, bottomY);
            if (!allNonNegative(tempY)) {
                continue;
            }
            if (indexTemp > 0 && !CurveDataUtil.isInvalid(dotLinePrice[startYTempMunusOne])) {
                if (tempX < 0) {
                    tempX = valueToY(dotLinePrice[startYTempMunusOne], maxPrice, minPrice, topY, bottomY);
                }

                if (!allNonNegative(tempX)) {
                    continue;
                }

                if ((tempY >= 0 || tempX >= 0) && (tempY <= bottomHeight || tempX <= bottomHeight)) {
                    float startXTempMunus = axisPos[coordinatePoint - 1] + halfPixel;
                    int fromY = Math.max(Math.min(tempX, bottomY), topY);
                    int toY = Math.max(Math.min(tempY, bottomY), topY);

                    // 异常点不画线
                    if (!kline.getTrendData().isAbnormalPoint(indexTemp)) {
                        if (dotLine.getTechType() == 8001) {
                            sharedPath.reset();
                            sharedPath.moveTo(startXTempMunus, fromY);
                            sharedPath.lineTo(startXTemp, toY);
                            sharedPath.lineTo(startXTemp, bottomY);
                            sharedPath.lineTo(startXTempMunus, bottomY);
                            sharedPath.close();
                            baseGraph.drawPath(sharedPath, fillPaint);
                        }
                        baseGraph.drawLine(startXTempMunus, fromY, startXTemp, toY, backParint);
                    }

                    tempX = tempY;
                }
            } else {
                tempX = tempY;
            }
        }
    }

    /**
     * Draws up to five short segments, each one axis step wide, ending at positions supplied by
     * the trend data. startYIndex and endYIndex are passed to fillTrendArrays as its top and
     * bottom bounds. Segments with a fixed skip value or a y at or above the top edge (y <= 0) are
     * not drawn.
     */
    public static void drawTrendLine(Canvas canvas, Paint paint, CurveLineParser.EQCurveLineDesc line, CurveData kline, int[] axisPos, int startYIndex, int endYIndex) {
        if (kline == null) {
            return;
        }
        if (axisPos != null && axisPos.length > 2 && kline.getTrendData() != null) {
            CurveData.CurvePoint maxMin = kline.getMaxMin(line.getClassId());
            if (maxMin == null) return;
            // The arrays start zero-filled. Slots that fillTrendArrays leaves alone keep y 0 and
            // are dropped by the <= 0 test.
            float[] endX = new float[5];
            float[] startX = new float[5];

            float[] startY = new float[5];
            float[] endY = new float[5];
            fillTrendArrays(startY, endY, startX, endX, kline, axisPos, endYIndex, startYIndex, maxMin);
            for (int i = 0; i < startX.length; i++) {
                if (endY[i] == -2.1474836E09F || endY[i] <= 0 ||
                        startY[i] == -2.1474836E09F || startY[i] <= 0) {
                    continue;
                }
                canvas.drawLine(startX[i], startY[i], endX[i], endY[i], paint);
            }
        }
    }

    /**
     * Fills five segment slots. Starting prices come from extra data under a fixed key and are
     * rounded by HexinUtils.getRoundByMarketId. Ending values come from trend column 10, read at
     * each slot's axis index. If the extra is not a double[], the prices stay zero.
     */
    private static void fillTrendArrays(float[] startY, float[] endY, float[] startX, float[] endX, CurveData kline,
                                        int[] axisPos, int bottomHeight, int topHeight, CurveData.CurvePoint maxMin) {
        double[] prices = new double[5];
        Object extra = kline.getTrendData().getExtraData(36863);
        if (extra instanceof double[]) {
            prices = (double[]) extra;
        }
        // Slot i reads axis index getAxisIndex(4 - i - offsetCount), filling only slots with i +
        // offsetCount < 5. Example: a trend offset count of 3 gives offsetCount 2, so slots 0 to 2
        // read indexes 2, 1 and 0, and slots 3 and 4 stay empty.
        int offsetCount = 5 - kline.getTrendData().getOffsetCount();
        double[] columnValues = kline.getTrendData().getColumnValues(10);
        // Every segment is one axis step wide, measured between the first two positions, so
        // uniform spacing is assumed.
        int step = axisPos[1] - axisPos[0];
        for (int i = 0; i < endX.length; i++) {
            int axisIndex = kline.getTrendData().getAxisIndex(endX.length - 1 - i - offsetCount);
            if (axisPos.length > axisIndex && startX.length > i + offsetCount) {
                endX[i] = axisPos[axisIndex];
                startX[i] = endX[i] - step;
                if (!CurveDataUtil.isInvalid(prices[i])) {
                    double roundByMarketId = HexinUtils.getRoundByMarketId(prices[i]);
                    double maxValue = maxMin.getMax();
                    double minValue = maxMin.getMin();
                    int topY = topHeight + 1;
                    int bottomY = bottomHeight - 1;
                    startY[i] = valueToY(roundByMarketId, maxValue, minValue, topY, bottomY);
                    if (columnValues.length > axisIndex) {
                        // The column value is compared after a cast to float, so it matches the
                        // float skip value written for missing ends.
                        if ((float) columnValues[axisIndex] != -2.1474836E09F) {
                            endY[i] = valueToY(columnValues[axisIndex], maxMin.getMax(), maxMin.getMin(), topY, bottomY);
                        } else {
                            endY[i] = -2.1474836E09F;
                        }
                    }
                } else {
                    startY[i] = -2.1474836E09F;
                }
            }
        }
    }

    /**
     * Same linear mapping as valueToY, but without a range check or clamping, so outside values
     * land outside [Y, K]. Example: value 200, min 50, max 150, Y 0, K 200 gives rate 1.5 and row
     * -100. With equal max and min the rate is infinite or NaN, and the int cast then saturates or
     * gives 0.
     */
    public static int valueToYUnclamped(double value, double maxPrice, double minPrice, int Y, int K) {
        double rate = (value - minPrice) / (maxPrice - minPrice);
        return (int) (K - (K - Y) * rate);
    }

    // 极值点数据
    static class Extreme implements Comparable {
        /**
         * index is the position relative to the window start; count is the run length that ranks
         * the extreme.
         */
        int index;
        int count;

        private Extreme() {
        }

        @Override
        public int compareTo(Object another) {
            return compareCount((Extreme) another);
        }

        /**
         * Orders higher counts first, so an ascending sort lists the most prominent extremes at
         * the front.
         */
        public int compareCount(Extreme e) {
            if (count > e.count) {
                return -1;
            } else if (count == e.count) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Draws the pointer used by drawValueLabels: a dashed line singnLen long from (X, Y), plus two
     * solid strokes forming an arrowhead whose tip is at (X, Y).
     */
    static class ArrowDrawer {
        /**
         * 标注极值点
         *
         * @param canvas    Canvas对象
         * @param direction 方向，0为向右，1为向左
         * @param color     箭头的颜色
         * @param X         X坐标
         * @param Y         Y坐标
         * @param trUnit    箭头的长度
         * @param trUnit2   箭头的半高
         * @param singnLen  虚线的长度
         */
        public static void drawArrow(Canvas canvas, int direction, int color, float X, float Y, int trUnit, int trUnit2,
                                     int singnLen) {
            if (canvas == null)
                return;

            // A new paint is made on each call, so the caller's paint is untouched. The stroke is
            // 1 density pixel with 6 px dashes.
            Paint backParint = new Paint();

            backParint.setAntiAlias(true);
            backParint.setColor(color);
            backParint.setStyle(Paint.Style.STROKE);
            backParint.setStrokeWidth(Density.density * 1.0F);
            Path mPath = new Path();
            DashPathEffect effects = new DashPathEffect(new float[]{6, 6}, 1);

            switch (direction) {
                // Direction 0 sends the dashed line to the right, with the arrowhead opening
                // rightward from its tip at X. Direction 1 mirrors this to the left, and any other
                // direction draws nothing.
                case 0:// 向右
                    // 设置虚线
                    backParint.setPathEffect(effects);
                    mPath.moveTo(X, Y);
                    mPath.lineTo(X + singnLen, Y);
                    canvas.drawPath(mPath, backParint);
                    // 取消虚线
                    backParint.setPathEffect(null);
                    canvas.drawLine(X, Y, X + trUnit, Y - trUnit2, backParint);
                    canvas.drawLine(X, Y, X + trUnit, Y + trUnit2, backParint);
                    break;
                case 1:
                    // 设置虚线
                    backParint.setPathEffect(effects);
                    mPath.moveTo(X, Y);
                    mPath.lineTo(X - singnLen, Y);
                    canvas.drawPath(mPath, backParint);
                    // 取消虚线
                    backParint.setPathEffect(null);
                    canvas.drawLine(X - trUnit, Y - trUnit2, X, Y, backParint);
                    canvas.drawLine(X - trUnit, Y + trUnit2, X, Y, backParint);
                    break;
                default:
                    break;
            }
        }
    }
}
