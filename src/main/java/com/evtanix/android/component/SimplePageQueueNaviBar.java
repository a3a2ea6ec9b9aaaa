/*
 * Navigation bar that shows the title of the focused page in a page queue. setTitles stores the
 * titles and shows the current one; focus changes then look up the same stored array. Other
 * lifecycle methods do nothing.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.view.SimpleNaviBar;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.OnPageQueueFocusListener;

public class SimplePageQueueNaviBar extends SimpleNaviBar implements
        ComponentLifecycle, OnPageQueueFocusListener {

    private String[] titles;

    public SimplePageQueueNaviBar(Context context) {
        super(context);
    }

    public SimplePageQueueNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the array even when the index is out of range; in that case the shown title stays
     * unchanged. titles must not be null.
     */
    public void setTitles(String[] titles, int currentIndex) {
        this.titles = titles;
        if (currentIndex < titles.length && currentIndex >= 0){
            setTitle(titles[currentIndex]);
        }
    }

    @Override
    public void pageQueueFocusPageChange(int oldIndex, int newIndex,
            int currentIndex) {
        // Only currentIndex chooses the title, and oldIndex and newIndex are ignored. setTitles
        // must have run first, or titles is still null here.
        if (currentIndex < titles.length && currentIndex >= 0) {
            setTitle(titles[currentIndex]);
        }
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    public int OnNotifyProcess(String str) {
        return 0;
    }
}
