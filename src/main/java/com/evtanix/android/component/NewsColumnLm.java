/*
 * Hosts a NewsGroup found after page inflation and forwards foreground, background and remove
 * events to it. parseRuntimeParam accepts a NewsColumn.ColumnItem payload, keeping its trimmed
 * title for the centered title bar and its zero-based position for the tracking id, then passes
 * the param on to the group. Lifecycle calls made before onPageFinishInflate find no group and do
 * nothing.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

import unnamed.ActionArgs;
import unnamed.CbasIdProvider;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.PageHeaderConfig;
import unnamed.TitleBarLayouts;

public class NewsColumnLm extends LinearLayout implements ComponentLifecycle, ComponentContainer, CbasIdProvider {

    /**
     * Stays -1 until a ColumnItem arrives. getCategoryCode(-1) returns "", so the tracking id
     * would end with a bare underscore.
     */
    private int columnIndex = -1;

    private String columnTitle;

    private NewsGroup newsGroup;

    public NewsColumnLm(Context context) {
        super(context);
    }

    public NewsColumnLm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageFinishInflate() {
        bindViews();
    }

    @Override
    public boolean onMenuItemSelected(android.view.MenuItem menuItem) {
        return false;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
        if (newsGroup != null) {
            newsGroup.onBackground();
        }
    }

    @Override
    public void onForeground() {
        if (newsGroup != null) {
            newsGroup.onForeground();
        }
    }

    public int OnNotifyProcess(String message) {
        return 0;
    }

    @Override
    public void onRemove() {
        if (newsGroup != null) {
            newsGroup.onRemove();
        }
    }

    @Override
    public void parseRuntimeParam(ActionArgs param) {
        Object arg = param.getPayload();
        if (arg instanceof NewsColumn.ColumnItem) {
            NewsColumn.ColumnItem item = (NewsColumn.ColumnItem) arg;
            columnTitle = item.getTitle().trim();
            // The adapter stores a 1-based index, so subtracting 1 recovers the row position; the
            // third row gives 2, which maps to "gongsi".
            columnIndex = item.getIndex() - 1;
            // The param is forwarded only for ColumnItem payloads; other payloads are ignored
            // entirely.
            if (newsGroup != null) {
                newsGroup.parseRuntimeParam(param);
            }
        }
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig struct = new PageHeaderConfig();
        struct.setCenterView(TitleBarLayouts.createMiddleTitle(getContext(), columnTitle));
        return struct;
    }

    @Override
    public String onComponentCreateCbasId(String originId) {
        // For example, originId "x" with columnIndex 0 yields "x_zijin".
        return originId + "_" + NewsColumn.ColumnItem.getCategoryCode(columnIndex);
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    private void bindViews() {
        // Assigned once per page inflation; the lifecycle methods above check it for null before
        // forwarding.
        newsGroup = (NewsGroup) findViewById(R.id.news_group);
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
}
