/*
 * List page for the main contract tab. It reuses the domestic futures list with bottom bar from
 * its superclass and supplies its own groups, columns and header. After inflation it keeps the
 * table's sort state, selects the zhuli button in HqTabTitle and builds the shared overview
 * webview. The static jump method is the entry point HqTabTitle uses to open this page.
 */
package com.evtanix.android.component.hangqing.tab;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.component.hangqing.qihuo.GuoNeiQiHuoBottomBarList;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.MarketGroup;
import unnamed.PageHeaderConfig;
import unnamed.PendingAction;
import unnamed.QihuoConfigManager;
import unnamed.StockAction;
import unnamed.StockColumnConfigs;

/**
 * 主力tab对应的列表页面,展示为主力合约
 */
public class ZhuLiQihuoListPage extends GuoNeiQiHuoBottomBarList {
    public ZhuLiQihuoListPage(Context context) {
        super(context);
    }

    public ZhuLiQihuoListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhuLiQihuoListPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.table.setKeepSortStatus(true);
        // The layout must contain an HqTabTitle with id hq_title, or the cast yields null and
        // selectZhuli throws.
        HqTabTitle title = (HqTabTitle) findViewById(R.id.hq_title);
        title.selectZhuli();
        HangQingZonglanPage.createZonglanBrowser(getContext());
    }

    public static void jump() {
        // The pending action carries the main_industry key and a cbsid extra of zhuli. It is
        // attached to the StockAction so the middleware gets both in one call.
        PendingAction backwardAction = new PendingAction(73, "main_industry");
        backwardAction.putExtra("cbsid", "zhuli");

        StockAction action = new StockAction(1, 2203);
        action.setPendingAction(backwardAction);
        MiddlewareProxy.executorAction(action);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        headerConfig.setShowTitle(false);
        return headerConfig;
    }


    @Override
    public MarketGroup getMarketGroup(String groupKey) {
        // Looks groupKey up among the main-contract groups held by QihuoConfigManager.
        return QihuoConfigManager.getInstance().getMainGroup(groupKey);
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig createColumnConfig() {
        return StockColumnConfigs.getMainContractConfig();
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

}
