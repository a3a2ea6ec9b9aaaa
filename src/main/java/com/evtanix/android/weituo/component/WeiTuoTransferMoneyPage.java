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
	protected void onQueryValidated() {
		// The date views show yyyy-MM-dd, and the flow request takes yyyyMMdd. The cast requires
		// resultTable to be a WeiTuoTransferMoneyFlow.
		String begintime = DateUtils2.convertDatePattern(startTimeView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		String endtime = DateUtils2.convertDatePattern(endTimeView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		((WeiTuoTransferMoneyFlow) resultTable).sendRequest(begintime, endtime);
	}
	
	@Override
	protected void onQueryConfirmed() {
		// Confirm only records a stats event here.
		BehaviorTracker.logPageToggle("queding", true);
	}
}
