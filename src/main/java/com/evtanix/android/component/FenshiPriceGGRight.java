/*
 * A right-side panel on the time-share price page that shows or hides its price, deal, detail and
 * option sections according to the market of its stock. The stock arrives through the
 * parseRuntimeParam of an added LifecycleView child. A user-change listener registered at inflate
 * refreshes the page when the sid changes: at once if attached, otherwise at the next
 * onForeground. onRemove unregisters it. A refresh reapplies visibility, sends the current page
 * through onHide then onShow, and updates the level sign in the title flipper.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.FenShiTitleBarFlipper;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.BaseTabPage;
import unnamed.ComponentLifecycle;
import unnamed.MarketTypeUtils;
import unnamed.TradePermission;
import unnamed.UserStateListener;
import unnamed.VersionControl;

public class FenshiPriceGGRight extends FrameLayout {
    private View priceButton = null;
    private View yidangButton=null;
    private View wudangPayButton=null;
    private View totalDealView=null;
    private View yidangDetailView=null;
    private EQBasicStockInfo stockInfo = null;
    /**
     * Set when the sid changes while the panel is detached; onForeground consumes it.
     */
    private boolean pendingRefresh = false;
    /**
     * Records that this panel hid itself for the stock, so it only shows again what it hid.
     */
    private boolean hiddenForStock = false;
    private UserStateListener userChangeListener = null;

    private static final String TAG = "FenshiPriceGGRight";

    public FenshiPriceGGRight(Context context) {

        super(context);
    }

    public FenshiPriceGGRight(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    public FenshiPriceGGRight(Context context,
                              AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        yidangButton = findViewById(R.id.page_gg_price_button_yidang);
        yidangDetailView=findViewById(R.id.page_qh_gg_price_yidang_cjmx);
        priceButton = findViewById(R.id.page_gg_price_button);
        totalDealView=findViewById(R.id.total_deal_view);
        wudangPayButton=findViewById(R.id.qh_goto_wudang_pay_btn);
        // The panel does not implement ComponentLifecycle itself; this child carries those
        // callbacks and acts on the panel's fields.
        addView(new LifecycleView(getContext()));
        userChangeListener = new UserStateListener() {

            @Override
            public void onSidChanged(String oldSid,
                                     String newSid) {
                // When attached, the refresh is posted to the view's queue; when detached, it is
                // only flagged until onForeground.
                if (isAttachedToWindow()) {
                    post(() -> refreshPageOnMainThread(FenshiPriceGGRight.this));
                } else {
                    pendingRefresh = true;
                }
            }

            @Override
            public void onNameChanged(String oldName,
                                      String newName) {

            }

            @Override
            public String getUserLicense() {
                // Identifies this listener by the panel's class name.
                return FenshiPriceGGRight.class.getSimpleName();
            }

            @Override
            public boolean isMultiable() {
                return false;
            }

            private static void refreshPageOnMainThread(FenshiPriceGGRight view) {
                view.refreshPage();
            }

        };
        MiddlewareProxy.addUserChangeListener(userChangeListener);
    }

    class LifecycleView extends View implements ComponentLifecycle {
        public LifecycleView(Context context) {
            super(context);
        }

        @Override
        public void lock() {
        }

        @Override
        public void unlock() {
        }

        public void onActivity() {
        }

        @Override
        public void onForeground() {
            if (pendingRefresh) {
                // The flag is cleared right after posting, so one foreground event triggers at
                // most one refresh.
                post(() -> refreshHostPage(FenshiPriceGGRight.this));
                pendingRefresh = false;
            }
        }

        private static void refreshHostPage(FenshiPriceGGRight view) {
            view.refreshPage();
        }

        @Override
        public void parseRuntimeParam(ActionArgs arg) {
            // A null arg or a payload that is not stock info keeps the previous stock, but
            // visibility is still reapplied.
            if (arg != null) {
                Object value = arg.getPayload();
                if (value instanceof EQBasicStockInfo) {
                    stockInfo = (EQBasicStockInfo) value;
                }
            }
            applyStockVisibility();
        }

        @Override
        public void onPageFinishInflate() {
        }

        @Override
        public void onBackground() {
        }

        @Override
        public void onRemove() {
            MiddlewareProxy.removeUserChangeListener(userChangeListener);
        }

    }

    /**
     * Runs only when the stock's market has futures permission; refreshPageData does the same
     * steps without that check.
     */
    private void refreshPage() {
        if (isPageUnavailable()) {
            return;
        }
        if(TradePermission.hasFuturesPermission(stockInfo.getMarket())){
            applyStockVisibility();
            refreshCurrentPage();
            updateLevelSign();
        }

    }

    /**
     * The current page gets onHide and then onShow, in that order.
     */
    private void refreshCurrentPage() {
        // isPageUnavailable has already checked that the current page is non-null.
        BaseTabPage currentPage = MiddlewareProxy.getUiManager().getCurrentPage();
        AppLog.logInfo(TAG, "refreshCurrentPage" + currentPage.getContentView());
        currentPage.onHide();
        currentPage.onShow();
    }

    private void refreshPageData() {
        if (isPageUnavailable()) {
            return;
        }
        applyStockVisibility();
        refreshCurrentPage();
        updateLevelSign();
    }

    private void updateLevelSign() {
        View ctxView = MiddlewareProxy.getUiManager().getCurrentPage().getContentView();
        if (ctxView == null) {
            return;
        }
        View titleFiller = ctxView.findViewById(R.id.al_viewfilpper_text2);
        if (titleFiller instanceof FenShiTitleBarFlipper) {
            ((FenShiTitleBarFlipper) titleFiller).showLevelSign(stockInfo.getMarket());
        }
    }

    /**
     * The page counts as unavailable with no stock, no UI manager or no current page.
     */
    private boolean isPageUnavailable() {
        if (stockInfo == null)
            return true;
        return MiddlewareProxy.getUiManager() == null
                || MiddlewareProxy.getUiManager().getCurrentPage() == null;
    }

    private void applyStockVisibility() {
        // Without a stock or market, only the price button and its detail stay visible; every
        // other section is hidden.
        if (stockInfo == null || !stockInfo.hasMarket()) {
            setSectionsVisibility(true, true, false, false, false,false);
            return;
        }

        // Fund A markets show the money section unless the market is code 65, the code does not
        // end in 8888 and WD quotes are on.
        boolean showYiDang = MarketTypeUtils.isFundA(stockInfo.getMarket())
                && (!MarketTypeUtils.isCode65(stockInfo.getMarket())
                || MarketTypeUtils.isEndsWith8888(stockInfo.getCode())
                || !VersionControl.isHangqingWdOn());
        boolean showStandardMarket = HexinUtils.isUseWDHangqing(stockInfo);
        boolean allowYiDang = MarketTypeUtils.isTradableStock(stockInfo);
        boolean isFutuers = MarketTypeUtils.isFuturesC(stockInfo.getMarket());
        boolean isOptionOrSpread = MarketTypeUtils.isOptionOrSpread(stockInfo.getMarket());
        boolean isFutuersCode = TradePermission.hasFuturesPermission(stockInfo.getMarket());

        // A market that isFuturesC reports hides the whole panel through the first flag.
        setSectionsVisibility(!isFutuers,showStandardMarket, showYiDang, isOptionOrSpread,
                MarketTypeUtils.isTradableStockAlt(stockInfo), allowYiDang&&isFutuersCode);
    }

    private void setSectionsVisibility(boolean commonShow,boolean showStandardMarket, boolean showMoneyMarket, boolean showOption,
                                       boolean enableMoneyMarketAlt, boolean allowYiDang) {

        if(!commonShow){
            setVisibility(View.GONE);
            hiddenForStock = true;
        } else if (hiddenForStock) {
            // Only a panel hidden here for a stock is shown again; the expanded time-share
            // hides it too.
            hiddenForStock = false;
            setVisibility(View.VISIBLE);
        }
        // Sections take precedence in order: standard price first, then the money detail, then the
        // option button. With standard false and both money and option true, only the detail
        // shows.
        boolean visibleStandard = commonShow&&showStandardMarket;
        boolean visibleMoney = !visibleStandard && showMoneyMarket;
        boolean showOptionSection = !visibleStandard && !showMoneyMarket && showOption;

        boolean finalVisible = visibleStandard&&allowYiDang;

        if(visibleMoney&&enableMoneyMarketAlt){
            VersionControl.isSourceIdAllowed();
        }
        setViewVisibility(priceButton, visibleStandard ? View.VISIBLE : View.GONE);
        setViewVisibility(totalDealView, finalVisible? View.VISIBLE : View.GONE);
        setMingxiVisible(visibleStandard);
        setViewVisibility(yidangDetailView, visibleMoney ? View.VISIBLE : View.GONE);
        // The pay button is hidden in every case.
        setViewVisibility(wudangPayButton,View.GONE);
        setViewVisibility(yidangButton, showOptionSection ? View.VISIBLE : View.GONE);
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void setMingxiVisible(boolean showMingxi) {
        if (priceButton instanceof GGBasePageButton) {
            ((GGBasePageButton) priceButton).setMingxiVisible(showMingxi);
        }
    }

    /**
     * 把屏幕尺寸变换事件的监听加入到主队列的末尾
     */
    public void onScaleChanged() {
        // Posted, so the refresh runs after the layout work already queued on the main thread.
        post(FenshiPriceGGRight.this::refreshPageData);
    }

}
