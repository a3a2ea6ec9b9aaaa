/*
 * Draws the label row of a technical curve and switches to a two-line style when the curve id is
 * 7102 or 7003 and the parent CurveUnit's model holds exactly two lines. drawLabel calls
 * checkDoubleLine first, which stores its result in isDoubleLine; drawItems then reads that field,
 * so the check must run before the items are laid out. getTextColor forces one theme color for
 * some ids, and drawItems uses the item colors only when it returns -1.
 */
package unnamed;

import android.graphics.Canvas;
import android.text.TextUtils;

import com.evtanix.android.component.curve.TechLine;
import com.evtanix.android.theme.ThemeManager;

import java.util.List;

/**
 * 双线渲染器
 */
public class DoubleLineCurveRenderer extends CurveColorText {

    /**
     * In this class it is written only by checkDoubleLine and read by drawItems during the same
     * draw.
     */
    boolean isDoubleLine = false;

    @Override
    protected void drawLabel(Canvas canvas) {
        if (checkDoubleLine()) {
            drawItemsWithBackground(canvas);
        } else {
            super.drawLabel(canvas);
        }
    }

    public boolean checkDoubleLine() {
        isDoubleLine = false;
        CurveData info = getCurveInfo();
        if (info != null) {
            int rid = info.getTechId();
            if (rid == 7102 || rid == 7003) {
                int size = 0;
                CurveLineSet curveDataModel = getTechCurveSeries();
                if (curveDataModel != null) {
                    List< TechLine > lines = curveDataModel.getLines();
                    // The loop only counts, so size ends equal to lines.size().
                    for (int i = 0; i < lines.size(); i++) {
                        size++;
                    }
                    isDoubleLine = size == 2 ? true : false;
                }
            }
        }
        return isDoubleLine;
    }

    @Override
    protected void drawItems(Canvas canvas, List< ColorTextItem > items) {
        String label;

        // The first item starts after the label area. y is a text baseline, and subtracting the
        // negative ascent puts the tops of the glyphs at paddingTop.
        float x = style.paddingLeft + labelWidth + horizontalGap;
        int y = (int) (style.paddingTop - paint.ascent());

        paint.setAlpha(255);

        for (int i = 0; i < items.size(); i++) {
            ColorTextItem item = items.get(i);

            label = orEmpty(item.getLabel());

            // In double-line mode every item restarts at the left padding. isSmall only resets x
            // for the first item that reaches this line.
            if (isSmall || isDoubleLine) {
                x = style.paddingLeft;
                isSmall = false;
            }

            String value = orEmpty(item.getValue());
            int labelColor = getTextColor() == -1 ? item.getLabelColor() : getTextColor();
            int valueColor = getTextColor() == -1 ? item.getValueColor() : getTextColor();

            if (!TextUtils.isEmpty(label) || !TextUtils.isEmpty(value)) {
                List< TechLine > lines = this.dataModel.getLines();
                // Compares the item index with the model's line count, so with two lines the item
                // at index 1 is right-aligned; for example, width 300, text 80 wide and left 10
                // give x = 210.
                boolean isLastLine = (isDoubleLine && i == lines.size() - 1) ? true : false;
                float realWidth = paint.measureText(label + value);
                // Moves to a new baseline when the text would run past the view width or when i
                // reaches a nonzero breakIndex.
                if (((x + realWidth) > width) || (breakIndex != 0 && breakIndex == i)) {
                    y += mLineHeight + lineSpacing;
                    x = style.paddingLeft;
                }
                if (isLastLine) {
                    x = (int) (width - realWidth - left);
                }
                paint.setColor(labelColor);//叠加曲线名称
                canvas.drawText(label, x, y, paint);
                paint.setColor(valueColor);//叠加曲线指标信息
                canvas.drawText(value, x + paint.measureText(label), y, paint);
                x += realWidth + horizontalGap;
            }
        }
    }

    @Override
    public int getTextColor() {
        CurveData info = getCurveInfo();
        if (info != null) {
            int rid = info.getTechId();
            switch (rid) {
                case 7102:
                case 7003:
                    CurveLineSet curveDataModel = getTechCurveSeries();
                    if (curveDataModel != null && curveDataModel.getLines().size() == 2) {//有两条线的情况下才改变颜色
                        return ThemeManager.getCurveColor("curve_scale_color_default");
                    }
                    break;
                case 7109:
                case 7007:
                    return ThemeManager.getCurveColor("curve_scale_color_default");
            }
        }
        return super.getTextColor();
    }

    /**
     * Returns null when the parent is missing or is not a CurveUnit, and both callers treat that
     * as not double-line.
     */
    private CurveLineSet getTechCurveSeries() {
        CurveView curveView = getParent();
        if (curveView != null && curveView instanceof CurveUnit) {
            return ((CurveUnit) curveView).getGraphModel();
        }
        return null;
    }

}
