/*
 * Draws a TextView's text itself, wrapping it by measuring one character at a time and optionally
 * cutting it after maxLength characters with "...". onMeasure (through measureHeight) and onDraw
 * each reload text, size, colour and padding from the TextView state, then run the same
 * line-breaking walk. measureHeight only counts lines to set the height, while onDraw collects the
 * line strings and draws them at a fixed line pitch. The two walks must keep the same rules, or
 * the measured height will not match the lines drawn.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Vector;

public class HexinTextView extends TextView

{
    /**
     * Copy of the text, refreshed by loadTextState before every measure and draw.
     */
    private String text;
    private float textSize;
    private int textColor;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float availableWidth;
    private TextPaint textPaint;
    /**
     * 0 means no limit; setMaxLength ignores values of 0 or less, so once set the limit cannot be
     * turned off.
     */
    private int maxLength;

    public HexinTextView(Context context) {
        super(context);

        initPaint(context, null);
    }

    public HexinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(context, attrs);
    }

    public HexinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint(context, attrs);
    };

    /**
     * 初始化画笔
     * 
     * @param context
     * @param attrs
     */
    private final void initPaint(Context context, AttributeSet attrs) {
        // This is the TextView's own paint, so loadTextState's size, colour and anti-alias
        // settings apply to it directly.
        textPaint = this.getPaint();
        // 装载textview 默认状态参数
        loadTextState();

    }

    /**
     * 装载textview 默认状态参数
     */
    private void loadTextState() {
        // Reloaded on every call, so changes made through the usual TextView setters take effect
        // on the next measure or draw.
        text = getText().toString();
        textSize = getTextSize();
        textColor = this.getTextColors().getDefaultColor();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
    }

    /**
     * 绘制文字(换行),把换行的字符串添加到一个字符串列表，然后一行行的绘制出来
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 装载textview 默认状态参数
        loadTextState();

        // Width left between the padding; every line is broken to fit it.
        availableWidth = getWidth() - paddingLeft - paddingRight;
        if (text == null) {
            return;
        }

        // 把字符串转换为字符数组
        char[] textNeedDraw = text.toCharArray();

        Vector<String> lines = new Vector<String>();
        int index = 0;
        float lineWidth = 0;// 当前行已占用的宽度
        float charParam = 0;
        int beginIndex = 0;
        // 是否截断
        boolean isBreak = false;

        while (index < textNeedDraw.length) {
            // Width of the single character at index, measured with the current paint.
            charParam = textPaint.measureText(textNeedDraw, index, 1);

            // 如果是最大长度不为0
            if (maxLength > 0) {
                // The cut comes once index passes maxLength, so maxLength+1 characters are kept;
                // for example, maxLength 3 and "abcdef" on one wide line gives "abcd...", or
                // "abcd" with the ellipsis off.
                if (index > maxLength) {
                    float ellipsisParam = textPaint.measureText("...");
                    float widthDrawWidth = availableWidth - lineWidth;
                    beginIndex = Math.min(beginIndex, text.length() - 1);
                    // 空间不够 ，绘制 省略号
                    if (widthDrawWidth < ellipsisParam) {
                        // When the rest of the line is too narrow for "...", the ellipsis gets a
                        // line of its own.
                        if (showEllipsis) {
                            lines.add(text.substring(beginIndex, index));
                            lines.add("...");
                        } else {
                            lines.add(text.substring(beginIndex, index));
                        }
                    } else {
                        if (showEllipsis) {
                            lines.add(text.substring(beginIndex, index) + "...");
                        } else {
                            lines.add(text.substring(beginIndex, index));
                        }
                    }
                    isBreak = true;
                }
            }

            if (isBreak) {
                break;
            }

            // 如果绘制的文字，是硬换行，处理相关逻辑
            if (textNeedDraw[index] == '\n') {
                // Hard break: for "ab\ncd" the line "ab" is added and the next line starts at "c";
                // the newline itself is never drawn.
                beginIndex = Math.min(beginIndex, text.length() - 1);
                lines.add(text.substring(beginIndex, index));
                lineWidth = 0;
                // 截取，比如abcd\nefb,那么beginIndex 从第n 个开始
                beginIndex = index + 1;
            } else {
                // 剩余宽度不足以放下当前字符时，添加当前行字符串，并从当前字符开始新的一行（软换行）
                if (availableWidth - lineWidth < charParam) {
                    // Soft break: the line ends before the character that does not fit, and that
                    // character starts the next line.
                    beginIndex = Math.min(beginIndex, text.length() - 1);
                    lines.add(text.substring(beginIndex, index));
                    beginIndex = index;
                    lineWidth = 0;
                }
                lineWidth += charParam;
                // 收尾处理逻辑，添加字符串
                if (index == textNeedDraw.length - 1) {
                    // 避免数组越界，开始索引不能大于字符串的最大长度
                    beginIndex = Math.min(beginIndex, text.length() - 1);
                    // The last character flushes the remaining line; text ending in a newline adds
                    // no empty last line, and empty text gives no lines.
                    lines.add(text.substring(beginIndex));
                    break;
                }
            }
            index++;

        }
        // 开始绘制文字
        // 保存画布状态
        canvas.save();

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // 计算绘制文字的间隔,并把行间隙变大一些
        float drawFontSpace = (float) Math.ceil(fm.descent - fm.top) + textSize / 5;
        // Line i is drawn with its baseline at paddingTop plus (i+1) line pitches, the pitch being
        // the font's top-to-descent height plus a fifth of the text size.
        int lineSize = lines.size();
        for (int i = 0; i < lineSize; i++) {
            // 绘制行、宽坐标、高坐标
            canvas.drawText(lines.get(i), paddingLeft, paddingTop + drawFontSpace
                    * (i + 1), textPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is always the width spec's size, whatever its mode; only the height
        // comes from the line count.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 计算宽度
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // 计算高度
        float height = measureHeight(specSize);

        // 设置其宽高
        setMeasuredDimension(specSize, (int) height);

    }

    /**
     * Counts lines with the same rules as onDraw, then turns them into a height: top padding, line
     * count times pitch, the font descent, bottom padding and one extra fifth of the text size.
     */
    private float measureHeight(int specSize) {
        // 装载textview 默认状态参数
        loadTextState();

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // 计算绘制文字的间隔,并把行间隙变大一些
        // 这个变量是每行之间的间距
        float drawFontSpace = (float) Math.ceil(fm.descent - fm.top) + textSize / 5;
        float lineWidth = 0; // 行宽
        int lineSize = 0; // 行数
        float charParam = 0; // 当前字符宽度
        float lineParam = 0;

        // Uses the width offered by the measure spec, not the current width, since the view may
        // not have been laid out yet.
        availableWidth = (float) specSize - paddingLeft - paddingRight;
        if (text == null) {
            // With no text, the view's minimum height is used.
            return getMinimumHeight();
        }
        // 把字符串转换为字符数组
        char[] textNeedDraw = text.toCharArray();

        int index = 0;
        while (index < textNeedDraw.length) {

            charParam = textPaint.measureText(textNeedDraw, index, 1);
            // 如果设置了最大值
            if (maxLength > 0) {
                if (index > maxLength) {
                    // 省略号的宽度
                    float ellipsisParam = textPaint.measureText("...");
                    // Matches onDraw: two lines when "..." does not fit after the kept text,
                    // otherwise one.
                    if (showEllipsis) {
                        if (availableWidth - lineWidth < ellipsisParam) {
                            // 行数增加 两行，一行显示文字，第二行显示省略号
                            lineSize += 2;

                        } else {
                            lineSize++;
                        }
                    } else {
                        lineSize++;
                    }
                    break;
                }
            }
            // 遇到换行
            if (textNeedDraw[index] == '\n') {
                lineSize++;
                lineWidth = 0;
            } else {
                if (availableWidth - lineWidth < charParam) {
                    lineSize++;
                    // 行宽重新设置
                    lineWidth = 0;
                }
                lineWidth += charParam;
                // The last character counts the final line; a trailing newline was already counted
                // by the newline branch.
                if (index == textNeedDraw.length - 1) {
                    lineSize++;
                    break;
                }
            }
            index++;
        }
        // 所有行占用的高度
        lineParam += paddingTop + lineSize * drawFontSpace + fm.descent + getPaddingBottom();
        // 行间距只计算一次
        lineParam += textSize / 5;
        // Example: paddingTop 4, 3 lines, pitch 20, descent 5, paddingBottom 4, textSize 15 gives
        // 4+60+5+4+3 = 76.
        return lineParam;
    }

    /**
     * 对外提供方法进行显示字符串最长长度,从0开始
     * 
     * @param maxLength
     */
    public void setMaxLength(int maxLength) {
        if (maxLength <= 0) {
            return;
        }
        this.maxLength = maxLength;
    }

    // 是否显示省略号
    private boolean showEllipsis = false;

    /**
     * 某一行显示省略号
     * 
     * @param isShow
     *            是否显示
     */
    public void setWeatherShowEllipsis(boolean isShow) {
        // Sets the flag only; it takes effect on the next measure and draw.
        this.showEllipsis = isShow;
    }
}
