/*
 * Bill table of position details. When TradeServiceFacade reports a login, sendRequest queries
 * position details for the given day and passes the returned JSON objects to loadJsonRows.
 * Otherwise it sends a middleware request, and the reply is delivered to receive in
 * BaseBillLayout. getHeaders defines ten columns of equal width.
 */
package com.evtanix.android.component.moniqihuo.bill.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import unnamed.TradeServiceFacade;
import unnamed.CellItem;
import unnamed.ClientInstanceRegistry;
import unnamed.ResultCallback2;
import unnamed.ScreenSizeUtils;
import unnamed.ToastUtils;

public class BondsDetailLayout extends BaseBillLayout {


    public BondsDetailLayout(Context context) {
        super(context);
    }

    public BondsDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BondsDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void sendRequest(String bondsCodeList, String yestday) {
        // Only the logged-in path uses yestday; the other path uses bondsCodeList.
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            TradeServiceFacade.INSTANCE.queryPositionDetail(yestday, 1, new ResultCallback2<List<JSONObject>>() {
                @Override
                public void onSuccess(@NotNull List<JSONObject> data) {
                    // May run on whatever thread the callback uses, because showRows moves the
                    // display to the UI thread.
                    loadJsonRows(data);
                }

                @Override
                public void onError(int code, @NotNull String message) {
                    // An error is shown as an empty result, so the blank tip appears instead of
                    // stale rows, and the code and message are shown to the user.
                    loadJsonRows(Collections.emptyList());
                    ToastUtils.show(message + " (" + code + ")");
                }
            });

        } else {
            //获取持仓明细
            ClientInstanceRegistry.releaseInstanceId(this);
            // The id from resolveId and bondsCodeList go with the request, and the reply comes
            // back through receive.
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22831, resolveId(), bondsCodeList);
        }
    }

    @Override
    protected CellItem[] getHeaders() {
        // Each column is screen width / 4.2 pixels, truncated: 1080 / 4.2 ≈ 257.1 gives 257, so a
        // little over four columns fit across the screen.
        int len = (int) (ScreenSizeUtils.getScreenWidth(getContext()) / 4.2);
        // Each first argument repeats a header's _CODE constant. Columns appear in array order, so
        // the position profit column (10) follows 3 and the open date (19) comes before the
        // exchange (7).
        return new CellItem[]{
                new CellItem<>(0, len, HEAD_STOCK_NAME), new CellItem<>(1, len, HEAD_BOND_SUMMARY_BOND_NUM),
                new CellItem<>(2, len, HEAD_BOND_SUMMARY_PRICE), new CellItem<>(3, len, HEAD_BOND_SUMMARY_PROFIT_LOSS),
                new CellItem<>(10, len, HEAD_BOND_SUMMARY_bounds), new CellItem<>(4, len, HEAD_BOND_SUMMARY_ySettlement),
                new CellItem<>(5, len, HEAD_BOND_SUMMARY_tSettlement), new CellItem<>(6, len, HEAD_BOND_SUMMARY_ensure),
                new CellItem<>(19, len, HEAD_OPEN_DATE), new CellItem<>(7, len, HEAD_BOND_SUMMARY_exchange)
        };
    }
}
