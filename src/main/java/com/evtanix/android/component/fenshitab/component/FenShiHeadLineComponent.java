/*
 * A LinearLayout that shows a headline row of quote fields for one stock, with a curve text view
 * and a popup panel. parseRuntimeParam stores the stock and picks a page type from its market.
 * request and requestNow send a real-time request keyed by the stock code. receive fills a
 * StockColumnSet from each StuffTableStruct reply and passes it to the headline view. A tap in
 * portrait for markets that FenshiLayoutHelper.isSpecialCode accepts opens the popup. The curve
 * view is hidden while the popup shows and made visible again when it is dismissed.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evtanix.android.component.curve.view.CurveColorView;
import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.MarketTypeUtils;
import unnamed.FenshiLayoutHelper;
import unnamed.CurLandFrameListener;
import unnamed.HeadLinePopupWindow;
import unnamed.StockColumnSet;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;

public class FenShiHeadLineComponent extends LinearLayout implements CurLandFrameListener, View.OnClickListener, PopupWindow.OnDismissListener, ComponentLifecycle, DataReceiver {
    public static final String TAG = "FenShiHeadLineComponent";

    /**
     * Set only by parseRuntimeParam and null until then, so request, requestNow and showPopup do
     * nothing before a stock arrives.
     */
    private EQBasicStockInfo stockInfo;
    private CurveColorView curveColorView;
    private FenShiHeadLineView headLineView;
    private int pageType;
    /**
     * Read from the XML attribute and never changed afterwards; resolveMarketType falls back to it
     * when no market rule matches.
     */
    private int defaultPageType;
    /**
     * -1 means no landscape frame has been set, and getFrameid then uses the current page id.
     */
    private int landscapeFrameId = -1;

    private HeadLinePopupWindow popupWindow;
    /**
     * Records that showPopup hid the curve view, so onDismiss makes it visible only if it was
     * visible before.
     */
    private boolean curveHiddenByPopup = false;

    public FenShiHeadLineComponent(Context ctx) {
        super(ctx);
    }

    public FenShiHeadLineComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * When index 0 of the PanKouHangQing styleable is absent, both page-type fields keep 0, and
     * getRequestPageId maps 0 to -1.
     */
    private void initAttributes(Context ctx, AttributeSet attrs) {
        TypedArray typed = ctx.obtainStyledAttributes(attrs, R.styleable.PanKouHangQing);
        if (typed.hasValue(0)) {
            pageType = defaultPageType = typed.getInteger(0, 1);
        }
        typed.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headLineView = findViewById(R.id.fenshi_headline_view);
        // Orientation is checked once at inflate time, so a view inflated in landscape never gets
        // the click listener.
        if (!HexinUtils.isLandscape()) {
            headLineView.setOnClickListener(this);
        }
        StockColumnSet fieldSet = new StockColumnSet(stockInfo, pageType);
        headLineView.setFenShiHeadLineData(fieldSet);
        curveColorView = findViewById(R.id.fenshi_text_view);
    }

    @Override
    public void onForeground() {
        // ignored
    }

    @Override
    public void receive(ResponseData responseData) {
        if (responseData instanceof StuffTableStruct) {
            StuffTableStruct tableStruct = (StuffTableStruct) responseData;
            StockColumnSet stockColumnSet = new StockColumnSet(stockInfo, pageType);
            boolean dataUpdated = stockColumnSet.fillData(tableStruct);
            if (dataUpdated) {
                headLineView.setFenShiHeadLineData(stockColumnSet);
            }
        }
    }

    @Override
    public void request() {
        if (stockInfo != null) {
            String code = stockInfo.getCode();
            if (code != null && !"".equals(code)) {
                String paramUrl = "\r\nstockcode=" + code;
                sendRequest(paramUrl);
            }
        }
    }

    private void sendRequest(String paramUrl) {
        MiddlewareProxy.justAddRequestToBufferForRealdata(getFrameid(), getRequestPageId(), getInstanceId(), paramUrl);
    }

    /**
     * 要请求的id
     */
    private int getFrameid() {
        // The landscape frame id is used only in landscape and only after setmCurLandFrameid has
        // set it.
        int frameid;
        if (HexinUtils.isLandscape() && landscapeFrameId != -1) {
            frameid = landscapeFrameId;
        } else {
            frameid = MiddlewareProxy.getCurrentPageId();
        }
        return frameid;
    }

    /**
     * 请求的requestPageId
     */
    private int getRequestPageId() {
        // Page types not listed keep -1. Example: pageType 4 with market "217" gives 1402 and with
        // any other market gives 1253; pageType 7 with market "176" gives 1253 and otherwise 1402.
        int pageId = -1;
        switch (pageType) {
            case 1:
            case 12:
            case 16:
            case 17:
                pageId = 1269;
                break;
            case 3:
                pageId = 1248;
                break;
            case 4:
                boolean batch = stockInfo != null && (MarketTypeUtils.isOneOf(stockInfo.getMarket(), "217", "92"));
                pageId = batch ? 1402 : 1253;
                break;
            case 7:
            case 15:
                // batch was declared in case 4 but is in scope here because all cases share one
                // switch block; it is assigned here before it is read.
                batch = stockInfo != null && TextUtils.equals(stockInfo.getMarket(), String.valueOf(176));
                pageId = (batch) ? 1253 : 1402;
                break;
            case 8:
                pageId = 1236;
                break;
        }
        return pageId;
    }

    /**
     * 供微信使用
     */
    public String getWeiXinData() {
        // Returns null until inflation has found the headline view.
        if (headLineView != null) {
            return headLineView.getWeiXinData();
        }
        return null;
    }

    public String[] getZhangDieData() {
        if (headLineView != null) {
            return headLineView.getZhangDieData();
        }
        return null;
    }


    @Override
    public void onBackground() {
        dismissPopup();
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            // The content is cleared and the reference dropped, so the next tap creates a new
            // window through ensurePopup.
            popupWindow.dismiss();
            popupWindow.setContentView(null);
            popupWindow = null;
        }
    }

    @Override
    public void onRemove() {
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    @Override
    public void onActivity() {
        // Clears the shown quote when the page becomes active, before new replies refill it.
        headLineView.clearData();
    }

    @Override
    public void onPageFinishInflate() {
    }


    public void requestNow() {
        if (stockInfo != null) {
            String code = stockInfo.getCode();
            if (code != null && !"".equals(code)) {
                String paramUrl = "\r\nstockcode=" + code;
                sendRequest(paramUrl);
            }
        }
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg) {
        // Payloads that are not EQBasicStockInfo are ignored. Before inflation only the stock is
        // stored and pageType is left unchanged.
        if (arg != null) {
            Object obj = arg.getPayload();
            if (obj instanceof EQBasicStockInfo) {
                stockInfo = (EQBasicStockInfo) obj;
                if (headLineView != null && stockInfo != null) {
                    // 更新stock，重置pageType
                    pageType = resolveMarketType(stockInfo);
                    StockColumnSet fieldSet = new StockColumnSet(stockInfo, pageType);
                    headLineView.setFenShiHeadLineData(fieldSet);
                    String marketId = stockInfo.getMarket();
                    headLineView.setmHasPankouPopWin(FenshiLayoutHelper.isSpecialCode(marketId));
                }
            }
        }
    }


    private int resolveMarketType(EQBasicStockInfo stockInfo) {
        String marketId = stockInfo.getMarket();
        // Rules are checked in order and the first match wins. Example: market "64" gives 16,
        // which getRequestPageId maps to 1269.
        int pageType = defaultPageType;
        if (MarketTypeUtils.isOneOf(marketId, "64")) {
            pageType = 16;
        } else if (MarketTypeUtils.isOneOf(marketId, "106")) {
            pageType = 17;
        } else if (MarketTypeUtils.isOptionOrSpread(marketId)) {
            pageType = 8;
        } else if (MarketTypeUtils.isFuturesC(marketId)) {
            pageType = 7;
        } else if (MarketTypeUtils.isCode129(marketId)) {
            pageType = 12;
        }
        return pageType;
    }

    public void setCurveTextView(CurveColorView view) {
        curveColorView = view;
    }

    public CurveColorView getCurveTextView() {
        return curveColorView;
    }

    @Override
    public void lock() {
        // ignored
    }

    @Override
    public void unlock() {
        // ignored
    }

    @Override
    public void setmCurLandFrameid(int id) {
        landscapeFrameId = id;
    }

    @Override
    public void onClick(View view) {
        if (view == headLineView) {
            // While the popup is showing, a second tap is ignored so it does not open again.
            if (popupWindow != null && popupWindow.isShowing()) {
                return;
            }
            if (stockInfo != null && FenshiLayoutHelper.isSpecialCode(stockInfo.getMarket())) {
                showPopup();
                headLineView.notifyFenshiHeadViewByPankouShow(true);
                sendCbas("fenshi.zkbaojia");
            }
        }
    }

    private void ensurePopup() {
        if (popupWindow != null) {
            return;
        }
        popupWindow = new HeadLinePopupWindow(getContext());
        // The popup fills the space under the status bar minus the headline, e.g. 2000 - 60 - 140
        // = 1800 pixels.
        int height = HexinUtils.getWindowHeight() - HexinUtils.getStatusBarHeight() - headLineView.getHeight();
            popupWindow.setHeight(height);
            popupWindow.setOnDismissListener(this);
    }

    private void showPopup() {
        ensurePopup();
        if (popupWindow != null && stockInfo != null) {
            popupWindow.show(headLineView, stockInfo);
            // The curve is hidden only if it is currently visible, so onDismiss does not reveal a
            // curve that was already hidden.
            if (curveColorView.getVisibility() == View.VISIBLE) {
                curveHiddenByPopup = true;
                curveColorView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Dismissal is logged with its own action id, separate from the one sent when the popup
        // opens.
        sendCbas("fenshi.sqbaojia");
        if (curveHiddenByPopup) {
            curveColorView.setVisibility(View.VISIBLE);
            curveHiddenByPopup = false;
        }
        if (headLineView != null) {
            headLineView.notifyFenshiHeadViewByPankouShow(false);
        }
    }

    public void sendCbas(String actionId) {
        // Every action is logged with first argument 1, a null third argument and false.
        BehaviorTracker.logStockAction(1, actionId, null, false);
    }

    public int OnNotifyProcess(String content) {
        // Always returns 0 whatever the content.
        return 0;
    }
}
