/*
 * Hosts the outer-futures screen as a component container. Its lifecycle callbacks are empty, so
 * it keeps no state. Its only work is to select the outer-market tab after inflation, hide the
 * page title and keep the bottom bar visible.
 */
package com.evtanix.android.component.hangqing.qihuo.waipan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.component.hangqing.tab.HqTabTitle;
import com.evtanix.android.futures.R;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;

public class HQOuterFutureContainer extends LinearLayout implements ComponentContainer {

    public HQOuterFutureContainer(Context context) {
        super(context);
    }

    public HQOuterFutureContainer(Context context, AttributeSet attrs) {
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
    protected void onFinishInflate() {
        // Children from the layout exist only after the super call, so the lookup below must
        // follow it. The cast assumes the view with this id is an HqTabTitle.
        super.onFinishInflate();
        ((HqTabTitle) findViewById(R.id.hq_title)).selectWaiPan();
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        headerConfig.setShowTitle(false);
        return headerConfig;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }
}
