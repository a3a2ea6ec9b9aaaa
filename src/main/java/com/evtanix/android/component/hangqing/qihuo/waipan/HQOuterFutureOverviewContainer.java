/*
 * Hosts the outer-futures overview screen as a component container whose lifecycle callbacks do
 * nothing. Its only work is to build the page header: the title is shown and a search view sits on
 * the right side.
 */
package com.evtanix.android.component.hangqing.qihuo.waipan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;

public class HQOuterFutureOverviewContainer extends LinearLayout implements ComponentContainer {
    public HQOuterFutureOverviewContainer(Context context) {
        super(context);
    }

    public HQOuterFutureOverviewContainer(Context context, AttributeSet attrs) {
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
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        headerConfig.setShowTitle(true);
        // Inflated with a null parent and attachToRoot false, so the header owner decides where
        // the view is attached. A new view is inflated on every getTitleStruct call.
        View rightView = LayoutInflater.from(getContext()).inflate(R.layout.view_title_search, null, false);
        headerConfig.setRightView(rightView);
        return headerConfig;
    }
}
