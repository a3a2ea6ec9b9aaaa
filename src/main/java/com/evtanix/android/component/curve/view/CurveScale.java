/*
 * Draws the axis labels of a curve chart: a vertical column of value labels, a horizontal row of
 * labels, or a column of bitmaps, painted onto a canvas moved to the scale's own top-left corner.
 * Label texts, colors and counts are held in a CurveScaleModel, which bindPoints or bindPointInfo
 * fill from the parent CurveUnit's CurveData before drawing. drawScale is the entry point and
 * picks the image, vertical or horizontal path. Both label paths skip hidden and excluded indices,
 * shrink the shared paint's text size to fit, and put the original size back at the end.
 */
package com.evtanix.android.component.curve.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.theme.ThemeManager;

import unnamed.CurveLineSet;
import unnamed.CurveScaleModel;
import unnamed.CurveData;
import unnamed.GridBackgroundView;
import unnamed.CurveUnit;
import unnamed.CurveView;
import unnamed.FenshiCurveUnit;
import unnamed.KlineUnit;
import unnamed.KlineZoom;
import unnamed.AppLog;
import unnamed.NumberFormatter;

public class CurveScale extends CurveView {
    private boolean multiLine;
    private ScaleAlign align = ScaleAlign.LEFT;
    private Paint.Align textAlign = Paint.Align.RIGHT;
    private ScaleOrientation orientation = ScaleOrientation.HORIZONTAL;
    private CurveScaleModel model; // 刻度线数据属性实体
    private int[] hiddenIndices; // 不予显示的刻度线清单
    /**
     * When above zero, horizontal labels are placed in per-day segments sized by the surface
     * view's point counts instead of at even intervals.
     */
    private int segmentMode = 0;
    /**
     * Label index that both label paths skip; -1 matches nothing because loop indices start at 0.
     */
    private int excludedIndex = -1;
    /**
     * Selects the time-range source in bindPoints and takes precedence over showTimeLabels.
     */
    private boolean withOffset = false;
    private boolean showTimeLabels = false;
    private boolean doubleSided;
    private int drawMode = 0; // 刻度绘制模式：0:普通刻度  1：图片刻度
    private boolean enabled;
    /**
     * Current label count, changed by setScaleSize; drawing needs both this and initialScaleCount
     * above zero.
     */
    private int scaleCount;
    /**
     * Count given to the constructor; setScaleSize leaves it unchanged.
     */
    private int initialScaleCount;

    /**
     * Leaves model null, so drawScaleByMode logs a message and draws nothing.
     */
    public CurveScale() {
    }

    /**
     * isPercentage switches the model to percent display with two decimals and marks the scale
     * double-sided; isDefault becomes the model's default color mode before colors are applied.
     */
    public CurveScale(int scale, ScaleOrientation orientation, boolean isDefault, boolean isPercentage) {
        this.scaleCount = scale;
        this.initialScaleCount = scale;
        this.orientation = orientation;
        this.doubleSided = isPercentage;
        this.model = new CurveScaleModel();
        this.model.setScaleCount(scale);
        this.model.setDefaultColorMode(isDefault);
        this.model.applyCurveColors();
        if (isPercentage) {
            this.model.setPercentDecimals(2);
            this.model.setPercentFlag(true);
            this.model.setShowPercent(true);
        }

        this.paint.setTextSize(14.0F);
        this.paint.setAntiAlias(true);
    }

    public CurveScaleModel getModel() {
        return this.model;
    }

