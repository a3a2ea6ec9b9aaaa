/*
 * Groups a QhStockYDMM, a trade-detail title bar and a StockCJMX list, all found in the inflated
 * layout, with a pay button into one LinearLayout panel. The child references are looked up in
 * onFinishInflate, so they stay null until inflation finishes, which is why the visibility methods
 * check them. When attached to a window, the panel gives a FenshiPriceGGRight or
 * FenshiPriceLandscapeRightView parent a themed border foreground. A click on the pay button first
 * logs a tracking event and then opens the purchase page for the stock held by the QhStockYDMM.
 * setVisibility(int, EQBasicStockInfo) applies the visibility to the panel and then sets the pay
 * button to GONE.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.evtanix.android.component.FenshiPriceGGRight;
import com.evtanix.android.component.FenshiPriceLandscapeRightView;
import com.evtanix.android.component.StockCJMX;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.BrowserEntity;
import unnamed.BehaviorTracker;
import unnamed.ResourceUrlManager;
import unnamed.MarketTypeUtils;

/**
 * @description: 分时页面(期货)，右侧 -- [一档买卖 + 成交明细] 组合view
 */
public class QhFenshiYDMMCJMXView extends LinearLayout{

    private QhStockYDMM ydmmView = null;
    private LinearLayout cjmxTitleBar = null;
    private StockCJMX cjmxView = null;
    private View gotoPayButton = null;


    public QhFenshiYDMMCJMXView(Context context) {
        super(context);
    }

    public QhFenshiYDMMCJMXView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QhFenshiYDMMCJMXView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children exist only after inflation, so the lookups happen here rather than in the
        // constructors.
        initViews();
    }


    private void initViews(){
        ydmmView = (QhStockYDMM) findViewById(R.id.page_qh_price_yidang_view);
        cjmxTitleBar = (LinearLayout) findViewById(R.id.qh_cjmx_list_title);
        cjmxView = (StockCJMX) findViewById(R.id.qh_cjmx_list_view);
        gotoPayButton = findViewById(R.id.qh_goto_wudang_pay_btn);
        // The stock info is read at click time, so it is whatever stock the bid/ask view holds at
        // that moment.
        gotoPayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计
                gotoUpgrade();
                // 购买
                gotoBuy(ydmmView.getStockInfo());
            }
        });

    }

    /**
     * 跳转到购买窗口
     */
    private void gotoBuy(EQBasicStockInfo stockInfo) {
        // A temporary user is sent to login, and no purchase page opens.
        if (MiddlewareProxy.isUserInfoTemp()) {
            MiddlewareProxy.gotoLoginActivity();
            return;
        }
        // The resource string is used as a format template, filled with the market first and then
        // the code.
        String tradecode = ResourceUrlManager.getInstance().getStringById(
                R.string.fenshi_total_deal);
        // With null stock info, nothing happens after the login check.
        if (stockInfo != null) {
            String fullTradeCode = String.format(tradecode,
                    stockInfo.getMarket(), stockInfo.getCode());
            // Builds a request with the values 1 and 2998, carrying a browser entity titled by
            // buy_wd_deep with the formatted code. It is run through the landscape-to-portrait
            // executor.
            ActionRequest request = new StockAction(1, 2998, false);
            request.setParam(new ActionParam(19,
                    BrowserEntity.create(getContext().getString(R.string.buy_wd_deep), fullTradeCode, "no")));
            MiddlewareProxy.executorLandToPortraintAction(request);
        }
    }

    /**
     * 期货一档买卖：升级按钮，统计
     */
    private void gotoUpgrade() {
        // The tracking tag is "shengjil2", with the "hengping." prefix added only in landscape.
        int currentOrientation = HexinUtils.isLandscape() ? 1 : 0;
        String extra = "";
        if (currentOrientation == 1) {
            extra = "hengping." + "shengjil2";
        } else {
            extra = "shengjil2";
        }
        BehaviorTracker.logStockAction(1,
                extra, null, true);
    }

    /**
     * 设置右侧view的边框
     */
    private void applyForegroundBorder() {
        ViewParent parent = getParent();
        // Both parent types get the same drawable, resolved through ThemeManager so it follows the
        // current theme. Any other parent is left unchanged.
        if (parent instanceof FenshiPriceGGRight) {
            int borderId = ThemeManager.getDrawableRes(getContext(), R.drawable.fenshi_qh_price_right_view_border);
            ((FenshiPriceGGRight) parent).setForeground(getResources().getDrawable(borderId));
        }
        if (parent instanceof FenshiPriceLandscapeRightView){
            int borderId = ThemeManager.getDrawableRes(getContext(), R.drawable.fenshi_qh_price_right_view_border);
            ((FenshiPriceLandscapeRightView) parent).setForeground(getResources().getDrawable(borderId));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs on every attach, so a reattached panel applies the border again to its current
        // parent.
        applyForegroundBorder();
    }

    /**
     * 设置view的隐藏还是显示
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // Only the three content children follow the panel; the pay button keeps its own
        // visibility, which showOrHideGotoPayBtn sets.
        super.setVisibility(visibility);
        if (ydmmView != null) {
            ydmmView.setVisibility(visibility);
        }
        if (cjmxTitleBar != null) {
            cjmxTitleBar.setVisibility(visibility);
        }
        if (cjmxView != null) {
            cjmxView.setVisibility(visibility);
        }

    }

    /**
     * 设置可见性，并刷新购买按钮的显示状态
     *
     * @param visibility 可见性
     * @param eqBasicStockInfo 股票信息
     */
    public void setVisibility(int visibility, EQBasicStockInfo eqBasicStockInfo) {
        // The panel and its children are updated first, and the pay button is hidden afterwards.
        setVisibility(visibility);
        showOrHideGotoPayBtn(eqBasicStockInfo);
    }

    /**
     * 购买按钮始终隐藏
     * @param eqBasicStockInfo
     */
    public void showOrHideGotoPayBtn(EQBasicStockInfo eqBasicStockInfo) {
        MarketTypeUtils.isTradableStockAlt(eqBasicStockInfo);
        if (gotoPayButton != null) {
            gotoPayButton.setVisibility(View.GONE);
        }

    }

    /**
     * 获取当前显示的成交明细view
     * @return
     */
    public StockCJMX getCurrentCJMXView(){
        StockCJMX cjmx = null;
        // Returns null when the list is missing or is INVISIBLE or GONE, so callers must handle
        // null.
        if(cjmxView != null && cjmxView.getVisibility() == View.VISIBLE){
            cjmx = cjmxView;
        }
        return cjmx;
    }

}
