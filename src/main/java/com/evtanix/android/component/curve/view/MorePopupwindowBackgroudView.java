/*
 * Provides a LinearLayout whose background is taken from the current theme once the view has been
 * inflated from XML.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 更多菜单的背景view
 *
 */
public class MorePopupwindowBackgroudView extends LinearLayout {

    /**
     * Holds the dimen_5dp resource in whole pixels; getDimensionPixelOffset truncates, so 7.5 px
     * becomes 7.
     */
    private int offsetPx;

    public MorePopupwindowBackgroudView(Context context) {
        super(context);
        offsetPx = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
        // A ViewGroup skips onDraw by default, and this call makes the onDraw override run.
        setWillNotDraw(false);
    }

    public MorePopupwindowBackgroudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        offsetPx = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only after XML inflation, so an instance built in code with the
        // one-argument constructor gets no theme background.
        applyThemeBackground();
    }

    /**
     * 应用背景
     */
    private void applyThemeBackground() {
        this.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.landcurve_more));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
