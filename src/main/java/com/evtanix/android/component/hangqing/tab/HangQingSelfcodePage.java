/*
 * Shows the self-selected list page under the market tab. After inflation it marks the zixuan
 * button of the HqTabTitle child as selected. It also builds the shared overview webview, so the
 * webview already exists and has started loading when HangQingZonglanPage is shown. It hides the
 * page title, keeps the bottom bar visible, handles no menu items, and does nothing on foreground,
 * background or removal.
 */
package com.evtanix.android.component.hangqing.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;

/**
 * 行情tab下的自选页
 */
public class HangQingSelfcodePage extends LinearLayout implements ComponentContainer {

    public HangQingSelfcodePage(Context context) {
        super(context);
    }

    public HangQingSelfcodePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HangQingSelfcodePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain an HqTabTitle with id hq_title; otherwise findViewById returns
        // null and selectZixun throws.
        HqTabTitle hqtitle = (HqTabTitle) findViewById(R.id.hq_title);
        hqtitle.selectZixun();
        HangQingZonglanPage.createZonglanBrowser(getContext());
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        headerConfig.setShowTitle(false);
        return headerConfig;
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
        return true;
    }

}
