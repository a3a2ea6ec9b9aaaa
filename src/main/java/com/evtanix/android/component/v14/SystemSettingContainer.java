/*
 * A plain LinearLayout that satisfies the component-container interface with no behaviour of its
 * own. Every lifecycle hook is empty, it reports the bottom as not visible, supplies no title
 * config and handles no menu item.
 */
package com.evtanix.android.component.v14;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;

public class SystemSettingContainer extends LinearLayout implements ComponentContainer {

    public SystemSettingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

}
