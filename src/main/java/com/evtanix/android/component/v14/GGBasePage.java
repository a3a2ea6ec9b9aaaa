/*
 * A base market page that wires together a scroll view, a headline view, a curve chart, a price
 * button and a bottom bar found in its inflated children. It also attaches and detaches listeners
 * to a navigation bar taken from the root view. Foreground and background callbacks work as a
 * pair: foreground turns the keep-screen-on setting on, refreshes themes and attaches the scroll
 * and headline listeners, and background turns that setting off and detaches them again. A
 * one-time hint bubble is placed above the bottom bar's order button by posting the button's
 * centre x to a handler that holds the page only weakly and builds the bubble on the main thread.
 */
package com.evtanix.android.component.v14;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.AnimationLabelNaviBar;
import com.evtanix.android.component.GGBasePageButton;
import com.evtanix.android.component.GGButton;
import com.evtanix.android.component.curve.view.CurveColorView;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.fenshitab.FenshiFrameLayout;
import com.evtanix.android.component.fenshitab.FenshiOutScrollView;
import com.evtanix.android.component.fenshitab.component.FenShiHeadLineComponent;
import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpGuideRecode;
import com.evtanix.android.futures.sp.SpSystemSeting;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import org.jetbrains.annotations.NotNull;

import unnamed.AppLog;
import unnamed.ComponentContainer;
import unnamed.GuideCallback;
import unnamed.PageHeaderConfig;
import unnamed.PriceLabelPainter;
import unnamed.ToujiaoStore;
import unnamed.ViewUtils;
import unnamed.WeakHandler;

public class GGBasePage extends RelativeLayout implements ComponentContainer, GuideCallback {
    protected AnimationLabelNaviBar naviBar;
    private PageHeaderConfig titleStruct;
    protected FenshiOutScrollView scrollView;
    private FenShiHeadLineView headLineView;
    private View contentView;
    private CurveSurfaceView curveView;
    private GGButton bottomBar;
    private View priceButton;
    private FenshiFrameLayout frameLayout;
    private PriceLabelPainter priceSetter = new PriceLabelPainter();
    private View priceTitle;
    /**
     * Stays -1 unless the inflating XML supplies the attribute read in parseAttrs; the
     * single-argument constructor never sets it.
     */
    private int frameId = -1;

    public GGBasePage(Context context) {
        super(context);
    }

