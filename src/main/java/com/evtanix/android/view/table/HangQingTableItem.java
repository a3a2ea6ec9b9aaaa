/*
 * Draws one row of a quote table as a custom View, painting every cell straight onto the Canvas
 * instead of using child views. Callers push a row through one of the setData overloads, either as
 * parallel texts/colors arrays or as textMap/colorMap plus key arrays. They configure it with
 * setFontType, setOption, the alignment setters and setWidthFactorList. onDraw then picks a
 * drawing routine from displayMode (fixed leading column or scrolling content), fontType and
 * scale. The routines share pricePaint and numberPaint, changing their size and colour cell by
 * cell, and fit long text by stepping the size down by fontStep, ellipsizing, or wrapping onto up
 * to three lines. In the fixed column with fontType 4, a warning icon drawn beside flagged
 * contracts is also a touch target that opens a notice.
 */
package com.evtanix.android.view.table;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpInactiveContract;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import unnamed.BehaviorTracker;
import unnamed.InactiveContractChecker;
import unnamed.SuffixAction;

public class HangQingTableItem extends View {
    public static final int STYLE_NORMAL = 0;

    public static final int STYLE_BUTTON = 1;

    /**
     * Paint handed to drawBitmap for the icon under the name; drawNameAndLogo also sets its text
     * size.
     */
    private Paint defaultPaint;

    /**
     * Secondary text with three uses: it is drawn under the name in the fixed column, tested by
     * InactiveContractChecker for the warning icon, and returned as the stock name by
     * getStockInfo.
     */
    private String subText;

    /**
     * Passed unchanged into the EQBasicStockInfo built by getStockInfo.
     */
    private String marketId;

    /**
     * Map keys for the upper row of each fontType 3 cell; entry i belongs to column i and entry 0
     * to the fixed column.
     */
    private int[] textKeys;

    /**
     * Map keys for the lower row, indexed the same way as textKeys.
     */
    private int[] secondKeys;

    /**
     * Placeholder drawn for missing text; getStockInfo treats a name equal to it, after trimming,
     * as absent.
     */
    public static final String DEFAULTVALUE = "--";

    /**
     * Shared paint for most cell text and for highlight backgrounds. Its size and colour are
     * changed for each cell, so every routine sets them before measuring.
     */
    private Paint pricePaint;

    /**
     * Paint for the single-text fixed-column layouts, drawCenteredText and drawRightText.
     */
    private Paint numberPaint;

    /**
     * Used only by getFitTextSize, so measuring a candidate size does not change a drawing paint.
     */
    private Paint measurePaint;

    /**
     * Pixel width of one slot; content slot n starts at n * columnWidth.
     */
    private int columnWidth;

    private int[] widthFactorList;

    protected int edgePadding;

    /**
     * Base sizes in pixels, loaded in initPaints; the drawing routines pass them through
     * getFontOffset and then shrink them by fontStep.
     */
    private float largeTextSize = 0;

    private float mediumTextSize = 0;

    private float smallTextSize = 0;

    /**
     * Cell strings of the array route: index 0 is the fixed column, indices 1 and up are the
     * content columns.
     */
    private String[] texts;

    /**
     * Base colours parallel to texts; each is passed with its text through
     * HexinUtils.getTransformedColor before drawing.
     */
    private int[] colors;

    /**
     * FIX_VIEW or CONTENT_VIEW; any other value makes onDraw draw nothing.
     */
    private int displayMode = CONTENT_VIEW;

    private int iconType = 0;

    /**
     * Vertical gap used by the two-line layouts, replaced from a dimension in initPaints.
     */
    private int paddingTop = 10;

    private HashMap<Integer, String> textMap;

    private HashMap<Integer, Integer> colorMap;

    /**
     * x at which the name starts in drawNameAndLogo.
     */
    private int marginLeft;

    /**
     * In drawLeftAlignedText this is both the x where the text starts and the width kept free from
     * the column.
     */
    private int rightPadding = 30;

    /**
     * Left x of drawRightText's text, and the offset from which the warning icon is placed.
     */
    private int startPadding = 15;

    /**
     * Gap between the icon and subText.
     */
    private int codePaddingLeft = 4;

    /**
     * Inset for the two-line cells: it is removed twice from columnWidth to get the fitting width,
     * and used as the left x in the fixed column.
     */
    protected int smallPadding = 10;

    /**
     * Target passed to scaleBitmap, which makes it the icon's height.
     */
    private float logoWidth;

    /**
     * Bit set tested with & against the DRAW_OPTION flags.
     */
    private byte option;

    /**
     * Per-column alignment. Only ALIGN_CENTER is compared, so every other value, including 0 in a
     * freshly created array, draws right-aligned.
     */
    private byte[] alignPattern;

    /**
     * 画笔
     */
    private Paint currentPaint = null;

    /**
     * Column indices that are not drawn; the array layouts shift later columns into the freed
     * slot.
     */
    private ArrayList<Integer> hideIndexList;

    /**
     * Removed from columnWidth in drawTextRow, and used there as the start of text that still
     * overflows under DRAW_OPTION_UNCOVER.
     */
    protected int cellPadding;

    /**
     * These flags share values with the ALIGN constants but are stored separately, in option and
     * in alignPattern, so the two sets never collide.
     */
    public static final byte DRAW_OPTION_UNCOVER = 0x0001;

    public static final byte DRAW_OPTION_ELIPSIS = 0x0002;

    public static final byte ALIGN_LEFT = 0x0003;

    public static final byte ALIGN_RIGHT = 0x0002;

    public static final byte ALIGN_CENTER = 0x0001;

    public static final int FIX_VIEW = 1;

    public static final int CONTENT_VIEW = 2;

