package com.evtanix.android.component.curve.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evtanix.plat.android.HexinApplication;

import java.util.List;

import unnamed.ColorTextItem;
import unnamed.CurveColorTextModel;
import unnamed.CurveGraph;
import unnamed.CurveResourceConfig;
import unnamed.CurveSettings;
import unnamed.CurveUnit;
import unnamed.CurveView;

/**
 * Class used to draw movable区域选中：浮层.
 */
public class CurveFloater extends CurveView {

    /**
     * Align of floater.
     *
     */
    public enum FloaterAlign {

        /**
         * 左对齐
         */
        LEFT,


        /**
         * 右对齐
         */
        RIGHT
    }

    /**
     * Inner margin.
     */
    private final int innerMargin = 5;

    /**
     * Margin between each text.
     */
    private final int textMargin = 10;

    /**
     * Flag to decide draw stroke or not.
     */
    private boolean drawBorder = true;

    /**
     * corner x radius
     */
    private int cornerRadiusX;

    /**
     * corner y radius
     */
    private int cornerRadiusY;

    /**
     * Bounds.
     */
    private RectF bounds;

    /**
     * Alignment.
     */
    private FloaterAlign align = FloaterAlign.LEFT;

    /**
     * Position type of the floater.
     */
    private int position = 0;

    /**
     * Flag marked whether the fade move floater should be highlighted.
     */
    private boolean highlighted = false;

    /**
     * if the CurveFloater use custom modle instead of the default modle.
     */
    private boolean useCustomModel = false;

    /**
     * if useCustomModel=true, the customModel will be used.
     */
    private CurveColorTextModel customModel = null;

