/*
 * Draws a landscape header of quote fields taken from a FenshiFieldConfig, and draws nothing until
 * both setKlineHeadData and setHeadTextModel have run, in that order. On the left, the value at
 * index 0 is drawn in the digital typeface at the large size, shrunk to fit the price column, with
 * values 1 and 2 drawn side by side beneath it. Fields from index 3 on are drawn in pairs, one on
 * each of two lines, across 2 or 3 equal columns. In each column the names are right-aligned to
 * the wider name of the pair and the values are left-aligned after it. One shared Paint is resized
 * and retyped between steps, so each step resets the size and typeface it needs.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import unnamed.AppLog;
import unnamed.CurveLineCollection;
import unnamed.CurveUnit;
import unnamed.FenshiFieldConfig;

/**
 * 横屏Kline Header(没有加入滑动)
 */
public class KlineLandscapeHeadView extends View implements CurveUnit.CursorVisibleListener {

    /**
     * With fewer than 8 field ids the grid has 2 columns. For example, 7 ids give the pairs 3/4
     * and 5/6, while 8 ids give 3/4, 5/6 and a lone 7, which needs 3 columns.
     */
    public static final int DRAWID_NUM_EIGHT = 8;
    public static final int TOTAL_COLUMN_2 = 2;
    public static final int TOTAL_COLUMN_3 = 3;
    /**
     * This is only assigned through setHeadTextModel, and only while headData is set.
     */
    CurveLineCollection headTextModel;
    /**
     * Both sizes are read from resources when the field is initialised and can be replaced by
     * setTextSize and setPriceTextSize; a change shows on the next draw.
     */
    private float middleTextSize = getResources().getDimensionPixelSize(R.dimen.fenshi_headLine_middle);
    private float largeTextSize = getResources().getDimensionPixelSize(R.dimen.land_curve_fenshi_headLine_large);
    private Typeface normalTypeface;
    private Typeface digitalTypeface;
    private FenshiFieldConfig headData;
    /**
     * The field is static, so each instance's initDefaults writes the same value, which is shared
     * by every header.
     */
    private static float headGap = 5F;
    protected Paint paint = new Paint();
    protected float density = HexinUtils.getDensity();
    /**
     * This is recomputed on every draw from the number of field ids.
     */
    protected int columnCount = TOTAL_COLUMN_3;
    private boolean showRiseAndFall = true;// 是否显示涨跌以及涨跌幅
    protected int headPaddingTop = 0;// 一二/三行paddingTop
    protected int headLineOffset = 0;// 一，二行间的间隔
    protected int gapSmall = 0;
    protected int gapLarge = 0;

    private boolean cursorVisible;

    public KlineLandscapeHeadView(Context context) {
        super(context);
        initDefaults();
    }

