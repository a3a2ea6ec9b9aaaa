package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * One tab of TabBar. The subclass layouts (view_tab_single, view_tab_selectbg,
 * view_tab_set_background) have an item as their root; TabBar switches the selected look.
 */
public abstract class BaseTabItem extends RelativeLayout {

    public BaseTabItem(Context context) {
        super(context);
    }

    public BaseTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setTabName(String tabName);

    public abstract void setDefaultBg();

    public abstract void setSelectedBg();

    public abstract void showNewTip(boolean showTip);
}
