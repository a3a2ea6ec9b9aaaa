/*
 * Horizontal gauge that draws a fixed title, a background bar in the remaining width, a
 * highlighted part sized bigCount / total, a border and bigCount as text. The constructor chooses
 * the buy or sell colour set once from the styleable attribute at index 3, and ThemeManager
 * resolves each colour at draw time. Only setBigCount requests a redraw, so a new total alone
 * shows at the next redraw.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class Graduation extends View {
    private int total;
    private int bigCount;
    private Paint barPaint = new Paint();
    private Paint textPaint = new Paint();
    private boolean isBuy;
    private int bgColorRes;
    private int graColorRes;
    private int borderColorRes;

    public Graduation(Context context) {
        this(context, null);
    }

    public Graduation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Graduation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        total = 0;
        bigCount = 0;
        textPaint.setTextSize(getResources().getDimension(R.dimen.font_smaller));
        textPaint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AndroidGraduation);
        // Index 3 of AndroidGraduation selects the buy colours; when the attribute is absent, the
        // sell colours are used.
        isBuy = typedArray.getBoolean(3, false);
        typedArray.recycle();
        if (isBuy) {
            bgColorRes = R.color.mmdl_buy_bg_color;
            graColorRes = R.color.mmdl_buy_gra_color;
            borderColorRes = bgColorRes;
        } else {
            bgColorRes = R.color.mmdl_sell_bg_color;
            graColorRes = R.color.mmdl_sell_gra_color;
            borderColorRes = bgColorRes;
        }
    }

    private int getThemeColor(int resId) {
        return ThemeManager.getColor(getContext(), resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final String strTitle = "大单占比(手):";
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // 上下各有2个px透明区域
        int h = textHeight(textPaint) + 4;
        // 绘制文字标题
        textPaint.setColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        textPaint.setTextAlign(Paint.Align.LEFT);
        int titleWidth = (int) textPaint.measureText(strTitle);
        canvas.drawText(strTitle, left, top + h - 8 - 1.5f, textPaint);
        // The bar starts after the measured title, so the title width is added to left and taken
        // from width.
        left += titleWidth;
        width -= titleWidth;
        //绘制背景
        barPaint.setColor(getThemeColor(bgColorRes));
        barPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, left + width, top + h, barPaint);

        // 绘制比例
        barPaint.setColor(getThemeColor(graColorRes));
        // Example: width 200, total 50 and bigCount 10 give a fill of 10 * 200 / 50 = 40 px.
        // Multiplying before the integer division keeps small ratios from rounding to 0, and the
        // guard skips the division when total is 0.
        if (total > 0 && bigCount > 0) {
            canvas.drawRect(left, top, left + (bigCount * width / total), top + h, barPaint);
        }
        // 绘制边框
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(getThemeColor(borderColorRes));
        // The half-pixel inset and the minus-one far edges keep the stroke inside the filled
        // rectangle.
        canvas.drawRect(left + 0.5f, top + 0.5f, left + width - 1, top + h - 1, barPaint);
        // 绘制文字
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ThemeManager.getColor(getContext(), R.color.new_black));
        String text = "" + bigCount;
        // The count is centred at a quarter of the bar width, over its left half.
        canvas.drawText(text, left + width / 4, top + h - 4, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width follows the parent's spec size, and height is one text line plus the 4 px margin
        // and the vertical padding, matching h in onDraw.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // 上下各2px
        int h = textHeight(textPaint) + 4 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, h);
    }

    private int textHeight(Paint pt) {
        Paint.FontMetrics fm = pt.getFontMetrics();
        // Measures from the font's top to its descent and rounds up to whole pixels.
        return (int) Math.ceil(fm.descent - fm.top);
    }

    public void setTotal(int count) {
        this.total = count;
    }

    public void setBigCount(int bigCount) {
        this.bigCount = bigCount;
        // postInvalidate lets callers update the count from any thread.
        postInvalidate();
    }
}
