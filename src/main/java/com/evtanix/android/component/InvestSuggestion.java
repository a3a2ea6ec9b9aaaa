/*
 * Page container with no behaviour: it supplies no title bar struct, keeps the bottom bar hidden,
 * handles no menu item and ignores each container lifecycle call.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;

/**
 * 投资建议
 *
 */
public class InvestSuggestion extends RelativeLayout implements ComponentContainer {
    public InvestSuggestion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // Null means this page supplies no title bar configuration.
        return null;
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
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
