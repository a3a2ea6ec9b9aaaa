/*
 * A line grid that draws its own dividers after its children are drawn. Each child gets a line
 * along its right edge and its bottom edge, in the theme's line color.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.component.firstpage.LineGridView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class SelfStockGridView extends LineGridView {
    public SelfStockGridView(Context context) {
        super(context);
    }

    public SelfStockGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfStockGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View child = getChildAt(0);
        // With no first child, or a first child of zero width, nothing extra is drawn, which also
        // keeps the width division below from dividing by zero.
        if(child == null || child.getWidth() == 0){
            return;
        }
        final int columns = getWidth() / child.getWidth();
        final int count = getChildCount();
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_1b1b1e));
        for (int i = 0; i < count; i++) {
            View cellView = getChildAt(i);
            int topPadding = 0;
            // With topPadding at 0, the vertical line runs the cell's full height; a positive
            // value would shorten it by that amount at both ends.
            canvas.drawLine(cellView.getRight(), cellView.getTop() + topPadding, cellView.getRight(), cellView.getBottom() - topPadding, linePaint);

            canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), linePaint);
        }
    }
}
