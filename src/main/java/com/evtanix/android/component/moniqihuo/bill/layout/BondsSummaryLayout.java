/*
 * Fills the base table with position rows for the given flag. When the trade service reports a
 * login, sendRequest asks it for position details with mode 2 and hands the returned JSON rows to
 * loadJsonRows. Without a login, it releases this view's instance id and sends a middleware
 * request for the current page instead. getHeaders lays out nine columns over those rows.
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
 * @title : 持仓汇总
 */
public class BondsSummaryLayout extends BaseBillLayout {

    public BondsSummaryLayout(Context context) {
        super(context);
    }

    public BondsSummaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BondsSummaryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Answers false to the base class's summary hook, so this table opts out of that step.
     */
    @Override
    protected boolean shouldAppendSummary() {
        return false;
    }

    @Override
    public void sendRequest(final String pageId, String flag) {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            TradeServiceFacade.INSTANCE.queryPositionDetail(flag, 2, new ResultCallback2<List<JSONObject>>() {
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
            // The instance id is released before the request is built, and resolveId() supplies
            // the id sent with it.
            ClientInstanceRegistry.releaseInstanceId(this);
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22832, resolveId(), pageId);
        }
    }

    @Override
    protected CellItem[] getHeaders() {
        // Each column gets the screen width divided by 4.2, truncated to an int. On a 1080-pixel
        // screen that is 257 pixels, so about four columns fit across and all nine span 2313
        // pixels.
        int itemWidth = (int) (ScreenSizeUtils.getScreenWidth(getContext()) / 4.2);
        // The first argument is not the array index: the fifth column carries 10, and the columns
        // after it carry 4 to 7.
        return new CellItem[]{
                new CellItem<>(0, itemWidth, "合约名称"),
                new CellItem<>(1, itemWidth, "持仓量"),
                new CellItem<>(2, itemWidth, "价格"),
                new CellItem<>(3, itemWidth, "逐笔盈亏"),
                new CellItem<>(10, itemWidth, "持仓盯市盈亏"),
                new CellItem<>(4, itemWidth, "昨结算"),
                new CellItem<>(5, itemWidth, "今结算"),
                new CellItem<>(6, itemWidth, "保证金"),
                new CellItem<>(7, itemWidth, "交易所")
        };
    }
}