    public KlineLandscapeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public KlineLandscapeHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    private void initDefaults() {
        paint.setAntiAlias(true);
        // The paint's face is captured before any setTypeface call, so normalTypeface restores the
        // default face after the digital one has been used.
        normalTypeface = paint.getTypeface();
        headGap = getContext().getResources().getDimensionPixelSize(R.dimen.fenshi_headLine_jiange);
        headPaddingTop = getContext().getResources().getDimensionPixelSize(
                R.dimen.land_curve_header_paddingtop_offset_kline);
        headLineOffset = getContext().getResources().getDimensionPixelSize(
                R.dimen.land_curve_header_line_jiange_offset_kline);
        gapSmall = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        gapLarge = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        digitalTypeface = HexinApplication.getHxApplication().getDigitalTypeFace();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        paint.setTextSize(largeTextSize);
        paint.setTextSize(middleTextSize);
        paint.setTextSize(middleTextSize * 0.8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole header is shifted right by the dimen_5dp resource before the padding-based x
        // is applied.
        canvas.translate(
                HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_5dp), 0);
        if (headTextModel != null && headData != null) {
            // At least 7 ids are required: indices 0 to 2 fill the price column, and index 3 on
            // fills the grid.
            if (headData.getFieldIds().length <= 6) {
                AppLog.log("AM_CURVE", "drawIds is wrong!");
                return;
            }

            columnCount = TOTAL_COLUMN_3;
            if (headData.getFieldIds().length < DRAWID_NUM_EIGHT) {
                columnCount = TOTAL_COLUMN_2;
            }
            int windowWidth = (getWidth() - getPaddingLeft() - getPaddingRight());
            int windowHeight = (getHeight() - getPaddingTop() - getPaddingBottom());

            float x, y, firstLineY;

            x = getPaddingLeft();
            y = getPaddingTop();

            y += headPaddingTop;

            // 这里可以根据这个值，微调所有字体居中
            float fm = 0;

            paint.setTextSize(middleTextSize);
            // fontHeight is measured at the middle size. The paint is then left at the large size,
            // which the price below is shrunk and drawn at.
            float fontHeight = getFontHeight();// 获取字体高度值
            paint.setTextSize(largeTextSize);
            float largeFontHeight = getFontHeight();

            // These metrics come from the large size. When ascent equals top, an eighth of the
            // large font height is used as the offset instead.
            fm = getAscToTopDistance();
            if (fm == 0) {
                fm = largeFontHeight / 8F;
            }

            // 第一列（价格）的宽度
            float priceColumn = 1.1F * windowWidth / (columnCount + 1);
            // firstLineY is the baseline of the upper grid line, and y is the baseline of the
            // lower line, which sits headGap, one font height and headLineOffset lower.
            firstLineY = y + fm + fontHeight;
            y = firstLineY + headGap + fontHeight;
            y += headLineOffset;
            // ---------------------------------------------------------
            // 第一列
            x += gapLarge;
            paint.setColor(headData.getColors()[0]);
            paint.setTypeface(digitalTypeface);
            String value = headData.getValues()[0];
            shrinkTextToFit(value, priceColumn, paint);// 收缩字体

            // The price baseline sits one font height above the lower line, raised again by
            // gapSmall.
            canvas.drawText(value, x, y - fontHeight + gapSmall, paint);
            // Shrinking may have reduced the size, so the middle size is restored before the
            // change values are drawn.
            paint.setTextSize(middleTextSize);
            if (showRiseAndFall) {
                // ---------------------------------------------------------
                // 涨跌以及涨跌幅
                value = headData.getValues()[1];
                paint.setColor(headData.getColors()[1]);
                String value2 = headData.getValues()[2];
                // Both strings are shrunk together against the column minus the 2 × headGap
                // inserted between them.
                shrinkTextToFit(value + value2, priceColumn - 2 * headGap, paint);// 收缩字体

                float midY = (float) (1.5 * HexinUtils.getDensity()) + y;
                canvas.drawText(value, x, midY, paint);
                // measureTextWidth uses the size after shrinking, so the gap matches the drawn
                // text.
                canvas.drawText(value2, x + measureTextWidth(value) + 2 * headGap, midY, paint);
            }

            // ---------------------------------------------------------
            paint.setTypeface(normalTypeface);
            paint.setTextSize(middleTextSize * 0.8F);
            float cellMaxWidth = 0;
            // x now includes padding, gapLarge and the price column. For example, with padding 0,
            // gapLarge 4, a width of 900, headGap 5 and 3 columns, x is 251.5 and each column is
            // (900 − 251.5 − 5) / 3 ≈ 214.5.
            x += priceColumn;
            // 剩余宽度均分给其余各列
            float perColumn = (windowWidth - x - headGap) / columnCount;
            x += headGap;
            // Each pass consumes two ids, through i += 1 and i++. An odd last id is drawn on the
            // upper line alone and still takes up a full column.
            for (int i = 3; i < headData.getFieldIds().length; i++) {
                // drawColumn leaves the paint in the digital face at a shrunk size, so the names
                // are measured only after resetting both.
                paint.setTextSize(middleTextSize);
                paint.setTypeface(normalTypeface);
                cellMaxWidth = paint.measureText(headData.getNames()[i]);// 量一量这个字体的显示宽度
                if (i + 1 < headData.getFieldIds().length) {
                    // 取上下两行名称中较宽的一个
                    float levelRight = paint.measureText(headData.getNames()[i + 1]);
                    if (cellMaxWidth < levelRight) {
                        cellMaxWidth = levelRight;
                    }
                }
                drawColumn(canvas, i, x, firstLineY, perColumn, cellMaxWidth);
                if (i + 1 < headData.getFieldIds().length) {
                    drawColumn(canvas, i + 1, x, y, perColumn, cellMaxWidth);
                    i += 1;
                }
                x += perColumn;
            }

            paint.setTypeface(normalTypeface);

        }
    }

