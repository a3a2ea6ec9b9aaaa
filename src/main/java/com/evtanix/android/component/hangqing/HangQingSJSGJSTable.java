/*
 * Shows a column table built on SelfSelectionColumnDragableTable. Each getBaseDataCollect call
 * creates a new configuration from StockColumnConfigs.create(). It then sets the request id to the
 * current page id and the page type to 7 or 6, and registers a default sort state for the config's
 * control id if none exists. The header is styled after inflation with market id 3 and four
 * portrait columns, and the title bar carries a search view on its right while the bottom bar
 * stays hidden.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.evtanix.android.component.hangqing.qihuo.SelfSelectionColumnDragableTable;
import com.evtanix.android.component.hangqing.tab.ViewSearch;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.PageStateSaver;
import unnamed.SortStateData;
import unnamed.StockColumnConfigs;
import unnamed.UiManager;

public class HangQingSJSGJSTable extends SelfSelectionColumnDragableTable implements ComponentContainer, PageStateSaver {
    
    public HangQingSJSGJSTable(Context context) {
        super(context);
    }
    
    /**
     * Only this constructor enables the overlay; the one-argument constructor leaves it at the
     * base value.
     */
    public HangQingSJSGJSTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.showConfirmDialog();
    }
    
    private void showConfirmDialog() {
        overlayEnabled = true;
    }
    
    private void requestListFocus() {
        // dataCollect must already be assigned; the sort state is added only when the control id
        // has none, using the config's extra text as its sort string and type 3.
        if (ColumnDragableTable.getSortStateData(dataCollect.getCtrlId()) == null) {
            String sortInfo = dataCollect.getExtraText();
            SortStateData ss = new SortStateData(
                    0, -1, null,
                    sortInfo, 3);
            ColumnDragableTable.addFrameSortData(dataCollect.getCtrlId(), ss);
        }
    }
    
    /**
     * 根据当前页面设置表格类型
     */
    private void subscribeData() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (null != uiManager && null != uiManager.getCurrentPage()) {
            int reqPageId = uiManager.getCurrentPage().getPageId();
            // Page 2353 gives type 7 and any other page gives 6; with no current page the values
            // from StockColumnConfigs.create() stay.
            int tableType = reqPageId == 2353 ? 7 : 6;
            dataCollect.setRequestId(reqPageId);
            dataCollect.setPageType(tableType);
        }
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 调整界面背景色
        setBackgroundColor(ThemeManager.getColor(this.getContext(), R.color.color_f5f5f5_212125));
        setHeaderFixColumnVisisble(true);
        // Four columns are shown in portrait.
        setTotalColumnCountsPortrait(4);
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(-1);
        header.setmFixedColumnGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        header.setmContentColumnGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        header.setmMarketId(3);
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
        // A new config replaces the previous one on every call; subscribeData and requestListFocus
        // both read dataCollect, so they must follow this assignment.
        dataCollect = StockColumnConfigs.create();
        this.setNeedHeaderrestoreButton(true);
        subscribeData();
        requestListFocus();
        return dataCollect;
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
        ViewSearch searchView = (ViewSearch) LayoutInflater.from(getContext()).inflate(
                R.layout.view_title_search, null, false);
        // The same search view is set as the right view twice, and the centre view is left null.
        config.setRightView(searchView);
        config.setCenterView(null);
        config.setRightView(searchView);
        return config;
    }

    @Override
    public boolean getBottomVisiable() {
        // Returns false, while the other containers here return true.
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
    
}
