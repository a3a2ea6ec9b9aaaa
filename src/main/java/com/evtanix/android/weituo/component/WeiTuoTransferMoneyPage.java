package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.DateUtil;
import unnamed.BehaviorTracker;

public class WeiTuoTransferMoneyPage extends TradeQuery {
	public WeiTuoTransferMoneyPage(Context context) {
		super(context);
	}

	public WeiTuoTransferMoneyPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void requestQuery() {
		// The date views show yyyy-MM-dd, and the flow request takes yyyyMMdd. The cast requires
		// tableView to be a WeiTuoTransferMoneyFlow.
		String begintime = DateUtil.convert(startDateView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		String endtime = DateUtil.convert(endDateView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		((WeiTuoTransferMoneyFlow) tableView).sendRequest(begintime, endtime);
	}
	
	@Override
	protected void onConfirm() {
		// Confirm only records a stats event here.
		BehaviorTracker.logPageToggle("queding", true);
	}
}