    /**
     * Constructor.
     */
    public CurveFloater(int align) {
        // The argument sets the position type (0, 1, 2 or 4, as handled in calculatePosition), not
        // the FloaterAlign.
        position = align;

        cornerRadiusX = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(com.evtanix.android.futures.R.dimen.dimen_3dp);
        cornerRadiusY = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(com.evtanix.android.futures.R.dimen.dimen_3dp);

        // drawFloater replaces this size before measuring any text.
        paint.setTextSize(15f);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Method to draw fade-move floater.
     *
     * @param canvas      Canvas
     * @param x           x
     * @param y           y
     * @param floaterBg   int
     * @param floaterText int
     */
    public void drawFloater(Canvas canvas, float x, float y, int floaterBg,
            int floaterText) {
        // Non-positive coordinates mean no floater is drawn.
        if (x <= 0 || y <= 0) {
            return;
        }
        // The text size must be set before getFloaterPosition, because calculatePosition measures
        // text with this paint.
        paint.setTextSize(CurveResourceConfig.dimensionPixels[28]);

        float[] xys = getFloaterPosition(x, y);
        List<ColorTextItem> ls = getItemList();
        if (xys == null || ls == null) {
            return;
        }
        // Pops a state the caller must already have saved, then saves a fresh one before
        // translating. The translation stays in effect on return until the caller restores.
        canvas.restore();
        canvas.save();
        canvas.translate(xys[0], xys[1]);

        // draw背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(floaterBg);
        // width and height are the values calculatePosition has just stored.
        setBounds(0, 0, width, height);

        canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, paint);

        // draw文字
        float xOffset = textMargin;
        float yOffset = innerMargin;
        for (int i = 0, size = ls.size(); i < size; i++) {
            ColorTextItem item = ls.get(i);
            String des = item.getValue(); // 固定指标
            // 默认：不显示
            if (des == null) {
                continue;
            }

            paint.setColor(item.getValueColor());
            // Side floaters stack one item per line, matching the size from calculatePosition.
            if (position == 0 || position == 2) {
                yOffset += getTextHeight();
                canvas.drawText(des, xOffset, yOffset - paint.getFontMetrics().descent, paint);
                continue;
            }
            // The advance includes a trailing space, so items are separated by one space.
            float textWidth = paint.measureText(des + " ");
            canvas.drawText(des, xOffset, height / 2.0f + getTextHeight() / 2.0f
                    - paint.getFontMetrics().descent, paint);
            xOffset += textWidth;
        }

        // draw边框
        if (drawBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);
            paint.setColor(floaterText);
            // bounds is shrunk in place; setBounds resets it on the next draw.
            bounds.inset(0.5f, 0.5f);
            canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY,
                    paint);
        }
    }

    /**
     * Method to get list item.
     *
     * @return List
     */
    public List<ColorTextItem> getItemList() {
        CurveColorTextModel cctm = getModelByType(position);
        return cctm != null ? cctm.getItems() : null;
    }

    /**
     * Get floater position.
     *
     * @param x x
     * @param y y
     * @return float[]
     */
    public float[] getFloaterPosition(float x, float y) {
        CurveUnit cuv = getChartView();

        if (cuv != null) {
            CurveGraph graph = cuv.getCurveGraph();
            return calculatePosition(position, graph.left,
                    graph.top, graph.width, graph.height, x, y);
        }

        return null;
    }

    /**
     * Calculate the position according to different type.
     *
     * @param type   0：左侧（左对齐） , 1.水平线底 ,2 右侧（右对齐）  4:水平线上
     * @param left   left
     * @param top    top
     * @param width  width
     * @param height height
     * @param x      x
     * @param y      y
     * @return float[]
     */
    private float[] calculatePosition(int type, int left, int top, int width,
            int height, float x, float y) {
        List<ColorTextItem> ls = getItemList();
        if (ls == null) {
            return null;
        }
        int size = ls.size();
        float[] xys = new float[2];

        // Stacked layout: the width is the widest item, and the height is 10 plus one text line
        // per non-null item. Example: widths 40, 55, 30 with text height 14 give 55 by 52, and the
        // floater is 75 wide.
        if (type == 0 || type == 2) {
            float floatWidth = 0;
            float floatHeight = 10;
            for (int i = 0; i < size; i++) {
                ColorTextItem item = ls.get(i);
                String des = item.getValue();
                if (des == null) {
                    continue;
                }
                floatWidth = Math.max(floatWidth, paint.measureText(des));
                floatHeight += getTextHeight();
            }
            float x0 = 0;
            if (type == 0) { // 左侧
                if (this.align == FloaterAlign.LEFT) {
                    // Left-aligned floaters sit to the left of the graph, but never start below x
                    // 0.
                    x0 = Math.max(left - floatWidth, 0);
                } else if (this.align == FloaterAlign.RIGHT) {
                    x0 = left;
                }
            } else if (type == 2) { // 右侧
                // The 20 matches the horizontal padding added to the floater width below.
                x0 = left + width - floatWidth - 20;
            }
            float y0 = y - floatHeight / 2;
            // Keeps the floater vertically inside the graph.
            if (y0 <= top) {
                y0 = top;
            } else if (y0 + floatHeight > top + height) {
                y0 = top + height - floatHeight;
            }
            xys[0] = x0;
            xys[1] = y0;

            // These fields feed setBounds in drawFloater, so this must run before drawing. Types
            // other than 0, 1, 2 and 4 return {0,0} and leave the size unchanged.
            this.width = (int) floatWidth + 20;
            this.height = (int) floatHeight;
        } else if (type == 1 || type == 4) { // 水平线上弹
            float floatWidth = 0;
            // Single-row layout: 10 plus one text line high, with items joined by spaces.
            float floatHeight = 10 + getTextHeight();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                ColorTextItem item = ls.get(i);
                String des = item.getValue();
                if (des == null) {
                    continue;
                }
                sb.append(des);
                // A space follows every non-null item except the list's last index, so a null last
                // item leaves a trailing space.
                if (i <= size - 2) {
                    sb.append(" ");
                }
            }
            floatWidth = paint.measureText(sb.toString());

            float x0 = 0;
            float y0 = 0;
            if (type == 1) { // 水平线
                if (this.isUseCustomModel()) {
                    // With a custom model, the floater is raised by getHeight2() from the graph
                    // bottom.
                    y0 = top + height - getHeight2();
                } else {
                    y0 = top + height;
                }
            } else if (type == 4) { // 水平线上
                y0 = top;
            }
            x0 = x - floatWidth / 2;
            // Keeps the floater between left and the right edge, minus its width and the 20 px
            // padding.
            if (x0 <= left) {
                x0 = left;
            } else if (x0 >= left + width - floatWidth - 20) {
                x0 = left + width - floatWidth - 20;
            }
            xys[0] = x0;
            xys[1] = y0;

            this.width = (int) floatWidth + 20;
            this.height = (int) floatHeight;
        }

        return xys;
    }

    /**
     * Method to return current chart view in terms of type.
     *
     * @return CurveUnit
     */
    private CurveUnit getChartView() {
        // The parent must be a CurveUnit, or the cast fails.
        return (CurveUnit) this.getParent();
    }

    /**
     * @param type type
     * @return CurveColorTextModel
     */
    private CurveColorTextModel getModelByType(int type) {
        // With a custom model, types 0 and 2 use customModel and type 1 uses the top model. Type 4
        // always uses the top model.
        CurveSettings cs = ((CurveUnit) this.getParent()).getDataModel();
        if (cs != null) {
            if (type == 0) { // 左侧
                if (isUseCustomModel()) {
                    return customModel;
                }
                return cs.getSeriesB();
            } else if (type == 1) { // 水平线底部
                if (isUseCustomModel()) {
                    return cs.getSeriesD();
                }
                return cs.getSeriesE();
            } else if (type == 2) { // 右侧
                if (isUseCustomModel()) {
                    return customModel;
                }
                return cs.getSeriesC();
            } else if (type == 4) { // 水平线上
                return cs.getSeriesD();
            }
        }

        return null;
    }

    /**
     * Method to set the bounds.
     *
     * @param left   Left
     * @param top    Top
     * @param right  Right
     * @param bottom Bottom
     */
    private void setBounds(float left, float top, float right, float bottom) {
        // Reuses one RectF so each draw does not allocate.
        if (null == bounds) {
            bounds = new RectF(left, top, right, bottom);
        } else {
            bounds.set(left, top, right, bottom);
        }
    }

    /**
     * Get position of the float view.
     *
     * @return int
     */
    public int getPosition() {
        return position;
    }

    /**
     * Set position of the float view.
     *
     * @param position int
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Set alignment.
     *
     * @param align FloaterAlign
     */
    public void setAlign(FloaterAlign align) {
        this.align = align;
    }

    /**
     * highlighted.
     *
     * @return highlighted
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * highlighted.
     *
     * @param highlighted highlighted
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * isUseCustomModel
     *
     * @return the useCustomModel
     */
    public boolean isUseCustomModel() {
        return useCustomModel;
    }

    /**
     * setUseCustomModel
     *
     * @param useCustomModel the useCustomModel to set.
     */
    public void setUseCustomModel(boolean useCustomModel) {
        this.useCustomModel = useCustomModel;
    }

    /**
     * setCustomModel
     *
     * @param customModel the customModel to set.
     */
    public void setCustomModel(CurveColorTextModel customModel) {
        this.customModel = customModel;
    }
}
