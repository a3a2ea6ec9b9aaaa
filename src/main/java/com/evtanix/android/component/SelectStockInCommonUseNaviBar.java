/*
 * Navigation bar that shows a subtitle for a stock-screening model. parseRuntimeParam takes an
 * action, derives a subtitle string from the two ints of an IntRange2 payload and stores it;
 * onForeground later writes that string into the subtitle TextView found in onFinishInflate. The
 * other lifecycle methods do nothing.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.IntRange2;

public class SelectStockInCommonUseNaviBar extends RelativeLayout implements ComponentLifecycle {
	private TextView subTitleView;
	/**
	 * Null until parseRuntimeParam runs; onForeground skips the update in that case, so the
	 * layout's own text remains.
	 */
	private String subTitle;
	
	
	public SelectStockInCommonUseNaviBar(Context context) {
		super(context);
	}

	public SelectStockInCommonUseNaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectStockInCommonUseNaviBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		subTitleView = (TextView) findViewById(R.id.select_stock_sub_title);
	}
	
	@Override
	public void onForeground() {
		if(subTitle != null) {
			subTitleView.setText(subTitle);
		}
	}

	@Override
	public void onPageFinishInflate() {
		
	}

	@Override
	public void onRemove() {
		
	}

	@Override
	public void onBackground() {
		
	}

	@Override
	public void onActivity() {
		
	}
	

	@Override
	public void parseRuntimeParam(ActionArgs action) {
		Object payload = action.getPayload();
		int id = action.getActionId();
		// Both values stay 0 when the action id is not 31 or the payload is not an IntRange2; id 0
		// reaches the outer default branch, so the stored subtitle becomes an empty string rather
		// than staying null.
		int currentPosition = 0; 
		int tempPoolSize = 0;
		if(id == 31 && payload instanceof IntRange2) {
			IntRange2 intRange = (IntRange2) payload;
			currentPosition = intRange.getMin();
			tempPoolSize = intRange.getMax();
		}
		subTitle = getSelectStockSubTitle(currentPosition, tempPoolSize);
	}
	
	/**
	 * The second argument has two roles: for models 4961 and 4963 to 4965 it picks the day prefix,
	 * and for model 4962 it passes through getSelectStockTypeFromModelId unchanged and picks the
	 * indicator name. For example, id 4963 with type 7 gives "60日", then type 2 adds "跌", giving
	 * "60日跌"; id 4962 with type 12 gives "MACD". Ids 65019 and 65020 map to types but reach the
	 * outer default, returning an empty string.
	 */
	public String getSelectStockSubTitle(int id, int type) {
		StringBuffer subTitleBuffer = new StringBuffer();
		int selectStockType = getSelectStockTypeFromModelId(id, type);
		switch (id) {
		case 4961:
		case 4963:
		case 4964:
		case 4965:
			// Type values outside 5 to 10 add no prefix, so only the model suffix is returned.
			switch (type) {
			case 5:
				subTitleBuffer.append("250日");
				break;
			case 6:
				subTitleBuffer.append("100日");
				break;
			case 7:
				subTitleBuffer.append("60日");
				break;
			case 8:
				subTitleBuffer.append("30日");
				break;
			case 9:
				subTitleBuffer.append("10日");
				break;
			case 10:
				subTitleBuffer.append("5日");
				break;
			default:
				break;
			}
			switch (selectStockType) {
			case 1:
				subTitleBuffer.append("涨");
				break;
			case 2:
				subTitleBuffer.append("跌");
				break;
			case 3:
				subTitleBuffer.append("换");
				break;
			case 4:
				subTitleBuffer.append("高");
				break;
			default:
				break;
			}
			break;
		case 4962:
			switch (selectStockType) {
			case 11:
				subTitleBuffer.append("布林线");
				break;
			case 10:
				subTitleBuffer.append("KDJ");
				break;
			case 12:
				subTitleBuffer.append("MACD");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return subTitleBuffer.toString();
	}
	
	
	public int OnNotifyProcess(String callData) {
		return 0;
	}

	@Override
	public void lock() {
		
	}

	@Override
	public void unlock() {
		
	}
	
	// Maps a model id to its select-stock type; model 4962 keeps the type passed in.
	public static int getSelectStockTypeFromModelId(int modelId, int selectStockType) {
		// Any id not listed, including 0, yields 0, which matches no case in the inner switches of
		// getSelectStockSubTitle.
		int type = 0;
		switch (modelId) {
		case 4961:
			type = 1;
			break;
		case 4962:
			type = selectStockType;
			break;
		case 4963:
			type = 2;
			break;
		case 4964:
			type = 3;
			break;
		case 4965:
			type = 4;
			break;
		case 65019:
			type = 101;
			break;
		case 65020:
			type = 102;
			break;
		default:
			type = 0;
			break;
		}
		return type;
	}
	
	
}