    /**
     * Inset around highlighted text, read from the application's resources when the view is
     * created.
     */
    private final int highlightPadding = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_6dp);

    /**
     * Per-column flag; the value 1 draws a rounded background behind the text and fixes the text
     * colour.
     */
    private int[] highLightList;

    /**
     * Set in onDraw only when the fixed-column icon is drawn. Its bounds are the hit area in
     * dispatchTouchEvent, and null disables that handling.
     */
    private Drawable warnDrawable = null;

    private int fontType = 1;

    /**
     * Pixels removed from the text size for each shrink step.
     */
    private float fontStep = 2.0f;

    /**
     * Groups of indices into texts for the fontType 4 content layout; see drawGroupedRows.
     */
    private ArrayList<ArrayList<Integer>> columnGrops;

    /**
     * In the fixed column, 2 selects the name or stacked layouts and any other value selects the
     * single-text layouts.
     */
    private float scale = 2;

    /**
     * Returns stock info only when a non-empty name other than "--" is available. If texts has
     * more than two entries, only the array route is tried, with texts[0] as code and subText as
     * name. The map route runs only when texts fails that length test and fontType is 3, and it
     * reads the entries under keys 55 and 4. Both routes pass the current marketId, and every
     * other case returns null.
     */
    public EQBasicStockInfo getStockInfo() {
        if (texts != null && texts.length > 2) {
            String code = texts[0];
            String stockName = subText;
            if (!TextUtils.isEmpty(stockName) && !DEFAULTVALUE.equals(stockName.trim())) {
                return new EQBasicStockInfo(code, stockName, marketId);
            }
        } else if (textMap != null && fontType == 3) {
            String code = textMap.get(55);
            String stockName = textMap.get(4);
            if (!TextUtils.isEmpty(stockName) && !DEFAULTVALUE.equals(stockName.trim())) {
                return new EQBasicStockInfo(code, stockName, marketId);
            }
        }
        return null;
    }

    /**
     * 获取字号，字体类型为2或4时按列类型使用固定尺寸
     */
    private float getFontOffset(float offset) {
        // The offset argument is discarded for fontType 2 and 4. Scrolling columns get 15dp. The
        // fixed column gets 15dp only when texts[0] contains the checked string and 14dp
        // otherwise, so in FIX_VIEW texts and texts[0] must be non-null. Every other font type
        // returns offset unchanged.
        if (fontType == 4 || fontType == 2) {
            if (displayMode == FIX_VIEW) {// 固定列
                if (texts[0].contains("合计")) {
                    offset = getResources().getDimensionPixelOffset(R.dimen.dimen_15dp);
                } else {

                    offset = getResources().getDimensionPixelOffset(R.dimen.dimen_14dp);
                }
            } else {// 滚动列
                offset = getResources().getDimensionPixelOffset(R.dimen.dimen_15dp);
            }
        }
        return offset;
    }

    public HangQingTableItem(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Replaces the field defaults (paddingTop 10, rightPadding 30 and so on) with pixel sizes from
     * dimension resources, so those literals only matter before this runs. pricePaint and
     * numberPaint get the application's digital typeface when one is returned and keep the default
     * otherwise. numberPaint is left without anti-aliasing here, and drawCenteredText and
     * drawRightText turn it on each time they use it.
     */
    private void initPaints() {
        smallTextSize = this.getContext().getResources().getDimension(R.dimen.dimen_16dp);
        mediumTextSize = this.getContext().getResources().getDimension(R.dimen.dimen_11dp);
        largeTextSize = this.getContext().getResources().getDimension(R.dimen.dimen_18dp);
        this.edgePadding = (int) this.getResources().getDimension(R.dimen.dragablelist_cell_padding_right);
        this.cellPadding = (int) this.getResources().getDimension(R.dimen.dimen_15dp);
        this.smallPadding = (int) this.getResources().getDimension(R.dimen.dragablelist_cell_padding_right_small);
        this.rightPadding = (int) this.getResources().getDimension(R.dimen.dragablelist_cell_padding_right);
        this.marginLeft = (int) this.getResources().getDimension(R.dimen.dimen_15dp);
        this.startPadding = (int) HexinApplication.getDimension(R.dimen.dimen_15dp);
        this.logoWidth = this.getResources().getDimension(R.dimen.hangqing_stock_logo_width);
        this.paddingTop = (int) this.getResources().getDimension(R.dimen.hangqing_stock_code_paddingtop);
        this.codePaddingLeft = (int) this.getResources().getDimension(R.dimen.hangqing_stock_code_paddingleft);

        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);

        measurePaint = new Paint();
        measurePaint.setAntiAlias(true);

        Typeface dinFontFace = HexinApplication.getHxApplication().getDigitalTypeFace();

        pricePaint = new Paint();
        pricePaint.setAntiAlias(true);


        numberPaint = new Paint();

        if (dinFontFace != null) {
            pricePaint.setTypeface(dinFontFace);
            numberPaint.setTypeface(dinFontFace);
        }
    }

    /**
     * 获取该文本居右对齐后开始绘制的起始x坐标
     */
    private float getRightAlignedX(String text, Paint paint, int totalWidth) {
        // Subtracting the measured width from the slot width gives the free space to the left of
        // the text: a 60px string in a 100px slot starts at 40. Callers treat a negative result as
        // overflow, and a null text yields the whole width.
        return totalWidth - (text != null ? paint.measureText(text) : 0);
    }

    /**
     * 对不能完全填充一个区域的文本进行截取
     */
    private String fitText(String content, Paint p, Paint smallP, int w, boolean isUseUIString) {
        // currentPaint is set to the paint the result is meant for: p when the text fits, and
        // smallP once it does not. If the text is still too wide in smallP and isUseUIString is
        // false, only decimal strings are shortened. One ending in 万 or 亿 keeps its integer part
        // and unit ("12.34万" becomes "12万"). One made only of digits and dots is reformatted to at
        // most two decimals ("3.14159" becomes "3.14"). Any other over-wide string comes back
        // unchanged.
        currentPaint = p;
        float textWidth = 0;
        if (content != null) {
            textWidth = content != null ? p.measureText(content) : 0;
            if (textWidth > w) { // 若原字体大小无法显示完整文本
                currentPaint = smallP; // 则使用小字体
                textWidth = smallP.measureText(content);

                if (textWidth > w) { // 连小字体都无法显示完整文本
                    int len = content.length();
                    if (isUseUIString) {
                        content = truncateWithEllipsis(content, smallP, w, false);
                    } else {
                        int pointIndex = content.indexOf(".");
                        // The dot must come after the first character, so ".5" or a string without
                        // a dot skips both shortening rules.
                        if (pointIndex > 0) {
                            String laststr = content.substring(len - 1, len);
                            if ("万".equals(laststr) || "亿".equals(laststr)) {
                                content = content.substring(0, pointIndex) + laststr;
                            } else {
                                Pattern pattern = Pattern.compile("[\\d.]+");
                                Matcher matcher = pattern.matcher(content);
                                if (matcher.matches()) {
                                    // The #.## pattern drops trailing zeros as well as extra
                                    // digits, so "2.50" comes back as "2.5".
                                    DecimalFormat format = new DecimalFormat("#.##");
                                    return format.format(Double.valueOf(content));
                                }
                            }
                        }
                    }
                }
            }
        }

        return content;
    }

    /**
     * Returns the input untouched for null text, a null paint, a negative width, or text that
     * already fits. An over-wide decimal ending in 万 or 亿 is returned whole, unlike in fitText. An
     * over-wide digits-and-dots string is reformatted to two decimals and returned without the
     * ellipsis step. Only what remains is cut with an ellipsis, and only when DRAW_OPTION_ELIPSIS
     * is set in option.
     */
    private String ellipsizeText(String content, Paint p, float w) {

        if (content == null || p == null || w < 0) {
            return content;
        }
        float textWidth = p.measureText(content);
        if (textWidth > w) { // 若原字体大小无法显示完整文本

            int len = content.length();
            int pointIndex = content.indexOf(".");

            if (pointIndex > 0) {
                String laststr = content.substring(len - 1, len);
                if ("万".equals(laststr) || "亿".equals(laststr)) {
                    return content;
                } else {
                    Pattern pattern = Pattern.compile("[\\d.]+");
                    Matcher matcher = pattern.matcher(content);
                    if (matcher.matches()) {
                        DecimalFormat format = new DecimalFormat("#.##");
                        return format.format(Double.valueOf(content));
                    }
                }
            }

            if ((option & DRAW_OPTION_ELIPSIS) == DRAW_OPTION_ELIPSIS) {
                content = truncateWithEllipsis(content, p, w, true);
            }
        }
        return content;
    }

    /**
     * Tries prefixes from length-1 characters down to the empty string and returns the first one
     * that fits, followed by "…". When isAddPoint is true, each prefix is measured with one "."
     * appended, so that width is counted; otherwise the bare prefix is measured. With w of zero or
     * more the empty prefix always fits, so the shortest result is "…" alone; only a negative w
     * falls through and returns the text unchanged.
     */
    private String truncateWithEllipsis(String text, Paint p, float w, boolean isAddPoint) {
        int len = text.length();
        for (int i = len - 1; i >= 0; i--) {
            String after = text.substring(0, i);
            if (isAddPoint)
                after += ".";
            float width = p.measureText(after);
            if (width <= w) {
                return text.substring(0, i) + "…";
            }
        }
        return text;
    }

    /**
     * Draws content columns 1..count-1 of the array route on one baseline, each right-aligned in
     * columnWidth - cellPadding. Hidden indices bump skipIndex, so each visible column takes the
     * next slot at (i - skipIndex - 1) * columnWidth. For example, with column 2 hidden, column 3
     * is drawn in the second slot. Index 0 belongs to the fixed column and is never drawn here.
     */
    private void drawTextRow(Canvas canvas, int count, float offset) {
        pricePaint.setTextSize(largeTextSize);
        // The baseline is computed once from the large size. Ascent is negative, so a 100px row
        // with ascent -30 gives y = 65. Cells that are shrunk later keep this baseline.
        int y = (int) ((getHeight() - pricePaint.ascent()) / 2);

        int skipIndex = 0;
        for (int i = 1; i < count; i++) {
            if (hideIndexList != null && hideIndexList.contains(i)) {
                skipIndex++;
                continue;
            }

            String colString = texts[i];
            if (colString != null) {
                int colW = columnWidth - cellPadding;
                int w = colW;
                float textX = getRightAlignedX(colString, pricePaint, w);

                // A negative start means overflow. The string is first shortened (by ellipsis or
                // by fitText, depending on the option bit), then getFitTextSize picks a size for
                // whatever remains, and the start is measured again at that size.
                if (textX < 0) {
                    if ((option & DRAW_OPTION_ELIPSIS) == DRAW_OPTION_ELIPSIS) {
                        colString = ellipsizeText(colString, pricePaint, w);
                    } else {
                        colString = fitText(colString, pricePaint, pricePaint, w, false);
                    }
                    float textSize = getFitTextSize(w, colString, largeTextSize);
                    pricePaint.setTextSize(textSize);
                    textX = getRightAlignedX(colString, pricePaint, w);
                }

                pricePaint.setColor(HexinUtils.getTransformedColor(colString, colors[i], getContext()));
                pricePaint.ascent();

                // With DRAW_OPTION_UNCOVER, text that still overflows starts at cellPadding inside
                // its slot instead of at a negative offset that would spill into the previous
                // column.
                if (textX < 0 && (option & DRAW_OPTION_UNCOVER) == DRAW_OPTION_UNCOVER) {
                    textX = cellPadding;
                }
                // Centring uses half the free space, leaving the other half to the right. Once
                // alignPattern is non-null, it must have an entry for every drawn index here.
                if (alignPattern != null && alignPattern[i] == ALIGN_CENTER) {
                    canvas.drawText(colString, (i - skipIndex - 1) * columnWidth + textX / 2, y,
                            pricePaint);
                } else {
                    canvas.drawText(colString, (i - skipIndex - 1) * columnWidth + textX, y, pricePaint);
                }

                // pricePaint is shared by every column, so the size is reset here; otherwise a
                // shrunk size would carry into the next column's measurement.
                pricePaint.setTextSize(largeTextSize);
            }
        }
    }

    /**
     * Map route for fontType 3: column i shows textMap[textKeys[i]] above textMap[secondKeys[i]].
     * Each row is coloured from colorMap under the same key, or -1 when colorMap lacks that key. A
     * key array shorter than the column index leaves "--". Hidden indices are not consulted, so
     * every column keeps slot i - 1.
     */
    private void drawTwoLineRows(Canvas canvas, int count, float offset) {
        // Each row is right-aligned within this width from the column's left edge, so its text
        // ends 2 * smallPadding before the next column.
        int similarPadding = columnWidth - smallPadding * 2;

        float newTextSize = getFontOffset(smallTextSize);
        pricePaint.setTextSize(newTextSize);

        // Integer halves place the first baseline just above the middle, and the second one text
        // ascent plus paddingTop lower. For example, a 100px row with paddingTop 10 and ascent -20
        // gives baselines 45 and 75.
        float firstRowBaseY = getHeight() / 2 - paddingTop / 2;
        float secondRowBaseY = firstRowBaseY - pricePaint.ascent() + paddingTop;
        for (int i = 1; i < count; i++) {
            String firstRowStr = DEFAULTVALUE;
            int firstRowColor = -1;
            if (textKeys.length > i) {
                int key = textKeys[i];
                firstRowStr = textMap.get(key);
                Integer color = colorMap.get(key);
                firstRowColor = color == null ? -1 : color;
            }

            String secondRowStr = DEFAULTVALUE;
            int secondRowColor = -1;
            if (secondKeys.length > i) {
                int key = secondKeys[i];
                secondRowStr = textMap.get(key);
                Integer color = colorMap.get(key);
                secondRowColor = color == null ? -1 : color;
            }
            float firstRowX = (i - 1) * columnWidth;
            float secondRowX = (i - 1) * columnWidth;
            drawCellText(canvas, firstRowX, firstRowBaseY, similarPadding, firstRowStr, firstRowColor, false);
            drawCellText(canvas, secondRowX, secondRowBaseY, similarPadding, secondRowStr, secondRowColor, false);

        }
    }

    /**
     * Resets pricePaint to the font-type size on every call and colours it through
     * getTransformedColor. It then counts fontStep reductions until the right-aligned start is at
     * least 1px, and applies that many steps. For example, with w 100 and a string 110px wide at
     * 48px, one 2px step that brings it to about 96px gives a start of 4 and a final size of 46px.
     * isForHukouView places the text at x + smallPadding instead of at the right-aligned start;
     * the shrunk size applies either way.
     */
    private void drawCellText(Canvas canvas, float x, float y, int w, String content, int color,
                              boolean isForHukouView) {
        if (content == null) {
            content = DEFAULTVALUE;
        }

        float newTextSize = getFontOffset(smallTextSize);
        pricePaint.setTextSize(newTextSize);
        pricePaint.setColor(HexinUtils.getTransformedColor(content, color, getContext()));
        float textX = getRightAlignedX(content, pricePaint, w);

        int count = 0;
        while (textX < 1) {
            count++;
            float tempW = getShrunkWidth(content, pricePaint, w, count, fontStep);
            textX = tempW;
        }

        if (count > 0) {
            float defaultSize = (newTextSize - count * fontStep);
            pricePaint.setTextSize(defaultSize);
        }

        canvas.drawText(content, x + (isForHukouView ? smallPadding : textX), y, pricePaint);
    }

    /**
     * Default content layout, used when fontType is none of 1, 3, 4 or 5. Each visible column
     * starts from the font-type size, is right-aligned in the full columnWidth, and shrinks in
     * fontStep steps until at least 1px is left. Hidden indices advance skipCount, so later
     * columns move one slot left.
     */
    public void onDrawWithWeiTuo(Canvas canvas, int count, float offset) {
        float newTextSize = getFontOffset(largeTextSize);
        int skipCount = 0;

        for (int i = 1; i < count; i++) {
            pricePaint.setTextSize(newTextSize);
            pricePaint.setStyle(Paint.Style.FILL);

            // 跳过需要隐藏的字段
            if (hideIndexList != null && hideIndexList.contains(i)) {
                skipCount++;
                continue;
            }
            String colString = texts[i];
            if (colString != null) {
                int w = columnWidth;
                float textX = getRightAlignedX(colString, pricePaint, w);
                // 逐步缩小一次文本的字号
                int count1 = 0;
                while (textX < 1) {
                    count1++;
                    float tempW = getShrunkWidth(colString, pricePaint, w, count1, fontStep);
                    textX = tempW;
                }

                // More than eight steps switches to wrapping. A fresh paint eight steps below the
                // base size (a 54px base with step 2 gives 38px) splits the text greedily, keeps
                // at most three lines, and right-aligns each one in its column. The continue skips
                // the single-line drawing below.
                if (count1 > 8) {
                    Paint paint = new Paint();
                    paint.setTextSize(newTextSize - 8 * fontStep);
                    int coum = countWrapLine(colString, w, paint);
                    if (coum > 3) {
                        coum = 3;
                    }
                    for (int j = 1; j <= coum; j++) {
                        String GMLine = getWrappedLine(colString, j, w, paint);
                        paint.setColor(HexinUtils.getTransformedColor(GMLine, colors[i], getContext()));
                        paint.ascent();
                        textX = w - paint.measureText(GMLine);
                        // The row height is split into coum equal integer bands, and each line is
                        // centred in its own band. For example, a 90px row with three lines gives
                        // 30px bands, and the second line's baseline is at 30 + (30 - ascent) / 2.
                        float y = (getHeight() / coum) * (j - 1) + (getHeight() / coum - paint.ascent()) / 2;
                        // In the wrapped case the highlight is sized from the whole cell string
                        // measured in pricePaint and centred on the row. Every line therefore
                        // repaints the same-height rectangle, and only its left edge follows that
                        // line's own start.
                        if (highLightList != null && highLightList[i] == 1) {
                            pricePaint.setColor(ThemeManager.getColor(getContext(), R.color.color_ffae00_ffae00));
                            float fontHeight = HexinUtils.getFontHeight(pricePaint);
                            float tWidth = pricePaint.measureText(colString);
                            // 背景框左侧固定值，右侧根据文字宽增加
                            float left = columnWidth * (i - skipCount - 1) + textX - highlightPadding;
                            float top = getHeight() / 2 - fontHeight / 2 - highlightPadding;
                            float bottom = top + fontHeight + 2 * highlightPadding;
                            // The right edge adds the text width and twice highlightPadding to the
                            // left edge, so the box extends highlightPadding beyond the text on
                            // both sides.
                            RectF rectF = new RectF(left, top, tWidth + left + 2 * highlightPadding, bottom);

                            // A radius of half the rectangle height turns the ends into
                            // semicircles; a 40px-high box gets 20px radii.
                            canvas.drawRoundRect(rectF, (bottom - top) / 2, (bottom - top) / 2, pricePaint);
                        }
                        int transformedColor = HexinUtils.getTransformedColor(GMLine, colors[i], getContext());
                        if (highLightList != null && highLightList[i] == 1) {
                            // For highlighted cells this fixed colour replaces the value-dependent
                            // colour from getTransformedColor.
                            transformedColor = getResources().getColor(R.color.color_333333);
                        }
                        paint.setColor(transformedColor);
                        canvas.drawText(GMLine, columnWidth * (i - skipCount - 1) + textX, y, paint);
                    }
                    continue;
                } else if (count1 > 0) {
                    float defaultSize = (newTextSize - count1 * fontStep);
                    pricePaint.setTextSize(defaultSize);
                }

                pricePaint.ascent();

                // The baseline uses the final, possibly shrunk, size, so each column is centred
                // for its own size, unlike in drawTextRow.
                float y = (int) ((getHeight() - pricePaint.ascent()) / 2);
                if (highLightList != null && highLightList[i] == 1) {
                    pricePaint.setColor(ThemeManager.getColor(getContext(), R.color.color_ffae00_ffae00));
                    float fontHeight = HexinUtils.getFontHeight(pricePaint);
                    float tWidth = pricePaint.measureText(colString);
                    // 背景框左侧固定值，右侧根据文字宽增加
                    float left = alignPattern == null || (i >= alignPattern.length) || alignPattern[i] != ALIGN_CENTER
                            ? columnWidth * (i - skipCount - 1) + textX - highlightPadding
                            : columnWidth * (i - skipCount - 1) + textX / 2 - highlightPadding;
                    float top = getHeight() / 2 - fontHeight / 2 - highlightPadding;
                    float bottom = top + fontHeight + 2 * highlightPadding;
                    RectF rectF = new RectF(left, top, tWidth + left + 2 * highlightPadding, bottom);

                    canvas.drawRoundRect(rectF, (bottom - top) / 2, (bottom - top) / 2, pricePaint);
                }
                int transformedColor = HexinUtils.getTransformedColor(colString, colors[i], getContext());
                if (highLightList != null && highLightList[i] == 1) {
                    transformedColor = getResources().getColor(R.color.color_333333);
                }
                pricePaint.setColor(transformedColor);
                if (alignPattern != null && (i < alignPattern.length) && alignPattern[i] == ALIGN_CENTER) {
                    canvas.drawText(colString, columnWidth * (i - skipCount - 1) + textX / 2, y,
                            pricePaint);
                } else {
                    canvas.drawText(colString, columnWidth * (i - skipCount - 1) + textX, y,
                            pricePaint);
                }
            }
        }
    }

    /**
     * Used for fontType 5. It applies the same fitting and highlighting as onDrawWithWeiTuo, but
     * never wraps: the text keeps shrinking by fontStep until it fits, however many steps that
     * takes.
     */
    public void onDrawAutoSizable(Canvas canvas, int count, float offset) {
        float newTextSize = getFontOffset(largeTextSize);
        int skipCount = 0;
        for (int i = 1; i < count; i++) {
            pricePaint.setTextSize(newTextSize);
            pricePaint.setStyle(Paint.Style.FILL);

            // 跳过需要隐藏的字段
            if (hideIndexList != null && hideIndexList.contains(i)) {
                skipCount++;
                continue;
            }
            String colString = texts[i];
            if (colString != null) {
                int w = columnWidth;
                float textX = getRightAlignedX(colString, pricePaint, w);
                // 逐步缩小一次文本的字号
                int count1 = 0;
                while (textX < 1) {
                    count1++;
                    float tempW = getShrunkWidth(colString, pricePaint, w, count1, fontStep);
                    textX = tempW;
                }

                if (count1 > 0) {
                    float defaultSize = (newTextSize - count1 * fontStep);
                    pricePaint.setTextSize(defaultSize);
                }

                pricePaint.ascent();

                float y = (int) ((getHeight() - pricePaint.ascent()) / 2);
                if (highLightList != null && highLightList[i] == 1) {
                    pricePaint.setColor(ThemeManager.getColor(getContext(), R.color.color_ffae00_ffae00));
                    float fontHeight = HexinUtils.getFontHeight(pricePaint);
                    float tWidth = pricePaint.measureText(colString);
                    // 背景框左侧固定值，右侧根据文字宽增加
                    float left = alignPattern == null || (i >= alignPattern.length) || alignPattern[i] != ALIGN_CENTER
                            ? columnWidth * (i - skipCount - 1) + textX - highlightPadding
                            : columnWidth * (i - skipCount - 1) + textX / 2 - highlightPadding;
                    float top = getHeight() / 2 - fontHeight / 2 - highlightPadding;
                    float bottom = top + fontHeight + 2 * highlightPadding;
                    RectF rectF = new RectF(left, top, tWidth + left + 2 * highlightPadding, bottom);

                    canvas.drawRoundRect(rectF, (bottom - top) / 2, (bottom - top) / 2, pricePaint);
                }

                int transformedColor = HexinUtils.getTransformedColor(colString, colors[i], getContext());
                if (highLightList != null && highLightList[i] == 1) {
                    transformedColor = getResources().getColor(R.color.color_333333);
                }
                pricePaint.setColor(transformedColor);
                canvas.drawText(colString,
                        alignPattern == null || (i >= alignPattern.length)
                                || alignPattern[i] != ALIGN_CENTER ? columnWidth * (i - skipCount - 1) + textX
                                : columnWidth * (i - skipCount - 1) + textX / 2,
                        y, pricePaint);
            }
        }
    }

    /**
     * Grouped content layout for fontType 4. Group 0 is the fixed column; each later group's texts
     * are joined with "/" into one cell. That cell has width widthFactorList[i] (or columnWidth
     * when the list is shorter) and sits at x = getColumnX(i). index is the total size of earlier
     * groups, which equals the position of the group's first text when groups list consecutive
     * indices in order. It selects the colour, alignment and hidden state: groups [[0], [1, 2],
     * [3]] give index 1 for "t1/t2" and index 3 for t3.
     */
    private void drawGroupedRows(Canvas canvas, int count, float offset) {
        float newTextSize = getFontOffset(largeTextSize);
        int skipCount = 0;
        int index = 0;
        for (int i = 1; i < columnGrops.size(); i++) {
            pricePaint.setTextSize(newTextSize);
            pricePaint.setStyle(Paint.Style.FILL);

            ArrayList<Integer> group = columnGrops.get(i);
            index += columnGrops.get(i - 1).size();
            // Drawing stops at the first group whose index runs past texts or colors, so any
            // groups after it are dropped too.
            if (index >= texts.length || index >= colors.length) {
                break;
            }

            // 跳过需要隐藏的字段
            if (hideIndexList != null && hideIndexList.contains(index)) {
                skipCount++;
                continue;
            }
            String colString = "";
            String wrapStr = "/";
            // String concatenation turns a null text into "null", so the empty check below only
            // catches an empty group or one whose texts are all empty.
            for (int j = 0; j < group.size(); j++) {
                if (j >= 1) {
                    colString += wrapStr;
                }
                colString += texts[group.get(j)];
            }
            if (TextUtils.isEmpty(colString)) {
                continue;
            }
            int w = columnWidth;
            if (i < widthFactorList.length) {
                w = widthFactorList[i];
            }
            float textX = getRightAlignedX(colString, pricePaint, w);
            // 逐步缩小一次文本的字号
            int count1 = 0;
            while (textX < 1) {
                count1++;
                float tempW = getShrunkWidth(colString, pricePaint, w, count1, fontStep);
                textX = tempW;
            }
            // Same wrap switch as in onDrawWithWeiTuo: beyond eight shrink steps, the joined text
            // goes onto at most three lines at a fixed size eight steps down, each right-aligned
            // in the group width.
            if (count1 > 8) {
                Paint paint = new Paint();
                paint.setTextSize(newTextSize - 8 * fontStep);
                int coum = countWrapLine(colString, w, paint);
                if (coum > 3) {
                    coum = 3;
                }
                for (int j = 1; j <= coum; j++) {
                    String GMLine = getWrappedLine(colString, j, w, paint);
                    paint.setColor(HexinUtils.getTransformedColor(GMLine, colors[index], getContext()));
                    textX = w - paint.measureText(GMLine);
                    canvas.drawText(GMLine, getColumnX(i) + textX,
                            (getHeight() / coum) * (j - 1) + (getHeight() / coum - paint.ascent()) / 2, paint);
                }
                continue;
            } else if (count1 > 0) {
                float defaultSize = (newTextSize - count1 * fontStep);
                pricePaint.setTextSize(defaultSize);
            }
            pricePaint.setColor(HexinUtils.getTransformedColor(colString, colors[index], getContext()));
            float y = (int) ((getHeight() - pricePaint.ascent()) / 2);

            if (alignPattern != null && (index < alignPattern.length) && alignPattern[index] == ALIGN_CENTER) {
                canvas.drawText(colString, getColumnX(i) + textX / 2, y, pricePaint);
            } else {
                // 最后一列居右并左移边距
                if (i == widthFactorList.length - 1) {
                    // The last group is identified as the one at widthFactorList.length - 1, so
                    // the shift lands on the final group only when that list and columnGrops have
                    // matching lengths.
                    canvas.drawText(colString,
                            getColumnX(i) + textX - HexinApplication
                                    .getDimensionPixelOffset(R.dimen.dimen_15dp),
                            y, pricePaint);
                } else {
                    canvas.drawText(colString, getColumnX(i) + textX, y,
                            pricePaint);
                }

            }

        }
    }

    /**
     * Groups 0 and 1 both return 0. The hidden test uses the same running index as
     * drawGroupedRows, so a hidden group adds no width and later groups close the gap.
     * widthFactorList needs at least i entries.
     */
    private int getColumnX(int i) {
        if (i <= 1) {
            return 0;
        } else {
            int columnX = 0;
            int index = 0;
            // Sums the widths of the visible groups 1 to i-1, since group 0 is the fixed column.
            // For example, widths {x, 100, 80, 120} with nothing hidden give getColumnX(3) = 180.
            for (int count = 1; count < i; count++) {
                index += columnGrops.get(count - 1).size();
                if (hideIndexList != null && hideIndexList.contains(index)) {
                    continue;
                }
                columnX += widthFactorList[count];
            }
            return columnX;
        }
    }

    /**
     * Counts lines with a greedy split. It grows a substring from start one character at a time,
     * and when that substring exceeds width, a new line begins at the character that overflowed.
     * Ten 10px characters in a 40px width give 3 lines of 4, 4 and 2 characters; an empty string
     * still counts as 1.
     */
    private int countWrapLine(String content, int width, Paint paint) {
        int i = 1;
        int start = 0;
        float measureText = 0;
        for (int j = 1; j <= content.length(); j++) {
            measureText = paint.measureText(content.substring(start, j));
            if (measureText > width) {
                i++;
                start = j - 1;
            }
        }
        return i;
    }

    private String getWrappedLine(String content, int i, int width, Paint paint) {
        int j = 1;
        int start = 0;
        int end = 0;
        float measureText = 0;
        for (int k = 1; k <= content.length(); k++) {
            measureText = paint.measureText(content.substring(start, k));
            if (measureText > width) {
                if (j == i) {
                    end = k - 1;
                    break;
                } else {
                    j++;
                    start = k - 1;
                }
            }
        }
        if (end == 0)
            return content.substring(start);
        return content.substring(start, end);
    }

    /**
     * Fixed-column counterpart of drawTwoLineRows, used for fontType 3 with scale 2. The loop runs
     * only for i = 0, so it draws textMap[textKeys[0]] above textMap[secondKeys[0]] on the same
     * two baselines. Both rows are left-aligned at smallPadding and shrunk to fit columnWidth - 2
     * * smallPadding.
     */
    private void drawStackedFirstCell(Canvas canvas, float offset) {
        float newTextSize = getFontOffset(smallTextSize);
        pricePaint.setTextSize(newTextSize);

        int similarPadding = columnWidth - smallPadding * 2;
        float firstRowBaseY = getHeight() / 2 - paddingTop / 2;
        float secondRowBaseY = firstRowBaseY - pricePaint.ascent() + paddingTop;
        for (int i = 0; i < 1; i++) {
            String firstRowStr = DEFAULTVALUE;
            int firstRowColor = -1;
            int index = i * 2;
            if (textKeys.length > index) {
                int key = textKeys[index];
                firstRowStr = textMap.get(key);
                Integer color = colorMap.get(key);
                firstRowColor = color == null ? -1 : color;
            }

            String secondRowStr = DEFAULTVALUE;
            int secondRowColor = -1;
            int index1 = i * 2;
            if (secondKeys.length > index1) {
                int key = secondKeys[index1];
                secondRowStr = textMap.get(key);
                Integer color = colorMap.get(key);
                secondRowColor = color == null ? -1 : color;
            }
            float firstRowX = i * columnWidth;
            float secondRowX = i * columnWidth;
            drawCellText(canvas, firstRowX, firstRowBaseY, similarPadding, firstRowStr, firstRowColor, true);
            drawCellText(canvas, secondRowX, secondRowBaseY, similarPadding, secondRowStr, secondRowColor, true);

        }
    }

    /**
     * Draws the fixed column's name from texts[0], or "--" when it is empty. Without subText, the
     * name sits alone and vertically centred. With subText, the name's baseline is the row's
     * middle, and a second line below holds an optional icon followed by subText in the medium
     * size. currentPaint is only ever pricePaint or null in this class, and null is replaced with
     * pricePaint here.
     */
    private void drawNameAndLogo(Canvas canvas, float offset) {
        int iconWidth = 0;
        String name = texts[0];

        defaultPaint.setTextSize(getFontOffset(smallTextSize));
        //初始值
        int startX = marginLeft;
        pricePaint.setTextSize(getFontOffset(largeTextSize));
        if (TextUtils.isEmpty(name)) {
            name = DEFAULTVALUE;
        }
        if (currentPaint == null) {
            currentPaint = pricePaint;
        }
        if (TextUtils.isEmpty(subText)) {
            Paint paint = currentPaint;
            if (DEFAULTVALUE.equals(name)) {
                paint = pricePaint;
            }
            // Centring uses the text size rather than the measured font height: a 100px row with
            // 40px text and ascent -37 gives a baseline of 30 + 37 = 67.
            float firstRowBaseY = (int) ((getHeight() - paint.getTextSize()) / 2 - paint.ascent());
            paint.setColor(ThemeManager.getColor(getContext(), R.color.theme_text_000000_eeeeee));
            paint.ascent();
            canvas.drawText(name, startX, firstRowBaseY, paint);
        } else {
            float firstRowBaseY = getHeight() / 2;

            // The name's size is fitted to the column width to the right of startX, starting from
            // smallTextSize, so a long name shrinks instead of running into the next column.
            float fontSize = getFitTextSize(columnWidth - startX, name, smallTextSize);
            currentPaint.setTextSize(fontSize);
            currentPaint.setColor(ThemeManager.getColor(getContext(), R.color.theme_text_000000_eeeeee));
            currentPaint.ascent();
            canvas.drawText(name, startX, firstRowBaseY, currentPaint);
            pricePaint.setTextSize(getFontOffset(mediumTextSize));
            Bitmap bitmap = null;
            // Only iconType 10 and 11 have an icon; any other value draws none, and subText then
            // starts at startX.
            switch (iconType) {
                case 10:
                    bitmap = ThemeManager.getTransformedBitmap(getContext(), -2, ThemeManager.getDrawableRes(R.drawable.theme_zhuli_icon));
                    break;
                case 11:
                    bitmap = ThemeManager.getTransformedBitmap(getContext(), -2, ThemeManager.getDrawableRes(R.drawable.theme_delay_icon));
                    break;
            }
            if (bitmap != null) {
                bitmap = scaleBitmap(bitmap, logoWidth);
                // The icon's top sits paddingTop below the middle, and its width plus
                // codePaddingLeft pushes subText to the right. subText's baseline is paddingTop +
                // middle - ascent, so its top lines up with the icon's top.
                canvas.drawBitmap(bitmap, startX, firstRowBaseY + paddingTop, defaultPaint);
                iconWidth = bitmap.getWidth() + codePaddingLeft;
            }

            pricePaint.setColor(ThemeManager.getColor(getContext(), R.color.theme_text_666666_aaaaaa));
            canvas.drawText(subText, startX + iconWidth, paddingTop + firstRowBaseY
                    - pricePaint.ascent(), pricePaint);
        }
    }

    /**
     * 根据可用宽度获得适当的字体大小
     */
    private float getFitTextSize(int fontSize, String name, float textSize) {
        // Measures name at textSize with measurePaint, which no drawing uses, so the drawing
        // paints keep their sizes. HexinUtils.getFitTextSize is asked for a smaller size only when
        // name is wider than the first argument; a null name, or one that fits, returns textSize.
        measurePaint.setTextSize(textSize);
        if (name != null && measurePaint.measureText(name) > fontSize) {
            return HexinUtils.getFitTextSize(fontSize, name, measurePaint.getTextSize(), measurePaint);
        }
        return measurePaint.getTextSize();
    }

    /**
     * Fixed-column text for fontType 1 when scale is not 2. A new anti-aliased paint is built on
     * every draw at the font-type size. texts[0] is ellipsized when DRAW_OPTION_ELIPSIS is set,
     * and otherwise shrunk by fontStep until it fits columnWidth - rightPadding. rightPadding is
     * also the x where the text starts.
     */
    private void drawLeftAlignedText(Canvas canvas) {
        String colString = texts[0];
        float offset = getFontOffset(largeTextSize);
        Paint paint = new Paint();
        paint.setTextSize(offset);
        paint.setAntiAlias(true);
        float tW = columnWidth - rightPadding;
        if ((option & DRAW_OPTION_ELIPSIS) == DRAW_OPTION_ELIPSIS) {
            colString = ellipsizeText(colString, paint, tW);
        } else {
            float textW = paint.measureText(colString);
            // 逐步缩小一次文本的字号
            int count1 = 0;
            // For example, with a 54px start, step 2 and 200px available, text measuring 230px
            // tries 52px, 50px and so on until it measures at most 200px.
            while (textW > tW) {
                count1++;
                paint.setTextSize(offset - count1 * fontStep);
                textW = paint.measureText(colString);
            }
        }

        float y = (int) ((getHeight() - paint.ascent()) / 2);
        paint.setColor(HexinUtils.getTransformedColor(colString, colors[0], getContext()));
        canvas.drawText(colString, rightPadding, y, paint);
    }

    /**
     * Used in the fixed column when scale is not 2 and fontType is neither 1 nor 4; offset is the
     * column width. After ellipsizing or shrinking, the text is centred horizontally: a 60px
     * string in a 100px column starts at (100 - 60) / 2 = 20.
     */
    private void drawCenteredText(Canvas canvas, float offset) {
        String colString = texts[0];
        float newTextSize = getFontOffset(smallTextSize);
        numberPaint.setTextSize(newTextSize);
        numberPaint.setAntiAlias(true);

        if ((option & DRAW_OPTION_ELIPSIS) == DRAW_OPTION_ELIPSIS) {
            colString = ellipsizeText(colString, numberPaint, offset);
        } else {
            float textW = numberPaint.measureText(colString);
            // 逐步缩小一次文本的字号
            int count1 = 0;
            while (textW > offset) {
                count1++;
                numberPaint.setTextSize(newTextSize - count1 * fontStep);
                textW = numberPaint.measureText(colString);
            }
        }

        float textX = getRightAlignedX(colString, numberPaint, (int) offset);
        float y = (getHeight() - numberPaint.ascent()) / 2;
        textX = textX / 2;
        numberPaint.setColor(HexinUtils.getTransformedColor(colString, colors[0], getContext()));
        canvas.drawText(colString, textX, y, numberPaint);
    }


    /**
     * Draws texts[0] starting at startPadding, shrinking numberPaint by fontStep until the text is
     * no wider than offset. It returns the final width so onDraw can place the warning icon right
     * after the text.
     */
    private float drawRightText(Canvas canvas, float offset) {
        String colString = texts[0];
        float newTextSize = getFontOffset(smallTextSize);
        numberPaint.setTextSize(newTextSize);
        numberPaint.setAntiAlias(true);

        float textW = numberPaint.measureText(colString);
        // 逐步缩小一次文本的字号
        int count1 = 0;
        while (textW > offset) {
            count1++;
            numberPaint.setTextSize(newTextSize - count1 * fontStep);
            textW = numberPaint.measureText(colString);
        }
        float y = (getHeight() - numberPaint.ascent()) / 2;
        numberPaint.setColor(HexinUtils.getTransformedColor(colString, colors[0], getContext()));
        canvas.drawText(colString, startPadding, y, numberPaint);
        return textW;
    }

    /**
     * Returns the free space left when content is measured at count fontStep steps below paint's
     * size. The measurement uses a new Paint that carries only that size. With w 100, a 54px size,
     * count 2 and step 2, the text is measured at 50px.
     */
    private float getShrunkWidth(String content, Paint paint, int w, int count, float fontStep) {
        Paint tmp = new Paint();
        tmp.setTextSize(paint.getTextSize() - count * fontStep);
        return w - (content != null ? tmp.measureText(content) : 0);
    }

    /**
     * Array-based font types need texts and colors of equal length with at least three entries.
     * fontType 3 skips this check because it reads the maps and is guarded by isDataValid instead.
     * FIX_VIEW picks the fixed-column drawing from scale and fontType, and CONTENT_VIEW picks the
     * content layout from fontType alone.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fontType != 3) {
            if (texts == null || colors == null) {
                return;
            }
            if (texts.length < 3 || texts.length != colors.length) {
                return;
            }
        }

        int columnCount = 0;
        if (texts != null) {
            columnCount = texts.length;
        }

        if (displayMode == FIX_VIEW) {
            // scale changes only through the setData overloads that take it, and its default is
            // also 2, so rows set through the other overloads draw the name layout.
            if (scale == 2) {
                if (fontType == 3) {
                    if (isDataValid(textMap, colorMap, textKeys, secondKeys)) {
                        drawStackedFirstCell(canvas, 0);
                    }
                } else {
                    drawNameAndLogo(canvas, 0);
                }
            } else {
                if (fontType == 1) {
                    drawLeftAlignedText(canvas);
                } else if (fontType == 4) {
                    // subText is the key tested for an inactive contract. When it matches, the
                    // text is limited so the 12dp icon and 3dp gap still fit in the column, and
                    // the icon is drawn right after the text, centred vertically. For example,
                    // with columnWidth 300, startPadding 45, a 9px gap, a 36px icon and text 150px
                    // wide, the icon spans x 204 to 240.
                    if (InactiveContractChecker.INSTANCE.containsContract(subText)) {
                        warnDrawable = getContext().getResources().getDrawable(R.drawable.heyue_warn);
                        int leftPading = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_3dp);
                        int size = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
                        int textWidth = (int) drawRightText(canvas, columnWidth - startPadding - leftPading - size);
                        warnDrawable.setBounds(startPadding + textWidth + leftPading, (getHeight() - size) / 2, startPadding
                                + textWidth + leftPading + size, (getHeight() + size) / 2);
                        warnDrawable.draw(canvas);
                    } else {
                        // Clearing warnDrawable also turns off the icon hit test in
                        // dispatchTouchEvent.
                        warnDrawable = null;
                        drawRightText(canvas, columnWidth - startPadding);
                    }
                } else if (texts != null) {
                    drawCenteredText(canvas, columnWidth);
                }
            }
        } else if (displayMode == CONTENT_VIEW) {
            if (fontType == 1) {
                drawTextRow(canvas, columnCount, 0);
            } else if (fontType == 3) {
                if (isDataValid(textMap, colorMap, textKeys, secondKeys)) {
                    drawTwoLineRows(canvas, textKeys.length, 0);
                }
            } else if (fontType == 4) {
                drawGroupedRows(canvas, columnCount, 0);
            } else if (fontType == 5) {
                onDrawAutoSizable(canvas, columnCount, 0);
            } else {
                onDrawWithWeiTuo(canvas, columnCount, 0);
            }
        }
    }

    /**
     * Only fixed-column cells with fontType 4 react here, and only while warnDrawable is set. The
     * hit test compares x only, so a touch at any height within the icon's horizontal range
     * counts. ACTION_UP accepts x from 10px left of the icon to its right edge, then opens the
     * notice for texts[0]; each suffix the notice reports is appended to "_chicang" and logged.
     * Every other event goes to View's normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && displayMode == FIX_VIEW && fontType == 4) {

            if (warnDrawable != null) {
                // ACTION_DOWN must be consumed inside the icon strip, or the matching ACTION_UP is
                // not delivered to this view and the notice never opens. The strip spans the
                // icon's horizontal bounds.
                if (event.getX() >= warnDrawable.getBounds().left
                        && event.getX() <= warnDrawable.getBounds().right) {
                    return true;
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP && displayMode == FIX_VIEW && fontType == 4) {
            if (warnDrawable != null) {
                if (event.getX() > warnDrawable.getBounds().left - 10
                        && event.getX() <= warnDrawable.getBounds().right) {
                    SpInactiveContract.INSTANCE.showInactiveNotice(getContext(), texts[0], new SuffixAction() {
                        @Override
                        public void onSuffix(@NotNull String type) {
                            BehaviorTracker.logPageSimple("_chicang" + type, true, false);
                        }
                    });
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Returns true only when all four arguments are non-null, textMap is non-empty, and both maps
     * hold the same number of entries; the keys themselves are not compared. The map setData
     * overloads use it to reject input, and onDraw checks it again before drawing the map layouts.
     */
    private boolean isDataValid(HashMap<Integer, String> textMap, HashMap<Integer, Integer> colorMap,
                                int[] textKeys, int[] secondKeys) {
        boolean result = false;
        if (colorMap != null && textMap != null && textKeys != null && secondKeys != null) {
            result = textMap.size() > 0 && colorMap.size() == textMap.size();
        }
        return result;
    }

    /**
     * Scales uniformly by newWidth / height, so the result's height equals newWidth and its width
     * keeps the aspect ratio: a 40x20 bitmap with newWidth 30 becomes 60x30.
     */
    private Bitmap scaleBitmap(Bitmap bm, float newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleHeight = newWidth / (float) height;
        float scale = scaleHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        return newbm;
    }

    /**
     * Null texts or colors make the call a no-op that keeps the previous row. Fields this overload
     * does not take, such as highLightList or columnGrops, keep whatever an earlier call set. None
     * of the setters request a redraw themselves.
     */
    public void setData(String[] texts, int[] colors, int columnWidth, int displayMode,
                        ArrayList<Integer> hideIndexList) {
        if (texts == null || colors == null) {
            return;
        }
        this.texts = texts;
        this.colors = colors;
        this.columnWidth = columnWidth;
        this.displayMode = displayMode;
        this.hideIndexList = hideIndexList;
    }

    /**
     * highLightList is indexed by column, like texts. Once non-null, it needs an entry for every
     * column drawn, and the value 1 turns on the highlight.
     */
    public void setData(String[] texts, int[] colors, int columnWidth, int displayMode,
                        ArrayList<Integer> hideIndexList, int[] highLightList) {
        if (texts == null || colors == null) {
            return;
        }
        this.texts = texts;
        this.colors = colors;
        this.columnWidth = columnWidth;
        this.displayMode = displayMode;
        this.hideIndexList = hideIndexList;
        this.highLightList = highLightList;
    }

    /**
     * columnGrops feeds the fontType 4 content layout. Each inner list holds indices into texts,
     * and its first group stands for the fixed column.
     */
    public void setData(String[] texts, int[] colors, int columnWidth, int displayMode,
                        ArrayList<Integer> hideIndexList, int[] highLightList, ArrayList<ArrayList<Integer>> columnGrops) {
        if (texts == null || colors == null) {
            return;
        }
        this.texts = texts;
        this.colors = colors;
        this.columnWidth = columnWidth;
        this.displayMode = displayMode;
        this.hideIndexList = hideIndexList;
        this.highLightList = highLightList;
        this.columnGrops = columnGrops;
    }

    /**
     * Map data that fails isDataValid is ignored without touching any field. This overload leaves
     * subText, iconType and scale as they were.
     */
    public void setData(HashMap<Integer, String> textMap, HashMap<Integer, Integer> colorMap,
                        int[] textKeys, int[] secondKeys, int columnWidth, int displayMode) {
        if (!isDataValid(textMap, colorMap, textKeys, secondKeys)) {
            return;
        }

        this.textMap = textMap;
        this.colorMap = colorMap;
        this.textKeys = textKeys;
        this.secondKeys = secondKeys;
        this.columnWidth = columnWidth;
        this.displayMode = displayMode;
    }

    /**
     * colon becomes subText, which is shown under the name, checked for the warning icon, and
     * returned as the name by getStockInfo. stockId becomes marketId, and the int scale is stored
     * in the float field.
     */
    public void setData(String[] texts, int[] colors, int columnWidth, int displayMode,
                        String colon, int iconType, int scale, String stockId) {
        if (texts == null || colors == null) {
            return;
        }
        this.texts = texts;
        this.colors = colors;
        this.columnWidth = columnWidth;
        this.displayMode = displayMode;
        this.subText = colon;
        this.iconType = iconType;
        this.scale = scale;
        this.marketId = stockId;
    }

    /**
     * Map-route version that also sets subText, iconType and scale. marketId is not changed here,
     * so it must come from setMarketId or an earlier call.
     */
    public void setData(HashMap<Integer, String> textMap, HashMap<Integer, Integer> colorMap,
                        int[] textKeys, int[] secondKeys, int columnWidth, int displayMode, String colon,
                        int iconType, int scale) {
        if (!isDataValid(textMap, colorMap, textKeys, secondKeys)) {
            return;
        }

        this.textMap = textMap;
        this.colorMap = colorMap;
        this.textKeys = textKeys;
        this.secondKeys = secondKeys;
        this.columnWidth = columnWidth;
        this.displayMode = displayMode;
        this.subText = colon;
        this.iconType = iconType;
        this.scale = scale;
    }

    /**
     * fontType selects the layout in onDraw and the fixed sizes in getFontOffset. It is read on
     * each draw, so it can be set before or after setData.
     */
    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    /**
     * option is a bit set of DRAW_OPTION_UNCOVER and DRAW_OPTION_ELIPSIS, and the two can be
     * combined as 0x0003.
     */
    public void setOption(byte option) {
        this.option = option;
    }

    /**
     * Needs texts to be set first: the array is created once, sized to texts.length at that
     * moment, and is not resized for later rows. Indices outside the array are ignored.
     */
    public void setColumnAlignPattern(int index, Byte value) {
        if (texts == null) {
            return;
        }

        if (alignPattern == null) {
            int len = texts.length;
            this.alignPattern = new byte[len];
        }
        if (index >= 0 && index < alignPattern.length) {
            this.alignPattern[index] = value;
        }
    }

    /**
     * Replaces the whole array; null turns centring off for every column.
     */
    public void setColumnAlignPattern(byte[] aligns) {
        this.alignPattern = aligns;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    /**
     * Entry i is the pixel width of group i in the fontType 4 content layout, and getColumnX adds
     * entries 1..i-1 to get group i's x. The array must be set before such a row is drawn, since
     * drawGroupedRows reads its length.
     */
    public void setWidthFactorList(int[] widthList) {
        widthFactorList = widthList;
    }

}
