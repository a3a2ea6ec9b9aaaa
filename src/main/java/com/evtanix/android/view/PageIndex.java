/*
 * Draws a row of page indicator marks, one per page, painting the mark at currentIndex with
 * currentPaint and the others with defaultPaint. initStyle takes sizes and colours from resources,
 * the setters replace them, and onDraw lays the marks out from a computed start x in steps of
 * width plus space. The setters only store values and request no redraw, so the caller must
 * trigger one, for example with invalidate.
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
 * 页指示
 * 
 */
public class PageIndex extends View {

    public static final int CENTER = 1;//居中

    public static final int LEFT = 2;//居左

    public static final int RIGHT = 3;//居右

    public static final int TYPE_RECT = 1;//矩形
    public static final int TYPE_CIRCLE = 2;//圆形
    public static final int TYPE_OVAL = 3;//椭圆形

    private int count;//有多少页

    private int currentIndex; //当前页索引

    /**
     * The initial 16, 8 and 8 are replaced by resource values in initStyle, which every
     * constructor reaches.
     */
    private float width = 16;//默认宽度

    private float height = 8;//高度

    private float space = 8;//间距

    private Paint currentPaint = new Paint();//当前画笔

    private Paint defaultPaint = new Paint();//默认画笔

    private int position = CENTER;//排列位置

    private int type = TYPE_RECT;//类型

    public PageIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    public PageIndex(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndex(Context context) {
        this(context, null);
    }

    private void initStyle() {
        height = getResources().getDimension(R.dimen.dimen_3dp);
        int intValue = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
        // An odd pixel offset is rounded up to even, so 15 becomes 16 while 14 stays 14; width and
        // space then share that value.
        int flag = intValue % 2 == 0 ? 0 : 1;
        width = intValue + flag;
        space = intValue + flag;
        currentPaint.setColor(getResources().getColor(R.color.theme_bg_4765c4_3d3d42));
        defaultPaint.setColor(ThemeManager.getColor(R.color.theme_line_dddddd_3d3d42));
        currentPaint.setAntiAlias(true);
        defaultPaint.setAntiAlias(true);
    }

    /**
     * @param position CENTER 居中 LEFT居左 RIGHT 居右
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float startX = 0;
        if (position == CENTER) {//定位在正中
            // Centring trace: a canvas 200 wide with width 16, space 16 and count 3 gives (200 -
            // (32 + 32 + 32)) / 2 + 8 = 60, so marks start at 60, 92 and 124. Any position other
            // than CENTER, including LEFT and RIGHT, starts at 0.
            startX = (canvas.getWidth() - (width * 2 + width * (count - 1) + space * (count - 1))) / 2 + width / 2;
        } else {
            startX = 0;
        }
        // With count 0 nothing is drawn; a currentIndex outside 0..count-1 leaves every mark in
        // defaultPaint.
        for (int i = 0; i < count; i++) {

            if (i == currentIndex) {
                drawShape(type, startX, 0, width, height, canvas, currentPaint);
            } else {
                drawShape(type, startX, 0, width, height, canvas, defaultPaint);
            }
            startX += width + space;
        }
    }

    /**
     * startX is the left edge for rectangles but the centre for circles and ovals, which are
     * centred on y = startY (0 from onDraw). An oval is two circles of radius width / 2 joined by
     * a rectangle, spanning 3 * width across and width high. Only rectangles use height, and
     * unknown types draw nothing.
     */
    private void drawShape(int type, float startX, float startY, float width, float height, Canvas canvas, Paint paint) {

        switch (type) {
            case TYPE_CIRCLE://圆形
                canvas.drawCircle(startX, startY, width / 2, paint);
                break;
            case TYPE_OVAL://椭圆形
                canvas.drawCircle(startX - width, startY, width / 2, paint);
                canvas.drawRect(startX - width, startY - width / 2, startX + width, startY + width / 2, paint);
                canvas.drawCircle(startX + width, startY, width / 2, paint);
                break;
            case TYPE_RECT://矩形
                canvas.drawRect(startX, startY, startX + width, startY + height, paint);
                break;
            default:
                break;

        }
    }

    /**
     * @return 总页数
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return 当前选中的索引
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setSpace(float space) {
        this.space = space;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Returns the mark height, which only TYPE_RECT marks use.
     */
    public float getInnerHeight() {
        return height;
    }

    /**
     * @return 显示样式
     * @see #TYPE_RECT
     * @see #TYPE_CIRCLE
     * @see #TYPE_OVAL
     */
    public int getType() {
        return type;
    }

    /**
     * @param type <li>{@link #TYPE_RECT}
     *             <li>{@link #TYPE_CIRCLE}
     *             <li>{@link #TYPE_OVAL}
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setCurrentColor(int color) {
        currentPaint.setColor(color);
    }

    public void setDefaultColor(int color) {
        defaultPaint.setColor(color);
    }
}
