/*
 * A bill layout that requests settlement data for a date and supplies twelve column headers for
 * it. sendRequest releases this view's instance id, then sends the request under the current page
 * id with the id from getInstanceId. getHeaders gives every column the same width, derived from
 * the screen width.
 */
package com.evtanix.android.component.moniqihuo.bill.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.CellItem;
import unnamed.ClientInstanceRegistry;
import unnamed.ScreenSizeUtils;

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
    public void sendRequest(String param, String date) {
        // Releasing comes first so that getInstanceId, called on the next line, supplies the id
        // used for this request.
        ClientInstanceRegistry.releaseInstanceId(this);
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22830, getInstanceId(), date);
    }
    
    @Override
    protected CellItem[] getHeaders() {
        // Every column width is the screen width divided by 4.2, truncated; a 1080 px screen gives
        // 257 px, so about four columns fit in one screen width.
        int width = (int) (ScreenSizeUtils.getScreenWidth(getContext()) / 4.2);
        // Each CellItem pairs a numeric column id with the width and a header label; the ids are
        // not ascending (0, 9, 12, 13, 20...), so columns appear in array order rather than id
        // order.
        CellItem[] headers = new CellItem[] {
            new CellItem<String>(0, width, "合约名称"), new CellItem<String>(9, width, "买卖"),
            new CellItem<String>(12, width, "手数"), new CellItem<String>(13, width, "成交价"),
            new CellItem<String>(20, width, "开仓价"), new CellItem<String>(21, width, "结算价"),
            new CellItem<String>(22, width, "盯市平仓盈亏"), new CellItem<String>(16, width, "手续费"),
            new CellItem<String>(19, width, "开仓日期"), new CellItem<String>(17, width, "成交日期"),
            new CellItem<String>(18, width, "成交时间"), new CellItem<String>(7, width, "交易所")
        };
        return headers;
    }
}
