/*
 * Draws a quote header whose layout depends on the market. For markets where
 * MarketTypeUtils.isSpecial176 or isStockOrWarrant is true, it measures and draws exactly like
 * FenShiHeadLineView. For every other market it uses a taller three-column grid. onMeasure and
 * onDraw apply the same market test, because the height chosen in onMeasure must match the layout
 * onDraw fills. Both methods read the inherited data, the paint helper and the size fields. onDraw
 * also overwrites the shared columnCount and columnWidth fields, which trimToFit reads while
 * trimming each value.
 */
package com.evtanix.android.component.fenshitab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.util.HexinUtils;

import unnamed.MarketTypeUtils;

public class FenShiGJSHeadLineView extends FenShiHeadLineView {
    public FenShiGJSHeadLineView(Context context) {
        super(context);
    }

    public FenShiGJSHeadLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * (非 Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        Paint paint = getPaint();

        paint.setTextSize(largeTextSize);
        float ascent1 = -paint.ascent();

        paint.setTextSize(middleTextSize);
        float ascent2 = -paint.ascent();

        // 设置宽高尺寸
        int height = (int) (getPaddingTop() + getPaddingBottom() + ascent2 * 2 + ascent1
                + itemSpacing * 2);

        // Markets drawn by the parent fall back to the parent's height of one price line plus one
        // middle line; the others get room for two middle lines under the price. For example, with
        // price ascent 40, middle ascent 25, itemSpacing 12 and paddings of 10 each, the grid case
        // is 20 + 50 + 40 + 24 = 134 px and the parent case is 20 + 25 + 40 + 12 = 97 px.
        if (data != null && data.getStockInfo() != null
                && (MarketTypeUtils.isSpecial176(data.getStockInfo().getMarket())
                || MarketTypeUtils.isStockOrWarrant(data.getStockInfo().getMarket()))) {
            height = (int) (getPaddingTop() + getPaddingBottom() + ascent2 + ascent1 + itemSpacing);
        }
        setMeasuredDimension(width, height);
    }

