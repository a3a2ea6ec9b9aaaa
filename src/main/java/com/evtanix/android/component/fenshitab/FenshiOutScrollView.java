/*
 * Acts as the outer vertical scroller of the time-share page, coordinating an inline tab bar, the
 * curve chart and the inner scroller of whichever tab is current. Child views are found in
 * onFinishInflate, and listeners are added on attach and removed on detach. Layout changes of the
 * tab container refresh the cached tab top in viewTops. Every scroll step passes through
 * onScrollChanged, which may undo a large jump, snaps an offset one pixel short of the tab top,
 * and updates the head-passed flag sent to the title listener. Tab changes scroll the content and
 * mirror the selection between this bar and the parent's top bar.
 */
package com.evtanix.android.component.fenshitab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.AbstractScrollView;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import unnamed.MoreDataSource;
import unnamed.NestedScrollCallback;
import unnamed.SharedPrefs;
import unnamed.RuntimeModeUtil;
import unnamed.ScrollStatusListener;
import unnamed.TabListener;
import unnamed.ViewUtils;
import unnamed.Density;

/**
 * 分时页面外层scrollview
 */
public class FenshiOutScrollView extends AbstractScrollView implements TabListener, View.OnLayoutChangeListener {

    public static final String TAG = "FenshiOutScrollView";
    /**
     * Read once when the class is loaded, so it does not follow later window size changes.
     */
    private static final int WINDOW_HEIGHT = HexinUtils.getWindowHeight();

    /**
     * Receives true once the scroll offset reaches the head line view's height and false when it
     * drops back below it; set through setOnFenShiTitleBarTextChangeListener and may stay null.
     */
    private ScrollStatusListener titleBarTextChangeListener;

    /** 触屏状态 */
    private boolean isTouching = false;
    /** 是否经过分时头部 */
    private boolean isPassedHeadView = false;
    /** 是否fling的速度超过最小值 */
    private boolean isFlingFast = false;
    /** 达到fling的最小值 */
    private int minFlingVelocity = 0;

    /**
     * Inline bar inside the scrolled content; syncTabBars, showTopView and dismissTopView copy its
     * index and horizontal scroll to and from the parent FenshiFrameLayout's top bar.
     */
    private TabBar tabBar;
    /**
     * Supplies the current tab's NestedScrollCallback, the target of every dispatch and nested
     * scroll call here, so it must be found by onFinishInflate before any scroll or tab callback
     * runs.
     */
    private TabContentView tabContentView;
    /** tab容器 */
    private TabLayout tabLayout;
    /** 分时头部view */
    private FenShiHeadLineView headLineView;
    /** 切换k线的引导弹窗 */
    private PopupWindow switchKGuidePopup;

    public FenshiOutScrollView(Context context) {
        super(context);
    }

