/*
 * The settings are applied only after inflation, so an instance created in code keeps the default
 * over-scroll and scroll bar unless the caller sets them itself, as ColumnDragableTable does.
 */
package com.evtanix.android.view.table.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evtanix.android.view.table.HexinAbsListView;

/**
 * 禁用越界滚动并隐藏垂直滚动条的列表视图
 */
public class OverScrollNeverListView extends HexinAbsListView {

    public OverScrollNeverListView(Context context) {
        super(context);
    }

    public OverScrollNeverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollNeverListView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after the parent's inflation handling, so these values replace whatever the layout
     * attributes set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
    }
}
