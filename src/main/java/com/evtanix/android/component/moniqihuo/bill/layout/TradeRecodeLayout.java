/*
 * Fetches trade rows through queryTrades with mode 2 when logged in and passes them unsorted to
 * loadJsonRows. Without a login, it releases the instance id and sends a middleware page request
 * instead. getHeaders lays out eleven columns over those rows.
 */
package com.evtanix.android.component.moniqihuo.bill.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import unnamed.CellItem;
import unnamed.ResultCallback2;
import unnamed.TradeServiceFacade;
import unnamed.ClientInstanceRegistry;
import unnamed.ScreenSizeUtils;
import unnamed.ToastUtils;

/**
 * @title : 成交记录
 */
public class TradeRecodeLayout extends BaseBillLayout {

    public TradeRecodeLayout(Context context) {
        super(context);
    }

    public TradeRecodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeRecodeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void sendRequest(final String pageId, String flag) {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            // This is the same query CloseDetailLayout makes, except for mode 2 and the missing
            // sort, so rows keep the order the service returns.
            TradeServiceFacade.INSTANCE.queryTrades(flag, 2, new ResultCallback2<List<JSONObject>>() {
                @Override
                public void onSuccess(@NotNull List<JSONObject> values) {
                    loadJsonRows(values);
                }

                @Override
                public void onError(int code, @NotNull String msg) {
                    // An error clears the table and shows the code and message to the user.
                    loadJsonRows(Collections.emptyList());
                    ToastUtils.show(msg + " (" + code + ")");
                }
            });
        } else {
            // Released before the middleware request; resolveId() then supplies the id sent with
            // it.
            ClientInstanceRegistry.releaseInstanceId(this);
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22829, resolveId(), pageId);
        }
    }

    @Override
    protected CellItem[] getHeaders() {
        // Screen width divided by 4.2, truncated: 257 pixels on a 1080-pixel screen, so the eleven
        // columns span 2827 pixels.
        int itemWidth = (int) (ScreenSizeUtils.getScreenWidth(getContext()) / 4.2);
        // Among the three tables, keys 8, 14 and 15 appear only here; the rest are shared with
        // CloseDetailLayout.
        return new CellItem[]{
                new CellItem<>(0, itemWidth, "合约名称"),
                new CellItem<>(9, itemWidth, "买卖"),
                new CellItem<>(8, itemWidth, "开平"),
                new CellItem<>(12, itemWidth, "手数"),
                new CellItem<>(13, itemWidth, "成交价"),
                new CellItem<>(14, itemWidth, "成交额"),
                new CellItem<>(15, itemWidth, "平仓盈亏"),
                new CellItem<>(16, itemWidth, "手续费"),
                new CellItem<>(17, itemWidth, "成交日期"),
                new CellItem<>(18, itemWidth, "成交时间"),
                new CellItem<>(7, itemWidth, "交易所")
        };
    }

}