    /*
     * (非 Javadoc)
     * @see com.evtanix.android.component.fenshitab.view.FenShiHeadLineView#onDraw(android.graphics.Canvas
     * )
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until setFenShiHeadLineData has supplied data.
        if (data == null) {
            return;
        }
        EQBasicStockInfo stockInfo = data.getStockInfo();
        if (stockInfo != null && (MarketTypeUtils.isSpecial176(stockInfo.getMarket())
                || MarketTypeUtils.isStockOrWarrant(stockInfo.getMarket()))) {
            super.onDraw(canvas);
            return;
        }

        // The grid always starts with three columns, and the price column gets 1.1 times an equal
        // share: a validWidth of 900 gives 330.
        columnCount = TOTAL_COLUMN_3;

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        if (HexinUtils.isLandscape()) {
            paddingTop += landPaddingTop;
            paddingBottom += landPaddingBottom;
            paddingLeft += landPaddingLeft;
        }

        int validWidth = getWidth() - paddingLeft - paddingRight;
        int validHeight = getHeight() - paddingTop - paddingBottom;

        columnWidth = validWidth * 1.1f / columnCount;
        float offsetX = paddingLeft;
        float offsetY = paddingTop;

        String[][] fenshiData = data.getData();
        int[][] dataTypes = data.getDataTypes();
        String[] columns = data.getColumnNames();
        int count = columns.length;
        // Every column name must have a matching data row and type row, or nothing is drawn.
        if (count > fenshiData.length || count > dataTypes.length) {
            return;
        }
        Paint paint = getPaint();
        Typeface tf = paint.getTypeface();

        float newColumnWidth = columnWidth;

        // pos 0 is the large price; pos 1 and pos 2 share one middle-size line below it.
        for (int pos = 0; pos < 3; pos++) {
            int[] colorType = dataTypes[pos];
            if (colorType == null) {
                colorType = new int[]{Color.WHITE};
            }
            String strValue = getCellValue(fenshiData, pos);

            paint.setColor(HexinUtils.getTransformedColor(colorType[0], getContext()));
            paint.setTypeface(digitalTypeface);
            if (pos == 0) {
                String tmp = trimToFit(strValue);

                paint.setTextSize(
                        HexinUtils.isLandscape() ? landLargeTextSize : largeTextSize);
                float totleHeight = offsetY - paint.ascent();
                if (HexinUtils.isLandscape()) {
                    totleHeight += landPriceTextOffsetY;
                }
                // Reduces the paint's text size in place until the trimmed price is narrower than
                // the price column.
                shrinkTextToWidth(tmp, columnWidth, paint);
                canvas.drawText(tmp, offsetX, totleHeight, paint);

                offsetY = totleHeight + itemSpacing;
            } else if (pos == 1) {
                paint.setTextSize(middleTextSize);

                // Moves the baseline down by one middle-size line, measured from the gap left
                // under the price.
                offsetY = offsetY - paint.ascent() + paint.descent();

                // pos 1 may use at most half of the price column, minus half a spacing.
                shrinkTextToWidth(strValue, newColumnWidth / 2 - itemSpacing / 2, paint);

                canvas.drawText(strValue, offsetX, offsetY, paint);
                offsetX += measureWidth(paint, strValue) + itemSpacing;
            } else if (pos == 2) {
                // pos 2 keeps whatever size the pos 1 shrink left on the paint and starts just
                // after pos 1.
                canvas.drawText(strValue, offsetX, offsetY, paint);
            }
        }

        paint.setTextSize(middleTextSize);

        offsetY = paddingTop;
        // 除价格列外剩余的宽度
        float remainWidth = validWidth - newColumnWidth;
        // The remaining cells share two columns: with validWidth 900 that is (900 - 330) / 2 = 285
        // each.
        columnWidth = remainWidth / (columnCount - 1);

        offsetX = paddingLeft + newColumnWidth;
        float totleHeight = offsetY - paint.ascent() + paint.descent();
        int gzgnColor = ThemeManager
                .getColor(getContext(), R.color.theme_text_222222_dddddd);
        float offsetX2 = offsetX;
        // pos 3 and 4 form the first row and pos 5 and 6 the second; from pos 7 on, cells go in a
        // bottom row in portrait.
        for (int pos = 3; pos < count; pos++) {
            int[] colorType = dataTypes[pos];
            if (colorType == null) {
                colorType = new int[]{gzgnColor};
            }

            String strValue = trimToFit(getCellValue(fenshiData, pos));
            int tmpColor = colorType[0];

            paint.setColor(gzgnColor);
            paint.setTypeface(tf);
            // Each label is left-aligned at the cell start, and its value begins at the label's
            // own measured width plus itemSpacing.
            canvas.drawText(columns[pos], offsetX2, totleHeight, paint);

            paint.setColor(HexinUtils.getTransformedColor(tmpColor, getContext()));
            float recSize = paint.measureText(columns[pos]) + itemSpacing;
            paint.setTypeface(digitalTypeface);
            // When the value does not fit, a fresh paint from getPaint at middle size is passed to
            // HexinUtils.getFitTextSize with the free width and used for this value only. The
            // shared paint therefore stays at middle size for the next label.
            if (columnWidth - recSize < paint.measureText(strValue)) {
                Paint paintTmp = getPaint();
                paintTmp.setColor(HexinUtils.getTransformedColor(tmpColor, getContext()));
                paintTmp.setTypeface(digitalTypeface);
                paintTmp.setTextSize(middleTextSize);
                HexinUtils.getFitTextSize((int) (columnWidth - recSize), strValue,
                        middleTextSize, paintTmp);
                canvas.drawText(strValue, offsetX2 + recSize, totleHeight, paintTmp);
            } else {
                canvas.drawText(strValue, offsetX2 + recSize, totleHeight, paint);
            }
            offsetX2 += columnWidth;
            // After the second cell of the first row, moves down by twice itemSpacing plus one
            // middle line height and returns to the grid's left edge.
            if (pos == 4) {
                totleHeight += itemSpacing * 2;
                totleHeight = totleHeight - paint.ascent() + paint.descent();
                offsetX2 = offsetX;
            }
            // After pos 6, landscape stops here, so the later cells and the separator line are not
            // drawn. In portrait the bottom row sits 3 px above the bottom padding and starts at
            // paddingLeft. Exactly four names remaining after pos 6 (count 10) gives 3 columns at
            // the 1.1 factor; otherwise it gives 4 columns at 0.9, for example 900 * 0.9 / 4 =
            // 202.5.
            if (pos == 6) {
                if (HexinUtils.isLandscape()) {
                    return;
                }
                totleHeight = offsetY + validHeight - paint.descent() - 3f;
                paint.setTextSize(middleTextSize);
                if (count - pos == 4) {
                    columnCount = TOTAL_COLUMN_3;
                    columnWidth = validWidth * 1.1f / columnCount;
                } else {
                    columnCount = TOTAL_COLUMN_4;
                    columnWidth = validWidth * 0.9f / columnCount;
                }
                offsetX2 = paddingLeft;
            }
            // In the three-column bottom row, only pos 7 gets the wide width; later cells use
            // remainWidth / 2. Because columnCount changed, trimToFit now allows nine characters
            // when it is 4.
            if (pos == 7 && columnCount == TOTAL_COLUMN_3) {
                columnWidth = remainWidth / (columnCount - 1);
            }

        }

        // 绘制最下方的分隔线
        paint.setColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_3d3d42));
        // Horizontal separator drawn lineWidth above the bottom edge.
        canvas.drawLine(0, getHeight() - lineWidth, getWidth(), getHeight() - lineWidth, paint);

    }

}