    public GGBasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(context, attrs);
    }

    public GGBasePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttrs(context, attrs);
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StockSearch);
        // Index 0 of the styleable array is read as an int, with -1 when the attribute is absent;
        // the array is recycled right after.
        frameId = ta.getInt(0, -1);
        AppLog.logInfo("GGBasePage", "parseFrameFromAttr():frameid=" + frameId);
        ta.recycle();
    }

    @Override
    public void closeGuide() {
        // Removing the view by id means a later showGuide builds a new bubble instead of reshowing
        // this one.
        View guideView = findViewById(R.id.guideFenshiTv);
        if (guideView != null) {
            guideView.setVisibility(GONE);
            removeView(guideView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headLineView = findViewById(R.id.fenshi_headline_view);
        scrollView = findViewById(R.id.fenshiScroll);
        contentView = findViewById(com.evtanix.android.futures.R.id.content);
        priceButton = findViewById(R.id.page_gg_price_button);
        priceTitle = findViewById(R.id.price_title);
        curveView = findViewById(R.id.fenshi);
        bottomBar = findViewById(R.id.bottom_bar);
        if (scrollView != null) {
            // frameLayout is set only when the scroll view's direct parent is a FenshiFrameLayout;
            // otherwise it stays null and its theme refresh is skipped.
            if (scrollView.getParent() instanceof FenshiFrameLayout) {
                frameLayout = (FenshiFrameLayout) scrollView.getParent();
            }
        }
        bindHeadView();
    }

    private void bindHeadView() {
        View view = findViewById(R.id.price_title);
        // The chart is linked to the headline's text view only when the price title is a
        // FenShiHeadLineComponent and both the chart and that text view exist.
        if (view instanceof FenShiHeadLineComponent) {
            FenShiHeadLineComponent temp = (FenShiHeadLineComponent) view;
            if (curveView != null) {
                CurveColorView txtView = temp.getCurveTextView();
                if (txtView != null) {
                    curveView.setFenshiHeadView(txtView);
                    curveView.setOnCursorVisibleListener(txtView);
                }
            }
        }
    }


    public void setComponentBackground(ViewGroup container) {
        // Forwards to the UI manager's current container, doing nothing if the manager or
        // container is null.
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getContainer() != null) {
            MiddlewareProxy.getUiManager().getContainer().onBackground();
        }
    }


    public void setComponentOnforeground(ViewGroup container) {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getContainer() != null) {
            MiddlewareProxy.getUiManager().getContainer().onForeground();
        }
    }

    @Override
    public void onComponentContainerForeground() {
        // Driven by the user setting; onComponentContainerBackground clears the flag under the
        // same check.
        if (isKeepScreenEnabled()) {
            setKeepScreenOn(true);
        }
        // naviBar is usually filled in only by the lookup at the end of this method, so on a first
        // foreground it can still be null here and the theme call is skipped.
        if (naviBar != null) {
            naviBar.setTheme();
        }

        if (priceButton != null && priceButton instanceof GGBasePageButton) {
            ((GGBasePageButton) priceButton).checkPermissionAndSetStyle();
        }
        if (frameLayout != null) {
            frameLayout.initTheme();
        }
        // Runs before the listeners are attached; it returns early unless every guide condition
        // holds.
        showGuide();
        if (scrollView != null) {
            scrollView.notifyTopViewMode();
            scrollView.showSwitchKGuide();
        }

        // Pairs with the detaches in onComponentContainerBackground, so listeners are attached
        // only while the page is in the foreground.
        setOnFenShiTitleBarTextChangeAndHangQingDataArriveListener();
    }

    public void showGuide() {
        // Each check returns early: non-primary users, either stored guide flag already set, or no
        // bottom bar all mean no bubble.
        if (!ToujiaoStore.isPrimaryUser()) {
            return;
        }
        // 小引导只显示一次
        if (SpGuideRecode.INSTANCE.getHasDownXiaDanBtn()) {
            return;
        }

        if (SpGuideRecode.INSTANCE.getHasIntoTradeLayout()) {
            return;
        }
        if (bottomBar == null) {
            return;
        }
        final LinearLayout xiadanView = bottomBar.findViewById(R.id.xiadan);
        if (xiadanView != null && xiadanView.getVisibility() == VISIBLE) {
            // Posting defers reading the button's screen position and width until the view's
            // message queue runs, instead of doing it during this call.
            xiadanView.post(new Runnable() {
                @Override
                public void run() {
                    if (guideHandler == null) {
                        // Created on first use on the main looper and reused afterwards.
                        guideHandler = new GuideHandler(Looper.getMainLooper(), GGBasePage.this);
                    }
                    int[] screenPosition = ViewUtils.getLocationOnScreen(xiadanView);
                    // The bubble is centred on the button's middle, e.g. a button at screen x 300
                    // that is 200 px wide gives x = 400.
                    int x = screenPosition[0] + xiadanView.getWidth() / 2;
                    int y = screenPosition[1];
                    Message message = Message.obtain(guideHandler, 1);
                    message.arg1 = x;
                    // Only arg1 is read by the handler; the message carries the x position
                    // computed above.
                    message.arg2 = 2;
                    message.sendToTarget();
                }
            });
        }
    }

    @Override
    public void onComponentContainerBackground() {
        // Mirrors the foreground step, so the keep-screen flag follows the same setting in both
        // directions.
        if (isKeepScreenEnabled()) {
            setKeepScreenOn(false);
        }
        if (scrollView != null) {
            scrollView.setOnFenShiTitleBarTextChangeListener(null);
        }

        if (headLineView != null) {
            headLineView.removeOnFenShiZhangDieChangeListener(naviBar);
        }
    }

    private boolean isKeepScreenEnabled() {
        return SpSystemSeting.INSTANCE.isScreenKeepOn();
    }


    @Override
    public PageHeaderConfig getTitleStruct() {
        // Built once and cached, with the title turned off; later calls return the same object.
        if (titleStruct == null) {
            titleStruct = new PageHeaderConfig();
            // 不显示title
            titleStruct.setShowTitle(false);
        }
        return titleStruct;
    }

    @Override
    public void onComponentContainerRemove() {
        if (scrollView != null) {
            // Scrolls back to the top so the page starts at the top when it is shown again.
            scrollView.scrollTo(0, 0); //重置
            scrollView.closeSwitchKGuide();
        }
        if (naviBar != null) {
            naviBar.setOnRefreshClickListener(null);
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }


    @Override
    public boolean onMenuItemSelected(MenuItem arg0) {
        return false;
    }

    public void setOnFenShiTitleBarTextChangeAndHangQingDataArriveListener() {
        // The navigation bar is looked up once from the root view by id and kept only if it is an
        // AnimationLabelNaviBar.
        if (naviBar == null && getRootView() != null) {
            View navibar = getRootView().findViewById(R.id.navi_bar);
            if (navibar instanceof AnimationLabelNaviBar) {
                naviBar = (AnimationLabelNaviBar) navibar;
            }
        }
        if (naviBar != null) {
            if (scrollView != null) {
                scrollView.setOnFenShiTitleBarTextChangeListener(naviBar);
            }
            if (headLineView != null) {
                headLineView.addOnFenShiZhangDieChangeListener(naviBar);
            }
        }
    }

    public void scrollTabbarTo(int y) {
        // Expects scrollView to have been found during inflation; there is no null check here.
        scrollView.smoothScrollTo(0, y);
    }

    public EQBasicStockInfo getStockInfo() {
        // Returns null when the layout has no chart view.
        if (curveView != null) {
            return curveView.getStockInfo();
        }
        return null;
    }


    public void setPrice(String priceString) {
        // The chart may be null here; how that case is handled is up to the painter.
        priceSetter.bindPrice(curveView, priceString);
    }

    public void notifyCurveSurfaceView() {
        if (curveView != null) {
            curveView.onNotifyDrawNow();
        }
    }

    @Override
    public void showNextGuide() {

    }

    private GuideHandler guideHandler;

    /**
     * Holds the page through a WeakHandler, so each message first checks that the page still
     * exists before touching views.
     */
    static class GuideHandler extends WeakHandler<GGBasePage> {
        private GuideHandler(@NotNull Looper looper, GGBasePage page) {
            super(looper, page);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            GGBasePage pageRef = getReferent();
            // Stops if the page is gone, the message is null or there is no bottom bar to position
            // against.
            if (pageRef == null || msg == null) return;
            if (pageRef.bottomBar == null) return;
            // If the bubble already exists it is only made visible again, which keeps repeated
            // guide messages from adding duplicates.
            View guideView = pageRef.findViewById(R.id.guideFenshiTv);
            if (guideView != null) {
                if (guideView.getVisibility() != VISIBLE) {
                    guideView.setVisibility(VISIBLE);
                }
                return;
            }
            int xLocation = msg.arg1;

            TextView txt = new TextView(pageRef.getContext());
            txt.setGravity(Gravity.CENTER_HORIZONTAL);
            txt.setId(R.id.guideFenshiTv);
            // The background drawable is resolved through the theme manager, so it matches the
            // active theme.
            Drawable drawable = pageRef.getContext().getResources().getDrawable(ThemeManager.getDrawableRes(R.drawable.guide_fenshi));
            txt.setBackground(drawable);
            txt.setText(R.string.fenshi_guide_xiadan_tip);
            txt.setTextColor(HexinApplication.getResColor(R.color.color_ffffff));
            txt.setPadding(0, HexinApplication.getDimensionPixelOffset(R.dimen.dimen_4dp), 0, 0);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, HexinApplication.getDimension(R.dimen.dimen_14dp));

            // A fixed 140dp × 38dp box, converted to pixels by the dimension lookups.
            LayoutParams params = new LayoutParams(
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_140dp),
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_38dp));

            params.addRule(RelativeLayout.ABOVE, pageRef.bottomBar.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            // Subtracting half the width centres the bubble on x, e.g. x 400 with a 420 px width
            // gives a left margin of 190; the bottom margin is 11 px above the bar.
            params.setMargins(xLocation - params.width / 2, 0, 0, 11);
            pageRef.addView(txt, params);
        }


    }
}
