/*
 * Query screen for past trade records. When TradeQuery calls onQueryValidated, it converts the end
 * date text from yyyy-MM-dd to yyyyMMdd and sends it as both the start and the end to its result
 * table, which must be a HistoryChengJiaoColumnDragableTable. Confirming the query only logs a
 * behaviour event.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BehaviorTracker;
import unnamed.DateUtils2;

public class HistoryChengJiao extends TradeQuery {

    public HistoryChengJiao(Context context) {
        super(context);
    }

    public HistoryChengJiao(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onQueryValidated() {
        String endTime = DateUtils2.convertDatePattern(endTimeView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
        ((HistoryChengJiaoColumnDragableTable)resultTable).sendRequest(endTime, endTime);
    }

    @Override
    protected void onQueryConfirmed() {
        BehaviorTracker.logPageToggle("queding", true);
    }

}
