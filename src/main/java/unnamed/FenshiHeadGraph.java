/*
 * Draws a two-row quote header: a large string with two smaller strings under it on the left, then
 * the remaining fields in columns of two rows each, a bottom divider and, in portrait, an open or
 * closed pop icon. All text and colors come from the FenshiFieldConfig given to setHeadData, read
 * by position. setHeadData must come before setHeadItem, and onDraw draws nothing of its own while
 * headItem is null. layout derives the height from the same text sizes and gaps that onDraw uses.
 * The shared Paint's size, typeface, color and alignment change step by step, so each step first
 * sets what it needs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

public class FenshiHeadGraph extends CurveView implements CurveUnit.CursorVisibleListener {

    /**
     * Divider thickness in pixels; the divider and the pop icon are both raised by this amount
     * from the bottom edge.
     */
    private final int lineWidth;
    private float smallTextSize = 20;
    private float largeTextSize = 30;
    /**
     * Static, so every instance shares one value, and each constructor overwrites it with the
     * dimension resource.
     */
    private static float lineGap = 5;
    private boolean popVisible = true;
    private boolean popOpen = false;

    private Typeface digitalTypeface;
    private Typeface normalTypeface;
    private Context context;

    CurveLineCollection headItem;
    private FenshiFieldConfig headData;

    private boolean cursorVisible;

    public FenshiHeadGraph(Context context) {
        super();
        this.context = context;
        paint.setAntiAlias(true);
        lineGap = context.getResources().getDimensionPixelSize(R.dimen.fenshi_headLine_jiange);
        digitalTypeface = HexinApplication.getHxApplication().getDigitalTypeFace();
        index = 22;
        lineWidth = context.getResources().getDimensionPixelOffset(R.dimen.line_width_1px);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (headItem == null) {
            return;
        }
        final FenshiFieldConfig data = headData;
        // At least seven ids are required: indices 0 to 2 fill the left block and indices 3 and up
        // fill the columns.
        if (data == null || data.getFieldIds().length <= 6) {
            throw new IllegalArgumentException("drawIds is wrong!");
        }
        final int[] drawIds = data.getFieldIds();

        canvas.save();
        // From here on, coordinates are relative to the view's left and top.
        canvas.translate(left, top);

        final float topMargin = marginTop;
        final float leftMargin = marginLeft;

        // 记录 normal typeface
        normalTypeface = paint.getTypeface();
        paint.setTextSize(smallTextSize);
        final float smallH = getTextHeight();
        paint.setTextSize(largeTextSize);
        final float largeH = getTextHeight();
        final float ascent = getAscentGap();
        // Ascent minus top of the large font, or an eighth of the large text height when that is
        // zero, so 32px text gives 4px.
        float gapH = ascent == 0 ? largeH / 8 : ascent;
        // The left block takes 1.1/4 of the width, so a 400px view gives 110px.
        float lineW = width * 1.1f / 4;
        float hY = gapH + topMargin + smallH;
        // Second-row baseline, one lineGap and one small text height below the first-row baseline
        // hY.
        float mY = hY + lineGap + smallH;

        paint.setColor(headData.getColors()[0]);
        paint.setTypeface(digitalTypeface);
        final String nowPrice = headData.getNames()[0];
        // Shrinks the paint's size in place until the string fits; the size is reset to the small
        // size right after drawing.
        shrinkTextToFit(nowPrice, lineW, paint);
        canvas.drawText(nowPrice, leftMargin, mY - smallH, paint);
        paint.setTextSize(smallTextSize);

        // 为绘制第2行做准备
        final String changeRate = headData.getNames()[1];
        paint.setColor(headData.getColors()[1]);
        final String voluChangeRate = headData.getNames()[2];
        float textLineW = lineW - lineGap * 2;
        // Shrinking is measured on both strings joined, so they share one reduced size, and two
        // lineGaps are held back for the space between them.
        shrinkTextToFit(changeRate + voluChangeRate, textLineW, paint);
        float firstLineX = leftMargin + measureTextWidth(changeRate) + lineGap * 2;
        // 绘制第2行
        canvas.drawText(changeRate, leftMargin, mY, paint);
        canvas.drawText(voluChangeRate, firstLineX, mY, paint);

        // Columns begin one lineGap to the right of the left block.
        float startX = leftMargin + lineW + lineGap;

        float restHalfWidth = 0;
        float restLineW = (width - (leftMargin + lineW + lineGap));
        // drawIds.length minus 3 is the number of column fields. With four or fewer (exactly seven
        // ids after the check), the columns are indented by a further lineW/3 and the rest of the
        // width is split in two. For example, width 400, margin 0 and gap 5 give startX 151.7 and
        // columns 124.2 wide. With more fields the rest is split in three.
        if ((drawIds.length - 3) <= 4) {
            startX += lineW / 3;
            restLineW -= lineW / 3;
            restHalfWidth = restLineW / 2;
        } else {
            restLineW = width - startX;
            restHalfWidth = restLineW / 3;
        }

        int start = 3;
        // Each pass fills one column: start on the first row, start+1 on the second, then moves on
        // two. An odd last index is drawn alone on the first row.
        while (start < drawIds.length) {
            paint.setTextSize(smallTextSize);
            paint.setTypeface(normalTypeface);
            // Takes the wider of the pair's value strings, so both values right-align on the same
            // x.
            float tmpW = paint.measureText(headData.getValues()[start]);
            if ((start + 1) < drawIds.length) {// 有两个
                float tw = paint.measureText(headData.getValues()[start + 1]);
                if (tmpW < tw) {
                    tmpW = tw;
                }
            }
            drawLabelRow(canvas, start, startX, hY, restHalfWidth, tmpW);

            int next = start + 1;
            if (next < drawIds.length) {
                drawLabelRow(canvas, next, startX, mY, restHalfWidth, tmpW);
                start = next + 1;
            } else {
                start = next;
            }
            startX += restHalfWidth;
        }

        paint.setTypeface(normalTypeface);
        paint.setColor(ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.theme_line_eeeeee_3d3d42));
        canvas.drawLine(0, getHeight2() - lineWidth, getWidth(), getHeight2() - lineWidth, paint);
        // The pop icon sits at the bottom-right corner, just above the divider, and only in
        // portrait when popVisible is set.
        if (!HexinUtils.isLandscape() && popVisible) {
            Bitmap dr;
            if (popOpen) {
                dr = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.pankou_pop_open)).getBitmap();
            } else {
                dr = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.pankou_pop_close)).getBitmap();
            }
            canvas.drawBitmap(dr, getWidth() - dr.getWidth(),
                    getHeight2() - lineWidth - dr.getHeight(), paint);
        }

        canvas.restore();
    }

    @Override
    protected void layout(int width, int height) {
        // Height is the text height at 0.8 of the small size, plus two small rows, gapH and 1.5
        // lineGaps, minus t. The paint is left at 0.8 of the small size, which onDraw resets
        // before using it.
        super.layout(width, height);
        paint.setTextSize(largeTextSize);
        final float largeH = getTextHeight();
        final float ascent = getAscentGap();
        float gapH = ascent == 0 ? largeH / 8 : ascent;

        paint.setTextSize(smallTextSize);
        final float smallH = getTextHeight();
        paint.setTextSize(smallTextSize * 0.8f);
        final float smallerH = getTextHeight();
        final float descent = getAscentGap();
        float t = descent == 0 ? getTextHeight() / 8 : descent;
        this.height = (int) (smallerH + smallH * 2 + gapH + lineGap * 1.5 - t);
    }

    /**
     * The value string is right-aligned to end at left+valueWidth. The name string then starts one
     * lineGap further right in the field's color and digital face, shrunk into what is left of
     * width. Alignment is set back to LEFT before the name is drawn, so later text in onDraw stays
     * left-aligned.
     */
    private void drawLabelRow(Canvas canvas, int idx, float left, float top, float width,
            float valueWidth) {
        paint.setTextSize(smallTextSize);
        paint.setTypeface(normalTypeface);
        paint.setColor(ThemeManager.getColor(R.color.theme_text_222222_dddddd));
        final String value = headData.getValues()[idx];
        final String label = headData.getNames()[idx];
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(value, left + valueWidth, top, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        float l = width - valueWidth - lineGap;
        shrinkTextToFit(label, l, paint);
        paint.setColor(headData.getColors()[idx]);
        paint.setTypeface(digitalTypeface);
        canvas.drawText(label, left + valueWidth + lineGap, top, paint);
    }

    /**
     * Lowers the size in 0.2 steps until the measured width is strictly below w, for example 20,
     * 19.8, 19.6 and so on. Null, empty or w ≤ 0 leave the paint unchanged, and the new size stays
     * on the paint for the caller.
     */
    private void shrinkTextToFit(String v, float w, Paint paint) {
        if (v == null || "".equals(v) || w <= 0) {
            return;
        }
        float textSize = paint.getTextSize();
        while (paint.measureText(v) >= w) {
            textSize -= 0.2f;
            paint.setTextSize(textSize);
        }
    }

    /**
     * Measures with whatever size and typeface the paint holds at the time of the call.
     */
    private float measureTextWidth(String value) {
        if (value == null || "".equals(value)) {
            return 0;
        }
        return paint.measureText(value);
    }

    /**
     * Top lies at or above ascent, so this is zero or positive, and zero when the two coincide;
     * callers then use an eighth of the text height.
     */
    private float getAscentGap() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.ascent - fm.top;
    }

    @Override
    public void setTextSizeIfChanged(float textSize) {
        // Only the small size is set; it takes effect at the next layout and draw.
        this.smallTextSize = textSize;
    }

    public void setLargeTextSize(float textSize) {
        this.largeTextSize = textSize;
    }

    public CurveLineCollection getHeadItem() {
        return headItem;
    }

    public void setHeadItem(CurveLineCollection headItem) {
        // The item is stored only when a config is already set, and the config is then refreshed
        // from the new item.
        if (this.headData != null) {
            this.headItem = headItem;
            this.headData.updateFromSnapshot(this.headItem);
        }
    }

    public void setHeadData(FenshiFieldConfig data) {
        this.headData = data;
    }

    @Override
    public void onCursorVisible(boolean visible) {
        this.cursorVisible = visible;
    }

    public void setPopVisible(boolean visible) {
        this.popVisible = visible;
    }

    public void setPopOpen(boolean open) {
        this.popOpen = open;
    }
}
