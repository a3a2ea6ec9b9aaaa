/*
 * Shows a draggable quote table above a bottom bar of market tabs. After inflation the table is
 * given 4 portrait columns and a column config; when the container comes to the foreground, the
 * bar is filled from the market group matching the table's type key. Switching tabs records a
 * tracking event and reloads the table with a request that carries the chosen tab's market key.
 * selectedIndex is shared state: it survives going to the background and is reused for the initial
 * request on the next foreground. The title bar, with its middle title and search view, is built
 * lazily once and then cached.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.hangqing.tab.ViewSearch;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.ColumnDragableTable;

import java.util.List;

import unnamed.BehaviorTracker;
import unnamed.TitleBarLayouts;
import unnamed.StockColumnConfigs;
import unnamed.OnBottomBarChangedListener;
import unnamed.QihuoConfigManager;
import unnamed.MarketGroup;
import unnamed.MarketItem;
import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.CbasIdProvider;

public class GuoNeiQiHuoBottomBarList extends RelativeLayout implements 
        OnBottomBarChangedListener,
        ComponentContainer,
        CbasIdProvider {

    protected AboveBottomBarDragableTable table;
    protected PageHeaderConfig titleStruct;
    protected ViewSearch searchView;

    private QiHuoBottomBar bottomBar;
    private int selectedIndex = 0;


    public GuoNeiQiHuoBottomBarList(Context context) {
        super(context);
    }

    public GuoNeiQiHuoBottomBarList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuoNeiQiHuoBottomBarList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts require the inflated layout to contain these view types under these IDs; every
        // later method relies on these two fields.
        bottomBar = (QiHuoBottomBar) findViewById(R.id.bottombar);
        table = (AboveBottomBarDragableTable) findViewById(R.id.gwqh_drag_table);

        //设置列数及列数据源
        table.setTotalColumnCountsPortrait(4);
        // createColumnConfig is overridable, so a subclass swaps the column source during this
        // call without touching the rest of the setup.
        table.setConfigParam(createColumnConfig());
    }

    protected ColumnDragableTable.ColumnTableConfig createColumnConfig(){
        return StockColumnConfigs.getGuoneiQihuoConfig();
    }


    @Override
    public void onBottomBarChanged(int oldIndex, int curIndex) {
        // Remembered so that the next foreground builds its initial request for this same tab
        // instead of the first one.
        selectedIndex = curIndex;

        BehaviorTracker.trackEvent(1, buildCbasId(curIndex), null, false);
        table.changeTabel(buildExtraRequest(curIndex));
    }

    /**
     * Keeps only the part of the tab's object after the last '-', so "aa-bb" becomes "bb", giving
     * "hangqing_<cbsId>.bb". Without a dash the whole string is used; if the table or bar is
     * missing, the result is "".
     */
    private String buildCbasId(int type){
        if (table == null || bottomBar == null) {
            return "";
        }

        String btmType = bottomBar.getCBASObj(type);

        if(!TextUtils.isEmpty(btmType)){
            int start = btmType.lastIndexOf("-");
            if (start > -1) {
                btmType = btmType.substring(start+1);
            }
        }
        return  "hangqing_" + table.getCbsId() + "." + btmType;
    }

    /**
     * Two request lines joined by CRLF; the second carries the same per-tab object that
     * buildCbasId trims, but here it is left untrimmed.
     */
    private String buildExtraRequest(int type){
        return "newrealtime=1"
                + "\r\nmarketkey=" + bottomBar.getCBASObj(type);
    }


    @Override
    public PageHeaderConfig getTitleStruct() {
        // The view is built only on the first call, so the table's delay flag is read once, and
        // later changes to it do not rebuild the title.
        if (titleStruct == null) {
            titleStruct = new PageHeaderConfig();
            searchView = (ViewSearch) LayoutInflater.from(getContext()).inflate(R.layout.view_title_search, null, false);

            if(table.isDelayFlag()){
                View view = TitleBarLayouts.createDelayMiddleTitle(getContext(), getTypeName());
                titleStruct.setCenterView(view);
            }else{
                TextView tv = (TextView) TitleBarLayouts.createMiddleTitle(getContext() , getTypeName());
                titleStruct.setCenterView(tv);
            }
            titleStruct.setRightView(searchView);
        }
        return titleStruct;
    }

    /**
     * Returns "" when there is no table or no group for its type key, so the title never shows
     * null.
     */
    protected String getTypeName() {
        MarketGroup group = null;

        if(table != null){
            group = getMarketGroup(table.getTypeKey());

            if(group != null){
                return group.getName();
            }
        }
        return "";
    }


    @Override
    public void onComponentContainerForeground() {
        if(bottomBar == null || table == null){
            return;
        }
        // Runs before the request is built, because it may move selectedIndex to the tab matching
        // the table's parameter.
        initBottomBarData();

        bottomBar.initTheme();
        bottomBar.setmOnBottomBarChangeListener(this);
        table.initExtrReqStr(buildExtraRequest(selectedIndex));
    }

    @Override
    public void onComponentContainerBackground() {
        if (bottomBar != null) {
            // The listener is removed so that tab changes while in the background do not reload
            // the table; it is set again on foreground.
            bottomBar.clear();
            bottomBar.setmOnBottomBarChangeListener(null);
        }
    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Returns early on an empty key or an unknown group, leaving the bar and index unchanged. The
     * loop does not break, so the last matching key wins; if nothing matches, the previous index
     * is kept.
     */
    protected void initBottomBarData() {
        String key = table.getTypeKey();

        if(TextUtils.isEmpty(key)){
            return;
        }
        MarketGroup group = getMarketGroup(key);

        if(group == null){
            return;
        }

        List<MarketItem> bottomBarList = group.getMembers();

        if(table.getParamObject() instanceof String){
            String clickKey = (String) table.getParamObject();
            for(int i = 0; i < bottomBarList.size(); i++){
                if(bottomBarList.get(i).key.equals(clickKey)){
                    selectedIndex = i;
                }
            }
        }
        bottomBar.setmDatas(bottomBarList, selectedIndex);
    }



    protected MarketGroup getMarketGroup(String key) {
        // Only the exact key "main_exchange" goes to the main group; every other key is looked up
        // among the domestic groups.
        if("main_exchange".equals(key)){
            return QihuoConfigManager.getInstance().getMainGroup(key);
        }else{
            return QihuoConfigManager.getInstance().getGuoneiGroup(key);
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public String onComponentCreateCbasId(String type) {
        if (this.table == null) {
            return "";
        }
        return "hangqing_" + table.getCbsId();
    }

}
