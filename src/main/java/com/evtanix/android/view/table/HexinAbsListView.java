/*
 * A DividerListView whose only addition is to mark its data as changed through
 * HexinUtils.setDataChanged each time it is detached from the window.
 */
package com.evtanix.android.view.table;

import android.content.Context;
import android.util.AttributeSet;

import com.common.library.divider.DividerListView;
import com.evtanix.util.HexinUtils;

public class HexinAbsListView extends DividerListView {
    
    public HexinAbsListView(Context context) {
        super(context);
    }

    public HexinAbsListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public HexinAbsListView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is set before the superclass detach runs.
        HexinUtils.setDataChanged(this, true);
        super.onDetachedFromWindow();
    }

}
