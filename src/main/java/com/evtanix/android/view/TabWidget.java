package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The main screen's tab bar: one equal-width button a tab (icon above its name), in the order the
 * tabs are added. A tap tells the listener (the tab activity) the focused tab and the tapped one; the
 * focused tab is drawn selected.
 */
public class TabWidget extends LinearLayout {

    public interface OnTabClickListener {
        /**
         * @return true when the tapped tab takes the focus
         */
        boolean onClick(int fromIndex, int toIndex);
    }

    private static final int COLOR_NORMAL = Color.rgb(0x66, 0x66, 0x66);
    private static final int COLOR_SELECTED = Color.rgb(0xe9, 0x30, 0x30);

    private OnTabClickListener listener;
    private int focusIndex = -1;

    public TabWidget(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setHXTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a tab button with its name and icon; the stat code is kept as the button's tag.
     */
    public void addSubtab(String text, int iconRes, String hxStatCode) {
        final TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setTag(hxStatCode);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(COLOR_NORMAL);
        tab.setTextSize(12);
        if (iconRes != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        final int index = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && listener.onClick(focusIndex, index)) {
                    requestTabFocus(index);
                }
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void requestTabFocus(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
        focusIndex = position;
    }

    public int getFocusIndex() {
        return focusIndex;
    }
}
