/*
 * Fills a view's padded area with one solid colour. The theme's red and green are read once after
 * inflation, and red is the starting fill. setViewColor switches to red, green or a given colour
 * and redraws.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 自定义颜色矩形
 */
public class HexinRectView extends View {

    public static final int COLOR_RED = 1;
    public static final int COLOR_GREEN = 2;
    public static final int COLOR_SELF_DEFINE = 3;

    /**
     * The same paint is reused for every draw; onDraw sets its colour from currentColor each time.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 当前填充颜色 */
    private int currentColor;
    /** 红色 */
    private int redColor;
    /** 绿色 */
    private int greenColor;

    /**
     * Only onFinishInflate loads the theme colours, so until it has run, red and green are both 0.
     */
    public HexinRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HexinRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexinRectView(Context context) {
        super(context);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    };

    @Override
    protected void onFinishInflate() {
        // The paint is recreated here after inflation. Theme colours are read once, and red is
        // the starting fill.
        super.onFinishInflate();
        initPaint();
        redColor = ThemeManager.getColor(getContext(), R.color.fundflow_red_color);
        greenColor = ThemeManager.getColor(getContext(), R.color.fundflow_green_color);
        currentColor = redColor;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 右侧X 坐标
        int rightX = getWidth() - getPaddingRight();
        // 底部Y 坐标
        int bottomY = getHeight() - getPaddingBottom();
        // The colour is set on every draw, so the fill always follows currentColor.
        paint.setColor(currentColor);
        // 绘制矩形
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), rightX, bottomY, paint);
    }

    /**
     * The second argument counts only with COLOR_SELF_DEFINE; any other unknown type falls back to
     * red.
     */
    public void setViewColor(int viewColor, int color) {
        switch (viewColor) {
            case COLOR_RED:
                currentColor = redColor;
                break;
            case COLOR_GREEN:
                currentColor = greenColor;
                break;
            case COLOR_SELF_DEFINE:
                currentColor = color;
                break;
            default:
                currentColor = redColor;
                break;
        }
        paint.setColor(currentColor);
        invalidate();
    }
}
