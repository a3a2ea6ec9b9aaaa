/*
 * Sets up a `TradeQuery` page with a default span of 10 and a cap of 30. Once the date range is
 * validated, it is passed to the result table's `sendQueryRequest`. Confirm taps are logged, and
 * the page header comes from that table.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BehaviorTracker;
import unnamed.PageHeaderConfig;

public class ZhiYingZhiSunWeiChuFa extends TradeQuery {
    public ZhiYingZhiSunWeiChuFa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhiYingZhiSunWeiChuFa(Context context) {
        super(context);
    }

    @Override
    protected int getQueryDays() {
        // Default query span handed to `TradeQuery`; `getMaxQueryDays` bounds it at 30.
        return 10;
    }

    @Override
    protected int getMaxQueryDays() {
        return 30;
    }

    /**
     * resultTable must be a ZhiYingZhiSunWeiChuFaColumnDragableTable, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void onQueryValidated() {
        ((ZhiYingZhiSunWeiChuFaColumnDragableTable) this.resultTable).sendQueryRequest(getStartTime(), getEndTime());
    }

    @Override
    protected void onQueryConfirmed() {
        // Only logs the "queding" toggle; the query itself goes out from `onQueryValidated`.
        BehaviorTracker.logPageToggle("queding", true);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // Like `onQueryValidated`, this casts `resultTable` and fails if it is another table type.
        return ((ZhiYingZhiSunWeiChuFaColumnDragableTable) this.resultTable).getTitleStruct();
    }
}
