/*
 * Hosts the flash-order flow inside a quote page and swaps one screen at a time in as its content.
 * addFlashOrderFirstView shows the first screen. Its buttons call back here to replace it with an
 * order layout (types 1–4) or a close-position layout, and backToFirstView restores it. The
 * container also walks up from the content view to the enclosing GGBasePage and collects the
 * order-book and headline price views there, registering itself as their listener. Their price
 * callbacks are posted to the main thread and feed the active order view. onRemove tears the
 * children down and unregisters these listeners, and FlashOrderManager decides when the whole flow
 * is shown or dismissed.
 */
package com.evtanix.android.weituo.flashorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evtanix.android.component.AnimationLabel;
import com.evtanix.android.component.StockBaseMMPriceView;
import com.evtanix.android.component.StockWDMM;
import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.component.v14.GGBasePage;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.HexinBaseLayout;
import com.evtanix.android.view.ViewScroller;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQHQStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.BaseDialog;
import unnamed.DialogFactory;
import unnamed.FlashOrderManager;
import unnamed.PriceTradeUtil;
import unnamed.ChiCangListModel;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.PriceChangeListener;
import unnamed.PriceSelectionCallback;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;
import unnamed.StockWdmmView;

/**
 * 闪电下单 容器
 */
public class FlashOrderBaseContainer extends LinearLayout implements PriceSelectionCallback,
        PriceChangeListener, View.OnTouchListener, AnimationLabel.StockInfoListener,
        ViewScroller.InterceptTouchListener, ViewScroller.LeftSlipListener,
        FlashOrderFirstView.FlashOrderEventListener {

    /**
     * Stays -1 until initData; it is passed unchanged to the child views.
     */
    private int displayType = -1;
    /**
     * Always an EQHQStockInfo, because initData wraps any other EQBasicStockInfo.
     */
    private EQHQStockInfo stockInfo;
    private View contentView;
    private FlashOrderFirstView firstView;
    private FlashOrderLayout flashOrderLayout;
    private FlashOrderPingcangLayout pingcangLayout;
    private FlashOrderBaseView flashOrderView;
    private PopupWindow popGuideWindow;
    // 闪电下单功能开启状态下的股票买卖五档
    private List<StockWdmmView> stockMMPricePresenters = new ArrayList<>();
    /**
     * Headline views found by notifyHeadLinePrice, with this container registered on each; emptied
     * by onRemove and reloadPriceViews.
     */
    private List<FenShiHeadLineView> headLineViews = new ArrayList<>();
    /**
     * Price callbacks are posted here so the child views are updated on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FlashOrderBaseContainer(Context context) {
        super(context);
    }

    public FlashOrderBaseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(EQBasicStockInfo stockInfo, int displayType, View contentView) {
        if (stockInfo instanceof EQHQStockInfo) {
            this.stockInfo = (EQHQStockInfo) stockInfo;
        } else {
            this.stockInfo = new EQHQStockInfo(stockInfo);
        }
        this.displayType = displayType;
        this.contentView = contentView;
        // Delayed 100 ms so the views can attach before focus is requested.
        postDelayed(focusRunnable, 100);
    }

    public FlashOrderBaseView getFlashOrderView() {
        return flashOrderView;
    }

    /**
     * 容器或内容视图获得焦点
     */
    public void getFocus() {
        // Unlike initData, this posts without delay, so focus moves after the current message is
        // handled.
        post(focusRunnable);
    }

    /**
     * 容器获得焦点
     */
    public void setFocus() {
        // Used when TalkBack is on, so the screen reader is confined to the container.
        setFocusableInTouchMode(true);
        setFocusable(true);
        requestFocus();
        // setImportantForAccessibility needs API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hideSiblingsFromAccessibility();
        }
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void hideSiblingsFromAccessibility() {
        // Every sibling in the parent is marked NO_HIDE_DESCENDANTS, so the screen reader skips
        // everything outside the container.
        ViewGroup vg = (ViewGroup) getParent();
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (!vg.getChildAt(i).equals(this))
                vg.getChildAt(i).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void restoreSiblingsAccessibility() {
        // The parent is checked because this runs on detach; siblings go back to AUTO.
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                if (!vg.getChildAt(i).equals(this))
                    vg.getChildAt(i).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
    }

    private Runnable focusRunnable = new Runnable() {
        public void run() {
            // With TalkBack on the container takes focus; otherwise the content view from initData
            // gets it.
            if (HexinUtils.isTalkBackOpened()) {
                setFocus();
            } else {
                contentView.setFocusableInTouchMode(true);
                contentView.setFocusable(true);
                contentView.requestFocus();
            }
        }
    };


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            restoreSiblingsAccessibility();
        }
    }

    /**
     * 释放相关资源和引用，清除数据，注销相关监听
     */
    public void onRemove() {
        // pingcangLayout is cleared and its field nulled. The other views are also
        // nulled.
        if (firstView != null) {
            firstView.removeData();
            firstView = null;
        }
        if (pingcangLayout != null) {
            pingcangLayout.removeData();
            pingcangLayout = null;
        }
        if (flashOrderView != null) {
            flashOrderView.removeData();
            flashOrderView = null;
        }
        if (flashOrderLayout != null) {
            flashOrderLayout.clearAnimation();
            flashOrderLayout.removeData();
            flashOrderLayout = null;
        }

        // The first valid presenter is told that flash order is off before all presenter listeners
        // are removed below.
        StockWdmmView currentPresenter = getCurrentShowStockMMPricePresenter();
        if (currentPresenter != null) {
            currentPresenter.notifyFlashOrderStatus(false);
        }

        // 注销买卖五档的监听
        for (StockWdmmView item : stockMMPricePresenters) {
            item.removeStockWDMMSelectChangeListner();
        }

        for (FenShiHeadLineView headLineView : headLineViews) {
            // 注销分时头部涨跌的监听
            headLineView.removeOnFenShiZhangDieChangeListener(this);
        }

        // Both lists are emptied so a later reloadPriceViews starts from nothing.
        headLineViews.clear();
        stockMMPricePresenters.clear();
    }

    /**
     * 刷新下单界面
     */
    public void refreshFlashOrderView() {
        // Old data is cleared before the view redraws.
        if (flashOrderView != null) {
            flashOrderView.clearData();
            flashOrderView.refreshFlashOrderView();
        }
    }

    /**
     * 获取当前闪电下单view类型
     */
    public int getFlashOrderType() {
        if (flashOrderView != null) {
            return flashOrderView.getFlashOrderType();
        }
        // -1 when no order view is showing.
        return -1;
    }

    /**
     * 添加闪电下单第一页
     */
    public void addFlashOrderFirstView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // On a null inflater nothing is added and firstView keeps its previous value.
        if (inflater == null) {
            AppLog.logDebug("FlashOrderManager", "addFlashOrderFirstView  inflater is null");
            return;
        }
        // Inflated with attachToRoot false and then added explicitly.
        firstView = (FlashOrderFirstView) inflater.inflate(R.layout.flash_order_first_view,
                this, false);
        firstView.initData(stockInfo, displayType);
        // The first view's buttons reach the handle… methods below through this listener.
        firstView.addFlashOrderEventListener(this);
        AppLog.logDebug("FlashOrderManager", "addView  " + firstView);
        addView(firstView);
        // 重新收集买卖五档和分时头部控件并注册监听
        reloadPriceViews(1);
    }

    /**
     * 关闭下单界面
     */
    @Override
    public void dissmissFlashOrderView() {
        AppLog.logDebug("FlashOrderManager", " dissmissFlashOrderView");
        // Dismissal is left to FlashOrderManager, which owns the container.
        FlashOrderManager.getInstance().dismissFlashOrder();
    }

    /**
     * 重新加载闪电下单第一页
     */
    public void refreshFlashOrderFirstView() {
        // The first view is re-initialised only while it is the visible child.
        if (isFlashOrderFirstViewShowing() && stockInfo != null) {
            firstView.initData(stockInfo, displayType);
        }
    }

    /**
     * 第一页闪电下单是否正在显示
     */
    public boolean isFlashOrderFirstViewShowing() {
        // The first view must be the child at index 0; after an order layout replaces it, the
        // field is still set but this returns false.
        return firstView != null && getChildCount() > 0 && getChildAt(0) == firstView;
    }

    /**
     * 显示闪电买入界面
     */
    @Override
    public void handleShowFlashBuyView(View view) {
        // Buy maps to type 1; sell, close long and close short map to 2, 3 and 4 below.
        showOrderViewByType(1);
    }

    private void showOrderViewByType(int type) {
        addFlashOrderbaseView(type);
    }

    /**
     * 按类型添加闪电下单界面
     */
    public void addFlashOrderbaseView(int type) {
        inflateFlashOrderLayout(type);
        // The manager is notified after the layout is added and initialised.
        FlashOrderManager.getInstance().onFlashOrderViewShown();
    }

    private void inflateFlashOrderLayout(int type) {
        flashOrderLayout = (FlashOrderLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.flashorder_hs_layout, this, false);
        if (flashOrderLayout != null) {
            // The order view comes from the freshly inflated layout and replaces any earlier one.
            flashOrderView = flashOrderLayout.getFlashOrderView();
        }
        // The first view is removed from the container but stays in firstView, so backToFirstView
        // can add it again.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        addView(flashOrderLayout);
        // initData and the refresh run first; the view's own runnable is posted to run after it is
        // laid out.
        flashOrderView.initData(type, stockInfo, displayType);
        flashOrderView.refreshFlashOrderView();
        flashOrderView.post(flashOrderView.getRunnable());
    }

    /**
     * 返回闪电下单第一页
     */
    public void backToFirstView() {
        // Tears down every screen except the first and releases their data, then re-adds firstView
        // if it exists.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (pingcangLayout != null) {
            pingcangLayout.removeData();
            pingcangLayout = null;
        }
        if (flashOrderView != null) {
            flashOrderView.removeData();
            flashOrderView = null;
        }
        if (flashOrderLayout != null) {
            flashOrderLayout.clearAnimation();
            flashOrderLayout.removeData();
            flashOrderLayout = null;
        }
        if (firstView != null) {
            addView(firstView);
        }
    }

    /**
     * 添加平仓多空界面
     */
    public void addPingCangView(List<ChiCangListModel> list) {
        // The close-position screen replaces whatever is showing; the event listener and data are
        // set before it is added.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        pingcangLayout = (FlashOrderPingcangLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.flash_order_pingcang_duokong_layout, this, false);
        pingcangLayout.setFlashOrderEventListener(this);
        pingcangLayout.setData(stockInfo, list);
        pingcangLayout.updateViewData();
        addView(pingcangLayout);
    }

    /**
     * 显示闪电卖出界面
     */
    @Override
    public void handleShowFlashSaleView(View view) {
        showOrderViewByType(2);
    }

    /**
     * 显示平多空界面
     */
    @Override
    public void handleShowFlashPingDuoKongView(View view, List<ChiCangListModel> list) {
        // Goes through FlashOrderManager with the position list instead of building the layout
        // here.
        FlashOrderManager.getInstance().showPingCangView(list);
    }

    /**
     * 显示平多界面
     */
    @Override
    public void handleShowFlashPingDuoView(View view) {
        showOrderViewByType(3);
    }

    /**
     * 显示平空界面
     */
    @Override
    public void handleShowFlashPingKongView(View view) {
        showOrderViewByType(4);
    }

    /**
     * 显示闪电撤单界面
     *
     * @param stockInfo 股票信息
     */
    @Override
    public void handleShowFlashCheView(EQBasicStockInfo stockInfo, int mode) {
        // Action 12006 is fired with the given stock and tab_index 2; handleTradeOrder below uses
        // the same action with tab 1 and the container's own stock.
        ActionRequest request = new StockAction(1, 12006);
        ActionArgs params = new ActionArgs(1, stockInfo);
        params.putExtra("tab_index", 2);
        request.setParam(params);
        MiddlewareProxy.executorAction(request);
    }

    /**
     * 显示交易委托页面
     */
    @Override
    public void handleTradeOrder() {
        ActionRequest request = new StockAction(1, 12006);
        ActionArgs params = new ActionArgs(1, stockInfo);
        params.putExtra("tab_index", 1);
        request.setParam(params);
        MiddlewareProxy.executorAction(request);
    }

    /**
     * 显示提示对话框
     */
    public BaseDialog showAlertDialog(String content, String title, String btnName) {
        // The OK button only cancels the dialog; the dialog is returned so callers can keep a
        // reference.
        final BaseDialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content, btnName);
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * 加载界面闪电下的股票价格控件
     *
     * @see StockWdmmView 闪电下单选价格
     * @see FenShiHeadLineView 闪电下单更新最价格
     */
    private void reloadPriceViews(int size) {
        // Both lists are rebuilt from the page around contentView; size is passed to each
        // order-book view's notifyGetNewStockPrice, and addFlashOrderFirstView passes 1.
        stockMMPricePresenters.clear();
        headLineViews.clear();
        initStockMMPriceView(contentView, size);
        notifyHeadLinePrice(contentView, displayType);
    }

    public void initStockMMPriceView(View root, int size) {
        // Climbs the parents until a GGBasePage is found, then registers on every order-book view
        // inside it. The climb stops without collecting at a HexinBaseLayout. For example, content
        // two levels below the page recurses twice before collecting.
        if (root instanceof GGBasePage) { // 处理买卖五档的控件
            collectStockMMPriceViews((ViewGroup) root);
            for (StockWdmmView item : stockMMPricePresenters) {
                item.addStockWDMMSelectChangeListner(this);
                item.notifyGetNewStockPrice(size);
            }
        } else if (!(root instanceof HexinBaseLayout)) {
            View parent = (View) root.getParent();
            initStockMMPriceView(parent, size);
        }
    }

    /**
     * Depth-first search; the children of a matched StockWdmmView are not searched.
     */
    private void collectStockMMPriceViews(ViewGroup vg) {
        int count = vg.getChildCount();
        View v;
        for (int i = 0; i < count; ++i) {
            v = vg.getChildAt(i);
            if (v instanceof StockWdmmView) {
                stockMMPricePresenters.add((StockWdmmView) v);
            } else if (v instanceof ViewGroup) {
                collectStockMMPriceViews((ViewGroup) v);
            }
        }
    }

    /**
     * Same parent climb as initStockMMPriceView, but for headline views; each one is asked for a
     * new latest price right away.
     */
    private void notifyHeadLinePrice(View root, int displayType) {
        if (root instanceof GGBasePage) {
            collectHeadLineViews((ViewGroup) root);
            for (FenShiHeadLineView item : headLineViews) {
                item.addOnFenShiZhangDieChangeListener(this);
                item.notifyNewStockPrice();
            }
        } else if (!(root instanceof HexinBaseLayout)) {
            View parent = (View) root.getParent();
            notifyHeadLinePrice(parent, displayType);
        }
    }

    private void collectHeadLineViews(ViewGroup vg) {
        int count = vg.getChildCount();
        View v;
        for (int i = 0; i < count; ++i) {
            v = vg.getChildAt(i);
            if (v instanceof FenShiHeadLineView) {
                headLineViews.add((FenShiHeadLineView) v);
            } else if (v instanceof ViewGroup) {
                collectHeadLineViews((ViewGroup) v);
            }
        }
    }

    /**
     * Returns the first presenter whose isValid is true, or null if there is none.
     */
    private StockWdmmView getCurrentShowStockMMPricePresenter() {
        if (stockMMPricePresenters != null) {
            for (StockWdmmView stockWDMMView : stockMMPricePresenters) {
                if (stockWDMMView.isValid()) {
                    return stockWDMMView;
                }
            }
        }
        return null;
    }

    /**
     * 请求最新价
     */
    public void requestZuiXinJia() {
        // Asks the headline views collected at the last reload for a fresh latest price.
        for (FenShiHeadLineView item : headLineViews) {
            item.notifyNewStockPrice();
        }
    }

    /**
     * 关闭持仓引导弹窗
     */
    public void dismissPopChiCangGuide() {
        if (popGuideWindow != null && popGuideWindow.isShowing()) {
            popGuideWindow.dismiss();
        }
    }

    public StockBaseMMPriceView getStockMMView() {
        return getStockMMView(contentView);
    }

    /**
     * Searches the view itself only if it is a GGBasePage; otherwise it searches its direct
     * parent, unless the view is a HexinBaseLayout. It does not climb further.
     */
    public StockBaseMMPriceView getStockMMView(View view) {
        StockBaseMMPriceView mmView = null;
        if (view == null) {
            return null;
        }
        if (view instanceof GGBasePage) {
            mmView = findStockMMView(view);
        } else if (!(view instanceof HexinBaseLayout) && view.getParent() instanceof ViewGroup) {
            mmView = findStockMMView((View) view.getParent());
        }
        return mmView;
    }

    /**
     * 在视图树中查找买卖盘控件
     */
    public StockBaseMMPriceView findStockMMView(View view) {
        // A shown StockBaseMMPriceView wins at once. A hidden one is returned unless
        // isUseWDHangqing holds for the stock; in that case only a StockWDMM is accepted. A
        // rejected view yields null, so the loop goes on to the next sibling.
        StockBaseMMPriceView mmView = null;
        if (view == null) {
            return null;
        }
        if (view instanceof StockBaseMMPriceView) {
            if (view.isShown()) {
                return (StockBaseMMPriceView) view;
            }
            if (HexinUtils.isUseWDHangqing(stockInfo)) {
                if (view instanceof StockWDMM) {
                    return (StockBaseMMPriceView) view;
                }
                return null;
            }
            return (StockBaseMMPriceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mmView = findStockMMView(group.getChildAt(i));
                if (mmView != null) {
                    return mmView;
                }
            }
        }
        return mmView;
    }

    /**
     * 更新最新价格
     */
    @Override
    public void notifyZuiXinJiaChanged(final String[] prices) {
        // Only the close-position screen uses latest prices; the null check covers the screen
        // being gone by the time the post runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pingcangLayout != null) {
                    pingcangLayout.receiveZuiXinJiaData(prices);
                }
            }
        });
    }

    /**
     * 更新涨跌值
     */
    @Override
    public void notifyZhangDieChanged(String[] prices) {
    }

    public void dissmissPopGuide() {
    }

    /**
     * 更新闪电下单所选的价格
     */
    @Override

    public void notifySelectPrice(String price) {
        // Empty prices and the case with no order view are ignored; the exposure key is adapted
        // before ".pankou" is appended.
        if (!TextUtils.isEmpty(price) && flashOrderView != null) {
            // 闪电下单手动选价曝光
            BehaviorTracker.logStockNamed(PriceTradeUtil.adaptShandianKey("shandian_caozuo") + ".pankou", stockInfo, false);
            flashOrderView.setFlashOrderPrice(price);
        }
    }

    /**
     * 当买一价变化时更新对手价
     */
    @Override
    public void notifyPriceChange(final String[] prices) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (flashOrderView == null) {
                    return;
                }
                // The counter price depends on the current order type (-1 if none). The
                // highlighted level is then cleared if the price field no longer equals the price
                // the manager has stored as selected.
                String duishoujia = FlashOrderManager.getInstance().getDuiShouJia(getFlashOrderType(), prices);
                flashOrderView.setDuiShouJia(duishoujia);
                String inputPrice = flashOrderView.getPriceEditTextValue();
                String selectPricePosition = FlashOrderManager.getInstance().getSelectedWuDangPrice();
                if (!TextUtils.equals(inputPrice, selectPricePosition)) {
                    flashOrderView.clearSelectedWuDangBg();
                }
            }
        });
    }

    /**
     * 除最上方第一个View以外的其他View是否可以点击
     */
    @Override
    public boolean isCanClickItemView() {
        // Items are clickable only while an order view exists.
        return flashOrderView != null;
    }


    @Override
    public boolean needShowGuideAnimation() {
        return false;
    }

    /**
     * 功能引导动画
     */
    @Override
    public void notifyRunGuideAnimatin(MotionEvent event, Context context, String str, float density,
                                       float sX, View popView) {
    }

    /**
     * 是否截获滑动事件
     *
     * @param event MotionEvent
     * @return true 截获 false 不截获
     */
    @Override
    public boolean isNeedInterceptTouchEvent(MotionEvent event) {
        // Raw screen coordinates are tested against each ViewGroup child's visible rect. A child
        // covering (0,100)-(1080,900) intercepts a touch at raw (500,400).
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        Rect rect = new Rect();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                child.getGlobalVisibleRect(rect);
                if (rect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 向左滑动列表触发回调
     */
    @Override
    public void onLeftSlipEvent(MotionEvent event) {
        AppLog.logDebug("FlashOrderManager", " onLeftSlipEvent");
        // Swiping left closes the whole flow through the manager.
        FlashOrderManager.getInstance().dismissFlashOrder();
    }

    /**
     * 股票信息变化时关闭闪电下单
     */
    @Override
    public void onStockInfoChanged(EQBasicStockInfo stockInfo) {
        AppLog.logDebug("FlashOrderManager", " onStockInfoChanged");
        FlashOrderManager.getInstance().dismissFlashOrder();
    }

    /**
     * 仅显示第一页时，点击其他View，退出闪电下单
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Closes only while the first screen is showing and no order layout exists; returning
        // false leaves the touch unconsumed.
        if (flashOrderLayout == null && isFlashOrderFirstViewShowing()) {
            AppLog.logDebug("FlashOrderManager", " onTouch");
            FlashOrderManager.getInstance().dismissFlashOrder();
        }
        return false;
    }

}
