/*
 * A LinearLayout that joins the component lifecycle but does nothing at any stage: every lifecycle
 * callback is empty and OnNotifyProcess always returns 0. Runtime parameters are ignored, so the
 * page keeps no state from them.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;

public class CustomservicePage extends LinearLayout implements ComponentLifecycle {
    public CustomservicePage(Context context) {
        super(context);
    }

    public CustomservicePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomservicePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
    public void onForeground() {

    }

    public int OnNotifyProcess(String value) {
        return 0;
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }
}
