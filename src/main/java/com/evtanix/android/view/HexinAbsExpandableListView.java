/*
 * An ExpandableListView that calls HexinUtils.setDataChanged(this, true) each time it leaves its
 * window, before the standard detach runs.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.evtanix.util.HexinUtils;

public class HexinAbsExpandableListView extends ExpandableListView {
    public HexinAbsExpandableListView(Context context) {
        super(context);
    }

    public HexinAbsExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexinAbsExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Runs before super.onDetachedFromWindow, while the view is still attached.
        HexinUtils.setDataChanged(this, true);
        super.onDetachedFromWindow();
    }

}
