package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.DateUtils2;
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
		String begintime = DateUtils2.convertDatePattern(startDateView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		String endtime = DateUtils2.convertDatePattern(endDateView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		((WeiTuoTransferMoneyFlow) tableView).sendRequest(begintime, endtime);
	}
	
	@Override
	protected void onConfirm() {
		// Confirm only records a stats event here.
		BehaviorTracker.logPageToggle("queding", true);
	}
}
