/*
 * Draws a futures bid/ask panel as rows of three columns (label, price, volume) on top of the data
 * handling inherited from StockYDMM, and turns taps on a row into a price selection. onMeasure
 * fixes the column width, the volume-shortening threshold and a fixed height. onDraw then combines
 * these values with the superclass's priceLabels and displayItems. In landscape every touch is
 * consumed without handling. In portrait, ACTION_DOWN selects the row under the finger, and
 * ACTION_UP reports the price and may open the flash-order window. The data-update and invalidate
 * overrides only pass through to the superclass.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.component.StockYDMM;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

import java.util.List;

import unnamed.WeituoAccountManager;
import unnamed.ResponseData;
import unnamed.FlashOrderManager;
import unnamed.MainContractManager;
import unnamed.PankouDataModel;
import unnamed.SharedPrefs;
import unnamed.StockUtil;

/**
 * @description: 分时页面(期货)，右侧一档买卖控件，三列：名称，价格，量
 */
public class QhStockYDMM extends StockYDMM {

    /**
     * One Paint draws the selection background and all three columns, so each column sets its
     * size, color and alignment before drawing.
     */
    private Paint textPaint = null;

    private int leftPadding;
    private int rightPadding;
    private int topPadding;
    private int gapSize;
    /**
     * Base text size in pixels. The fitted sizes in onDraw are clamped so they never exceed it.
     */
    private int textSize2;

    private float rowTop;
    private float textX;
    private float textY;

    // 按列宽计算出的字体大小
    private int fittedTextSize;

    // 当前行的文字与颜色
    private String[] currentRowTexts;
    private int[] currentRowColors;

    // 列宽
    private int columnWidth;
    // 当超过这么长的数字时，字体重新进行缩放
    private int narrowColumnThreshold;


    public QhStockYDMM(Context context) {
        super(context);

        createLinePaint();
    }

    public QhStockYDMM(Context context, AttributeSet attrs) {
        super(context, attrs);
        createLinePaint();
    }

    /**
     * Both constructors call this, and the null check makes it run once. It reads 4dp left, right
     * and top padding, an 8dp gap and an 11dp text size, all in pixels.
     */
    private void createLinePaint() {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);

