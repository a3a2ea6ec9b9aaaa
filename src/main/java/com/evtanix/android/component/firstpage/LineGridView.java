/*
 * Draws divider lines between a grid's cells on top of the normally drawn children. The divider
 * colour comes from a constructor argument or, when inflated from XML, from the styled attributes,
 * which also set the background; it is resolved through ThemeManager on each draw.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HexinAbsGridView;

/**
 * 带有分割线的 GridView
 */
public class LineGridView extends HexinAbsGridView {

    private final int defaultDividerColorRes = R.color.list_divide_color;
    /**
     * Kept unchanged by the plain Context constructor; the other constructors overwrite it.
     */
    protected int dividerColorRes = R.color.list_divide_color;
    private int backgroundColorRes;

    public LineGridView(Context context) {
        super(context);
    }

    public LineGridView(Context context, int dividerColorRes) {
        super(context);
        this.dividerColorRes = dividerColorRes;
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineGridView);
        // 下标 1：分割线颜色，下标 0：背景颜色
        dividerColorRes = a.getResourceId(1, defaultDividerColorRes);
        backgroundColorRes = a.getResourceId(0, 0);
        setBackgroundColor(ThemeManager.getColor(getContext(), backgroundColorRes));
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        //先绘制自身
        super.dispatchDraw(canvas);

        View firstView = getChildAt(0);
        if (firstView == null) {
            return;
        }
        //分割线上下空出的距离
        int sapceNum = 0;
        // Zero before the first layout; returning here also keeps the division below from dividing
        // by zero.
        int viewWidth = firstView.getWidth();
        if (viewWidth == 0) {
            return;
        }
        //总列数
        int realWidth = getWidth();
        // Assumes every cell has the first child's width: a 1080 px grid with 360 px cells gives 3
        // columns.
        int columnNumber = realWidth / viewWidth;
        int mChildCount = getChildCount();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ThemeManager.getColor(getContext(), dividerColorRes));

        // Rows are counted as a ceiling: 7 children in 3 columns give (7+2)/3 = 3 rows, so cells
        // 0–5 get a bottom line and cell 6, in the last row, does not.
        for (int i = 0; i < mChildCount; i++) {
            View viewItem = getChildAt(i);
            // With 3 columns, cells 0, 1, 3 and 4 get a right-edge line but the row ends 2 and 5
            // do not.
            if (((i + 1) % columnNumber) != 0) {
                //每行中间列出竖线
                canvas.drawLine(viewItem.getRight(), viewItem.getTop() + sapceNum, viewItem.getRight(), viewItem.getBottom()
                        - sapceNum, paint);
            }
            // 排除最后一行
            if ((i / columnNumber + 1) < (mChildCount + columnNumber - 1) / columnNumber) {
                //画横线
                canvas.drawLine(viewItem.getLeft(), viewItem.getBottom(), viewItem.getRight(), viewItem.getBottom(), paint);
            }
        }
    }
}
