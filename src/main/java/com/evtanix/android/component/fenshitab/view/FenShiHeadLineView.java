/*
 * Renders a quote header: a large price at top left with an optional market icon, two values on
 * the line at the bottom of the price column, and a grid of label and value cells to its right. It
 * also draws a bottom separator and, in portrait, an open or closed panel icon.
 * setFenShiHeadLineData stores a StockColumnSet, pushes strings derived from its first three rows
 * to the registered PriceChangeListeners, then posts a relayout and redraw. Every cell is the
 * first string of its data row, with "--" for a missing value. columnCount and columnWidth are
 * recomputed on each onDraw and read by trimToFit, so they must be set before values are trimmed.
 */
package com.evtanix.android.component.fenshitab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.NumberUtils;
import unnamed.PriceChangeListener;
import unnamed.StockColumnSet;

public class FenShiHeadLineView extends View  {

    /**
     * Values for columnCount; getDrawColumn picks 4 when there are at least 8 column names.
     */
    public static final int TOTAL_COLUMN_3 = 3;
    public static final int TOTAL_COLUMN_4 = 4;

    /**
     * Source of every drawn value; while it is null, onDraw draws nothing and the getter methods
     * return "--" placeholders.
     */
    protected StockColumnSet data;

    /**
     * Assigned only in the two-argument constructor, so it stays null for views built with the
     * one-argument one.
     */
    protected Typeface digitalTypeface;
    protected float largeTextSize;
    protected float middleTextSize;
    protected float landLargeTextSize;
    /**
     * Per-draw state: onDraw first stores the price column width here, then the width of each grid
     * column.
     */
    protected float columnWidth;
    /**
     * Replaced by a resource dimension in initDimensions.
     */
    protected float itemSpacing = 12;
    /**
     * Overwritten at the start of onDraw and read by trimToFit to choose the character limit.
     */
    protected int columnCount = 4;

    /**
     * 添加涨跌幅的监听
     */
    protected CopyOnWriteArrayList<PriceChangeListener> listeners =
            new CopyOnWriteArrayList<PriceChangeListener>();
    /**
     * 是否需要广播数据改变事件
     */
    protected boolean needNotifyDataChanged = false;

    /**
     * 分时、分钟序列：新五档盘口弹窗
     */
    protected boolean hasPankouPopWin = true;// 是否有新五档入口
    /**
     * onDraw reads this to pick the open or closed panel icon; it is changed through
     * notifyFenshiHeadViewByPankouShow.
     */
    protected boolean pankouPopOpen = false; // 新五档入口的弹窗是否打开

    /**
     * The landscape offsets stay 0 unless the device was in landscape when initDimensions ran at
     * construction.
     */
    protected int landPaddingTop = 0;
    protected int landPaddingLeft = 0;
    protected int landPaddingBottom = 0;
    protected int landPriceLineOffset = 0;
    protected int landGkdshLineOffset = 0;
    protected int landPriceTextOffsetY = 0;

    /**
     * Thickness of the bottom separator; the panel icon is also raised by this amount.
     */
    protected int lineWidth = 0;

    public FenShiHeadLineView(Context context) {
        super(context);
        initDimensions();
    }

