/*
 * Hosts the transfer result page as a RelativeLayout component container. After inflation it hides
 * the view with id advise_and_feedback, builds its title bar through
 * FeedbackViewHelper.createServiceBar, and keeps the bottom bar hidden. Its lifecycle callbacks do
 * nothing.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.FeedbackViewHelper;

public class WeiTuoTransferResultPage extends RelativeLayout implements ComponentContainer {
    public WeiTuoTransferResultPage(Context context) {
        super(context);
    }

    public WeiTuoTransferResultPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hiding happens after super.onFinishInflate, once the child views have been inflated.
        FeedbackViewHelper.hideFeedbackView(this, R.id.advise_and_feedback);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return FeedbackViewHelper.createServiceBar(getContext());
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Returns false, so no menu item is handled here.
        return false;
    }
}
