/*
 * Variant of the auto-scaling single-line text view that fits text during every onDraw using the
 * full measured width. It skips fitting when the width is wrap_content and no real maxWidth is
 * set, and it caps the width at maxWidth when one is given. Left and right compound drawables,
 * their padding and the view padding are taken off before the same binary search and ellipsis
 * steps as AutoScaleTextView run. There is no external width or switch to turn fitting off.
 */
package com.evtanix.android.floatwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.common.library.DrawableTextView;
import com.evtanix.android.futures.R;

/**
 * 1. 如果 width 是 wrap_content，maxWidth 表示最大宽度。
 * 2. 如果 width 是 固定值，文本缩放以 width 为基准
 */
public class AutoScaleTextViewCompat extends DrawableTextView {

    /**
     * 默认模式，根据视图的宽度进行缩放
     */
    public static final int MODE_DEFAULT = 0;

    /**
     * 根据容器宽度设置省略号
     */
    public static final int MODE_ENDWITH_ELLIPSIS = 1;

    /**
     * Smallest size allowed in ellipsis mode, in pixels from styleable index 1, default 20.
     */
    private float maxTextSize = 20;
    private int mode = MODE_DEFAULT; // 默认模式
    private float originalTextSize = 0f;
    private Paint paint;

    public AutoScaleTextViewCompat(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AutoScaleTextViewCompat(Context context, AttributeSet attrs) {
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

    /**
     * 根据容器宽度设置显示方式
     */
    private void fitText(String text, int maxWidth) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // Fitting runs only when a real max width is set or the width is not wrap_content.
        // Integer.MAX_VALUE counts as no limit. When a max width is set, it caps the fitting
        // width.
        if ((getMaxWidth() > 0 && getMaxWidth() != Integer.MAX_VALUE) || getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT ) {
            if (getMaxWidth() > 0) {
                maxWidth = Math.min(maxWidth, getMaxWidth());
            }
        } else {
            return;
        }
        if (originalTextSize == 0) {
            originalTextSize = getTextSize();
        }

        // Example: a 300 px width with a 24 px left drawable, 8 px drawable padding and 10 px
        // padding on each side leaves 300 - 32 - 20 = 248 px for text. Only drawable bounds count,
        // so a drawable whose bounds are still empty takes no space.
        Drawable dLeft = getCompoundDrawables()[0];
        Drawable dRight = getCompoundDrawables()[2];
        int usedWidth = 0;
        if (dLeft != null) {
            usedWidth = dLeft.getBounds().width() + getCompoundDrawablePadding();
        }
        if (dRight != null) {
            usedWidth += dRight.getBounds().width() + getCompoundDrawablePadding();
        }
        maxWidth = maxWidth - usedWidth - getPaddingLeft() - getPaddingRight();
        if (maxWidth <= 0) {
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
                    // paint was created by binarySearchTextSize just above, so it is not null when
                    // reset.
                    paint.set(getPaint());
                    paint.setTextSize(this.maxTextSize);
                    // Drops the last character before the first measurement, then one more per
                    // pass; "ABCDEF" tries "ABCDE..." first.
                    String newText = text.substring(0, text.length() - 1);
                    float width = paint.measureText(newText + "...");
                    while (width > maxWidth && newText.length() >= 1) {
                        newText = newText.substring(0, newText.length() - 1);
                        width = paint.measureText(newText + "...");
                    }
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, this.maxTextSize);
                    setText( newText + "...");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Same search as AutoScaleTextView: returns maxTextSize when it fits; otherwise fitting sizes
     * raise the lower bound and too-wide ones lower the upper bound. With 10 px per size unit,
     * range 1–10 and 55 px, it measures 10, 5, 8 and 6 and returns 5.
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
     * Shares one Paint across measurements, copying the view's paint each time so only the size
     * differs; the width is truncated to int.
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Passes the whole measured width; fitText itself removes padding and drawables.
        fitText(getText().toString(), getMeasuredWidth());
    }
}
