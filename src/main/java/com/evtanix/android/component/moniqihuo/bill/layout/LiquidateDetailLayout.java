package com.evtanix.android.component.moniqihuo.bill.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.DisplayUtil;
import unnamed.RequestManager;
import unnamed.TableHeader;

/**
 * 交割结算视图
 */
public class LiquidateDetailLayout extends BaseBillLayout {
    
    public LiquidateDetailLayout(Context context) {
        super(context);
    }

    public LiquidateDetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiquidateDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void sendRequest(String date) {
        // Cancels this layout's earlier request first, so only the request for the latest date is
        // outstanding.
        RequestManager.cancelRequest(this);
        // The date string is passed on unchanged as the request parameter.
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22830, getInstanceId(), date);
    }
    
    @Override
    protected TableHeader[] getHeaders() {
        // Width is a 4.2th of the screen, so about four columns fit at once; e.g. 1080 px gives
        // 257 px per column for all twelve.
        int width = (int) (DisplayUtil.getWidth(getContext()) / 4.2);
        // Array order is display order. The first argument of each header differs and does not
        // follow that order.
        TableHeader[] headers = new TableHeader[] {
            new TableHeader<String>(0, width, "合约名称"), new TableHeader<String>(9, width, "买卖"),
            new TableHeader<String>(12, width, "手数"), new TableHeader<String>(13, width, "成交价"),
            new TableHeader<String>(20, width, "开仓价"), new TableHeader<String>(21, width, "结算价"),
            new TableHeader<String>(22, width, "盯市平仓盈亏"), new TableHeader<String>(16, width, "手续费"),
            new TableHeader<String>(19, width, "开仓日期"), new TableHeader<String>(17, width, "成交日期"),
            new TableHeader<String>(18, width, "成交时间"), new TableHeader<String>(7, width, "交易所")
        };
        return headers;
    }
}
