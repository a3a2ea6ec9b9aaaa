/*
 * Shows a stock's total sell against total buy as a two-coloured bar, split in proportion to the
 * two capital values, above two text rows of label, count and capital. parseRuntimeParam stores
 * the stock, and request() or requestOnClickToVisible() then register a realtime request, but only
 * when the stock is tradable, currentIndex is LOTS_INDEX and the market has futures permission;
 * otherwise the view is hidden. receive() turns each response into a sell row and a buy row and
 * posts them to the UI thread, where updateDeals replaces deals and redraws. onDraw reads deals
 * and viewWidth, which onMeasure sets, and onBackground removes the registered request.
 */
package com.evtanix.android.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LandscapeActivity;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.MarketTypeUtils;
import unnamed.CurLandFrameListener;
import unnamed.NumberUtils;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.TradePermission;
import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.RequestParamsBuilder;

/**
 * 总卖和总买比例
 */
public class StockTotalDeal extends View implements CurLandFrameListener, ComponentLifecycle,
        DataReceiver {

    public static final int COLUMN = 3;
    public static final int COLUMN_NUM = 2;
    /**
     * Holds two rows once data arrives: index INDEX_SELL is {first of column 124, first of column
     * 125} and index INDEX_BUY is {first of column 122, first of column 123}. In each row, slot 0
     * is the contract count and slot 1 the capital value. It is empty until the first response,
     * and onDraw draws nothing while it has fewer than two rows.
     */
    protected List<String[]> deals = new ArrayList<>(COLUMN_NUM);
    public static final int LOTS_INDEX = 1;
    public static final int INDEX_SELL = 0;
    public static final int INDEX_BUY = 1;

    public static final int INIT_DATE_LENGTH = 2;
    public static final int INIT_INDEX = 0;
    public static final int TOTAL_DEAL_VALUE_LENGTH = 1;

    /**
     * formatValue keeps values below this unchanged and divides larger ones by UNIT_TEN_THOUSAND
     * before adding WAN_STR.
     */
    public static final int UNIT_ONE_HUNDRED_THOUSAND = 100000;
    public static final int UNIT_TEN_THOUSAND = 10000;
    /**
     * These two limits sit where rounding would spill into the next band: 999950 / 10000 = 99.995
     * would print as "100.00" with two decimals, and 9995000 / 10000 = 999.5 would print as
     * "1000.0" with one, so those values move to the shorter format.
     */
    public static final int UNIT_TEN_MILLION = 9995000;
    public static final int UNIT_ONE_MILLION = 999950;

    public static final int TOTAL_RESERVED_DIGITS_TWO = 2;
    public static final int TOTAL_RESERVED_DIGITS_ONE = 1;

    public static final int TOTAL_DEAL_LEFT_DISTANCE = 3;

    public static final int TEMP__ADAPTIVE_VALUE = 10;

    public static final int INVIVAL_ADAPTIVE_VALUE = 2;

    public static final int WIDTH__ADAPTIVE_VALUE = 4;

    public static final int MULTIPLIER_TEXT = 2;

    private static final String[] dealLabels = {"总卖", "总买"};

    public static final String TOTAL_DEAL_RULE_TWO_NUM = "%.2f";
    public static final String TOTAL_DEAL_RULE_ONE_NUM = "%.1f";
    public static final String WAN_STR = "万";

    /**
     * Running top of the next text row, reset to rowSpacing on every onDraw.
     */
    private int drawY;

    private Paint labelPaint; // Paint for labels
    private Paint valuePaint; // Paint for values
    private Paint fillPaint;

    /**
     * Left inset of the bar and its left cap, while borderWidth is the inset on the right.
     */
    private int barOffset; // Offset for the bar position

    private int borderWidth;

    /**
     * Set only in onMeasure from the width spec, so it is 0 until the first measure pass.
     */
    private int viewWidth;

    /**
     * Shared by both slanted shapes and reset before each use, so no new Path is allocated on each
     * draw.
     */
    private final Path path = new Path();;

    /**
     * Angles in degrees for Canvas.drawArc, which measures clockwise from 3 o'clock, so -90 is 12
     * o'clock and 90 is 6 o'clock.
     */
    public static final int START_ANGLE_RIGHT_ARCONE = -90;

    public static final int START_ANGLE_RIGHT_LEFT_ARC = 90;

    public static final int TART_ANGLE_RIGHT_ARCTWO = 0;

    private EQBasicStockInfo stockInfo;

    /**
     * -1 means not set: landFrameId then falls back to the page lookup in getFrameId, and
     * requestFrameId stays -1 until requestData runs.
     */
    private int landFrameId = -1;
    private int requestFrameId = -1;

    /**
     * Read once when the class loads, from the application's resources rather than from this
     * view's context.
     */
    private static final int gapTwoDp = HexinApplication.getHxApplication().getResources()
            .getDimensionPixelSize(R.dimen.dimen_2dp);
    private static final int gapFourDp = HexinApplication.getHxApplication().getResources()
            .getDimensionPixelSize(R.dimen.dimen_4dp);

    private int rowSpacing;
    private int rowGap;
    private int labelTextSize;

    /**
     * Used as the bar's height (the bar spans y 0 to radius) and as the width and height of each
     * cap's oval.
     */
    private float radius;

    public static final int INITIAL_CAPACITY = 2;

    /**
     * request() and requestOnClickToVisible() fetch data only while this equals LOTS_INDEX; any
     * other value hides the view instead.
     */
    private int currentIndex = LOTS_INDEX;

    public StockTotalDeal(Context context) {
        super(context);
        initPaints();
    }

    public StockTotalDeal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * The null check on labelPaint makes repeat calls do nothing, so paints and dimensions are set
     * up once per instance.
     */
    private void initPaints() {
        if (labelPaint == null) {
            labelPaint = new Paint();
            fillPaint = new Paint();
            labelPaint.setAntiAlias(true);
            barOffset = getResources().getDimensionPixelSize(R.dimen.dimen_1_5dp);
            borderWidth = getResources().getDimensionPixelSize(R.dimen.dimen_1dp);
            rowSpacing = getResources().getDimensionPixelSize(R.dimen.dimen_6dp);
            // In a LandscapeActivity the rows sit closer (7dp against 12dp), which also lowers the
            // height onMeasure reports.
            if (getContext() instanceof LandscapeActivity) {
                rowGap = getResources().getDimensionPixelSize(R.dimen.dimen_7dp);
            } else {
                rowGap = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            }
            labelTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
            valuePaint = createTextPaint(labelTextSize);
            radius = gapFourDp;
        }
    }

    /**
     * The bar is drawn first at y 0 to radius, and the labels then start at drawY = 2 ×
     * rowSpacing, each row moving drawY down.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawY = rowSpacing;
        if (deals != null && deals.size() >= COLUMN_NUM) {
            drawDealBars(canvas);
            drawY += rowSpacing;
            drawLabelsAndValues(canvas);
        }
    }

    /**
     * Creates a Paint for texts.
     *
     * @param size Text size.
     * @return Paint object for text.
     */
    private Paint createTextPaint(float size) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(HexinUtils.getDigitalFontTypeFace());
        paint.setTextSize(size);
        return paint;
    }

    /**
     * Draws deal bars.
     *
     * @param canvas The canvas on which to draw.
     */
    private void drawDealBars(Canvas canvas) {
        // Reset clears the gradient shader left from the last frame, so the left cap is drawn in
        // its plain colour.
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        String[] deal1 = deals.get(INDEX_SELL);
        String[] deal2 = deals.get(INDEX_BUY);
        if (deal1 == null || deal1.length <= 0 || deal2 == null || deal2.length <= 0) {
            return;
        }
        String buy = deal2[TOTAL_DEAL_VALUE_LENGTH];
        String sell = deal1[TOTAL_DEAL_VALUE_LENGTH];
        // Bar length left after both gaps and insets: with viewWidth 300, gapTwoDp 4, barOffset 3
        // and borderWidth 2 it is 300 − 8 − 3 − 2 = 287.
        float axisY = viewWidth - gapTwoDp * COLUMN_NUM - barOffset - borderWidth;

        if (NumberUtils.isDigits(buy) && !"0".equals(buy)
                && NumberUtils.isDigits(sell) && !"0".equals(sell)) {
            float buyVol = Float.parseFloat(buy);
            float sellVol = Float.parseFloat(sell);
            // The sell share of the length: sell 300 and buy 100 give 300/400 × 287 = 215.25.
            float sellBar = (sellVol / (buyVol + sellVol)) * axisY;
            int adaptiveValue = HexinApplication.getDimensionPixelOffset(
                        R.dimen.dimen_1dp);
            // 绘制卖的左圆角
            int shapeStartColor = ThemeManager.getColor(R.color.theme_bfede6_047b50);
            drawLeftCap(canvas, shapeStartColor);

            // 剩余给买的宽度不足半径加偏移量时，收窄卖矩形
            if ((axisY - sellBar < (radius + adaptiveValue))) {
                // The buy part keeps at least radius + adaptiveValue: with sell 990, buy 10,
                // radius 8 and adaptiveValue 2, sellBar 284.13 leaves 2.87 < 10, so it becomes 287
                // − 10 = 277.
                sellBar = axisY - radius - adaptiveValue;
            }

            // 绘制卖矩形
            drawGradientLeftShape(canvas,
                    ThemeManager.getColor(R.color.theme_bfede6_047b50),
                    ThemeManager.getColor(R.color.theme_44b055_088b73),
                    barOffset + gapTwoDp, barOffset + gapTwoDp + sellBar,
                    barOffset + gapTwoDp, barOffset + gapTwoDp + sellBar);

            // 绘制买矩形
            drawGradientRightShape(canvas,
                    ThemeManager.getColor(R.color.theme_f24d45_be1942),
                    ThemeManager.getColor(R.color.theme_ffb7d0_c71a2e),
                    barOffset + gapTwoDp + sellBar + radius,
                    viewWidth - borderWidth - gapTwoDp,
                    barOffset + sellBar + gapTwoDp + radius + adaptiveValue,
                    barOffset + gapTwoDp + axisY);

            // 绘制右边圆角
            drawRightCap(canvas, ThemeManager.getColor(R.color.theme_ffb7d0_c71a2e));
        } else if ((!NumberUtils.isDigits(buy) && !NumberUtils.isDigits(sell))
                || ("0".equals(buy) && "0".equals(sell))) {
            // 买卖量都无效或都为0时，绘制灰色的圆角矩形
            drawSolidBar(canvas, axisY, ThemeManager.getColor(R.color.theme_dddddd_3d3d42),
                    ThemeManager.getColor(R.color.theme_dddddd_3d3d42));
        } else if (NumberUtils.isDigits(buy)
                && (!"0".equals(buy) || !NumberUtils.isDigits(sell))) {
            // Reached when only the buy side has a value, for example buy "500" with sell "0", so
            // the whole bar uses the buy colour pair.
            drawSolidBar(canvas, axisY, ThemeManager.getColor(R.color.theme_f24d45_be1942),
                    ThemeManager.getColor(R.color.theme_ffb7d0_c71a2e));
        } else {
            // Reached when the buy side is missing or zero and the sell side is not, for example
            // buy "0" with sell "500", so the whole bar uses the sell colour pair.
            drawSolidBar(canvas, axisY, ThemeManager.getColor(R.color.theme_bfede6_047b50),
                    ThemeManager.getColor(R.color.theme_44b055_088b73));
        }
    }

    /**
     * 绘制背景色的圆角矩形
     */
    private void drawSolidBar(Canvas canvas, float axisY, int borderLeftColor, int borderRightColor) {
        // 绘制左边圆角
        drawLeftCap(canvas, borderLeftColor);

        // 绘制矩形
        drawGradientRect(canvas, borderLeftColor, borderRightColor,
                barOffset + gapTwoDp, barOffset + gapTwoDp + axisY,
                barOffset + gapTwoDp, barOffset + gapTwoDp + axisY);
        // 绘制右边圆角
        drawRightCap(canvas, borderRightColor);
    }

    private void drawLeftCap(Canvas canvas, int color) {
        fillPaint.setColor(color);
        // The cap's oval is radius wide and tall at the bar's left. When radius equals 2 ×
        // gapTwoDp, acos(0) gives 90°, so the arc starts at 90° and sweeps 180°, which fills the
        // left half of the oval.
        RectF rectLeft = new RectF(barOffset, 0, barOffset + radius, radius);
        // 计算出对应的角度
        double angle = Math.toDegrees(Math.acos((double) (radius - gapTwoDp * 2) / radius));
        // 绘制左边的圆角矩形区域
        canvas.drawArc(rectLeft,  (float) (START_ANGLE_RIGHT_LEFT_ARC - angle +
                        START_ANGLE_RIGHT_LEFT_ARC), (float) angle * 2, false, fillPaint);
    }

    private void drawRightCap(Canvas canvas, int color) {
        fillPaint.setColor(color);
        RectF rectRight = new RectF(viewWidth - borderWidth - radius, 0, viewWidth - borderWidth, radius);
        // 计算出对应的角度
        double angle = Math.toDegrees(Math.acos((double) (gapTwoDp * 2) / radius));
        canvas.drawArc(rectRight, START_ANGLE_RIGHT_ARCONE,
                (float) (START_ANGLE_RIGHT_LEFT_ARC - angle), true, fillPaint);
        canvas.drawArc(rectRight, (float) (TART_ANGLE_RIGHT_ARCTWO + angle),
                (float) (START_ANGLE_RIGHT_LEFT_ARC - angle), true, fillPaint);
    }

    /**
     * A plain rectangle from left to right across the bar's height, used for the single-colour
     * bar, with a diagonal gradient from (startX, 0) to (endX, radius) that repeats mirrored
     * beyond its ends.
     */
    private void drawGradientRect(Canvas canvas, int startColor, int endColor,
                                  float startX, float endX, float left, float right) {
        LinearGradient sellShader = new LinearGradient(startX, 0, endX,
                radius, startColor, endColor, Shader.TileMode.MIRROR);
        fillPaint.setShader(sellShader);
        canvas.drawRect(new RectF(left, 0, right,
                radius), fillPaint);
    }

    /**
     * The sell part as a quadrilateral whose top edge runs radius further right than its bottom
     * edge, giving a slanted right side; the gradient is stretched by radius to reach that top
     * corner.
     */
    private void drawGradientLeftShape(Canvas canvas, int startColor, int endColor,
                                  float startX, float endX, float left, float right) {
        LinearGradient sellShader = new LinearGradient(startX, 0,
                endX + radius, radius, startColor, endColor, Shader.TileMode.MIRROR);
        fillPaint.setShader(sellShader);

        path.reset();
        path.moveTo(left, 0);  // 左上角
        path.lineTo(right + radius, 0);
        path.lineTo(right, radius);
        path.lineTo(left, radius);  // 左下角
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /**
     * The buy part, whose left side slants from (left − radius, radius) up to (left, 0), parallel
     * to the sell part's right side. drawDealBars passes a left that is adaptiveValue past the
     * sell part's top corner, which leaves a gap of that width between the two parts.
     */
    private void drawGradientRightShape(Canvas canvas, int startColor, int endColor,
                                       float startX, float endX, float left, float right) {
        LinearGradient sellShader = new LinearGradient(startX + radius, 0,
                endX, radius, startColor, endColor, Shader.TileMode.MIRROR);
        fillPaint.setShader(sellShader);

        path.reset();
        path.moveTo(left - radius, radius);  // 左下
        path.lineTo(left, 0);                         // 左上
        path.lineTo(right, 0);
        path.lineTo(right, radius);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /**
     * 绘制标签和数值
     *
     * @param canvas The canvas on which to draw.
     */
    private void drawLabelsAndValues(Canvas canvas) {
        // Needs exactly one row per label, so a partial list draws no text.
        if (deals.size() != dealLabels.length) {
            return;
        }

        for (int i = 0; i < dealLabels.length; i++) {
            String[] deal = deals.get(i);
            if (deal == null || deal.length <= 1) {
                continue;
            }
            // Sell (index 0) and buy labels get different theme colours, chosen by the row index.
            labelPaint.setTextSize(labelTextSize);
            labelPaint.setColor((i == INIT_INDEX)
                    ? ThemeManager.getColor(R.color.theme_0e8936_009b32)
                    : ThemeManager.getColor(R.color.theme_ff0012_ff2433));
            labelPaint.setTextAlign(Paint.Align.LEFT);
            int labelX = getPaddingLeft() + TOTAL_DEAL_LEFT_DISTANCE;
            // Adding the ascent puts the top of the glyphs at drawY rather than the baseline.
            float baselineY = drawY + getTextAscent(labelPaint);
            canvas.drawText(dealLabels[i], labelX, baselineY, labelPaint);

            valuePaint.setColor(ThemeManager.getColor(R.color.theme_000000_dddddd));
            valuePaint.setTextAlign(Paint.Align.RIGHT);
            float totalWidthFloat = labelPaint.measureText("买1") + TEMP__ADAPTIVE_VALUE;
            // The value area after a label-sized margin is split into two columns: with viewWidth
            // 300 and "买1" 22 wide, (300 − 4 − 32) / 2 = 132, so the count's right edge sits at
            // 300 − 132 − 2 = 166 and the capital is right-aligned at 300.
            int width = (int) ((viewWidth - WIDTH__ADAPTIVE_VALUE - totalWidthFloat) / COLUMN_NUM);
            canvas.drawText(deal[INIT_INDEX], viewWidth - width - INVIVAL_ADAPTIVE_VALUE,
                    baselineY, valuePaint);
            canvas.drawText(formatValue(deal[1]), viewWidth, baselineY, valuePaint);
            // Each row moves the next one down by rowGap plus the text size.
            drawY += rowGap + labelTextSize;
        }
    }

    /**
     * Formats a numeric value and adds the appropriate unit.
     *
     * @param input The input numeric value.
     * @return The formatted value with unit.
     */
    private String formatValue(String input) {
        // Anything NumberUtils.isDigits rejects, such as the "--" placeholder, is shown as it came
        // in.
        if (!NumberUtils.isDigits(input)) {
            return input;
        }

        double totalFloat = Double.parseDouble(input);

        if (totalFloat < UNIT_ONE_HUNDRED_THOUSAND) {
            return input;
        }

        String result;
        if (totalFloat < UNIT_ONE_MILLION && totalFloat >= UNIT_ONE_HUNDRED_THOUSAND) {
            // Two decimals in units of ten thousand: 123456 becomes "12.35" and then "12.35万".
            result = String.format(TOTAL_DEAL_RULE_TWO_NUM, totalFloat / UNIT_TEN_THOUSAND);
        } else if (totalFloat < UNIT_TEN_MILLION && totalFloat >= UNIT_ONE_MILLION) {
            // One decimal: 1234567 becomes "123.5万".
            result = String.format(TOTAL_DEAL_RULE_ONE_NUM, totalFloat / UNIT_TEN_THOUSAND);
        } else {
            // A whole number: 12345678 gives Math.round(1234.5678f) = 1235, so "1235万".
            result = String.valueOf(Math.round((float) totalFloat / UNIT_TEN_THOUSAND));
        }
        return result + WAN_STR;
    }

    /**
     * 设置横屏页面id
     */
    @Override
    public void setmCurLandFrameid(int landFrameId) {
        this.landFrameId = landFrameId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full width given by the parent is used whatever the spec mode, and the height
        // ignores its spec entirely.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Three row spacings, one row gap, two text heights and 2 px: with 12, 24 and 22 px that
        // is 36 + 24 + 44 + 2 = 106.
        int viewHeight =
                rowSpacing * COLUMN + rowGap + labelTextSize * INIT_DATE_LENGTH + INITIAL_CAPACITY;

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 横屏界面不消费触摸事件
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in a LandscapeActivity leaves the touch to parent views, while elsewhere
        // the view consumes it.
        return !(getContext() instanceof LandscapeActivity);

    }

    /**
     * Gets the ascent of the text as an absolute value.
     *
     * @param paint The Paint object.
     * @return The ascent of the text.
     */
    private float getTextAscent(Paint paint) {
        // The font ascent is negative (above the baseline), so it is negated to get a positive
        // distance.
        return -paint.getFontMetrics().ascent;
    }

    /**
     * Landscape uses the frame id set through setmCurLandFrameid when there is one, otherwise the
     * current page's id, with 2205 when no page is available.
     */
    private int getFrameId() {
        if (HexinUtils.isLandscape() && landFrameId != -1) {
            return landFrameId;
        }
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            return MiddlewareProxy.getUiManager().getCurrentPage().getPageId();
        }
        return 2205;
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void request() {
        if (stockInfo == null) {
            return;
        }
        // The same three conditions as requestOnClickToVisible; any one failing hides the view and
        // sends nothing.
        if (MarketTypeUtils.isTradableStock(stockInfo) && isIndexOne() &&
                TradePermission.hasFuturesPermission(stockInfo.getMarket())) {
            setVisibility(VISIBLE);
            requestData(false);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Always adds the request to the realtime buffer, and with forceImmediate also sends it at
     * once. The frame id is kept in requestFrameId so removeRequestStruct can match it later.
     */
    private void requestData(boolean forceImmediate) {
        String market = stockInfo.getMarket();
        String code = stockInfo.getCode();
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder(false);
        requestParamsBuilder.put("stockcode", code);
        requestParamsBuilder.put("marketcode", market);

        requestFrameId = getFrameId();
        MiddlewareProxy.justAddRequestToBufferForRealdata(requestFrameId,
                4091, resolveId(), requestParamsBuilder.build());
        if (forceImmediate) {
            MiddlewareProxy.request(getFrameId(),
                    4091, resolveId(), requestParamsBuilder.build());
        }
    }

    /**
     * Only an EQBasicStockInfo payload replaces the stock, and other or null arguments keep the
     * previous one.
     */
    @Override
    public void parseRuntimeParam(ActionArgs arg) {
        if (arg != null) {
            Object value = arg.getPayload();
            if (value instanceof EQBasicStockInfo) {
                stockInfo = (EQBasicStockInfo) value;
            }
        }
    }

    /**
     * Going to the background stops the realtime request through clear().
     */
    @Override
    public void onBackground() {
        clear();
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onRemove() {
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * Only VISIBLE is honoured, and only for a tradable stock; every other case, including
     * INVISIBLE, becomes GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && MarketTypeUtils.isTradableStock(stockInfo)) {
            super.setVisibility(VISIBLE);
        } else {
            super.setVisibility(GONE);
        }
    }

    @Override
    public void receive(ResponseData responseData) {
        if (responseData instanceof StuffTableStruct) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) responseData;
            // A fresh list is built here and swapped in by updateDeals through post(), so deals
            // only changes on the UI thread that draws it.
            List<String[]> copyDeals = new ArrayList<>(INITIAL_CAPACITY);
            String[] buyList = stuffTableStruct.getColumnData(122);
            String[] sellList = stuffTableStruct.getColumnData(124);
            String[] buyCapital = stuffTableStruct.getColumnData(123);
            String[] sellCapital = stuffTableStruct.getColumnData(125);
            String buyContract = getFirstValue(buyList);
            String sellContract = getFirstValue(sellList);
            String buyCapitalValue = getFirstValue(buyCapital);
            String sellCapitalValue = getFirstValue(sellCapital);
            // The sell row goes first because drawing reads index INDEX_SELL as sell and INDEX_BUY
            // as buy.
            copyDeals.add(new String[]{sellContract, sellCapitalValue});
            copyDeals.add(new String[]{buyContract, buyCapitalValue});
            post(() -> updateDeals(copyDeals));
        }
    }

    /**
     * Refills the same list object rather than replacing it, then asks for a redraw.
     */
    private void updateDeals(List<String[]> deals) {
        this.deals.clear();
        this.deals.addAll(deals);
        invalidate();
    }

    /**
     * Missing or empty columns become "--", so each row always has two entries.
     */
    private String getFirstValue(String[] arr) {
        if (arr == null || arr.length == 0) {
            return "--";
        } else {
            return arr[0];
        }
    }

    /**
     * The same gate as request(), but the data request is also sent immediately instead of only
     * being buffered.
     */
    public void requestOnClickToVisible() {
        if (stockInfo == null) {
            return;
        }
        if (MarketTypeUtils.isTradableStock(stockInfo) && isIndexOne() &&
                TradePermission.hasFuturesPermission(stockInfo.getMarket())) {
            setVisibility(VISIBLE);
            requestData(true);
        } else {
            setVisibility(GONE);
        }
    }

    public int OnNotifyProcess(String pageName) {
        return 0;
    }

    /**
     * 移除实时数据请求
     */
    public void clear() {
        removeRequestStruct();
    }

    /**
     * 移除实时数据请求
     */
    public void removeRequestStruct() {
        // This uses the frame id, 4091 and resolveId() of requestData so the buffered request is
        // matched.
        MiddlewareProxy.removeRequestStruct(requestFrameId != -1 ? requestFrameId : getFrameId(),
                4091, resolveId());
    }

    /**
     * Takes effect on the next request() or requestOnClickToVisible() call and doesn't change an
     * active request.
     */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    private boolean isIndexOne() {
        return currentIndex == LOTS_INDEX;
    }
}
