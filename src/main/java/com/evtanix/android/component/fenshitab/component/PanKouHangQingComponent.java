/*
 * Shows real-time quote fields for one instrument in a table view chosen by a layout attribute. A
 * runtime parameter supplies the instrument. Its market decides a type code, and a change of code
 * rebuilds the table with empty columns of that type. request() asks StockRealDataRequest for data
 * for the current page, and receive() fills columns of the current type from each StuffTableStruct
 * reply and pushes them to the table. On foreground it re-themes the nearest ThemeAware ancestor.
 * On activity it clears the table, and on request removal it unregisters the requester.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtanix.android.component.fenshitab.TabContentView;
import com.evtanix.android.component.fenshitab.view.HangQingInfoHeadViewTableView;
import com.evtanix.android.component.fenshitab.view.HangQingInfoTableView;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.FenshiLayoutHelper;
import unnamed.Receiver;
import unnamed.RemovableItem;
import unnamed.ResponseData;
import unnamed.StockRealDataRequest;
import unnamed.StockTableColumns;
import unnamed.ThemeAware;

public class PanKouHangQingComponent extends LinearLayout implements Receiver<ResponseData>, RemovableItem,ComponentLifecycle{
	

	
	/**
	 * Built with this component as the Receiver, so replies arrive in receive.
	 */
	private StockRealDataRequest dataRequester = new StockRealDataRequest(this);

	private EQBasicStockInfo stockInfo;
	
	private boolean useHeadView = false;

	/*真实数据显示表格*/
	private HangQingInfoTableView tableView;
	
	/**
	 * Starts at -1, so the first instrument whose market yields any other code triggers a column
	 * reset.
	 */
	private int hqType = -1;
	
	public PanKouHangQingComponent(Context context) {
		super(context);
	}
	
	
	/**
	 * Only this constructor reads attributes. A component built with the one-argument constructor
	 * keeps useHeadView false.
	 */
	public PanKouHangQingComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
	
	
	private void readAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.PanKouHangQing);
        // Index 1 of the PanKouHang styleable selects the head-view table variant.
        useHeadView = typedArray.getBoolean(1, false);
        typedArray.recycle();
    }
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// tableView is looked up only here and is used without a null check by refreshTheme,
		// onActivity, receive and setmCurrentHQType.
		if(useHeadView){
			tableView = (HangQingInfoHeadViewTableView) findViewById(R.id.headview_hangqing_detail_layout);	
		}else{
			tableView = (HangQingInfoTableView) findViewById(R.id.fenshi_hangqing_detail_layout);	
		}
		
	}
	
	
	/**
	 * Walks up the ancestors recursively and returns the first ThemeAware one. The search returns
	 * null when it reaches a TabContentView or the root without finding one.
	 */
	private ThemeAware findThemeParent(ViewGroup vg){
		ViewGroup parent = (ViewGroup) vg.getParent();
		ThemeAware rst = null;
		if(parent != null){
			if(parent instanceof ThemeAware){
				rst = (ThemeAware) parent;
			}else if(!(parent instanceof TabContentView)){
				rst = findThemeParent(parent);
			}
		}
		return rst;
	}
	
	@Override
	public void onPageFinishInflate() {
	}
	
	@Override
	public void onForeground() {
		refreshTheme();
	}
	
	
	private void refreshTheme(){
		ThemeAware parent = findThemeParent(this);
		if(parent != null){
			parent.initTheme();
		}
		tableView.invalidate();
	}
	@Override
	public void onBackground() {
	}
	@Override
	public void onRemove() {
		ClientInstanceRegistry.releaseInstanceId(this);
	}
	
	@Override
	public void onActivity() {
		// Clears the table whenever the component is activated.
		tableView.clearData();
	}
	

	@Override
	public void parseRuntimeParam(ActionArgs args) {
		if(args != null){
			Object value = args.getPayload();
			// Payloads that are not EQBasicStockInfo are ignored.
			if(value instanceof EQBasicStockInfo){
				EQBasicStockInfo info = (EQBasicStockInfo)value;
				setStockInfo(info);
			}
		}
	}
	
	public int OnNotifyProcess(String pro){
		return 0;	
	}

	@Override
	public void receive(ResponseData t) {
		// Replies of other types are ignored. The table is updated only when fillData reports
		// success, so a failed fill leaves the previous values on screen.
		if (t  instanceof StuffTableStruct) {
			StuffTableStruct srt= (StuffTableStruct) t;
			StockTableColumns  columns= new StockTableColumns(useHeadView,hqType);
			if(columns.fillData(srt)){
				tableView.setData(columns);
			}
		}
	}

	@Override
	public void request() {
		// Uses the last stock set. Before any parameter arrives, stockInfo is null.
		dataRequester.requestRealData(stockInfo, MiddlewareProxy.getCurrentPageId());
	}

	@Override
	public void onRequestRemove() {
		dataRequester.unregister();
	}
	
	public void setStockInfo(EQBasicStockInfo info){
		// A null info keeps the previous stock.
		if(info != null){
			stockInfo = info;
			try{
				int type = FenshiLayoutHelper.getCodeType(stockInfo.getMarket());
				if(type != hqType){
					setmCurrentHQType(type);
				}
			}catch(NumberFormatException e){
				AppLog.logThrowable(e);
			}
		}
	}

	public void setmCurrentHQType(int mCurrentHQType){
		hqType = mCurrentHQType;
		StockTableColumns  columns= new StockTableColumns(useHeadView,hqType);
		// The table is given empty columns of the new type, so values from the previous instrument
		// are not shown under different columns.
		columns.resetData();
		tableView.setData(columns);
	}

	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}
	
}
