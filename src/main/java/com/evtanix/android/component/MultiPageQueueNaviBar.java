package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.OnPageQueueFocusListener;

/**
 * A navigation bar over a page queue that shows a bar layout of its own for each page:
 * PageContainer gives one layout id a page, and the bar of the page in focus is shown.
 */
public class MultiPageQueueNaviBar extends FrameLayout implements ComponentLifecycle, OnPageQueueFocusListener {

    private int[] resIds;
    private int shownIndex = -1;

    public MultiPageQueueNaviBar(Context context) {
        super(context);
    }

    public MultiPageQueueNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the layouts and shows the one of currentIndex. */
    public void setResIds(int[] resIds, int currentIndex) {
        this.resIds = resIds;
        shownIndex = -1;
        show(currentIndex);
    }

    @Override
    public void pageQueueFocusPageChange(int oldIndex, int newIndex, int currentIndex) {
        show(currentIndex);
    }

    /** An index out of range, or a page without a layout (0), leaves the bar as it is. */
    private void show(int index) {
        if (resIds == null || index < 0 || index >= resIds.length || index == shownIndex || resIds[index] == 0) {
            return;
        }
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(resIds[index], this, true);
        shownIndex = index;
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg) {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onRemove() {
    }
}
