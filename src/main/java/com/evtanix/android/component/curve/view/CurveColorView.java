/*
 * Draws a one-line strip of colored label and value texts taken from a CurveColorTextModel, laid
 * out from left to right. onFinishInflate prepares the paddings and the text paint, onMeasure
 * keeps the parent's width but sets the height to the paddings plus one text line, and onDraw
 * renders the items while showValues is on. Setting a model only stores it; its items are read
 * again on each draw.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;

import java.util.List;

import unnamed.ColorTextItem;
import unnamed.CurveColorTextModel;
import unnamed.CurveHelper;
import unnamed.CurveUnit;
import unnamed.Density;

/**
 * Curve专用的颜色文本条
 */
public class CurveColorView extends View implements CurveUnit.CursorVisibleListener {

    private float topPadding; // 上边距
    private float bottomPadding; // 下边距

    /**
     * Gap in pixels before the first item and between items.
     */
    private int itemGap = 8; // 间距
    private int textHeight = 0;

    private boolean showValues = true; // 默认显示文本条

    private CurveColorTextModel textViewModel;

    private Paint textPaint;

    public CurveColorView(Context context) {
        super(context);
    }

    public CurveColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurveColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Resources r = getResources();
        // These values are set after inflation. onMeasure and drawItems read them; drawItems
        // creates the paint itself if the view was not inflated.
        topPadding = r.getDimensionPixelSize(com.evtanix.android.futures.R.dimen.dimen_2dp);
        bottomPadding = r.getDimensionPixelSize(com.evtanix.android.futures.R.dimen.dimen_1dp);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(r.getDimensionPixelSize(R.dimen.color_text_size) - Density.textSizeOffset);
        textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height fits exactly one text line, e.g. topPadding 4, textHeight 14 and
        // bottomPadding 2 give 20; without inflation both paddings stay 0.
        int height = (int) (topPadding + textHeight + bottomPadding);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showValues) {
            drawItems(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        List<ColorTextItem> ls = getListItem();
        if (ls == null) {
            return;
        }
        // Builds the paint lazily for views created in code, where onFinishInflate does not run.
        if (textPaint == null) {
            Resources res = getResources();
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.color_text_size) - Density.textSizeOffset);
            textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
        }
        int x = itemGap;
        // Baseline that centers the text line vertically, with both halves taken by integer
        // division. Example: height 20, textHeight 14 and descent 3 give 10 + 7 - 3 = 14.
        float y = getHeight() / 2 + textHeight / 2
                - textPaint.getFontMetrics().descent;
        float size = textPaint.getTextSize();
        for (ColorTextItem item : ls) {
            // A null label or value becomes an empty string, so each item draws as its label
            // immediately followed by its value.
            String l = checkAndGetValue(item.getLabel());
            String r = checkAndGetValue(item.getValue());
            if (l == null && r == null) {
                continue;
            }

            float lw = textPaint.measureText(l + r);

            if (x + lw > this.getMeasuredWidth()) {

                // An item running past the measured width is handed to CurveHelper.fitTextToWidth
                // with the remaining space.
                CurveHelper.fitTextToWidth(textPaint, " " + l + r, this.getMeasuredWidth() - x);
            }

            int color = item.getValueColor();
            textPaint.setColor(color);
            canvas.drawText(l, x, y, textPaint);
            textPaint.setColor(color);
            // The value starts where the label's measured width ends, and both use the item's
            // value color.
            canvas.drawText(r, x + textPaint.measureText(l), y, textPaint);

            // x advances by the combined label and value width plus itemGap, cast back to int.
            x = (int) (x + (lw + itemGap));

        }
        // Restores the text size saved before the loop so any change made while fitting does not
        // carry into later draws.
        textPaint.setTextSize(size);
    }

    public List<ColorTextItem> getListItem() {
        return textViewModel != null ? textViewModel.getItems() : null;
    }

    public CurveColorTextModel getTextViewModel() {
        return textViewModel;
    }

    public void setTextViewModel(CurveColorTextModel textViewModel) {
        this.textViewModel = textViewModel;
    }

    public String checkAndGetValue(String numItem) {
        if (numItem == null) {
            return "";
        }
        return numItem;
    }

    @Override
    public void onCursorVisible(boolean isVisible) {
    }
}
