/*
 * A vertical panel, inflated from XML, that shows a header title, a selectable OrderList of item
 * names and a footer button carrying a red-dot guide tip. setData copies each ComponentItem's name
 * into an OrderList entry and keeps the ComponentItems, so that getItemID can map a list position
 * back to that item's category. onFinishInflate must run before setData or the header setter,
 * because it looks up the child views they use. A footer tap notifies the registered
 * FooterClickListeners, records a behaviour event, dispatches a StockAction, hides the tip and
 * resets the guide key.
 */
package com.evtanix.android.component.curve;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.OrderList;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.RedTipTextView;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.BehaviorTracker;
import unnamed.ComponentItem;
import unnamed.StockAction;
import unnamed.UserGuideManager;

public class CurveButtonLayout extends LinearLayout implements View.OnClickListener {

    /**
     * 底部tip文字
     */
    private RedTipTextView footerView;

    /**
     * 底部调整曲线按钮布局
     */
    private View footerLayout;


    /**
     * orderlist
     */
    private OrderList orderList;
    /**
     * orderlist数据源
     */
    private Vector<OrderList.OrderItem> orderItems = new Vector<OrderList.OrderItem>();
    /**
     * 顶部tip文字
     */
    private TextView headerView;
    /**
     * 底部点击监听器
     */
    private List<FooterClickListener> clickListeners = new ArrayList<FooterClickListener>();
    /**
     * curvebutton item
     */
    private List<ComponentItem> items = new ArrayList<ComponentItem>();

    public CurveButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurveButtonLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up by id only here, so these fields stay null until inflation
        // finishes. The layout must contain the footer layout id, or the setOnClickListener call
        // below throws a NullPointerException.
        orderList = (OrderList) findViewById(R.id.curve_button_orderlist);
        headerView = (TextView) findViewById(R.id.curve_button_header);
        footerView = (RedTipTextView) findViewById(R.id.curve_button_footer);
        footerLayout = findViewById(R.id.curve_footer_layout);
        footerLayout.setOnClickListener(this);
        // The red dot on the footer shows only while the guide manager reports this guide key as
        // pending, and onClick resets the same key.
        boolean isCurveFootTipShow = UserGuideManager.shouldShowGuide("key_curvetechdialogguide");
        footerView.setRedTipVisibility(isCurveFootTipShow ? RedTipTextView.RED_TIP_VISIBLE : RedTipTextView.RED_TIP_GONE);//判断是否显示tip的小红点
    }

    /**
     * 隐藏分时下方的综合线调整曲线按钮布局
     */
    public void setCurveFooterLayouGone() {
        // The null check covers calls made before inflation, and the visibility check skips a
        // redundant setVisibility call.
        if (footerLayout != null && footerLayout.getVisibility() != GONE) {
            footerLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The identity check makes sure that only the footer layout triggers the footer actions,
        // even if this listener is attached to other views.
        if (v == footerLayout) {
            synchronized (clickListeners) {
                if (clickListeners != null && !clickListeners.isEmpty()) {
                    // Listeners are called in the order they were added.
                    for (FooterClickListener listener : clickListeners) {
                        listener.onFooterClick();
                    }
                }
            }
            // Tracking and the StockAction run only after every listener has been notified; after
            // that the tip is hidden and the guide key checked in onFinishInflate is reset.
            BehaviorTracker.noOpStringB("zhibiaoshezhi");
            MiddlewareProxy.executorAction(new StockAction(1, 1724, false));
            footerView.setRedTipVisibility(RedTipTextView.RED_TIP_GONE);//移除tip
            UserGuideManager.resetGuide("key_curvetechdialogguide");

        }
    }

    public void setHeadTitle(String headTitle) {
        headerView.setText(headTitle);
    }

    /**
     * The listener is forwarded to the OrderList, and it is dropped without notice if this is
     * called before inflation, while orderList is still null.
     */
    public void setOrderListItemClickListener(OrderList.OnItemClickListener listener) {
        if (orderList != null) {
            orderList.addClickListener(listener);
        }
    }

    public void clearOrderListItemClickListener() {
        if (orderList != null) {
            orderList.removeListener();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal measure pass, a measured height of at least 80% of the screen caps the
        // list at 70% of the screen. Example: on a 2000 px tall screen, a measured height of 1600
        // px or more sets the list height to 1400 px. setLayoutParams requests a new layout, so
        // the cap takes effect on the next pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        if (0.8 * outMetrics.heightPixels <= getMeasuredHeight()) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) orderList.getLayoutParams();
            layoutParams.height = (int) (0.7 * outMetrics.heightPixels);
            orderList.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rebuilds two parallel lists from data: items holds the ComponentItems and orderItems holds
     * one name-only OrderItem for each, so their positions match. A null list leaves everything
     * unchanged. An out-of-range selIndex falls back to 0, so selIndex 5 with 3 items selects the
     * first. When isNoneShow is false the footer is hidden, and nothing in this class shows it
     * again.
     */
    public void setData(List<ComponentItem> data, String headTitle, int selIndex, boolean isNoneShow) {
        if (data == null) {
            return;
        }
        if (selIndex >= data.size() || selIndex < 0) {
            selIndex = 0;
        }
        setHeadTitle(headTitle);
        items.clear();
        orderItems.clear();
        for (int i = 0; i < data.size(); i++) {
            ComponentItem componentItem = data.get(i);
            OrderList.OrderItem orderItem = new OrderList.OrderItem();
            orderItem.setName(componentItem.getName());
            orderItems.add(orderItem);
        }
        if (!isNoneShow) {
            setCurveFooterLayouGone();
        }
        items.addAll(data);
        // The OrderList is given the same Vector instance on every call, and that Vector is
        // refilled in place.
        orderList.setData(orderItems);
        orderList.setCurrentSelected(selIndex);
    }

    /**
     * 获取itemid，越界时返回-1
     */
    public int getItemID(int position) {
        // Returns the category of the ComponentItem stored by setData at this position; with 3
        // items, position 3 returns -1.
        if (items != null && items.size() > position) {
            return items.get(position).getCategory();

        }
        return -1;

    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice per tap.
     */
    public void addClickListener(FooterClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeListener() {
        clickListeners.clear();
    }

    /**
     * Called once for each footer tap, before the StockAction is dispatched.
     */
    public interface FooterClickListener {
        void onFooterClick();
    }

}