    /**
     * Refreshes the model from the parent's CurveData and does nothing when there is no CurveUnit
     * parent or viewModel is null. Horizontal scales take one of three label sources in priority
     * order: time range with offset, time labels, then plain scale labels. Vertical scales take
     * max, min and reference from the data's current point.
     */
    public void bindPoints(CurveLineSet viewModel) {
        CurveData curveData = this.getCurveData();
        if (curveData != null && viewModel != null) {
            if (this.orientation == ScaleOrientation.HORIZONTAL) {
                if (this.withOffset) {
                    int x = 0;
                    if (this.parentView instanceof CurveUnit) {
                        CurveUnit unit = (CurveUnit) this.parentView;
                        // The graph scale is truncated to int and divided by the zoom offset for
                        // the current page zoom index, e.g. 12.7 with offset 4 gives 12 / 4 = 3 by
                        // integer division.
                        x = ((int) unit.getGraphScale()) / KlineZoom.getOffset(unit.getPageZoomIndex());
                    }
                    this.model.updateTimeRange(curveData, viewModel, x);
                } else if (this.showTimeLabels) {
                    this.model.updateTimeLabels(curveData, viewModel);
                } else {
                    this.model.updateScaleLabels(curveData);
                }
            } else if (this.orientation == ScaleOrientation.VERTICAL) {
                CurveData.CurvePoint temp = curveData.getPoint();
                if (temp != null && this.model != null) {
                    this.model.setScaleRange(temp.getMax(), temp.getMin(), temp.getRef(), true, temp.isPercent());
                }
            }
        }

    }

    /**
     * Sets the vertical range straight from the given point without reading the parent's
     * CurveData; a null point or model is ignored.
     */
    public void bindPointInfo(CurveData.CurvePoint up) {
        if (up != null && this.model != null) {
            this.model.setScaleRange(up.getMax(), up.getMin(), up.getRef(), true, up.isPercent());
        }
    }


    /**
     * Returns null when the parent is missing or is not a CurveUnit, which makes bindPoints and
     * text drawing return early.
     */
    private CurveData getCurveData() {
        CurveView parentView = this.getParent();
        if (parentView != null && parentView instanceof CurveUnit) {
            return ((CurveUnit) parentView).getCurveData();
        }
        return null;
    }

    /**
     * True for a FenshiCurveUnit or KlineUnit parent; the result changes number formatting in both
     * label paths.
     */
    public boolean isSpecialParent() {
        CurveView parentView = this.getParent();
        if (parentView != null && (parentView instanceof FenshiCurveUnit || parentView instanceof KlineUnit)) {
            return true;
        } else {
            return false;
        }
    }

    public void drawScale(Canvas canvas, GridBackgroundView screen) {
        // Restore then save drops the transform left by the previous scale and keeps a saved state
        // for the next call, so the canvas must already hold a matching save before the first
        // call; the translation makes (0,0) this scale's top-left corner.
        canvas.restore();
        canvas.save();
        canvas.translate((float) this.left, (float) this.top);
        this.drawScaleByMode(canvas, screen);
    }

