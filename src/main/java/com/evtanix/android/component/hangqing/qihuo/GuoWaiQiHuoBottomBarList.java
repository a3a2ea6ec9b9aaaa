/*
 * Reuses the tab, tracking and title logic of the bottom-bar list above, but shows 3 portrait
 * columns, takes another column config, and looks up every key with getWaipanGroup. Because of
 * that, the parent's "main_exchange" branch never runs here.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.view.table.ColumnDragableTable;

import unnamed.StockColumnConfigs;
import unnamed.QihuoConfigManager;
import unnamed.MarketGroup;

public class GuoWaiQiHuoBottomBarList extends GuoNeiQiHuoBottomBarList {

    public GuoWaiQiHuoBottomBarList(Context context) {
        super(context);
    }

    public GuoWaiQiHuoBottomBarList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuoWaiQiHuoBottomBarList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The parent sets 4 columns and the config first; the count is then replaced with 3.
        super.onFinishInflate();

        //设置列数及列数据源
        table.setTotalColumnCountsPortrait(3);
    }

    @Override
    protected MarketGroup getMarketGroup(String key) {
        return QihuoConfigManager.getInstance().getWaipanGroup(key);
    }

    @Override
    protected ColumnDragableTable.ColumnTableConfig createColumnConfig() {
        return StockColumnConfigs.getGuowaiQihuoConfig();
    }
}
