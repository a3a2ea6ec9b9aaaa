/*
 * Fetches trade rows through queryTrades with mode 1 when logged in, sorts them by contract code
 * and passes them to loadJsonRows. Without a login, it releases the instance id and falls back to
 * a middleware page request. getHeaders lays out twelve columns over the rows.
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
 * @title : 平仓明细
 */
public class CloseDetailLayout extends BaseBillLayout {


    public CloseDetailLayout(Context context) {
        super(context);
    }

    public CloseDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseDetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void sendRequest(final String pageId, String flag) {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            TradeServiceFacade.INSTANCE.queryTrades(flag, 1, new ResultCallback2<List<JSONObject>>() {
                // The sort runs in place on the list from the service, before any row is loaded.
                // Collections.sort is stable, so rows with the same stock_code keep the service's
                // order. optString yields an empty string for a missing key, so such rows sort
                // first. The comparison is case-sensitive: "IF2406" comes before "rb2405" because
                // uppercase letters order before lowercase.
                @Override
                public void onSuccess(@NotNull List<JSONObject> values) {
                    //按照合约代码排序
                    Collections.sort(values, (o1, o2) -> o1.optString("stock_code").compareTo(o2.optString("stock_code")));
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
            ClientInstanceRegistry.releaseInstanceId(this);
            // Same fallback as the other tables, but with its own page number.
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22830, resolveId(), pageId);
        }
    }

    @Override
    protected CellItem[] getHeaders() {
        // The width is the screen width divided by 4.2, as in the other tables. On a 1080-pixel
        // screen the twelve columns span 12 × 257 = 3084 pixels.
        int itemWidth = (int) (ScreenSizeUtils.getScreenWidth(getContext()) / 4.2);
        // Keys 0, 9, 12, 13, 16, 17, 18 and 7 are shared with TradeRecodeLayout; keys 19 to 22
        // appear only here.
        return new CellItem[]{
                new CellItem<>(0, itemWidth, "合约名称"),
                new CellItem<>(9, itemWidth, "买卖"),
                new CellItem<>(12, itemWidth, "手数"),
                new CellItem<>(13, itemWidth, "成交价"),
                new CellItem<>(20, itemWidth, "开仓价"),
                new CellItem<>(21, itemWidth, "结算价"),
                new CellItem<>(22, itemWidth, "盯市平仓盈亏"),
                new CellItem<>(16, itemWidth, "手续费"),
                new CellItem<>(19, itemWidth, "开仓日期"),
                new CellItem<>(17, itemWidth, "成交日期"),
                new CellItem<>(18, itemWidth, "成交时间"),
                new CellItem<>(7, itemWidth, "交易所")
        };
    }

}
