/*
 * Shows a two-row price panel labelled sell price and buy price, built on an inherited base view
 * and using StockWDMM's field ids. request buffers a realdata request for the stock under a frame
 * id chosen from orientation or the current page, and clear removes it under that same id. A state
 * value decides whether foregrounding or clearing resets the panel to "--" placeholders. Long
 * presses and buy or sell actions add behavior logs after the base handling.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.CurLandFrameListener;
import unnamed.RequestParamsBuilder;
import unnamed.ResponseData;

/**
 * 一档买卖盘
 *
 */
public class StockYDMM extends StockBaseMMPriceView implements CurLandFrameListener{

	/**
	 * Row 0 is the sell price and row 1 the buy price, matching the selectedIndex cases in
	 * getCurrentSelectValueString.
	 */
	protected static final String [] priceLabels = new String [] {
		"卖价","买价",};
	
	/**
	 * Reuses StockWDMM's field table, so priceStrings has one entry per id.
	 */
	private static final int [] fieldIds = StockWDMM.IDS;
	/**
	 * Set through setmCurLandFrameid; -1 means no landscape frame. requestFrameId stays -1 until
	 * request runs.
	 */
	private int landscapeFrameId  = -1;
	private int requestFrameId = -1;
	
    public StockYDMM(Context cxt) {
        super(cxt);
		// Both fields are inherited and are set right after the base constructor.
		rowLabels = priceLabels;
		priceColumnIds = fieldIds;
    }

    public StockYDMM(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);
		rowLabels = priceLabels;
		priceColumnIds = fieldIds;
    }
    
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleLongClickEvent();
			}
		});
    }
    
    /**
     * Logs the long press only when the base class handled it.
     */
    public boolean handleLongClickEvent() {
		if(super.handleLongClickEvent()){
			BehaviorTracker.logStockAction(1, "maimaixiadan", stockInfo, true);//一档买卖盘盘口长按
			return true;
		}
		return false;
	}
    
	@Override
	public void receive(ResponseData data) {
		super.receive(data);
	}
	/**
	 * Left empty, so this panel sends no price-change notifications.
	 */
	@Override
	protected void notifyPriceChanged() {
	}
	private int getFrameId(){
		// Uses the landscape frame when in landscape with one set, then the current page id, and
		// otherwise falls back to 2205.
		if(HexinUtils.isLandscape() && landscapeFrameId!=-1){
			return landscapeFrameId;
		}
		if(MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null){
			return MiddlewareProxy.getUiManager().getCurrentPage().getPageId();
		}
		return 2205;
	}
    /**
     *联网请求 ，单发一次
     */
    public void request(){
    	// Hidden panels buffer no request.
    	if(getVisibility() != View.VISIBLE){
    		return;
    	}
    	if(stockInfo !=null){
    		String stockCode = stockInfo.getCode();
    		if(stockCode == null || "".equals(stockCode)){
    			return;
    		}
    		RequestParamsBuilder paramsBuilder = new RequestParamsBuilder(false);
    		paramsBuilder.put("stockcode",stockCode);
    		// Only buffers the 1269 realdata request and sends nothing here. The frame id is kept
    		// so removeRequestStruct uses the same one, since getFrameId changes with
    		// orientation and the current page.
    		requestFrameId = getFrameId();
    		MiddlewareProxy.justAddRequestToBufferForRealdata(requestFrameId, 1269, getInstanceid(), paramsBuilder.build());
    	}
    }
    
    public void removeRequestStruct() {
    	// Uses the frame id saved by the last request, or the current one if request never ran.
    	MiddlewareProxy.removeRequestStruct(requestFrameId != -1 ? requestFrameId : getFrameId(), 1269, getInstanceid());
	}

    public void onForeground(){
    	super.onForeground();
    	// A panel in state 2 is reset to placeholders before it becomes state 1.
    	if(state == 2){
    		resetData();
    	}
    	state = 1;
    }

	@Override
	public void clear() {
		// The buffered request is always removed; state 1 then resets the data, and state 3
		// becomes 2.
		removeRequestStruct();
		if (state == 1) {
			resetData();
		}else if(state == 3){
			state = 2;
		}
	}
	
	private void resetData() {
		selectedIndex = -1;
		// One "--" value and color -1 for each field id; the selection is cleared too.
		priceStrings = new String [fieldIds.length][1];
		priceColors = new int [fieldIds.length][1];
		for (int i = 0, n = priceStrings.length; i < n; i++) {
			priceStrings[i][0] = "--";
			priceColors[i][0] = -1;
		}
		postInvalidate();
	}
	@Override
	public String getCurrentSelectValueString() {
		int index = -1;
		// Maps row 0 and row 1 to StockWDMM's price indexes and reads entry index * 2. Any other
		// selection returns null.
		if (selectedIndex == 0) {
			index = StockWDMM.PRICE_INDEX_SALE_YIDANG;
		} else if (selectedIndex == 1) {
			index = StockWDMM.PRICE_INDEX_BUY_YIDANG;
		}
		
		if (priceStrings != null && priceStrings.length > 0 && index >= 0) {
			if (index * 2 < priceStrings.length) {
				String [] priceData = priceStrings[index * 2];
				if (priceData != null && priceData.length > 0) {
					return priceData[0];
				}
			}
		}
		
		return null;
	}
	
	/**买入时的统计上报*/
	public void handleBuyEvent() {
		// The base handling runs first, then the log is sent.
		super.handleBuyEvent();
		BehaviorTracker.logStockAction(1, String.format("fenshi_%s.mairu", "maimaixiadan"), null, false);//一档买卖盘点击购买
	}
	
	/**卖出时的统计上报*/
	public void handleSellEvent() {
		super.handleSellEvent();
		BehaviorTracker.logStockAction(1, String.format("fenshi_%s.maichu", "maimaixiadan"), null, false);//一档买卖盘点击卖出
	}

	@Override
	public void sendCbasWhenClick() {
		//统计在handleBuyEvent和handleSellEvent中上报
	}

	@Override
	public int getPageType() {
		return 3;
	}

	@Override
	public void setmCurLandFrameid(int frameid) {
		landscapeFrameId = frameid;
	}
	
}