    private void drawScaleByMode(Canvas canvas, GridBackgroundView screen) {
        if (this.model == null) {
            AppLog.logDebug("AM_CURVE", "CurveScale_paintScale model is null");
            return;
        }
        if (this.scaleCount > 0 && this.initialScaleCount > 0) {
            // Returns only when width and height are both non-positive; a view with just one zero
            // dimension still goes on to draw.
            if (this.width <= 0 && this.height <= 0) {
                return;
            }
            if (this.drawMode == 1) {
                this.drawImageScale(canvas);
            } else {
                // Text modes need model entries and parent CurveData; image mode needs neither.
                if (this.model.getEntryCount() <= 0) {
                    return;
                }
                if (this.getCurveData() == null) {
                    return;
                }
                switch (this.orientation) {
                    case VERTICAL:
                        this.drawVerticalLabels(canvas, screen);
                        break;
                    case HORIZONTAL:
                        this.drawHorizontalLabels(canvas);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stacks the model's drawables in equal horizontal bands and centers each bitmap in its band,
     * with positions measured from the scale's own origin. Each drawable must be a BitmapDrawable
     * because of the cast.
     */
    private void drawImageScale(Canvas canvas) {
        int paddingLeft = this.style.paddingLeft;
        int paddingTop = this.style.paddingTop;
        int right = this.width - this.style.paddingRight;
        int bottom = this.height - this.style.paddingBottom;
        float selfAlignWidth = right - paddingLeft;
        float selfAlignHeight = bottom - paddingTop;
        int drawableCount = this.model.getDrawableCount();
        if (drawableCount <= 0) return;
        // Example: a padded height of 120 with 3 drawables gives 40 px bands, and drawable i is
        // centered between 40*i and 40*(i+1).
        if (drawableCount > 1) {
            selfAlignHeight /= (float) drawableCount;
        }
        if (selfAlignWidth <= 0 || selfAlignHeight <= 0) return;

        for (int index = 0; index < drawableCount; ++index) {
            Bitmap source = ((BitmapDrawable) this.model.getDrawable(index)).getBitmap();
            float scale = 1.0f;
            Bitmap bitmap;
            // 逐步缩小图片，直到能放进可用区域
            do {
                // The first pass already scales to 0.9, so even a bitmap that fits is reduced;
                // each later pass lowers the factor by 0.1 and scales the source again, not the
                // previous result.
                scale -= 0.1f;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
            } while (bitmap.getWidth() >= selfAlignWidth || bitmap.getHeight() >= selfAlignHeight);
            canvas.drawBitmap(bitmap, (selfAlignWidth - bitmap.getWidth()) / 2.0F, (selfAlignHeight - bitmap.getHeight()) / 2.0F + index * selfAlignHeight, this.paint);
        }
    }

    /**
     * Draws labels from top to bottom, anchored at x = width - paddingRight with the configured
     * text alignment.
     */
    private void drawVerticalLabels(Canvas canvas, GridBackgroundView screen) {
        int labelCount = this.model.getEntryCount();
        if (labelCount <= 0) {
            return;
        }
        int paddingLeft = this.style.paddingLeft;
        int paddingTop = this.style.paddingTop;
        int paddingRight = this.width - this.style.paddingRight;
        int paddingBottom = this.height - this.style.paddingBottom;
        float viewWidth = paddingRight - paddingLeft;
        float viewHeight = paddingBottom - paddingTop;
        float lineHeight = this.paint.descent() - this.paint.ascent();
        int totalCount = this.model.getScaleCount();
        float detailPtr = paddingTop;                                      // 刻度值的左上角y坐标
        float textSize = this.paint.getTextSize();
        // Spacing divides the padded height by the model's scale count minus one, e.g. height 200
        // with 3 scales gives 100 px between baselines.
        float rowSpacing = labelCount > 1 ? viewHeight / (totalCount - 1) : 0.0f;
        float detailX = paddingRight;  // 刻度值的x坐标
        this.paint.setTextAlign(this.textAlign);

        for (int index = 0; index < labelCount; ++index) {
            if (index == this.excludedIndex) {
                continue;
            }
            if (this.isHiddenIndex(index)) {
                continue;
            }
            String scaleText = this.model.getEntryText(index);
            // formatDisplayValue may return null; such text is dropped only when empty-value mode
            // is on.
            String showScaleText = this.model.formatDisplayValue(scaleText, this.isSpecialParent());
            // Null display text is skipped only in empty-value mode.
            if (!this.model.isEmptyValueMode() || showScaleText != null) {
                this.paint.setTextSize(textSize);
                int scaleTextColor = this.getScaleColor(this.model.getEntryColor(index));
                this.paint.setColor(scaleTextColor);
                float y;

                float[] rows = screen.getRowPositions();
                // Grid rows are used only when label count, scale count and row array length all
                // agree, so each label maps to one grid line.
                if (rows != null && labelCount == totalCount && totalCount == rows.length) {
                    // 按网格行的位置绘制
                    y = rows[index];
                    // The first and last labels move half a line inward so their text stays inside
                    // the top and bottom grid lines.
                    if (index == 0) {
                        y += lineHeight / 2.0f;
                    } else if (index == totalCount - 1) {
                        y -= lineHeight / 2.0f;
                    }

                    // The font's top is negative and its bottom positive, so subtracting their
                    // mean shifts the baseline until the text's vertical center lies on the row.
                    float centerOffset = (this.paint.getFontMetrics().bottom + this.paint.getFontMetrics().top) / 2.0f;
                    y -= centerOffset;
                } else if (this.model.isCentered()) {
                    // Centered mode gives every label the same y near the middle of the padded
                    // height, so labels drawn in this mode overlap.
                    y = detailPtr - this.paint.ascent() + viewHeight / 2.0f - lineHeight / 2.0f - this.paint.descent() / 2.0f;
                } else {
                    // Example: paddingTop 3, ascent -15, rowSpacing 100 and lineHeight 20 put
                    // index 1 at 3 + 15 + 100 - 10 = 108; the last label moves up a full line so
                    // its text ends at the bottom.
                    y = detailPtr - this.paint.ascent() + index * rowSpacing;
                    if (index != 0) {
                        if (index == totalCount - 1) {
                            y -= lineHeight;
                        } else {
                            y -= lineHeight / 2.0f;
                        }
                    }
                }

                // Lines go downward, except on the last label, where each next line is drawn one
                // line higher so the block stays inside the view.
                if (this.multiLine) {
                    String[] strArray = showScaleText.split("\n");
                    for (int idx = 0; idx < strArray.length; idx++) {
                        canvas.drawText(strArray[idx], detailX, y, this.paint);
                        if (index == totalCount - 1) {
                            y = y - lineHeight;
                        } else {
                            y = y + lineHeight;
                        }
                    }
                } else {
                    float textHeight = this.paint.getTextSize();
                    // Lowers the text size by one pixel at a time until the label fits the padded
                    // width; no shrinking happens when that width is not positive.
                    for (float measureLength = this.paint.measureText(showScaleText); viewWidth > 0.f && measureLength > viewWidth; measureLength = (int) this.paint.measureText(showScaleText)) {
                        textHeight--;
                        this.paint.setTextSize(textHeight);
                    }
                    canvas.drawText(showScaleText, detailX, y, this.paint);
                }
            }
        }
        // A label shrunk to fit leaves the next draw the scale's own size.
        this.paint.setTextSize(textSize);
    }

    /**
     * Lays labels left to right and reads entries in reverse, so screen position 0 shows the
     * model's last entry. The parent must be a CurveUnit because of the cast used to read per-day
     * point counts.
     */
    private void drawHorizontalLabels(Canvas canvas) {
        int scaleLeft = this.style.paddingLeft;
        int scaleTop = this.style.paddingTop;
        int scaleRight = this.width - this.style.paddingRight;
        int scaleBottom = this.height;
        int paddingBottom = this.style.paddingBottom;
        int labelCount = this.model.getEntryCount();
        int baseline = (int) (scaleTop - this.paint.ascent());
        int offset = this.model.getScaleCount() - 1;
        float startX = scaleLeft;
        float labelY = baseline;
        CurveData curveData = this.getCurveData();
        float textSize = this.paint.getTextSize();
        float viewWidth = scaleRight - scaleLeft;
        float interval;
        if (labelCount > 1) {
            // Example: width 300 with 3 scales gives an interval of 150, placing labels at 0, 150
            // and 300 from startX.
            interval = viewWidth / offset;  // 刻度间隔
        } else {
            interval = 0.0f;
        }
        // Per-day point counts size the segments in segment mode; their sum is the denominator for
        // each day's share of width.
        int[] everyDayCountFlag = ((CurveUnit) this.getParent()).getSurfaceView().getEveryDayPointsCount();
        int pointCountSum = 0;
        if (everyDayCountFlag != null) {
            for (int idx = 0; idx < everyDayCountFlag.length; ++idx) {
                pointCountSum += everyDayCountFlag[idx];
            }
        }

        int lastIndex = labelCount - 1;
        for (int index = 0; index < labelCount; ++index) {
            if (index == this.excludedIndex) {
                continue;
            }
            if (this.isHiddenIndex(index)) {
                continue;
            }
            // 刻度文字按倒序取值
            int maxCountSize = lastIndex - index;
            String pointLabelText = this.model.getEntryText(maxCountSize);
            StringBuffer decimalSB = new StringBuffer();
            CurveLineParser.EQCurveLineDesc curveLineDesc = this.model.getLineDesc();
            // Only single-line, non-empty labels with a line description lacking hasParamType5 are
            // reformatted; such a label must then parse as a double.
            if (!this.multiLine && !"".equals(pointLabelText) && curveLineDesc != null && !curveLineDesc.hasParamType5()) {
                // Decimals come from the data's precision when hasFlag128 is set, otherwise from
                // the description's own decimal setting.
                int decimalsCount = curveLineDesc.hasFlag128() ? curveData.getPrecision() : curveLineDesc.getParamDec();
                double value = Double.parseDouble(pointLabelText);
                float paramdiv;
                // Example: 25000 with a divisor of 1000 becomes 25.0; paramdiv keeps the divisor
                // so the range below is scaled the same way.
                if (curveLineDesc.getParamDiv() != 1.0f) {
                    value /= (double) curveLineDesc.getParamDiv();
                    paramdiv = curveLineDesc.getParamDiv();
                } else {
                    paramdiv = 1.0f;
                }
                // Only when index 0 itself is drawn, the first and last entries, divided by the
                // same divisor, are passed to CurveData as the range before any value is appended.
                if (index == 0) {
                    double maxLabel = Double.parseDouble(this.model.getEntryText(0)) / (double) paramdiv;
                    double minLabel = Double.parseDouble(this.model.getEntryText(lastIndex)) / (double) paramdiv;
                    CurveData.setRange(maxLabel, minLabel);
                }
                CurveData.appendValue(value, decimalSB);
                // Extra formatting is appended when the global value mode is 1 or the parent is
                // special; values of 10000 and above get zero decimals.
                if (CurveData.valueMode == 1L || this.isSpecialParent()) {
                    if (value >= 10000.0) {  // 大于一万
                        NumberFormatter.append(value, 0, true, decimalSB, true);
                    } else {
                        NumberFormatter.append(value, decimalsCount, true, decimalSB, true);
                    }
                }
                pointLabelText = decimalSB.toString();
            }

            if (pointLabelText != null) {
                this.paint.setTextSize(textSize);
                int color = this.getScaleColor(this.model.getEntryColor(maxCountSize));
                this.paint.setColor(color);

                // With exactly three scales the middle label's x comes from the model's split
                // ratio, e.g. ratio 0.4 on width 300 puts it at startX + 120.
                float scaleLabelX = (index == 1 && offset == 2 ? this.model.getSplitRatio() * viewWidth : index * interval) + startX;

                // Compares against the scale count minus one, not the entry count: the first label
                // aligns left and the last aligns right so neither spills past the edges, and the
                // rest are centered.
                if (index == 0) {
                    this.paint.setTextAlign(Paint.Align.LEFT);
                } else if (index == offset) {
                    this.paint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    this.paint.setTextAlign(Paint.Align.CENTER);
                }

                // Example: counts {120, 120} on width 300 give 150 px segments, so a 50 px label
                // starts at scaleLeft + 50, and scaleLeft then advances 150 to the next segment.
                if (this.segmentMode > 0) {
                    this.paint.setTextAlign(Paint.Align.LEFT);
                    if (everyDayCountFlag != null && index < everyDayCountFlag.length && pointCountSum > 0) {
                        float compareTextWidth = this.paint.measureText(pointLabelText);
                        float segmentWidth = (float) (everyDayCountFlag[index] * viewWidth * 1.0 / pointCountSum);
                        if (segmentWidth > compareTextWidth) {
                            scaleLabelX = scaleLeft + (segmentWidth - compareTextWidth) / 2.0F; // 框内居中
                        } else {
                            scaleLabelX = scaleLeft;
                        }
                        scaleLeft = (int) (scaleLeft + segmentWidth); // 下一段的起始位置
                        // A label wider than its segment starts at the segment's left edge and
                        // then shrinks one pixel at a time until it fits.
                        float segmentTextSize = this.paint.getTextSize();

                        for (; viewWidth > 0.0F && compareTextWidth > segmentWidth; compareTextWidth = (int) this.paint.measureText(pointLabelText)) {
                            segmentTextSize -= 1.0F;
                            this.paint.setTextSize(segmentTextSize);
                        }
                    }
                }

                canvas.drawText(pointLabelText, scaleLabelX, labelY, this.paint);
            }
        }
        this.paint.setTextSize(textSize);
    }

    /**
     * Maps either of the theme's two appointed colors for curve_scale_color_default to the theme's
     * plain scale color; every other color passes through.
     */
    private int getScaleColor(int color) {
        int bidColor = ThemeManager.getCurveAppointColor("curve_scale_color_default", 0);
        int askColor = ThemeManager.getCurveAppointColor("curve_scale_color_default", 1);
        if (bidColor == color || askColor == color) {
            return ThemeManager.getCurveColor("curve_scale_color_default");
        }
        return color;
    }

    /**
     * Linear search; a null or empty list hides nothing.
     */
    private boolean isHiddenIndex(int v) {
        if (this.hiddenIndices != null && this.hiddenIndices.length > 0) {
            for (int i = 0; i < this.hiddenIndices.length; ++i) {
                if (v == this.hiddenIndices[i]) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With no entries left, text drawing returns early until bindPoints fills the model again.
     */
    public void reset() {
        if (this.model != null) {
            this.model.clearEntries();
        }

    }

    public ScaleOrientation getOrientation() {
        return this.orientation;
    }

    public ScaleAlign getAlign() {
        return this.align;
    }

    public void setAlign(ScaleAlign a) {
        this.align = a;
    }

    public void setTextAlign(Paint.Align a) {
        this.textAlign = a;
    }

    public Paint.Align getTextAlign() {
        return this.textAlign;
    }

    public void setWithOffset(boolean v) {
        this.withOffset = v;
    }

    public void setShowTimeLabels(boolean v) {
        this.showTimeLabels = v;
    }

    public boolean isMultiLine() {
        return this.multiLine;
    }

    public void setMultiLine(boolean v) {
        this.multiLine = v;
    }

    public void setDoubleSided(boolean v) {
        this.doubleSided = v;
    }

    public void setDrawMode(int v) {
        this.drawMode = v;
    }

    /**
     * Forwards to the model's decimal-place setting.
     */
    public void setModelCount(int v) {
        this.model.setDecimalPlaces(v);
    }

    public int getModelCount() {
        return this.model.getDecimalPlaces();
    }

    /**
     * Forwards to the model's divisor.
     */
    public void setModelStep(int v) {
        this.model.setDivisor(v);
    }

    /**
     * Updates the drawing count and the model; initialScaleCount keeps the constructor value.
     */
    public void setScaleSize(int v) {
        this.scaleCount = v;
        this.model.setScaleCount(v);
    }

    public void setExcludedIndex(int v) {
        this.excludedIndex = v;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean v) {
        this.enabled = v;
    }

    public void setSegmentMode(int v) {
        this.segmentMode = v;
    }

    @Override
    public void setState(int theState) {
        super.setState(theState);
    }

    @Override
    public void layout(int px, int py) {
        super.layout(px, py);
    }

    /**
     * Empty on purpose here; painting happens only through drawScale, which needs the grid
     * background view.
     */
    @Override
    public void onDraw(Canvas canvas) {
    }

    public static enum ScaleAlign {
        LEFT, RIGHT
    }

    /**
     * Chooses the value-range or label-source branch in bindPoints and the vertical or horizontal
     * drawing path.
     */
    public static enum ScaleOrientation {
        HORIZONTAL, VERTICAL
    }
}
