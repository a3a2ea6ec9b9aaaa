/*
 * Hosts a relative layout that supplies a title-bar config with a search bar on its right. Its
 * lifecycle and menu callbacks do nothing, and it keeps the bottom bar visible.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.TitleBarLayouts;

public class HangQingGlobalTableContainer extends RelativeLayout implements ComponentContainer {
    
    public HangQingGlobalTableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public PageHeaderConfig getTitleStruct() {
        // A new config and a newly inflated search bar are created on every call.
        PageHeaderConfig struct = new PageHeaderConfig();
        struct.setRightView(TitleBarLayouts.inflateSearchBar(getContext()));
        return struct;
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
    public boolean onMenuItemSelected(MenuItem param) {
        return false;
    }
    
    @Override
    public boolean getBottomVisiable() {
        return true;
    }
}
