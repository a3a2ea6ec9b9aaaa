/*
 * Shows a ten-row quote of five sell and five buy levels on top of StockBaseMMPriceView, which
 * receives the data and draws it. The constructors install the row labels and the IDS column ids.
 * request and requestOnClickToVisible register code 1269 for the stock under the frame id from
 * getFrameId and keep that id in requestFrameId, so removeRequestStruct removes the same key.
 * onTouchEvent highlights a row on press and, on release, reports a decimal price and may try a
 * flash order. clear and onForeground reset the cells to "--" through createLinePaint, depending
 * on state.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.CurLandFrameListener;
import unnamed.NumberUtils;
import unnamed.PriceTradeUtil;
import unnamed.RequestParamsBuilder;
import unnamed.ResponseData;
import unnamed.WeituoAccountManager;

/**
 * <p>五档行情</p>
 */
public class StockWDMM extends StockBaseMMPriceView implements CurLandFrameListener {
    /**
     * The Ids.
     */
    public static final int[] IDS = new int[]{
            0x9c, 0x9d, 0x98, 0x99, 0x22, 0x23, 0x20, 0x21, 0x1e, 0x1f, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d,
            0x96, 0x97, 0x9a, 0x9b};
    /**
     * Rows 0-4 run from 卖5 down to 卖1 and rows 5-9 from 买1 to 买5, so index 4 is the 卖1 row and
     * index 5 the 买1 row.
     */
    private static final String[] priceLabels = {"卖5", "卖4", "卖3", "卖2", "卖1", "买1", "买2", "买3", "买4", "买5"};
    //横屏时使用的frameId
    private int landscapeFrameId = -1;
    private int requestFrameId = -1;
    public static int PRICE_INDEX_SALE_YIDANG = 4;//最外层卖的一档
    public static int PRICE_INDEX_BUY_YIDANG = 5;// 最外层买的一档

    public StockWDMM(Context context) {
        super(context);
        rowLabels = priceLabels;
        priceColumnIds = IDS;
    }

    public StockWDMM(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        rowLabels = priceLabels;
        priceColumnIds = IDS;
    }

    @Override
    public void receive(ResponseData responseData) {
        super.receive(responseData);
    }

    @Override
    protected void notifyPriceChanged() {
        super.notifyPriceChanged();
    }


    @Override
    public void request() {
        // Skips when there is no stock, or when the view is hidden and the utility check does not
        // allow hidden requests.
        if (stockInfo == null || (!HexinUtils.isUseWDHangqing(stockInfo) && getVisibility() != VISIBLE)) {
            return;
        }

        String marktime = this.stockInfo.getCode();
        if (marktime == null || "".equals(marktime)) {
            return;
        }

        RequestParamsBuilder builder = new RequestParamsBuilder(false);
        builder.put("stockcode", marktime);
        int frameId = getFrameId();
        requestFrameId = frameId;
        // Only buffers the request for realtime data; requestOnClickToVisible also sends it at
        // once through MiddlewareProxy.request.
        MiddlewareProxy.justAddRequestToBufferForRealdata(frameId, 1269, getInstanceid(), builder.build());
    }