    /**
     * Draws one cell: the name is right-aligned so it ends at x + cellMaxWidth, and the value
     * starts headGap after that point.
     */
    private void drawColumn(Canvas canvas, int i, float x, float y, float columnWidth, float cellMaxWidth) {
        paint.setTextSize(middleTextSize);
        paint.setTypeface(normalTypeface);
        paint.setColor(ThemeManager.getColor(R.color.theme_text_222222_dddddd));
        String colorName = headData.getNames()[i];
        String colorValue = headData.getValues()[i];
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(colorName, x + cellMaxWidth, y, paint);
        // Alignment goes back to LEFT, which the drawText calls in onDraw rely on during later
        // draws.
        paint.setTextAlign(Paint.Align.LEFT);
        // The value is shrunk to fit what the column has left after the name width and the gap.
        shrinkTextToFit(colorValue, columnWidth - cellMaxWidth - headGap, paint);// 收缩字体
        paint.setColor(headData.getColors()[i]);

        paint.setTypeface(digitalTypeface);

        canvas.drawText(colorValue, x + cellMaxWidth + headGap, y, paint);
    }

    /**
     * 设置文字大小
     *
     * @param size
     */
    public void setTextSize(float size) {
        // The new size is stored only and applies on the next draw.
        middleTextSize = size;
    }

    public void setPriceTextSize(float priceTextSize) {
        largeTextSize = priceTextSize;
    }

    /**
     * The collection is dropped when headData is null, so setKlineHeadData must be called first.
     * Otherwise, headData is refilled from the collection.
     */
    public void setHeadTextModel(CurveLineCollection collection) {
        if (headData != null) {
            headTextModel = collection;
            headData.updateFromSnapshot(collection);
        }
    }

    public void setNeedShowRiseAndFall(boolean needShowRiseAndFall) {
        showRiseAndFall = needShowRiseAndFall;
    }

    public CurveLineCollection getHeadTextModel() {
        return this.headTextModel;
    }

    private float getAscToTopDistance() {
        // Ascent and top are both negative, so the result is the extra space above the ascent, or
        // 0 when the font has none.
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        return fm.ascent - fm.top;
    }

    /**
     * 得到字体高度
     *
     * @return
     */
    public float getFontHeight() {
        // The height is measured at the paint's current size and rounded up to a whole pixel.
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * 缩小字体
     *
     * @param text
     * @param desiredWidth
     * @param paint
     */
    private void shrinkTextToFit(String text, float desiredWidth, Paint paint) {
        // Shrink the font until the text is narrower than the desired width
        if (null == text || "".equals(text) || desiredWidth <= 0) {
            return;
        }
        // The size drops by 0.2 each pass, for example 20 to 19.8 to 19.6, until the text is
        // narrower than desiredWidth. The paint is left at that size, so callers reset it
        // afterwards.
        float textSize = paint.getTextSize();
        while (paint.measureText(text) >= desiredWidth) {
            textSize -= 0.2f;
            paint.setTextSize(textSize);
        }
    }

    public void setKlineHeadData(FenshiFieldConfig headData) {
        this.headData = headData;
    }

    /**
     * 得到字符串的宽度
     *
     * @param str
     * @return
     */
    private float measureTextWidth(String str) {
        // Returns 0 for null or empty input; otherwise the width is measured with the paint's
        // current size and face.
        if (null == str || "".equals(str)) {
            return 0;
        }
        return paint.measureText(str);
    }

    @Override
    public void onCursorVisible(boolean visible) {
        this.cursorVisible = visible;
    }
}
