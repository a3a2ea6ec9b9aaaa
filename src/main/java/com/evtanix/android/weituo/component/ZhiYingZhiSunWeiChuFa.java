package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BehaviorTracker;
import unnamed.TitleStruct;

/**
 * Query screen backed by a ZhiYingZhiSunWeiChuFaColumnDragableTable. The default range is 10 days
 * and the maximum is 30.
 */
public class ZhiYingZhiSunWeiChuFa extends TradeQuery {
    public ZhiYingZhiSunWeiChuFa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhiYingZhiSunWeiChuFa(Context context) {
        super(context);
    }

    @Override
    protected int getQueryDays() {
        return 10;
    }

    @Override
    protected int getMaxQueryDays() {
        return 30;
    }

    /**
     * dragableTable must be a ZhiYingZhiSunWeiChuFaColumnDragableTable, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void sendQuery() {
        ((ZhiYingZhiSunWeiChuFaColumnDragableTable) this.dragableTable).sendQueryRequest(getStartTime(), getEndTime());
    }

    @Override
    protected void onConfirmClick() {
        BehaviorTracker.logPageToggle("queding", true);
    }

    @Override
    public TitleStruct getTitleStruct() {
        return ((ZhiYingZhiSunWeiChuFaColumnDragableTable) this.dragableTable).getTitleStruct();
    }
}
