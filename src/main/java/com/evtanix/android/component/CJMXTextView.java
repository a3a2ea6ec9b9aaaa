/*
 * Draws one trade-detail row: values[0] left aligned in a regular paint, and values[1] and
 * values[2] right aligned in a digital-font paint, each in the matching entry of colors.
 * setValueAndDraw stores both arrays and schedules a redraw. onDraw reads the first three entries
 * of each array, and onMeasure sets the height from text metrics plus 5 px. Any exception while
 * drawing, such as arrays shorter than three, is caught and printed, and the row stays partly
 * drawn.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import unnamed.TradeCalcUtil;

/**
 * 
 * 成交明细控制项
 * 
 */
public class CJMXTextView extends View {
    private String[] values;
    private int[] colors;

    /**
     * measurePaint is created once in onMeasure and reused; textSize is shared with onDraw, which
     * overwrites it with the 11dp dimension.
     */
    Paint measurePaint;
    float textSize;

    public CJMXTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CJMXTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CJMXTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            float x;
            float y;

            int leftPadding = getPaddingLeft();
            int rightPadding = getPaddingRight();
            int topPadding = getPaddingTop();

            int width = getWidth() - leftPadding - rightPadding;

            Paint p = new Paint();
            p.setAntiAlias(true);
            textSize = getResources()
                    .getDimension(R.dimen.dimen_11dp);
            p.setTextSize(textSize);
            Paint typePaint = createDigitalPaint(textSize);
            int itemW = 0;
            int textHeight = 0;

            width -= 2;
            int width_4 = width - 4; // 减去左右的边距空白
            leftPadding += 2; // 增加左边距
            topPadding += 2;
            if (null != values) {
                // itemW is half the width left after values[0], and each right-hand value gets one
                // slot of that size; width_4 = 200 and values[0] measuring 40 give itemW = 80.
                itemW = (int) (width_4 - p.measureText(values[0])) / 2;
                x = leftPadding;
                textHeight = measureTextHeight(p);
                // The baseline sits three quarters of a text height below the top padding, with
                // integer halves and quarters: height 18 gives 9 + 4 = 13.
                y = topPadding + textHeight / 2 + textHeight / 4;

                // 画板绘制综合
                p.setColor(colors[0]);
                p.setTextAlign(Paint.Align.LEFT);
                p.setTextSize(HexinUtils.getFitTextSize(itemW, values[0],
                        textSize, p));
                canvas.drawText(values[0], x, y, p);

                // 写后两个数值，右对齐
                for (int i = 1; i < 3; i++) {
                    typePaint.setColor(colors[i]);
                    typePaint.setTextAlign(Paint.Align.RIGHT);
                    String str = values[i];
                    int slotsAfter = 3 - i - 1;
                    // i = 1 has one slot after it, so it ends at width - itemW - 2; i = 2 has none
                    // and ends at width. With width 198 and itemW 80 the right edges are 116 and
                    // 198.
                    x = width - itemW * slotsAfter - slotsAfter * 2;
                    if (i == 2) {
                        // 格式化数值的显示
                        str = TradeCalcUtil.formatWanUnit(str);
                    }
                    typePaint.setTextSize(HexinUtils.getFitTextSize(itemW - 2,
                            str, textSize, typePaint));
                    canvas.drawText(str, x, y, typePaint);
                }
            }
        } catch (Exception e) {
            // 防止索引越界的异常
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measurePaint == null) {
            measurePaint = new Paint();
            measurePaint.setAntiAlias(true);

            textSize = getResources().getDimension(
                    R.dimen.stock_wd_mx_tj_textsize);
            measurePaint.setTextSize(textSize);
        }

        int height = measureTextHeight(measurePaint);

        // The spec height is ignored. The row is the measured text height plus 5, using the
        // stock_wd_mx_tj_textsize dimension rather than the 11dp size that onDraw uses.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + 5);
    }

    private int measureTextHeight(Paint p) {
        Paint.FontMetrics lF = p.getFontMetrics();
        // top is negative, so descent - top spans the full line; top -12.3 and descent 3.1 give
        // ceil(15.4) + 2 = 18.
        return (int) (Math.ceil(lF.descent - lF.top)) + 2;
    }

    public void setValueAndDraw(String[] chengjiao, int[] chengjiaoColors) {

        values = chengjiao;
        colors = chengjiaoColors;

        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();

    }

    private Paint createDigitalPaint(float tSize) {
        Paint digitalPaint = new Paint();
        digitalPaint.setAntiAlias(true);
        digitalPaint.setTypeface(HexinUtils.getDigitalFontTypeFace());
        digitalPaint.setTextSize(tSize);
        return digitalPaint;
    }
}