    public FenShiHeadLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
        digitalTypeface = HexinApplication.getHxApplication().getDigitalTypeFace();
    }

    /**
     * contains uses equals, so registering the same listener twice still notifies it only once.
     * The copy-on-write list lets notification loops iterate a snapshot while listeners are added
     * or removed.
     */
    public void addOnFenShiZhangDieChangeListener(PriceChangeListener asfsCl) {
        if (!listeners.contains(asfsCl)) {
            listeners.add(asfsCl);
        }
    }

    public void removeOnFenShiZhangDieChangeListener(PriceChangeListener asfsCl) {
        listeners.remove(asfsCl);
    }

    /**
     * Pushes the current getZuiXinJiaData payload to every listener without redrawing.
     */
    public void notifyNewStockPrice() {
        notifyZuiXinJiaListeners();
    }

    /**
     * 是否需要广播数据改变事件
     *
     * @param tag
     */
    public void setIsNeedNotifyDataChanged(boolean tag) {
        needNotifyDataChanged = tag;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * 初始化字号、间距等尺寸
     */
    private void initDimensions() {
        // Pixel sizes are read once; the landscape offsets below depend on the orientation at this
        // moment.
        largeTextSize = getResources().getDimensionPixelSize(R.dimen.fenshi_headLine_large);
        middleTextSize = getResources().getDimensionPixelSize(R.dimen.fenshi_headLine_middle);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.fenshi_headLine_jiange);
        landLargeTextSize =
                getResources().getDimensionPixelSize(R.dimen.land_curve_fenshi_headLine_large);
        lineWidth = getResources().getDimensionPixelOffset(R.dimen.line_width_1px);
        if (HexinUtils.isLandscape()) {
            landPaddingTop = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_paddingtop_offset_fenshi);
            landPaddingLeft = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_paddingleft_offset_fenshi);
            landPaddingBottom = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_paddingbottom_offset_fenshi);
            landPriceLineOffset = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_line_jiange_offset_price_fenshi);
            landGkdshLineOffset = getResources().getDimensionPixelSize(
                    R.dimen.land_curve_header_line_jiange_offset_gkdsh_fenshi);
            landPriceTextOffsetY = getResources()
                    .getDimensionPixelSize(R.dimen.land_curve_fenshi_price_text_offsety);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread before any redraw. The first notification
     * runs only when needNotifyDataChanged is set; the second always runs.
     */
    public void setFenShiHeadLineData(StockColumnSet stockColumnSet) {
        this.data = stockColumnSet;
        notifyZhangDieListeners();
        notifyZuiXinJiaListeners();
        // Posting runs requestLayout and postInvalidate on the UI thread. A relayout is needed
        // because a subclass height can change with the new data's market.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                postInvalidate();
            }
        });
    }

    /**
     * 测量view的大小
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call fulfils the measure contract, but its result is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        Paint paint = getPaint();

        paint.setTextSize(largeTextSize);
        float ascent1 = -paint.ascent();

        paint.setTextSize(middleTextSize);
        float ascent2 = -paint.ascent();

        // 设置宽高尺寸
        int height = (int) (getPaddingTop() + getPaddingBottom() + ascent2 + ascent1 + itemSpacing);

        // Width is the spec size whatever the mode. Height holds one large-ascent line, one
        // middle-ascent line and one spacing: ascents 40 and 25, spacing 12 and paddings 10 + 10
        // give 97 px.
        setMeasuredDimension(width, height);
    }

    /**
     * 绘制分时头部数据
     *
     * @param canvas
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        if (data == null) {
            return;
        }
        // Only data of type 1 publishes the price and signed change to the runtime parameter map
        // during drawing.
        boolean useShowRuntime = data.getType() == 1;
        EQBasicStockInfo stockInfo = null;
        if (useShowRuntime) {
            stockInfo = data.getStockInfo();
        }

        columnCount = getDrawColumn();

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

        // The price column gets 1.1 times an equal share: a validWidth of 1000 with 4 columns
        // gives 275.
        columnWidth = validWidth * 1.1f / columnCount;
        float offsetX = paddingLeft;
        float offsetY = paddingTop;

        String[][] fenshiData = data.getData();
        int[][] dataTypes = data.getDataTypes();
        String[] columns = data.getColumnNames();
        String[] shujus = new String[2];
        int count = columns.length;
        // Every column name must have a data row and a type row, or drawing stops.
        if (count > fenshiData.length || count > dataTypes.length) {
            return;
        }
        Paint paint = getPaint();

        paint.setTextSize(middleTextSize);
        // Records the widest label for each grid column so the labels in a column can share a
        // right edge. With 4 columns, pos 3, 4 and 5 fill slots 1 to 3, and pos 6, 7 and 8 are
        // compared against the same slots; slot 0 is never filled.
        float[] recSizes = new float[columnCount];
        for (int pos = 3; pos < count; pos++) {
            float recSize = paint.measureText(columns[pos]);
            if (pos > columnCount + 1) {
                if (recSizes[pos - columnCount - 1] < recSize) {
                    recSizes[pos - columnCount - 1] = recSize;
                }
            } else {
                recSizes[pos - 2] = recSize;
            }
        }

        Typeface tf = paint.getTypeface();

        float newColumnWidth = columnWidth;

        float priceLength = offsetX;

        // pos 0 is the price, pos 1 is the first value on the bottom line of the price column, and
        // pos 2 follows it.
        for (int pos = 0; pos < 3; pos++) {
            int[] colorType = dataTypes[pos];
            if (colorType == null) {
                colorType = new int[] { Color.WHITE };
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
                shrinkTextToWidth(tmp, columnWidth, paint);
                canvas.drawText(tmp, paddingLeft, totleHeight, paint);
                // priceLength is the x of the price's right edge after shrinking; it places the
                // icon and serves as the right-align target for pos 2.
                priceLength = paint.measureText(tmp) + offsetX;
                Bitmap bmp = data.getMarketIcon();
                if (bmp != null && !bmp.isRecycled()) {
                    // The icon widens the price column to the text width plus a 5 px gap, the icon
                    // width and itemSpacing, but never below columnWidth. For example, 200 + 5 +
                    // 40 + 12 = 257 keeps 275.
                    float realColumnWidth =
                            paint.measureText(tmp) + 5 + bmp.getWidth() + itemSpacing;
                    newColumnWidth =
                            realColumnWidth >= columnWidth ? realColumnWidth : columnWidth;
                    if (!HexinUtils.isLandscape()) {
                        canvas.drawBitmap(bmp, priceLength + 5, totleHeight - bmp.getHeight(),
                                paint);
                    } else {
                        // In landscape the icon is scaled to 4/5 with integer division, its bottom
                        // on the baseline: a 40 x 30 icon is drawn at 32 x 24.
                        RectF rect = new RectF(priceLength + 5,
                                totleHeight - bmp.getHeight() * 4 / 5,
                                priceLength + 5 + bmp.getWidth() * 4 / 5,
                                totleHeight - bmp.getHeight() * 4 / 5 + bmp.getHeight() * 4 / 5);
                        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                                rect, paint);
                    }
                }
                if (useShowRuntime) {
                    shujus[0] = tmp;
                }
                offsetY = totleHeight + itemSpacing;
            } else if (pos == 1) {
                paint.setTextSize(middleTextSize);
                // pos 1 is shrunk to half the price column and drawn on a baseline at the bottom
                // of the content area, shifted by landPriceLineOffset.
                shrinkTextToWidth(strValue, newColumnWidth / 2 - itemSpacing / 2, paint);
                offsetY = getHeight() - paddingBottom - paint.descent() + landPriceLineOffset;
                canvas.drawText(strValue, offsetX, offsetY, paint);

                offsetX += measureWidth(paint, strValue) + itemSpacing;

            } else {
                // pos 2 keeps the size the pos 1 shrink left on the paint. If it would end before
                // the price's right edge, it is right-aligned to end there. Alignment is then
                // reset to LEFT because the later drawText calls assume it.
                if (offsetX + measureWidth(paint, strValue) < priceLength) {
                    paint.setTextAlign(Align.RIGHT);
                    canvas.drawText(strValue, priceLength, offsetY, paint);
                    paint.setTextAlign(Align.LEFT);
                } else {
                    canvas.drawText(strValue, offsetX, offsetY, paint);
                }
                // Stores the trimmed price and the signed pos 2 value under the stock code. This
                // happens only for type 1 data that has stock info.
                if (useShowRuntime && stockInfo != null) {
                    shujus[1] = withSign(strValue);
                    MiddlewareProxy.getmRuntimeDataManager().getParamMap().put(stockInfo.getCode(),
                            shujus);
                }
            }
        }

        paint.setTextSize(middleTextSize);

        offsetY = paddingTop;
        // The grid columns share what the price column leaves: (1000 - 275) / 3 = 241.67.
        columnWidth = (validWidth - newColumnWidth) / (columnCount - 1);

        offsetX = paddingLeft + newColumnWidth;
        float totleHeight = offsetY - paint.ascent() + paint.descent();
        int gzgnColor = ThemeManager
                .getColor(getContext(), R.color.theme_text_222222_dddddd);
        float offsetX2 = offsetX;
        // pos 3 to columnCount + 1 form the top row; the rest go on the bottom line.
        for (int pos = 3; pos < count; pos++) {
            int[] colorType = dataTypes[pos];
            if (colorType == null) {
                colorType = new int[] { gzgnColor };
            }
            String strValue = trimToFit(getCellValue(fenshiData, pos));
            int tmpColor = colorType[0];

            paint.setColor(gzgnColor);
            paint.setTypeface(tf);
            float recSize = 0;
            if (pos > columnCount + 1) {
                recSize = recSizes[pos - columnCount - 1];
            } else {
                recSize = recSizes[pos - 2];
            }
            // Each label is right-aligned at its column's widest label edge so labels in a column
            // end together; the value starts itemSpacing after that edge.
            paint.setTextAlign(Align.RIGHT);
            canvas.drawText(columns[pos], offsetX2 + recSize, totleHeight, paint);
            paint.setTextAlign(Align.LEFT);

            paint.setColor(HexinUtils.getTransformedColor(tmpColor, getContext()));
            paint.setTypeface(digitalTypeface);
            recSize = recSize + itemSpacing;
            // An overflowing value is drawn with a fresh middle-size paint passed through
            // HexinUtils.getFitTextSize, so the shared paint keeps middle size for the next label.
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
            // After the last top-row cell, moves to a baseline 3 px above the bottom padding,
            // shifted by landGkdshLineOffset, and back to the grid's left edge.
            if (pos == columnCount + 1) {
                totleHeight = offsetY + validHeight - paint.descent() - 3f
                        + landGkdshLineOffset;
                offsetX2 = offsetX;
            }
        }
        paint.setColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_3d3d42));
        canvas.drawLine(0, getHeight() - lineWidth, getWidth(), getHeight(), paint);
        // The panel icon appears only in portrait when hasPankouPopWin is set, at the bottom right
        // just above the separator.
        if (!HexinUtils.isLandscape() && hasPankouPopWin) {
            Bitmap popbitmap = null;
            if (pankouPopOpen) {
                popbitmap =
                        ((BitmapDrawable) getResources().getDrawable(R.drawable.pankou_pop_open))
                                .getBitmap();
            } else {
                popbitmap =
                        ((BitmapDrawable) getResources().getDrawable(R.drawable.pankou_pop_close))
                                .getBitmap();
            }
            canvas.drawBitmap(popbitmap, getWidth() - popbitmap.getWidth(),
                    getHeight() - lineWidth - popbitmap.getHeight(), paint);
        }
    }

    /**
     * 获取绘制列数
     */
    private int getDrawColumn() {
        // Fewer than 8 column names gives 3 columns; 8 or more gives 4.
        if (data.getColumnNames().length < 8) {
            return 3;
        }
        return TOTAL_COLUMN_4;
    }

    /**
     * Only the first string of a row is used; a null row or null first string gives "--".
     */
    protected String getCellValue(String[][] fenshiData, int pos) {
        String[] fenshiData2 = fenshiData[pos];
        if (fenshiData2 == null) {
            fenshiData2 = new String[] { "--" };
        }
        return fenshiData2[0] == null ? "--" : fenshiData2[0];
    }

    /**
     * 为字符串添加+号
     *
     * @param value
     */
    protected String withSign(String value) {
        // Any value containing "-", including the "--" placeholder, is returned unchanged;
        // otherwise the string from HexinUtils.sign is prepended.
        String newValue = value;
        if (!value.contains("-")) {
            newValue = HexinUtils.sign(value, new StringBuffer()) + value;
        }

        return newValue;
    }

    protected String trimToFit(String rawValue) {

        // Examples: "12345678." becomes "12345678". With 3 columns, "1234567.891" is cut to
        // "1234567." and then to "1234567". With 4 columns, "12345678.91" is cut to "12345678."
        // and then to "12345678". Shorter strings pass through unchanged.
        String trimedValue = rawValue;
        int length = rawValue.length();
        if (length == 9 && rawValue.endsWith(".")) {
            trimedValue = rawValue.substring(0, 8);
        } else if (length > 9 && columnCount == TOTAL_COLUMN_3) {
            trimedValue = rawValue.substring(0, 8);
            if (trimedValue.endsWith(".")) {
                trimedValue = trimedValue.substring(0, 7);
            }
        } else if (length > 9) {
            trimedValue = rawValue.substring(0, 9);
            if (trimedValue.endsWith(".")) {
                trimedValue = trimedValue.substring(0, 8);
            }
        }
        return trimedValue;
    }

    /**
     * 获取一个Paint
     */
    protected Paint getPaint() {
        // Each call returns a new left-aligned, anti-aliased Paint at the large header size, so
        // changes to one paint never affect another.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(getContext().getResources().getDimensionPixelSize(
                R.dimen.fenshi_headLine_large));
        return paint;
    }

    /**
     * 测量一个字串的宽度
     *
     * @param paint
     * @param str
     */
    protected float measureWidth(Paint paint, String str) {
        return paint.measureText(str);
    }

    /**
     * 调整字号，字串达到 leftWidth 宽度
     *
     * @param txt
     * @param leftWidth
     * @param paint
     */
    protected void shrinkTextToWidth(String txt, float leftWidth, Paint paint) {
        // Lowers the size of the given paint in 0.2 px steps until the text is narrower than
        // leftWidth; the caller's paint keeps the reduced size. Null or empty text, or a width of
        // zero or less, leaves the paint unchanged.
        if (txt == null || "".equals(txt) || leftWidth <= 0) {
            return;
        }
        float sizeBln = paint.getTextSize();
        float txtWidth = paint.measureText(txt);
        while (txtWidth >= leftWidth) {
            sizeBln -= 0.2f;
            paint.setTextSize(sizeBln);
            txtWidth = paint.measureText(txt);
        }
    }

    public void clearData() {
        // Resets the data in place and redraws; it does nothing when no data was ever set.
        if (data != null) {
            data.resetData();
            postInvalidate();
        }
    }

    /**
     * Builds three labelled lines in a fixed order: row 0, then row 2, then row 1. If data is
     * missing or has fewer than three rows, all three values are "--".
     */
    public String getWeiXinData() {
        StringBuilder sb = new StringBuilder();
        String zxjStr = "--";
        String zdfStr = "--";
        String zdeStr = "--";
        if (data == null) {
            return sb.append("最新价  " + zxjStr + "\n" + "涨跌幅  " + zdfStr + "\n" + "涨跌额  " + zdeStr)
                    .toString();
        }

        String[][] fenshiData = data.getData();
        if (fenshiData == null || fenshiData.length < 3) {
            return sb.append("最新价  " + zxjStr + "\n" + "涨跌幅  " + zdfStr + "\n" + "涨跌额  " + zdeStr)
                    .toString();
        }
        String[] tDataArr = fenshiData[0];
        if (tDataArr == null || tDataArr[0] == null) {
            zxjStr = "--";
        } else {
            zxjStr = tDataArr[0];
        }
        tDataArr = fenshiData[1];
        if (tDataArr == null || tDataArr[0] == null) {
            zdeStr = "--";
        } else {
            zdeStr = tDataArr[0];
        }
        tDataArr = fenshiData[2];
        if (tDataArr == null || tDataArr[0] == null) {
            zdfStr = "--";
        } else {
            zdfStr = tDataArr[0];
        }

        sb.append("最新价  " + zxjStr + "\n" + "涨跌幅  " + zdfStr + "\n" + "涨跌额  " + zdeStr);
        return sb.toString();
    }

    /**
     * 获取涨幅数据
     */
    public String[] getZhangDieData() {
        // Returns row 0 and row 2 joined by two spaces, plus the colour from getChangeColor as a
        // decimal string. It falls back to "--" the same way as getWeiXinData.
        StringBuilder sb = null;
        int zdfColor = 0;
        sb = new StringBuilder();
        // 涨跌幅，涨跌额
        String zdfStr = "--";
        String zxjStr = "--";
        if (data == null) {
            return new String[] { sb.append(zxjStr + "  " + zdfStr).toString(),
                    String.valueOf(getChangeColor(zxjStr, zdfStr)) };
        }

        String[][] fenshiData = data.getData();
        if (fenshiData == null || fenshiData.length < 3) {
            return new String[] { sb.append(zxjStr + "  " + zdfStr).toString(),
                    String.valueOf(getChangeColor(zxjStr, zdfStr)) };
        }
        String[] tDataArr = fenshiData[0];
        if (tDataArr == null || tDataArr[0] == null) {
            zxjStr = "--";
        } else {
            zxjStr = tDataArr[0];
        }
        tDataArr = fenshiData[2];
        if (tDataArr == null || tDataArr[0] == null) {
            zdfStr = "--";
        } else {
            zdfStr = tDataArr[0];
        }
        zdfColor = getChangeColor(zxjStr, zdfStr);
        return new String[] { sb.append(zxjStr + "  " + zdfStr).toString(),
                String.valueOf(zdfColor) };
    }

    /**
     * Returns row 0 alone plus the colour from getChangeColor as a string, with the same "--"
     * fallbacks.
     */
    public String[] getZuiXinJiaData() {
        String zxjStr = "--";
        String zdfStr = "--";

        if (data == null) {
            return new String[] { zxjStr, "" + getChangeColor(zxjStr, zdfStr) };
        }

        String[][] fenshiData = data.getData();
        if (fenshiData == null || fenshiData.length < 3) {
            return new String[] { zxjStr, "" + getChangeColor(zxjStr, zdfStr) };
        }
        // 最新价
        String[] tDataArr = fenshiData[0];
        if (tDataArr == null || tDataArr[0] == null) {
            zxjStr = "--";
        } else {
            zxjStr = tDataArr[0];
        }
        tDataArr = fenshiData[2];
        if (tDataArr == null || tDataArr[0] == null) {
            zdfStr = "--";
        } else {
            zdfStr = tDataArr[0];
        }
        return new String[] { zxjStr, "" + getChangeColor(zxjStr, zdfStr) };
    }

    /**
     * Strips "%" from the second argument; a decimal above 0 gives transformed red, below 0 gives
     * transformed green, and zero or non-decimal text gives the theme text colour.
     */
    private int getChangeColor(String zxj, String zdf) {
        String tmpStr = zdf.replace("%", "");
        if (NumberUtils.isDecimal(tmpStr)) {
            double zJia = Double.parseDouble(tmpStr);
            if (zJia > 0) {
                return HexinUtils.getTransformedColor(Color.RED, getContext());
            } else if (zJia < 0) {
                return HexinUtils.getTransformedColor(Color.GREEN, getContext());
            }
        }
        return ThemeManager
                .getColor(getContext(), R.color.theme_text_222222_dddddd);
    }

    private void notifyZhangDieListeners() {
        // This notification is sent only after setIsNeedNotifyDataChanged(true).
        if (!needNotifyDataChanged) {
            return;
        }
        for (PriceChangeListener it : listeners) {
            it.notifyZhangDieChanged(getZhangDieData());
        }
    }

    private void notifyZuiXinJiaListeners() {
        // Each listener receives a freshly built payload.
        for (PriceChangeListener it : listeners) {
            it.notifyZuiXinJiaChanged(getZuiXinJiaData());
        }
    }

    /**
     * 分时，分钟序列的新五档盘口弹窗标志
     *
     * @param hasShow
     */
    public void setmHasPankouPopWin(boolean hasShow) {
        // invalidate is called directly, so this must run on the UI thread; hidden views are not
        // redrawn.
        hasPankouPopWin = hasShow;
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }

    public void notifyFenshiHeadViewByPankouShow(boolean isopen) {
        // Only the icon choice changes; the redraw happens only while the view is visible.
        pankouPopOpen = isopen;
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }
}
