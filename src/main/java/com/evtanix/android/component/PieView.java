/*
 * Draws a legend of up to five colored labels with their shares on the left, and a ring chart
 * against the right edge with a fixed caption centered inside it. Shares are angles in degrees out
 * of 360, not percentages. prepareData reorders the input and folds entries past five into a
 * grouped slice. initResources then loads dimensions and assigns one default color per entry.
 * onDraw uses the width stored by onMeasure to right-align the ring. The percents and names arrays
 * must stay the same length, because drawing indexes colors and percents by the name count.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.text.DecimalFormat;

public class PieView extends View {

    /**
     * Legend and slice colors in entry order; there are five, which matches the five-entry cap
     * applied by prepareData.
     */
    private int[] defaultColors = new int[]{
            -45733,
            -22741,
            -13575426,
            -8236325,
            -11217532,
    };

    // 文本颜色
    int textColor = 0xFF000000;
    // 说明区域的左边距
    private float infoMarginLeft = 37.0f;
    // 说明小矩形的宽高
    private float rectWidth = 13.0f;
    // 说明小矩形的间距
    private float rectMargin = 11.0f;
    // 说明小矩形顶部距离控件顶部的距离
    private float rectTop = 5.0f;
    // 文字大小
    private float textSize = 14.0f;
    // 说明文字与说明小矩形左右之间的距离
    private float middleMargin = 10.0f;
    // 饼状图中间字的大小
    private float centerTextSize = 11.0f;
    // 饼状图中间字的字体颜色
    private int centerTextColor = 0xFF969696;
    // 饼状图内圈直径
    private float innerLength = 64.0f;
    // 饼状图的宽度
    private float bingWidth = 118.0f;
    // 饼状图右边与view边界的间距
    private float marginRight = 36.0f;

    /**
     * Parallel arrays indexed by entry; percents hold degrees, and formatPercent reports them
     * against a total of 360.
     */
    int[] colors;
    double[] percents;
    String[] stockNames;
    /**
     * Raw sizes from the measure specs, written by onMeasure and read by onDraw to place the ring.
     */
    public int height, width;

    /**
     * The colors argument is overwritten by initResources, which fills colors from defaultColors;
     * colorsType is not read.
     */
    public PieView(Context context, int[] colors, int []colorsType, double[] percents, String[] stockNames) {
        super(context);
        this.colors = colors;
        prepareData(percents, stockNames);
        initResources();
    }

    // 初始化数据
    public PieView(Context context,double[] percents,String[] stockNames) {
        super(context);
        prepareData(percents, stockNames);
        initResources();
    }
    /**
     * Reorders the caller's arrays in place, moving each name together with its value and swapping
     * whenever a later value is larger than an earlier one. Null arguments leave percents and
     * stockNames untouched.
     */
    private void prepareData(double[] percents, String[] stockNames) {
        if (percents == null || stockNames == null) return;
        int len = stockNames.length;
        // 排序
        for (int i = 0; i < len - 1; i++) {
            for (int j = i + 1; j < len - 1; j++) {
                if (percents[i] < percents[j]) {
                    double tmpPercent = percents[i];
                    percents[i] = percents[j];
                    percents[j] = tmpPercent;
                    String tmpName = stockNames[i];
                    stockNames[i] = stockNames[j];
                    stockNames[j] = tmpName;
                }
            }
        }
        // 超过五个板块的划为其他
        if (len <= 5) {
            this.percents = percents;
            this.stockNames = stockNames;
        } else {
            // More than five entries become five: the first three, a "其它" slice and the last
            // entry. For example, seven entries 100, 80, 60, 40, 30, 30, 20 give 100, 80, 60, then
            // 360 - 240 - 20 = 100 for the grouped slice, then 20.
            this.percents = new double[5];
            this.stockNames = new String[5];
            double otherPercent = 0.0;
            for (int i = 0; i < 3; i++) {
                this.percents[i] = percents[i];
                this.stockNames[i] = stockNames[i];
                otherPercent += percents[i];
            }
            // The grouped slice is whatever the kept slices leave of 360, not the sum of the
            // dropped entries.
            this.percents[3] = 360 - otherPercent - percents[len - 1];
            this.stockNames[3] = "其它";
            this.percents[4] = percents[len - 1];
            this.stockNames[4] = stockNames[len - 1];
        }
    }

    /**
     * Replaces the field defaults with dimension resources and the theme text color, so the
     * initial field values are overwritten before any draw.
     */
    private void initResources() {
        textColor = ThemeManager.getColor(getContext(), R.color.text_dark_color);
        infoMarginLeft = getResources().getDimension(R.dimen.mytrade_capital_pieview_infomargin_left);
        rectWidth = getResources().getDimension(R.dimen.mytrade_capital_pieview_rect_width);
        rectMargin = getResources().getDimension(R.dimen.mytrade_capital_pieview_rect_margin);
        rectTop = getResources().getDimension(R.dimen.mytrade_capital_pieview_rect_top);
        textSize = getResources().getDimension(R.dimen.mytrade_capital_pieview_text_size);
        middleMargin = getResources().getDimension(R.dimen.mytrade_capital_pieview_middle_margin);
        centerTextSize = getResources().getDimension(R.dimen.mytrade_capital_pieview_bing_textsize);
        innerLength = getResources().getDimension(R.dimen.mytrade_capital_pieview_innerlength);
        bingWidth = getResources().getDimension(R.dimen.mytrade_capital_pieview_bing_width);
        marginRight = getResources().getDimension(R.dimen.mytrade_capital_pieview_margin_right);
        // 使用默认的颜色
        int len = stockNames.length;
        // Runs after prepareData has capped the names at five, so i stays inside defaultColors.
        this.colors = new int[len];
        for (int i = 0; i < len; i++) {
            colors[i] = defaultColors[i];
        }
    }

    public void setThickness(int thickness) {
        invalidate();
    }

    /**
     * This setter and the two below replace arrays without invalidating, so a redraw must be
     * requested separately, and the new arrays must match stockNames in length.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setPercent(double[] percent) {
        this.percents = percent;
    }

    public void setPercentStockName(String[] stockName) {
        stockNames = stockName;
    }

    // 测量字符串的长度
    private float measureTextWidth(Paint p, String txt) {
        return p.measureText(txt);
    }
    // 测量字符串的高度
    private float getTextHeight(Paint p) {
        // Height from the top of the tallest glyph to the lowest descent, used to center the
        // caption vertically.
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true); // 消除锯齿
        mPaint.setStrokeWidth(1);
        // 用于计算比例文字起始位置的样本文字
        String sampleName = "示例名称";

        // 绘制说明文字
        for (int i = 0; i < stockNames.length; i++) {
            // Row i starts at rectTop + i * (rectWidth + rectMargin); with the field defaults 5,
            // 13 and 11, row 2 spans 53 to 66.
            mPaint.setColor(colors[i]);
            float recWebStart = rectTop + i * (rectWidth + rectMargin);
            float recWebStop = rectTop + i * (rectWidth + rectMargin) + rectWidth;
            // 绘制颜色矩形
            canvas.drawRect(infoMarginLeft, recWebStart, infoMarginLeft + rectWidth, recWebStop, mPaint);
            // 绘制文本
            mPaint.setColor(textColor);
            mPaint.setTextSize(textSize);
            // 板块名称
            float text_start = infoMarginLeft + rectWidth + middleMargin;
            // The text baseline sits on the bottom edge of the color square.
            float text_stop = recWebStop;
            canvas.drawText(stockNames[i], text_start, text_stop, mPaint);
            // 板块比例
            String textNum = formatPercent(percents[i]);
            // The share column starts after the width of a fixed sample name, so every row's share
            // lines up at the same x whatever the name length, and longer names can run into it.
            float numW = text_start + measureTextWidth(mPaint, sampleName) + middleMargin;
            canvas.drawText(textNum + "", numW, text_stop, mPaint);
        }
        // Ring thickness is half the gap between the outer and inner diameters; with the defaults
        // (118 - 64) / 2 = 27.
        float strokeWidth = bingWidth / 2 - innerLength / 2;
        // 处理画布
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centered on its path, so the oval below is inset by half the stroke on every
        // side, keeping the ring inside a bingWidth square flush against marginRight.
        mPaint.setStrokeWidth(strokeWidth);
        // 绘制饼 四周留一点空隙 strokeWidth / 2
        RectF oval = new RectF(width - marginRight - bingWidth + strokeWidth / 2, strokeWidth / 2,
                width - marginRight - strokeWidth / 2, bingWidth - strokeWidth / 2);
        // The first arc sweeps the full 360 degrees in the first color. Each later arc starts at
        // the running sum of the earlier angles, sweeps its own angle and paints over the ring.
        // Angles start at three o'clock and run clockwise.
        float nowStart = 0.0f;
        float nowAngle = 360.0f;
        for (int j = 0; j < stockNames.length; j++) {
            mPaint.setColor(colors[j]);
            canvas.drawArc(oval, nowStart, nowAngle, false, mPaint);
            nowStart += percents[j];
            // The guard j <= length - 2 keeps the j + 1 read inside the array on the last pass.
            nowAngle = j <= stockNames.length - 2 ? (float) percents[j + 1] : 360 - nowStart;
        }

        // 画内圈
        RectF oval2 = new RectF(width - marginRight - bingWidth + strokeWidth * 7 / 8,
                strokeWidth * 7 / 8, width - marginRight - strokeWidth * 7 / 8, bingWidth - strokeWidth * 7 / 8);
        // A translucent light band a quarter of the stroke wide, with its path inset by seven
        // eighths of the stroke, so it covers the inner quarter of the colored ring.
        mPaint.setColor(0x88F5F5F5);
        mPaint.setStrokeWidth(strokeWidth / 4);
        canvas.drawArc(oval2, 0, 360, false, mPaint);

        // 绘制文字内容
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(centerTextColor);
        mPaint.setTextSize(centerTextSize);
        String content = "资金分布图";
        float contentWidth = measureTextWidth(mPaint, content);
        float textHeight = getTextHeight(mPaint);
        // The caption is centered on the ring's center x, width - marginRight - bingWidth / 2.
        float textX = width - marginRight - bingWidth / 2 - contentWidth / 2;
        // The baseline is placed so that the span from top to descent is centered on bingWidth /
        // 2.
        float textY = bingWidth / 2 + textHeight / 2 - mPaint.getFontMetrics().descent;
        canvas.drawText(content, textX, textY, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stores the spec sizes regardless of mode; super.onMeasure then sets the measured size
        // again, but width and height keep the spec values that onDraw uses.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Converts degrees to a percentage with two decimals, e.g. 90 gives "25.00%".
     */
    private String formatPercent(double percent) {
        String pattern = "#0.00";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(percent / 360 * 100) + "%";
    }
}
