/*
 * Shows a column table with a fixed list of eight column ids and header names read from a
 * string-array resource. When the base table asks for its configuration, getBaseDataCollect takes
 * the table type and page id from the current page. It also registers a default sort state for the
 * start frame if none exists, then returns a ColumnTableConfig built from these fields. Header
 * styling is set after inflation and reapplied only when the theme id changes; the container
 * lifecycle callbacks do nothing.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.PageStateSaver;
import unnamed.SortStateData;
import unnamed.UiManager;

public class HangQingGJGJSTable extends ColumnDragableTable implements ComponentContainer, PageStateSaver {

    public static final String CBS_FLAG = "hangqing";
    public static final String GCX_NO_OPEN = "0";

    private int tableType;
    /**
     * Passed unchanged, in this order, to every ColumnTableConfig.
     */
    private final int[] columnIds = {
            55,
            10,
            34818,
            34821,
            13,
            65,
            66,
            4
    };
    private String[] groupNames = null;
    /**
     * Defaults for the config; subscribeData replaces pageId with the current page id whenever a
     * current page exists.
     */
    private int startFrameId = 4100;
    private int pageId = 2357;
    private int dataFrameId = 4015;

    public HangQingGJGJSTable(Context context) {
        super(context);
    }

    /**
     * Only this constructor loads groupNames, so a table built with the one-argument constructor
     * passes null header names.
     */
    public HangQingGJGJSTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.showConfirmDialog();

    }


    /**
     * 读取表头名称
     */
    private void showConfirmDialog() {
        groupNames = this.getContext().getResources().getStringArray(R.array.tjgjs_gj);
    }

    private void requestListFocus() {
        // Registers a default sort state only once per start frame id; its sort string matches the
        // extra text given to the config.
        if (ColumnDragableTable.getSortStateData(startFrameId) == null) {
            SortStateData ss = new SortStateData(
                    0, -1, null,
                    "sortorder=0\r\nsortid=-1\r\nmarketid=1", 1);
            ColumnDragableTable.addFrameSortData(startFrameId, ss);
        }
        overlayEnabled = true;
    }

    /**
     * 根据当前页面设置表格类型
     */
    private void subscribeData() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        // With no UiManager or current page, pageId stays at 2357 and tableType at 0.
        if (null != uiManager && null != uiManager.getCurrentPage()) {
            int reqPageId = uiManager.getCurrentPage().getPageId();
            switch (reqPageId) {
                // Page 2357 gives type 6 and 2358 gives type 7; any other page keeps the previous
                // tableType but still replaces pageId.
                case 2357:
                    tableType = 6;
                    break;
                case 2358:
                    tableType = 7;
                    break;
            }
            pageId = reqPageId;

        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 调整界面背景色
        setBackgroundColor(ThemeManager.getColor(this.getContext(), R.color.color_f5f5f5_212125));
        // Fixed columns are left-aligned and content columns right-aligned; the -1 values are
        // passed for both header dividers.
        setHeaderFixColumnVisisble(true);
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(-1);
        header.setmMarketId(1);
        header.setmFixedColumnGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        header.setmContentColumnGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void applyTheme() {
        // Runs only when the theme id has changed, so repeated calls under the same theme do
        // nothing.
        if (themeId != ThemeManager.getCurrentTheme()) {
            themeId = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_f5f5f5_212125));
            if (null != listView) {

                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            if (null != header) {
                header.initTheme();
            }
        }
    }

    @Override
    public void adjustColumnWidths() {
        computeColumnWidths();
    }

    @Override
    public String getExtrRequestStr(boolean fristRequest) {
        return null;
    }

    @Override
    public ColumnTableConfig getBaseDataCollect() {
        // subscribeData runs before the config is built, so pageId and tableType match the page on
        // screen at request time.
        this.setNeedHeaderrestoreButton(true);
        subscribeData();
        requestListFocus();
        ColumnTableConfig collect = new ColumnTableConfig(
                startFrameId,
                dataFrameId,
                pageId,
                tableType,
                columnIds,
                groupNames,
                "sortorder=0\r\nsortid=-1\r\nmarketid=1");
        return collect;
    }

    @Override
    public View getFooterView() {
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
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig config = new PageHeaderConfig();
        // Only hides the left part of the title bar.
        config.setShowLeft(false);
        return config;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }



    @Override
    public void savePageState() {

    }
}