    private int getFrameId() {
        // In landscape a supplied frame id wins; otherwise the current page's id is used, with
        // 2205 when there is no UI manager or no page.
        if (HexinUtils.isLandscape() && landscapeFrameId != -1) {
            return landscapeFrameId;
        }
        int frameId = 2205;
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            frameId = MiddlewareProxy.getUiManager().getCurrentPage().getPageId();
        }
        return frameId;
    }

    public void requestOnClickToVisible() {
        if (getVisibility() != VISIBLE || stockInfo == null) {
            return;
        }

        String marktime = this.stockInfo.getCode();
        if (marktime == null || "".equals(marktime)) {
            return;
        }

        RequestParamsBuilder builder = new RequestParamsBuilder(false);
        builder.put("stockcode", marktime);
        int frameId = getFrameId();
        requestFrameId = frameId;
        MiddlewareProxy.justAddRequestToBufferForRealdata(frameId, 1269, getInstanceid(), builder.build());
        MiddlewareProxy.request(getFrameId(), 1269, getInstanceid(), builder.build());

    }

    @Override
    public void removeRequestStruct() {
        // Removal is keyed on the frame id the request was buffered under, which getFrameId may no
        // longer give after a rotation or a page change.
        MiddlewareProxy.removeRequestStruct(requestFrameId != -1 ? requestFrameId : getFrameId(), 1269, getInstanceid());
    }

    @Override
    public boolean handleLongClickEvent() {
        // The action is logged only when the base class handled the long click.
        boolean handled = super.handleLongClickEvent();
        if (handled) {
            String action = "wudangxiadan";
            BehaviorTracker.logStockAction(1, action, stockInfo, true);
        }
        return handled;
    }

    @Override
    public void onForeground() {
        super.onForeground();
        if (state == 2) {
            createLinePaint();
        }
        state = 1;
    }

    @Override
    public void clear() {
        // The request is always unregistered. The cells are reset only in state 1, and in state 3
        // the state becomes 2 so that onForeground resets them later.
        removeRequestStruct();
        if (state == 1) {
            createLinePaint();
        } else if (state == 3) {
            state = 2;
        }
    }

    // 重置为无数据状态
    private void createLinePaint() {
        // Builds 20 single-element entries, two per row for ten rows, which matches the 20 entries
        // of IDS.
        this.priceStrings = new String[priceLabels.length * 2][1];
        this.priceColors = new int[priceLabels.length * 2][1];
        for (int i = 0; i < priceLabels.length * 2; i++) {
            priceStrings[i][0] = "--";
            priceColors[i][0] = 0xFFFFFFFF;
        }
        selectedIndex = -1;
        postInvalidate();
    }

    /**
     * 当前的选择的价格
     */
    @Override
    public String getCurrentSelectValueString() {
        String selectStr = null;
        // The selected row's price sits at entry 2*selectedIndex.
        if (priceStrings != null && priceStrings.length > 0 && selectedIndex >= 0 && selectedIndex * 2 < priceStrings.length) {
            String[] priceStr = priceStrings[selectedIndex * 2];
            if (priceStr != null && priceStr.length > 0) {
                selectStr = priceStr[0];
            }
        }
        return selectStr;
    }

    @Override
    public void sendCbasWhenClick() {
        String cbasKey = null;
        if (selectedIndex >= 0 && selectedIndex <= 4) {
            // Example: row 1 gives "sell4", and row 7 falls through to "buy3".
            cbasKey = "sell" + (5 - selectedIndex);
        } else {
            cbasKey = "buy" + (selectedIndex - 4);
        }
        if (cbasKey != null) {
            BehaviorTracker.logStockNamed(String.format(PriceTradeUtil.adaptShandianKey("shandian_pankou.%s"), cbasKey), stockInfo, false);
        }
    }

    @Override
    public void handleBuyEvent() {
        super.handleBuyEvent();
        BehaviorTracker.logStockAction(1, String.format("fenshi_%s.mairu", "wudangxiadan"), null, false);
    }

    @Override
    public void handleSellEvent() {
        super.handleSellEvent();
        BehaviorTracker.logStockAction(1, String.format("fenshi_%s.maichu", "wudangxiadan"), null, false);
    }

    /**
     * 获取指定档位的价格
     */
    public String getPrice(int index) {
        String selectStr = null;
        // index is a row number, not an array index.
        if (priceStrings != null && priceStrings.length > 0 && index >= 0 && 2 * index < priceStrings.length) {
            String[] priceStr = priceStrings[2 * index];
            if (priceStr != null && priceStr.length > 0) {
                selectStr = priceStr[0];
            }
        }

        return selectStr;
    }

    @Override
    public void setmCurLandFrameid(int frameid) {
        landscapeFrameId = frameid;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下的位置
                downX = event.getX();
                downY = event.getY();
                if (HexinUtils.isLandscape()) {
                    return super.onTouchEvent(event);
                }
                // The row is clamped to 0-9; for example, rows of 20 with y at 215 give 10, which
                // becomes 9, and a small negative y truncates to 0.
                int y = (int) ((event.getY() - getPaddingTop()) / rowHeight);
                if (y <= 0) {
                    y = 0;
                } else if (y >= rowLabels.length) {
                    y = rowLabels.length - 1;
                }

                if (y != selectedIndex) {
                    selectedIndex = y;
                }
                //（盘口上）点击出来选中状态
                if (NumberUtils.isDecimal(getCurrentSelectValueString())) {
                    postInvalidate();
                } else {
                    selectedIndex = -1;
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //价格可用
                if (NumberUtils.isDecimal(getCurrentSelectValueString())) {
                    notifySelectPrice(event);
                    // Without a logged-in account the highlight is removed after the price is
                    // reported; a flash order that handles the event ends it here.
                    if (WeituoAccountManager.getInstance().getLastLoginAccount() == null) {
                        clearSelectedBg();
                    }
                    if (tryFlashOrder(event)) {
                        return true;
                    }
                    return super.onTouchEvent(event);
                }
                // A release on a non-decimal cell falls through and is consumed without reaching
                // the base class.
                break;

            case MotionEvent.ACTION_MOVE:
                return super.onTouchEvent(event);

            default:
                // getPageType here returns 1, so other actions are consumed here unless it is
                // overridden to return 2.
                if (getPageType() == 2) {
                    return super.onTouchEvent(event);
                }
                break;

        }
        return true;
    }

    @Override
    protected boolean tryFlashOrder(MotionEvent event) {
        // A gesture that is not a tap clears the highlight before the base class decides whether
        // to place a flash order.
        if (!isTapGesture(event)) {
            clearSelectedBg();
        }
        return super.tryFlashOrder(event);
    }

    @Override
    public int getPageType() {
        return 1;
    }


}
