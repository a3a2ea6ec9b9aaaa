/*
 * A RelativeLayout page that shows a list in an AboveBottomBarDragableTable found after inflation
 * and set up for the "all-main" type key. onFinishInflate configures the table once. Each time the
 * container comes to the foreground, the page hands the table a cbas prefix and an extra request
 * string, both built from that same type key. The title bar mirrors HangQingSelfcodePage with the
 * checked button swapped: zhuli_btn is checked, and tapping zixuan_btn logs the click and executes
 * a StockAction.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.ConfigParamProvider;
import unnamed.SelfStockListener;
import unnamed.BehaviorTracker;
import unnamed.TitleStruct;

/**
 * 主力期货
 */
public class ZhuLiQihuoListPage extends RelativeLayout implements SelfStockListener {

    /** 悬浮列表 */
    private AboveBottomBarDragableTable dragTable;
    
    public ZhuLiQihuoListPage(Context context) {
        super(context);
    }

    public ZhuLiQihuoListPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZhuLiQihuoListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain gwqh_drag_table of this type, because the following
        // calls run on it without a check.
        dragTable = (AboveBottomBarDragableTable) findViewById(R.id.gwqh_drag_table);
        dragTable.setTotalColumnCountsPortrait(4);
        dragTable.setConfigParam(ConfigParamProvider.getConfigParam());
        // getCbasPrefix and getExtraReqText both read this type key later, so it has to be set
        // before the page first reaches the foreground.
        dragTable.setTypeKey("all-main");
        dragTable.setNeedHeaderrestoreButton(true);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
    
    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        Context context = getContext();
        View middle = LayoutInflater.from(context).inflate(R.layout.view_stock_hangqing_menu, null);
        CheckedTextView zixuanBtn = (CheckedTextView) middle.findViewById(R.id.zixuan_btn);
        zixuanBtn.setChecked(false);
        CheckedTextView zhuliBtn = (CheckedTextView) middle.findViewById(R.id.zhuli_btn);
        zhuliBtn.setChecked(true);
        // Only zixuan_btn gets a listener on this page; the checked zhuli_btn has none.
        zixuanBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                BehaviorTracker.logStockAction(1, "zixuan", null, true);
                MiddlewareProxy.executorAction(new StockAction(1, 2201));
            }
        });
        titleStruct.setMiddleView(middle);
        View right = LayoutInflater.from(context).inflate(R.layout.view_title_search, null, false);
        titleStruct.setRightView(right);
        View left = LayoutInflater.from(context).inflate(R.layout.view_title_market, null, false);
        titleStruct.setLeftView(left);
        return titleStruct;
    }

    @Override
    public void onComponentContainerForeground() {
        // Skips configuration when the page reaches the foreground before inflation has set
        // dragTable.
        if (dragTable == null) {
            return;
        }
        // Both values are set again on every foreground, always from the table's current type key.
        dragTable.setCbasPrefix(getCbasPrefix());
        dragTable.initExtrReqStr(getExtraReqText());
    }

    /**
     * 获得cbas打点，定位与悬浮列表
     * @return cbas字符串
     */
    private String getCbasPrefix() {
        if (dragTable == null) {
            return "";
        }
        // With the type key set in onFinishInflate this returns "hangqing_all-main".
        return "hangqing_" + dragTable.getTypeKey();
    }
    
    /**
     * 期货请求 键
     * @return 后面字符串
     */
    private String getExtraReqText(){
    	// Called only from onComponentContainerForeground after its null check. With "all-main" it
    	// yields "newrealtime=1\r\nmarketkey=all-main", which is two key=value lines separated by
    	// CRLF.
    	return "newrealtime=1\r\nmarketkey="+dragTable.getTypeKey();
    }
    
    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

}
