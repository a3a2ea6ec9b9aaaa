/*
 * Builds a bar that holds one centred TextView, styled from the title-size dimension and the
 * theme's title colour, and lets callers change only its text.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * A navigation bar that shows one centred title.
 */
public class SimpleNaviBar extends FrameLayout {

    private TextView titleView;

    public SimpleNaviBar(Context context) {
        super(context);
        init(context);
    }

    public SimpleNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so titleView exists before setTitle can be called; the size is
     * set in pixels because getDimension already returns the resource converted to pixels.
     */
    private void init(Context context) {
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.titlebar_title_size));
        titleView.setTextColor(ThemeManager.getColor(context, R.color.titlebar_title_color));
        // The label wraps its content and is centred in the frame by gravity, while setSingleLine
        // keeps a long title on one line.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
