/*
 * Sets up a `TradeQuery` page with a default span of 10 and a cap of 30. Once the date range is
 * validated, it is forwarded to the result table's `sendQueryRequest`. Confirm taps are logged as
 * a behavior event.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BehaviorTracker;

public class ZhiYingZhiSunYiChuFa extends TradeQuery {
    public ZhiYingZhiSunYiChuFa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhiYingZhiSunYiChuFa(Context context) {
        super(context);
    }

    @Override
    protected int getQueryDays() {
        // Default query span handed to `TradeQuery`; the cap is 30 below.
        return 10;
    }

    @Override
    protected int getMaxQueryDays() {
        return 30;
    }

    /**
     * resultTable must be a ZhiYingZhiSunYiChuFaColumnDragableTable, or this cast throws.
     */
    @Override
    protected void onQueryValidated() {
        ((ZhiYingZhiSunYiChuFaColumnDragableTable) this.resultTable).sendQueryRequest(getStartTime(), getEndTime());
    }

    @Override
    protected void onQueryConfirmed() {
        // Only logs the "queding" toggle; the request is sent from `onQueryValidated`.
        BehaviorTracker.logPageToggle("queding", true);
    }
}
