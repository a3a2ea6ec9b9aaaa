/*
 * Draws one news entry from a StringPair, with the first string as the title and the second as the
 * source. In normal mode each string is clipped to one line with an ellipsis, and the source sits
 * below the title. In notice mode the title may wrap onto a second line, the source is
 * right-aligned on that second row, and the wrapped part is clipped to the space left of the
 * source. Nothing is drawn until both strings are set.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.StringPair;

public class HQNewsItem extends View {


    /**
     * Text sizes in pixels, passed directly to Paint.setTextSize; the setters update both the
     * field and the paint.
     */
    private float titleTextSize = 18;
    private float sourceTextSize = 11;

    /**
     * Fixed pixel offsets used in onDraw, independent of the View's own padding.
     */
    private int topPadding = 8;
    private int bottomPadding = 8;
    private int leftPadding = 5;
    private int rightPadding = 10;
    private int lineSpacing = 10;

    private Paint titlePaint;
    private Paint sourcePaint;
    private boolean noticeMode = false;

    private String title;
    private String source;

    public HQNewsItem(final Context context) {
        this(context, null);
    }

    public HQNewsItem(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HQNewsItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(getTitleTextSize());
        titlePaint.setColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));

        sourcePaint = new Paint();
        sourcePaint.setAntiAlias(true);
        sourcePaint.setTextSize(getSourceTextSize());
        sourcePaint.setColor(ThemeManager.getColor(getContext(), R.color.text_light_color));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (title == null || source == null) {
            return;
        }
        int x = leftPadding;
        int y = topPadding;

        // Draw the title
        y = (int) (getHeight() / 2 - titlePaint.getTextSize());
        int titleAscent = -(int) titlePaint.ascent();


        char[] titleChs = title.toCharArray();
        int strWidth = 0;
        int titleLen = titleChs.length;
        // normal mode prints the source below the title; notice mode right-aligns it
        if (!noticeMode) {
            int maxWidth = getWidth() - getPaddingLeft() -getPaddingRight();
            // Character widths are summed one at a time. When the sum first exceeds maxWidth at
            // index i, the title is cut to its first i - 1 characters plus an ellipsis; for
            // example, an overflow at i = 9 keeps eight characters. The clipped text replaces the
            // title field, so later draws start from the shortened string.
            for (int i = 0; i < titleLen; i++) {
                strWidth += titlePaint.measureText(String.valueOf(titleChs[i]));
                if (strWidth > maxWidth) {
                    title = title.substring(0, Math.max(0, i - 1)) + "…";
                    break;
                }
            }
            canvas.drawText(title, x, y + titleAscent, titlePaint);
            y += (int) (titlePaint.getTextSize() + lineSpacing);

            // Draw the source
            y += -(int) sourcePaint.ascent();

            char[] src = source.toCharArray();
            strWidth = 0;
            for (int i = 0, len = src.length; i < len; i++) {
                strWidth += sourcePaint.measureText(String.valueOf(src[i]));
                if (strWidth > maxWidth) {
                    source = source.substring(0, Math.max(0, i - 1)) + "…";
                    break;
                }
            }
            canvas.drawText(source, x, y, sourcePaint);
            y += sourcePaint.getTextSize();
            y += bottomPadding;
        } else {
            // Notice mode measures against the width minus leftPadding, not the View's padding.
            int maxWidth = getWidth() - leftPadding;
            String line1 = title;
            String line2 = String.valueOf("");
            boolean needMultiLine = false;
            for (int i = 0; i < titleLen; i++) {
                strWidth += titlePaint.measureText(String.valueOf(titleChs[i]));
                if (strWidth > maxWidth) {
                    // The split is at i - 1, so line2 starts with the character before the
                    // overflowing one and no character is lost between the two lines.
                    line1 = title.substring(0, Math.max(0, i - 1));
                    line2 = title.substring(Math.max(0, i - 1));
                    needMultiLine = true;
                    break;
                }
            }
            canvas.drawText(line1, x, y + titleAscent, titlePaint);

            y += (int) (titlePaint.getTextSize() + lineSpacing);
            //draw source
            y += -(int) sourcePaint.ascent();
            strWidth = (int) sourcePaint.measureText(source);
            // Right-aligned so that the source ends rightPadding pixels from the right edge.
            canvas.drawText(source, getWidth() - strWidth - rightPadding, y, sourcePaint);
            if (needMultiLine) {
                char[] multiline = line2.toCharArray();
                // The second title line may only use the width to the left of the source.
                maxWidth = getWidth() - strWidth - rightPadding;
                strWidth = 0;
                for (int i = 0, len = multiline.length; i < len; i++) {
                    strWidth += titlePaint.measureText(String.valueOf(multiline[i]));
                    if (strWidth > maxWidth) {
                        line2 = line2.substring(0, Math.max(0, i - 1)) + "…";
                        break;
                    }
                }
                // Drawn lineSpacing below the source baseline.
                canvas.drawText(line2, x, y + lineSpacing, titlePaint);
            }
        }
    }

    public void setData(StringPair pair) {
        // A null pair is ignored and the previous content stays.
        if (pair != null) {
            this.title = pair.getFirst();
            this.source = pair.getSecond();
            postInvalidate();
        }
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        titlePaint.setTextSize(titleTextSize);
    }

    public float getSourceTextSize() {
        return sourceTextSize;
    }

    public void setSourceTextSize(float sourceTextSize) {
        this.sourceTextSize = sourceTextSize;
        sourcePaint.setTextSize(sourceTextSize);
    }

    public void setNoticeList(boolean flag) {
        // Takes effect only at the next redraw, since no invalidate is requested.
        noticeMode = flag;
    }
}