    public FenshiOutScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FenshiOutScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each view is looked up by id in the inflated content, and a missing id leaves its field
        // null; curveSurfaceView, priceContainer and bottomContainer are not declared here and
        // come from the superclass.
        tabBar = (TabBar) findViewById(R.id.tabbar);
        tabContentView = (TabContentView) findViewById(R.id.tabcontent);
        tabLayout = (TabLayout) findViewById(R.id.tabcontainer);
        curveSurfaceView = (CurveSurfaceView) findViewById(R.id.fenshi);
        headLineView = (FenShiHeadLineView) findViewById(R.id.fenshi_headline_view);
        priceContainer = (ViewGroup) findViewById(R.id.frame_layout);
        bottomContainer = (ViewGroup) findViewById(R.id.cjmx_container);
        // Platform minimum fling velocity in pixels per second, scaled for the screen; fling
        // compares each velocity against it.
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        // Runs last because it applies margins to curveSurfaceView, which must already be assigned
        // above.
        initTouchSlop();
    }

    /**
     * True applies margin mode 0 to the chart and false applies mode 1; what each mode means is
     * decided by ViewUtils.setMargins.
     */
    public void changeFenshiHorizontalMargin(boolean flag) {
        if (flag) {
            ViewUtils.setMargins(curveSurfaceView, 0);
        } else {
            ViewUtils.setMargins(curveSurfaceView, 1);
        }
    }

    /**
     * 根据布局和配置设置分时图的边距
     */
    private void initTouchSlop() {
        FrameLayout pageRightLayout = (FrameLayout) findViewById(R.id.page_gg_center_right);
        // Mode 2 is applied to the right-hand layout first, and the null check below then decides
        // the chart's mode.
        ViewUtils.setMargins(pageRightLayout, 2);

        boolean isFenshiExpand = false;
        // The stored expand flag defaults to false when never saved. Example: no right-hand layout
        // or a true flag gives the chart mode 0, while a present layout with a false flag gives
        // mode 1.
        isFenshiExpand = SharedPrefs.getBoolean("fenshi", "fenshi_is_expand", false);
        if (pageRightLayout == null || isFenshiExpand) {
            changeFenshiHorizontalMargin(true);
        } else {
            changeFenshiHorizontalMargin(false);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers this view as tab listener of the inline bar and layout listener of the tab
        // container; onDetachedFromWindow removes both, so attach and detach must pair.
        if (tabBar != null) {
            tabBar.addTabClickListener(this);
        }
        if (tabLayout != null) {
            tabLayout.addOnLayoutChangeListener(this);
        }
    }

    //关闭显示引导
    public void closeSwitchKGuide() {
        // Dismissing runs the overridden dismiss below, which stores the guide as shown and calls
        // setCanChange(true); clearing the field makes the next showSwitchKGuide build a new
        // popup.
        if (switchKGuidePopup != null) {
            switchKGuidePopup.dismiss();
        }
        switchKGuidePopup = null;
    }

    public void showSwitchKGuide() {
        // The flag defaults to true, so the guide keeps appearing until some dismiss has stored
        // false.
        boolean isFirstShow = SharedPrefs.getBoolean("sp_show_curvecover_forguide", "SP_IS_FIRST_SHOW_CURVE_GRAPH", true);
        if (!isFirstShow) {
            return;
        }
        // The cast means this view must live in a Hexin context, otherwise a ClassCastException is
        // thrown; the null check only covers a missing context.
        final Hexin hexin = (Hexin) getContext();
        if (hexin == null) {
            return;
        }
        if (switchKGuidePopup == null) {

            // Overriding dismiss makes every close path, including the touch interceptor and
            // closeSwitchKGuide, persist the shown flag and re-enable changing on the host.
            switchKGuidePopup = new PopupWindow(hexin) {
                @Override
                public void dismiss() {
                    SharedPrefs.putBoolean(HexinApplication.getHxApplication(), "sp_show_curvecover_forguide", "SP_IS_FIRST_SHOW_CURVE_GRAPH", false);
                    hexin.setCanChange(true);
                    super.dismiss();
                }
            };

            switchKGuidePopup.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.fenshi_k_guide_popupwindow, this, false));
            switchKGuidePopup.setTouchable(true);
            switchKGuidePopup.setFocusable(true);
            // Any touch on the popup dismisses it; returning false leaves the event to the popup's
            // normal handling.
            switchKGuidePopup.setTouchInterceptor(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hexin.setCanChange(true);
                    switchKGuidePopup.dismiss();

                    return false;
                }
            });

            // A full-size window with a transparent background covers the whole page.
            switchKGuidePopup.setWidth(LayoutParams.MATCH_PARENT);
            switchKGuidePopup.setHeight(LayoutParams.MATCH_PARENT);
            switchKGuidePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.beldavia.picture.R.color.transparent)));
        }

        // setCanChange(false) runs only when the popup actually opens, pairing with the true set
        // on dismiss.
        if (!switchKGuidePopup.isShowing()) {
            switchKGuidePopup.showAtLocation(this, Gravity.LEFT, 0, 0);
            hexin.setCanChange(false);
        }
    }

    /**
     * 通知当前tab的滚动监听外层已滚到底
     */
    private void dispatchParentOverScroll(boolean needOverScroll) {
        NestedScrollCallback paneItem = tabContentView.getCurrentScrollListener();
        if (paneItem != null) {
            paneItem.notifyParentOverScroll(needOverScroll);
        }
    }

    /** 通知当前mode是否为topmode */
    private void dispatchTopViewMode(boolean topViewMode) {
        NestedScrollCallback paneItem = tabContentView.getCurrentScrollListener();
        if (paneItem != null) {
            paneItem.notifyTopViewMode(topViewMode);
        }
    }

    /**
     * 通知内层scrollView进行滚动
     */
    public void nestedScrollingChildScrllTo(int x, int y) {
        // Forwards the offset unchanged to the current tab's inner scroller; nothing happens when
        // the tab has no listener.
        NestedScrollCallback paneItem = tabContentView.getCurrentScrollListener();
        if (paneItem != null) {
            paneItem.nestedScrollingChildScrllTo(x, y);
        }
    }

    public void notifyTopViewMode() {
        // Re-sends the current topMode from the superclass to whichever tab is current.
        dispatchTopViewMode(topMode);
    }

    public void smoothScrollToTopMode(boolean force) {
        // Scrolls so the tab container sits at the top edge; without force it acts only while
        // already in top mode.
        if (topMode || force) {
            smoothScrollTo(0, getRealTopOfTabLayout());
        }
    }

    @Override
    public void fling(int velocityY) {
        // Velocity is signed, so only a fling toward larger offsets that is faster than the
        // platform minimum counts as fast, which lets onScrollChanged accept its large steps.
        isFlingFast = (velocityY > minFlingVelocity);
        super.fling(velocityY);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        //阻止快速滑动时的fling操作
        int detaY = t - oldt;
        // A step under 5 pixels in either direction ends the fast-fling allowance, so the next
        // large jump is checked again.
        if (Math.abs(detaY) < 5) {
            isFlingFast = false;
        }
        // A jump toward larger offsets of more than Density.density times 100 pixels, caused
        // neither by a touch nor by a fast fling, is undone by scrolling back to oldt unless
        // RuntimeModeUtil reports the scroll locked. Example: with density 3 the limit is 300, so
        // a jump from 100 to 450 outside a drag returns to 100 and skips the listeners.
        if (!isFlingFast && !isTouching && oldt >= 0 && detaY > Density.density * 100 && !isScrollBlocked()) {
            // fling
            scrollTo(0, oldt);
            return;
        }
        // The adjusted offset goes to the superclass and to the head-state update, while the
        // view's real scroll position stays t.
        int newT = adjustScrollY(t);
        super.onScrollChanged(l, newT, oldl, oldt);
        updateHeadViewState(newT);
    }

    /**
     * ScrollView滚到底部的方法，根据{@code ScrollView#overscrollBy}方法进行调用
     */
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only a vertical clamp at a positive offset, the bottom end of the range, tells the
        // current tab that the outer scroller can go no further.
        if (clampedY && scrollY > 0) {
            dispatchParentOverScroll(true);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        // During touch scrolling toward larger offsets, the vertical overscroll allowance drops to
        // 0 while isCurveCursorVisible returns true, so the outer view stops at the edge. Upward
        // drags and non-touch scrolls keep the given allowance.
        int resultMaxOverScrollY = maxOverScrollY;
        if (isTouchEvent && maxOverScrollY > 0) {
            if (deltaY < 0) {
                resultMaxOverScrollY = maxOverScrollY;
            } else if (isCurveCursorVisible()) {
                resultMaxOverScrollY = 0;
            } else {
                resultMaxOverScrollY = maxOverScrollY;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, resultMaxOverScrollY, isTouchEvent);
    }

    /**
     * 当前tab是否还有更多数据
     */
    private boolean isCurveCursorVisible() {
        // Stays false when the current tab has no listener or its listener is not a
        // MoreDataSource; otherwise it is that tab's isHasMoreData.
        boolean visible = false;
        NestedScrollCallback paneItem = tabContentView.getCurrentScrollListener();
        if (paneItem instanceof MoreDataSource) {
            visible = ((MoreDataSource) paneItem).isHasMoreData();
        }
        return visible;
    }

    private boolean isScrollBlocked() {
        return RuntimeModeUtil.isScrollLocked();
    }

    private int adjustScrollY(int scY) {
        // In top mode and with no touch, an offset one pixel short of the tab top is reported as
        // the tab top itself. Example: with tab top 600, scY 599 returns 600; any other value, or
        // a touch in progress, comes back unchanged.
        int limit = getRealTopOfTabLayout();
        if (topMode && !isTouching && scY == limit - 1) {
            return limit;
        }
        return scY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only records whether a finger is down, for onScrollChanged and adjustScrollY; every
        // event is still passed to the superclass.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public boolean hasShowTopView() {
        return hasTopView;
    }

    @Override
    public void onTabChange(View view, int index, int direction) {
        // Sends the current mode to whichever tab is current at call time, before any scrolling.
        dispatchTopViewMode(topMode);
        // A change from the inline bar scrolls at least down to the chart's top and copies the
        // selection to the top bar. Any other source may snap to the tab layout and copies the
        // selection into the inline bar. In both cases the direction argument serves as the
        // selected index, and the work is posted so it runs after the current event.
        if (view == tabBar) {
            final int selectedIndex = direction;
            post(new Runnable() {
                @Override
                public void run() {
                    if (getScrollY() < getTopOfCurveSurfaceView()) {
                        smoothScrollTo(0, getTopOfCurveSurfaceView());
                    }
                    syncTabBars(false, selectedIndex);
                }
            });
        } else {
            final int selectedIndex = direction;
            post(new Runnable() {
                @Override
                public void run() {
                    int tabTop = getRealTopOfTabLayout();
                    int thresHold = getResources().getDimensionPixelOffset(R.dimen.fenshi_tabbar_height);
                    int currentScrollY = getScrollY();
                    // Snaps when the tab top is within half a tab bar height of the offset or has
                    // already been scrolled past. Example: with threshold 80 and tab top 600,
                    // offsets from 560 upward snap and 500 does not.
                    if (Math.abs(tabTop - currentScrollY) <= thresHold / 2 || tabTop < currentScrollY) {
                        smoothScrollTo(0, getRealTopOfTabLayout());
                    }
                    syncTabBars(true, selectedIndex);
                }
            });
        }
    }

    /**
     * 同步两个tabbar的界面
     * 两个tabbar同时存在时，同步状态
     */
    private void syncTabBars(boolean isSyncTopBar, int index) {
        // Nothing is synced unless the parent is a FenshiFrameLayout with a top bar. With
        // isSyncTopBar true the inline bar takes the index and the top bar's horizontal scroll,
        // and with false the top bar takes them from the inline bar.
        TabBar toSyncBar = null;
        TabBar fromSyncBar = null;
        if (getParent() instanceof FenshiFrameLayout) {
            toSyncBar = ((FenshiFrameLayout) getParent()).getTopBar();
        }
        fromSyncBar = tabBar;
        if (fromSyncBar != null && toSyncBar != null) {
            if (isSyncTopBar) {
                fromSyncBar.setIndexAndChangeBg(index);
                fromSyncBar.setParentScrollToOnX(toSyncBar.getParentScrollX());
            } else {
                toSyncBar.setIndexAndChangeBg(index);
                toSyncBar.setParentScrollToOnX(fromSyncBar.getParentScrollX());
            }
        }
    }

    protected int getRealTopOfTabLayout() {
        // Lazily caches the tab container's top in viewTops[0]; onLayoutChange refreshes the
        // cache, and a read before the first layout gives 0.
        if (viewTops == null) {
            initTabTops();
        }
        return viewTops[0];
    }

    /**
     * 分时图所在布局的top
     */
    private int getTopOfCurveSurfaceView() {
        // Returns the chart's own top when it sits directly in the scroll content child, otherwise
        // the top of its immediate parent, and 0 when there is no chart.
        if (curveSurfaceView != null) {
            ViewParent parent = curveSurfaceView.getParent();
            if (parent == getChildAt(0)) {
                return curveSurfaceView.getTop();
            } else if (parent instanceof View) {
                return ((View) parent).getTop();
            }
        }
        return 0;
    }

    @Override
    public int[] initViewTops() {
        // Returns the cached one-element array, creating it on first use.
        if (viewTops == null) {
            initTabTops();
        }
        return viewTops;
    }

    @Override
    public void showTopView(int selectedIndex) {
        // Before the parent shows its top bar, that bar is themed and given the inline bar's
        // selection and horizontal scroll so both bars match; selectedIndex is not used.
        if (getParent() instanceof FenshiFrameLayout) {
            FenshiFrameLayout parent = (FenshiFrameLayout) getParent();
            TabBar topBar = parent.getTopBar();
            if (topBar != null) {
                topBar.initTheme();
                topBar.setIndexAndChangeBg(tabBar.getCurrentSelectedIndex());
                topBar.setParentScrollToOnX(tabBar.getParentScrollX());
            }
            parent.showTopViewAndBt(true);
        }
    }

    @Override
    public void dismissTopView(int selectedIndex) {
        // The reverse of showTopView: the inline bar takes the top bar's selection and scroll
        // before the top bar is hidden.
        if (getParent() instanceof FenshiFrameLayout) {
            FenshiFrameLayout parent = (FenshiFrameLayout) getParent();
            TabBar topBar = parent.getTopBar();
            if (topBar != null) {
                tabBar.setIndexAndChangeBg(topBar.getCurrentSelectedIndex());
                tabBar.setParentScrollToOnX(topBar.getParentScrollX());
            }
            parent.showTopViewAndBt(false);
        }
    }

    @Override
    public void notifyCurrentViewMode(boolean topMode) {
        super.notifyCurrentViewMode(topMode);
        // Forwards the new mode to the current tab after the superclass has handled it.
        dispatchTopViewMode(topMode);
    }

    /**
     * 根据滚动位置更新是否经过分时头部，并通知监听
     */
    private void updateHeadViewState(int scrollY) {
        // The threshold is the head line view's height, measured from offset 0. Example: with
        // height 120, offset 119 gives false and 120 gives true. The listeners are notified on
        // every scroll change, not only when the flag flips.
        if (scrollY >= getTopOfFenShiHeadView() && !isPassedHeadView) {
            isPassedHeadView = true;
        } else if (scrollY < getTopOfFenShiHeadView() && isPassedHeadView) {
            isPassedHeadView = false;
        }
        notifyScrollStatus(isPassedHeadView);
    }

    private int getTopOfFenShiHeadView() {
        int top = 0;
        if (headLineView != null) {
            top = headLineView.getHeight();
        }
        return top;
    }

    private void notifyScrollStatus(boolean isNeedShowTitle) {
        if (titleBarTextChangeListener != null) {
            titleBarTextChangeListener.notifyScrollStatusChanged(isNeedShowTitle);
        }
        if (headLineView != null) {
            headLineView.setIsNeedNotifyDataChanged(isNeedShowTitle);
        }
    }

    private void initTabTops() {
        // Allocates a new array on each call, so an array returned earlier keeps its old value.
        viewTops = new int[1];
        viewTops[0] = getTopOfTabContainer();
    }

    private int getTopOfTabContainer() {
        int top = 0;
        if (tabLayout != null) {
            top = tabLayout.getTop();
        }
        return top;
    }

    public void setOnFenShiTitleBarTextChangeListener(ScrollStatusListener listener) {
        this.titleBarTextChangeListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tabBar != null) {
            tabBar.removeTabClickListener(this);
        }
        if (tabLayout != null) {
            tabLayout.removeOnLayoutChangeListener(this);
        }
    }

    public void setScrolledHeightChanged(int scrolledHeight) {
        if (tabContentView != null) {
            // Passes the height minus the inline bar's height. Example: 900 with a 90-pixel bar
            // sends 810. tabBar must be non-null whenever tabContentView is.
            tabContentView.setScrolledHeightChanged(scrolledHeight - tabBar.getHeight());
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Re-reads the tab container's top and then re-evaluates the top view for the current
        // offset, so snapping and top-bar state follow height changes.
        if (v instanceof TabLayout) {
            resetTabTops();
            refreshScrollState();
        }
    }

    private void resetTabTops() {
        if (viewTops == null) {
            viewTops = new int[1];
        }
        initTabTops();
    }

    /** 按当前滚动位置刷新topview状态 */
    private void refreshScrollState() {
        updateTopView(getScrollY());
    }

    /**
     * Clicks need no handling here; selection changes arrive through onTabChange.
     */
    @Override
    public void onTabClick(View view, int index) {
    }
}
