/*
 * Single-line text view that fits its text to a width by changing the pixel text size. In the
 * default mode it binary-searches sizes from 1 up to the starting size. In ellipsis mode the lower
 * bound is the maxTextSize attribute, and when even that is too wide the text is cut and ended
 * with "..." at that size. Fitting runs from onMeasure and onTextChanged, using availableWidth
 * when above 0, else the measured width minus padding.
 */
package com.evtanix.android.floatwindow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.common.library.DrawableTextView;
import com.evtanix.android.futures.R;

import unnamed.CommonKt;

/**
 * 自动适配文本保持固定宽度的textview
 */
public class AutoScaleTextView extends DrawableTextView {

    /**
     * 默认模式，根据视图的宽度进行缩放
     */
    public static final int MODE_DEFAULT = 0;

    /**
     * 根据容器宽度设置省略号
     */
    public static final int MODE_ENDWITH_ELLIPSIS = 1;

    /**
     * Used as the smallest size allowed in ellipsis mode, read in pixels from styleable index 1
     * with a default of 20.
     */
    private float maxTextSize = 20;
    private int mode = MODE_DEFAULT; // 默认模式
    /**
     * Upper bound for every search; it keeps the starting size, so text shrunk earlier can grow
     * back when it later fits.
     */
    private float originalTextSize = 0f;
    private boolean refitEnabled = true; // 是否需要进行缩放
    /**
     * Set from outside; when above 0 it replaces the measured width as the fitting width.
     */
    private int availableWidth;
    private Paint paint;

    public AutoScaleTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);
        maxTextSize = a.getDimension(1, 20); // 在布局中设置的textSize，省略号模式下作为最小字体
        mode = a.getInt(2, 0); // 默认缩放模式
        a.recycle();
        originalTextSize = getTextSize(); // 最开始使用的textSize
        setSingleLine(true);
    }

    public void setAvailableTextViewWidth(int width) {
        this.availableWidth = width;
    }

    /**
     * 根据容器宽度设置显示方式
     */
    private void fitText(String text, int maxWidth) {
        if (originalTextSize == 0) {
            originalTextSize = getTextSize();
        }
        if (maxWidth <= 0 || text == null || text.isEmpty() || !refitEnabled) {
            return;
        }
        switch (mode) {
            case MODE_DEFAULT: {
                int size = binarySearchTextSize(text, 1, (int) originalTextSize, maxWidth);
                float textSize = Float.valueOf(size);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                break;
            }
            case MODE_ENDWITH_ELLIPSIS: {
                int maxTextSize = (int) this.maxTextSize;
                // 计算出的字体大小不小于最小字体时直接使用
                float minTextSize = binarySearchTextSize(text, maxTextSize, (int) originalTextSize, maxWidth);
                if (minTextSize >= this.maxTextSize) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                } else {
                    //当计算出的字体大小小于普通字体大小时，添加省略号，最小字体
                    paint.reset();
                    // paint was created by binarySearchTextSize just above, so the reset before
                    // this cannot meet null; copying the view's paint keeps typeface and style
                    // before the size is pinned to the floor.
                    paint.set(getPaint());
                    paint.setTextSize(this.maxTextSize);
                    // The last character is always dropped first, then one more per pass until
                    // text plus "..." fits or nothing is left; "ABCDEF" first tries "ABCDE...".
                    String newText = text.substring(0, text.length() - 1);
                    float width = paint.measureText(newText + "...");
                    while (width > maxWidth && newText.length() >= 1) {
                        newText = newText.substring(0, newText.length() - 1);
                        width = paint.measureText(newText + "...");
                    }
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, this.maxTextSize);
                    // setText calls back into onTextChanged.
                    setText(String.format("%s...", newText));
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns maxTextSize at once if the text fits at it; otherwise fitting sizes raise the lower
     * bound, too-wide sizes lower the upper bound, and an exact fit stops the loop. Example at 10
     * px per size unit, range 1–10, 55 px: 10 gives 100, 5 gives 50 and lower becomes 6, 8 gives
     * 80 and upper becomes 7, 6 gives 60 and upper becomes 5, the loop ends and 5 is returned.
     */
    private int binarySearchTextSize(String text, int minTextSize, int maxTextSize, int maxWidth) {
        // 先确认下不做折半查找的情况
        if (measureTextWidth(text, maxTextSize) <= maxWidth) {
            return maxTextSize;
        }
        int lowerTextSize = minTextSize;
        int upperTextSize = maxTextSize;
        int midTextSize = 0;
        int midWidth;
        while (lowerTextSize <= upperTextSize) {
            midTextSize = (lowerTextSize + upperTextSize) / 2;
            midWidth = measureTextWidth(text, midTextSize);
            if (midWidth < maxWidth) {
                int nextLower = midTextSize + 1;
                midTextSize = lowerTextSize;
                lowerTextSize = nextLower;
            } else if (midWidth > maxWidth) {
                midTextSize--;
                // Once the range is down to the minimum, that size is returned if it fits, else
                // one below it.
                if (lowerTextSize == midTextSize && lowerTextSize == minTextSize) { // 确认了下只有一个点满足直接返回
                    return measureTextWidth(text, minTextSize) <= maxWidth ? minTextSize : minTextSize - 1;
                }
                upperTextSize = midTextSize;
            } else {
                break;
            }
        }
        return midTextSize;
    }

    /**
     * Reuses one Paint, copying the view's current paint so only the size differs, and truncates
     * the width to int.
     */
    private int measureTextWidth(String text, int textSize) {
        if (paint == null) {
            paint = new TextPaint();
        } else {
            paint.reset();
        }
        paint.set(getPaint());
        paint.setTextSize(textSize);
        return (int) paint.measureText(text);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // In ellipsis mode a change that replaces text with the same number of characters does not
        // refit.
        if(mode == MODE_ENDWITH_ELLIPSIS && before == after){
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // The measured width is 0 before the first measure, so nothing is fitted until layout has
        // run.
        if (width <= 0) {
            return;
        }
        int maxWidth = availableWidth;
        if (maxWidth <= 0) {
            maxWidth = width;
        }
        fitText(getText().toString(), maxWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width only logs; fitting still runs with the width that was measured.
        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            CommonKt.logWithTag("AutoScaleTextView", "AutoScaleTextView wrap_content is not");
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight(); // 当前的宽度
        int maxWidth = availableWidth; // 最大的宽度
        if (maxWidth <= 0) {
            maxWidth = width;
        }
        fitText(getText().toString(), maxWidth);
    }

    /**
     * 设置是否进行缩放
     */
    public void setRefitEnabled(boolean refitEnabled) {
        this.refitEnabled = refitEnabled;
    }

    /**
     * This and the background, foreground, size and draw overrides below only call the superclass.
     */
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        super.setBackgroundTintList(tint);
    }

    @Override
    public void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        super.setBackgroundTintMode(tintMode);
    }

    @Override
    public void setForeground(Drawable foreground) {
        super.setForeground(foreground);
    }

    @Override
    public void setForegroundTintList(ColorStateList foregroundTint) {
        super.setForegroundTintList(foregroundTint);
    }

    @Override
    public void setForegroundTintMode(PorterDuff.Mode foregroundTintMode) {
        super.setForegroundTintMode(foregroundTintMode);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