            leftPadding = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
            rightPadding = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
            topPadding = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
            gapSize = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            textSize2 = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
        }
    }

    @Override
    public void applyStuffTable(ResponseData struct) {
        super.applyStuffTable(struct);
    }

    @Override
    public void updatePriceData(String[][] stringArray,
                                int[][] intArray) {
        super.updatePriceData(stringArray, intArray);
    }

    /**
     * 将买卖数据，加入到显示列表中
     *
     * @param stringArray
     * @param intArray
     * @param labels_number
     */
    @Override
    public void changeArraysToList(String[][] stringArray,
                                   int[][] intArray, int labels_number) {
        super.changeArraysToList(stringArray, intArray, labels_number);
    }

    @Override
    public void updateViewWithNewData(List<PankouDataModel> preModels,
                                      List<PankouDataModel> models, boolean isOverLay) {

        super.updateViewWithNewData(preModels, models, isOverLay);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        // 逐行绘制
        rowTop = topPadding;
        // rowHeight splits the full height evenly between the labels, and it is set even when
        // there is no data. onTouchEvent reuses it to map a y coordinate to a row. Example: a
        // height of 116 with two labels gives 58.
        rowHeight = getHeight() / priceLabels.length;

        // With no display items nothing is drawn, not even the selection background.
        if (displayItems == null || displayItems.size() < 1) {
            return;
        }

        // 默认的颜色
        int defaultColor = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);

        // 数据在list中从索引4开始
        for (int i = 0; i < priceLabels.length; i++) {

            // Row i reads display item i + 4, so displayItems must hold at least
            // priceLabels.length + 4 entries or get throws.
            currentRowTexts = displayItems.get(i + 4).getTexts();
            currentRowColors = displayItems.get(i + 4).getColors();

            rowTop += i * (gapSize + textSize2);

            // 选中行的背景颜色
            if (i == selectedIndex) {
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(getResources().getColor(R.color.jiaoyi_yidang_bgcolor));
                // The selected row is highlighted across the full width for the height of one row.
                // It is drawn first, so the row's text stays on top of it.
                canvas.drawRect(getPaddingLeft(), i * rowHeight, getWidth(), (i + 1) * rowHeight, textPaint);
            }

            if (currentRowTexts != null && currentRowTexts.length > 0) {
                if (currentRowColors != null && currentRowColors.length > 0) {


                    // 1，盘口名称  买入，卖出
                    textPaint.setTextSize(textSize2);
                    textPaint.setColor(defaultColor);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textX = leftPadding;
                    // The baseline is the row top plus the font's ascent, so the top of the text
                    // sits at rowTop.
                    textY = rowTop + getTextBaseline(textPaint);

                    canvas.drawText(priceLabels[i], textX, textY, textPaint);

                    // 2，价格(按列宽缩放字体)
                    fittedTextSize = textSize2;
                    // The price is shrunk to fit with size = 2 * (columnWidth / length), using
                    // integer division. Example: columnWidth 100 and "3456.5" (6 chars) give 2 *
                    // 16 = 32, and min with a 33 px base keeps 32. An empty price keeps the base
                    // size, which also avoids dividing by zero.
                    if (currentRowTexts[0].length() > 0){
                        fittedTextSize = 2 * (columnWidth / currentRowTexts[0].length());
                    }
                    textPaint.setTextSize(Math.min(textSize2, fittedTextSize));

                    // 价格的字体颜色，-1 时使用默认颜色
                    textPaint.setColor(currentRowColors[0] == -1 ? defaultColor : HexinUtils.getTransformedColor(currentRowColors[0], getContext()));
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    // The price is centered 1.5 column widths right of the left padding. The
                    // volume is right-aligned a further 1.5 widths on, which is the right edge of
                    // the three columns.
                    textX += (1.5f * columnWidth);
                    textY = rowTop + getTextBaseline(textPaint);

                    canvas.drawText(currentRowTexts[0], textX, textY, textPaint);

                    // 3，成交量(重置字体大小，防止溢出；重设字体样式)
                    textPaint.setTextSize(textSize2);
                    textPaint.setColor(defaultColor);
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    String volumeString = currentRowTexts[1];
                    // A volume longer than the threshold and made only of digits loses its last
                    // three digits and is divided by 10, giving units of ten thousand. Example:
                    // with threshold 6, "1234567" becomes 1234 / 10 = "123.4", shown as "123.4万".
                    // With columnWidth 100 its size is 2 * (100 / 7) = 28.
                    if (volumeString.length() > narrowColumnThreshold && StockUtil.isDigits(volumeString)) {
                        // 1000000 --> 100万
                        volumeString = "" + (Float.valueOf(volumeString.substring( 0, volumeString.length() - 3)) / 10.0f);
                        // The shortened text is written back into the row's text array before it
                        // is drawn.
                        currentRowTexts[1] =  volumeString + "万";
                        fittedTextSize = 2 * (columnWidth / (volumeString.length() + 2));
                        textPaint.setTextSize(Math.min(textSize2, fittedTextSize));

                    }
                    textX += (1.5f * columnWidth);
                    textY = rowTop + getTextBaseline(textPaint);

                    canvas.drawText(currentRowTexts[1], textX, textY, textPaint);

                }
            }
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In landscape the touch is consumed, with no selection and no ordering.
        if (HexinUtils.isLandscape()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                // Maps y to a row index and clamps it into 0 .. rowLabels.length - 1. Example: y
                // 70, top padding 0 and rowHeight 58 give row 1.
                int position = (int) ((event.getY() - getPaddingTop()) / rowHeight);
                if (position <= 0) {
                    position = 0;
                } else if (position >= rowLabels.length) {
                    position = rowLabels.length - 1;
                }
                if (position != selectedIndex) {
                    selectedIndex = position;
                }

                // If the chosen row has no valid value, the selection is cleared and the view is
                // not redrawn.
                if (!StockUtil.isValidValue(getCurrentSelectValueString())) {
                    selectedIndex = -1;
                    return true;
                }

                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                // 选中值无效时，不响应事件
                if (!StockUtil.isValidValue(getCurrentSelectValueString())) {
                    return true;
                }
                // 点击下单统计，带上当前的价格
                notifySelectPrice(event);
                // 尝试弹出闪电下单窗口
                tryFlashOrder();
                // 没有登录账户时，清除选中状态
                if (isOrderBlocked()) {
                    clearSelectedBg();
                }
                // Only page type 2 also lets the superclass handle the release; other pages just
                // consume it.
                if (getPageType() == 2) {
                    return super.onTouchEvent(event);
                } else {
                    return true;
                }

            default:
                break;
        }

        // Actions other than down, move and up end here; page type 2 passes them to the
        // superclass.
        if (getPageType() == 2) {
            return super.onTouchEvent(event);
        }

        return true;
    }

    // 没有登录账户时返回 true
    private boolean isOrderBlocked(){
        // Ordering counts as blocked when no trading account has logged in, and ACTION_UP then
        // clears the selection highlight.
        return WeituoAccountManager.getInstance().getLastLoginAccount() == null;
    }


    private void tryFlashOrder() {
        // The flash-order window is tried only when isCanClickItem is false and either the special
        // status holds or the stock is a main contract. If the window shows, it receives the
        // selected price and the "flashorder" preference flag is set to true.
        if (!isCanClickItem() && (isSpecialStatus() || MainContractManager.isMainContractStock(getStockInfo().getCode(), getStockInfo().getMarket()))) {
            // 点击价格：弹出闪电下单窗口，并带入选中的价格
            if (FlashOrderManager.getInstance().tryShowFlashOrder(getContext(), getStockInfo(), this)) {
                FlashOrderManager.getInstance().setOrderPrice(getCurrentSelectValueString());
                SharedPrefs.putBoolean("flashorder", "sp_key_wudang_flashorder", true);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the offered width as it is and ignores the height spec, so the view always gets
        // the fixed height computed below.
        int requestWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        // 第2,3列的列宽
        columnWidth = (requestWidth - leftPadding - rightPadding) / 3;

        // Volumes longer than this many characters are shortened in onDraw. Example: columnWidth
        // 100 and text size 33 give 2 * (100 / 33) = 6.
        narrowColumnThreshold = 2 * (columnWidth / textSize2);

        // 行高是两行文字高度
        int requestHeight = gapSize + 2 * textSize2 + 2 * topPadding + 2;

        setMeasuredDimension(requestWidth, requestHeight);
    }

    private float getTextBaseline(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The ascent is negative, so its negation is the distance from the top of the text down to
        // the baseline.
        return -fontMetrics.ascent;
    }


    public String getPrice(int position) {

        // 价格位于偶数下标
        if (priceStrings != null && priceStrings.length > 0 && position >= 0) {

            // Prices sit at even indices, so position 1 reads priceStrings[2]. A negative
            // position, one out of range, or empty or null data returns null.
            if (2 * position < priceStrings.length) {
                String[] price = priceStrings[2 * position];
                if (price != null && price.length > 0) {
                    return price[0];
                }
            }

        }

        return null;

    }

}
