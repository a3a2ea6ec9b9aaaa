/*
 * Draws one trade-detail entry as two rows of text over three equal columns. onMeasure derives the
 * column width and a character limit from the given width. setValueAndDraw stores five texts and
 * colors (indexes 0 to 4) and requests a redraw, so it must be called before the first draw.
 * onDraw paints a shaded box behind the second and third columns of row two, then draws the texts.
 * Column widths and text sizes come from layout math done each pass.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

import unnamed.NumberUtils;

/**
 * 成交明细中期货信息的View
 *
 */
public class QhCJMXTextView extends View {

    private Paint paint;
    /**
     * 边框的边距
     */
    private int marginStart;
    private int marginEnd;
    /**
     * 文字上下的边距
     */
    private int verticalPadding;
    /**
     * 两行文字之间的间距
     */
    private int lineGap;
    /**
     * 文字与盒子的边距
     */
    private int smallGap;
    /**
     * 字体大小
     */
    private int textSize;
    /**
     * 最大字体
     */
    private int maxTextSize;
    private String[] texts;
    private int[] colors;
    /**
     * 三列的每列宽度
     */
    private int columnWidth;
    private int fitTextSize;
    private int charLimit;
    private float drawX;
    private float drawY;
    private float baseOffset;
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;

    public QhCJMXTextView(Context context) {
        super(context);
        initPaint();
    }

    public QhCJMXTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public QhCJMXTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * The null check makes the paint and dimension setup run once, whichever constructor is used.
     */
    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            marginStart = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
            marginEnd = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
            verticalPadding = getResources().getDimensionPixelSize(R.dimen.dimen_6dp);
            lineGap = getResources().getDimensionPixelSize(R.dimen.dimen_6dp);
            smallGap = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
            textSize = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
            maxTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_11dp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The top of the first row: one pixel plus the vertical padding.
        baseOffset = 1 + verticalPadding;

        // The box spans columns two and three, from smallGap above the second row to smallGap
        // below it: its height is maxTextSize + 2 * smallGap.
        rectLeft = marginStart + columnWidth;
        rectTop = baseOffset + maxTextSize + lineGap - smallGap;
        rectRight = rectLeft + columnWidth * 2;
        rectBottom = rectTop + smallGap * 2 + maxTextSize;

        paint.setColor(getThemeColor(R.color.theme_form_f8f8f8_27272c));
        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);

        // draw first column of first row
        paint.setTextSize(textSize);
        paint.setColor(getThemeColor(R.color.theme_text_222222_dddddd));
        paint.setTextAlign(Paint.Align.LEFT);

        // The ascent is negated to a positive value, turning the row's top offset into a text
        // baseline.
        drawY = getAscent(paint) + baseOffset;
        drawX = marginStart;

        canvas.drawText(texts[0], drawX, drawY, paint);

        // draw second column of first row
        if (texts[1].length() > 0) {
            // Integer division roughly allows two pixels of size per column pixel per character: a
            // column of 100 with 8 characters gives 100 / 8 * 2 = 24. The size is capped at
            // maxTextSize; an empty text uses the maximum.
            fitTextSize = columnWidth / texts[1].length() * 2;
        } else {
            fitTextSize = maxTextSize;
        }
        paint.setTextSize(Math.min(maxTextSize, fitTextSize));
        paint.setColor(getTransformedColor(colors[1]));
        paint.setTextAlign(Paint.Align.LEFT);
        drawX = marginStart + columnWidth + smallGap;
        drawY = getAscent(paint) + baseOffset;
        canvas.drawText(texts[1], drawX, drawY, paint);
        // draw third column of first row
        paint.setTextSize(maxTextSize);
        paint.setColor(getTransformedColor(colors[2]));
        paint.setTextAlign(Paint.Align.RIGHT);

        String volume = texts[2];
        // An all-digit volume longer than charLimit loses its last three digits and is divided by
        // 10: "1234567" becomes 1234, then 123.4, then "123.4万". This overwrites texts[2] in the
        // caller's array.
        if (volume.length() > charLimit && NumberUtils.isDigits(volume)) {
            float doubleVolume = Float.valueOf(volume.substring(0, volume.length() - 3));
            float value = doubleVolume / 10;
            String valueStr = "" + value;
            texts[2] = valueStr + "万";
            // For "123.4" (5 characters), the size is columnWidth / 7 * 2, again capped at
            // maxTextSize.
            fitTextSize = columnWidth / (valueStr.length() + 2) * 2;
            paint.setTextSize(Math.min(maxTextSize, fitTextSize));
        }

        // Right-aligned text anchored at the right edge of the third column.
        drawX = marginStart + columnWidth * 3;
        drawY = getAscent(paint) + baseOffset;
        canvas.drawText(texts[2], drawX, drawY, paint);

        // draw second column of second row
        paint.setTextSize(maxTextSize);
        // The second row's baseline sits one line of maxTextSize plus lineGap below the first;
        // both second-row texts share it.
        drawY = getAscent(paint) + lineGap + maxTextSize + baseOffset;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(getTransformedColor(colors[3]));
        drawX = marginStart + columnWidth + smallGap;
        canvas.drawText(texts[3], drawX, drawY, paint);

        // draw third column of second row
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(getTransformedColor(colors[4]));
        drawX = marginStart + columnWidth * 3;
        canvas.drawText(texts[4], drawX, drawY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 330 with 12 px margins gives (330 - 24) / 3 = 102, and with maxTextSize
        // 33, charLimit = 102 / 33 * 2 = 6.
        columnWidth = (width - marginStart - marginEnd) / 3;
        charLimit = columnWidth / maxTextSize * 2;
        // Height is two paddings, one gap, two text lines and 2 px, matching the offsets used in
        // onDraw.
        setMeasuredDimension(width, verticalPadding * 2 + lineGap + maxTextSize * 2 + 2);
    }

    private float getAscent(Paint paint) {
        return -paint.getFontMetrics().ascent;
    }

    /**
     * Keeps references to both arrays; postInvalidate lets this be called from outside the UI
     * thread.
     */
    public void setValueAndDraw(String[] texts, int[] colors) {
        this.texts = texts;
        this.colors = colors;
        postInvalidate();
    }

    /**
     * Only colors[1] to colors[4] pass through here; the first text uses a fixed theme color.
     */
    private int getTransformedColor(int id) {
        return HexinUtils.getTransformedColor(id, getContext());
    }

    private int getThemeColor(int id) {
        return ThemeManager.getColor(getContext() , id);
    }
}
