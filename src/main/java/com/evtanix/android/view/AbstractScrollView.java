/*
 * Nested scroll view base that decides which touch gestures it intercepts and tracks which section
 * should be pinned at the top while scrolling. On each down it records whether the touch hit the
 * curve view or a price or vertical panel area, and on the first move past the touch slop it fixes
 * the gesture as horizontal or vertical; several of these cases leave the events to the children.
 * Each scroll change passes the offset to findTopViewIndex, which matches it against the
 * top-to-bottom viewTops supplied by the subclass, and updateTopView calls the subclass's
 * showTopView or dismissTopView only when that index changes.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.futures.R;

/**
 * 滚动父类 处理滚动时构件显示
 */
public abstract class AbstractScrollView extends NestedScrollView {
    /**
     * view 顶部坐标 从上到下的排列
     */
    protected int[] viewTops;
    //是否在固定在顶部
    protected boolean topMode = false;
    /**
     * Set when a pinned view is shown; dismissTopView runs only while this is true, and
     * setHasShowTopView can change it from outside.
     */
    protected boolean hasTopView = false;
    /**
     * Last index acted on, -1 for none; show and dismiss fire only when the new index differs.
     */
    private int currentTopIndex = -1;
    protected ViewGroup bottomContainer;//竖盘
    protected ViewGroup priceContainer;//价格显示区
    private View.OnTouchListener touchListener;
    private InterceptTouchListener interceptListener;
    protected CurveSurfaceView curveSurfaceView;
    /**
     * downX and downY at zero mean the direction of the current gesture is already decided.
     */
    private float downX = 0;
    private float downY = 0;
    private int touchSlop;

    private boolean isHorizontalScroll = false;
    /**
     * When true, move events are never intercepted, so the view does not take over scrolling from
     * its children.
     */
    private boolean scrollListenerDisabled = false;

    //触摸在分时曲线位置
    private boolean touchOnCurve = false;
    //触摸在需要顶部常驻View消费的区域
    private boolean touchOnTopArea = false;

    public AbstractScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    public AbstractScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public AbstractScrollView(Context context) {
        super(context);
        initTouchSlop();
    }

    /**
     * 初始化Scroll view参数
     */
    private void initTouchSlop() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();//获取最小滑动距离
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * 判断事件应该由Scrollview本身处理还是分发给子元素处理
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //屏幕的点击位置
        int x = (int) ev.getRawX();
        // Raw screen coordinates are used because isPointInView compares them with
        // getLocationOnScreen.
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOnCurve = isPointInView(curveSurfaceView, x, y, false);
                touchOnTopArea = isTouchOnTopArea(x, y);
                if (touchListener != null) {
                    // The touch listener is only ever given down events, since setOnTouchListener
                    // stores it here instead of registering it with the view.
                    touchListener.onTouch(this, ev);
                }
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is decided once per gesture: the coordinates are zeroed once the
                // slop is passed, and this check then skips the calculation.
                if (downX != 0 && downY != 0) {//判断手势位移是否大于scrollview的系统最小滑动值
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    if (dx > touchSlop || dy > touchSlop) {	//如果dx dy有任何一个大于touchSlop , 就判断是否是水平滑动的
                        // For example dx 30, dy 10 and slop 8 mark the gesture horizontal until
                        // the next up or cancel.
                        isHorizontalScroll = dx > dy;//x方向位移大于y方向位移时视为水平滑动
                        downX = 0;
                        downY = 0;//重置按下坐标
                    }
                }
                //当指针位于图上且游标打开则横向可以滚动，视为水平滚动
                if(touchOnCurve && isCurveCursorVisible()) {
                    // Each early false keeps this move with the child; the checks run in order:
                    // curve with visible cursor, disabled flag, horizontal gesture, intercept
                    // listener, then panel area.
                    return false;
                }
                if (scrollListenerDisabled) {
                    return false;
                }

                if (isHorizontalScroll) {
                    return false;
                }
                if (interceptListener != null && interceptListener.onIntercept(this, ev, isHorizontalScroll)) {
                    return false;
                }
                //触摸点在在上层消息面板上时 禁止内层View滑动
                if (touchOnTopArea) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Flags are cleared so the next gesture starts without the previous one's hit
                // tests or direction.
                touchOnTopArea = false;
                touchOnCurve = false;
                isHorizontalScroll = false;
                break;
            default:
                break;

        }

        // Otherwise NestedScrollView's own vertical drag detection decides.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A listener returning true makes the scroll view decline the event, so it neither scrolls
        // nor consumes it.
        if (interceptListener != null && interceptListener.onIntercept(this, ev, isHorizontalScroll)) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    private boolean isCurveCursorVisible() {
        return curveSurfaceView != null && curveSurfaceView.isCursorVisible();
    }

    public void onDisableScrollViewScrollListener(boolean disable) {
        scrollListenerDisabled = disable;
    }

    public void setHasShowTopView(boolean show) {
        hasTopView = show;
    }

    /**
     * 非顶部常驻View触摸事件是否落在了需要顶部常驻View消费的区域
     */
    private boolean isTouchOnTopArea(int x, int y) {
        // Checked in order and short-circuited, so the bottom area is only tested when neither
        // price area matched.
        return isTouchOnFiveLevelArea(x, y) || isTouchOnTenLevelArea(x, y) || isTouchInBottomArea(x, y);
    }

    /**
     * 是否在竖盘区域上
     */
    private boolean isTouchInBottomArea(int x, int y) {
        boolean result = false;
        // Passes true so that a bottom container not yet laid out borrows the size of the
        // center-right view.
        if (isPointInView(bottomContainer, x, y, true)) {
            //是否显示切换五档十档按钮
            View switchButton = findViewById(R.id.page_gg_price_button);
            TextView headTitleView = (TextView) this.findViewById(R.id.head_wudang);
            // The vertical panel counts as a top area when the header view is absent, or when the
            // switch button exists and is GONE; a header with no switch button does not count.
            if (headTitleView == null
                    || (switchButton != null && switchButton.getVisibility() == View.GONE))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 是否在十档区域上
     */
    private boolean isTouchOnTenLevelArea(int x, int y) {
        boolean result = false;
        if (isPointInView(priceContainer, x, y, false)) {
            TextView headTitleView = (TextView) this.findViewById(R.id.head_wudang);
            // Only the header text is checked here, with no condition on the switch button.
            if (headTitleView != null
                    && headTitleView.getText().toString().equals("十档"))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 是否在五档区域上
     */
    private boolean isTouchOnFiveLevelArea(int x, int y) {
        boolean result = false;
        if (isPointInView(priceContainer, x, y, false)) {
            TextView headTitleView = (TextView) this.findViewById(R.id.head_wudang);
            //是否显示切换五档十档按钮
            View switchButton = findViewById(R.id.page_gg_price_button);
            // All four conditions are needed: header present with the five-level text, switch
            // button present and VISIBLE.
            if (headTitleView != null
                    && headTitleView.getText().toString().equals("五档")
                    && switchButton != null
                    && switchButton.getVisibility() == View.VISIBLE)
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断点是否位于视图内
     */
    protected boolean isPointInView(View view, int x, int y, boolean needDiagnoseParent) {
        if (view != null) {
            //控件在屏幕中的坐标，包含状态栏高度
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            //控件左边坐标
            int l = loc[0];
            //控件顶部坐标
            int t = loc[1];

            int width = view.getWidth();
            int height = view.getHeight();
            //判断是否拿到了宽高
            if (width == 0 || height == 0) {
                if (needDiagnoseParent) {
                    View parentView = findViewById(R.id.page_gg_center_right);
                    if (parentView != null) {
                        width = parentView.getWidth();
                        height = parentView.getHeight();
                    }
                }

            }

            int r = l+width;
            //控件底部坐标
            int b = t+height;
            // Edges are inclusive: left 100 and width 50 accept x from 100 to 150.
            return l <= x && x <= r && t <= y && y <= b;

        }
        return false;
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs on every scroll change, so the pinned view follows the scroll position
        // continuously.
        updateTopView(t);
    }

    /**
     * 更新 topview
     */
    protected void updateTopView(int scrollTop) {
        //检测到了顶部view 显示 否则 收起
        int index = findTopViewIndex(scrollTop);
        // topMode and the notification are updated on every call, even when the index has not
        // changed.
        topMode = index >= 0;
        notifyCurrentViewMode(topMode);
        if (index != currentTopIndex) {
            // Dismissal happens only if a view was shown, and the subclass receives -1 as the
            // position.
            if (index == -1 && hasTopView) {
                hasTopView = !hasTopView;
                dismissTopView(index);
            } else if (index >= 0) {
                hasTopView = true;
                showTopView(index);
            }
            currentTopIndex = index;
        }
    }

    /**
     * 计算 topViewindex
     * index == -1 表示没有topview
     * index >= 0 表示 position = index 的view 为顶部常驻view
     */
    protected int findTopViewIndex(int currentScrollScrollY) {
        // The return value is not used here; the loop reads the viewTops field, so the subclass
        // must fill that field.
        initViewTops();
        int lastIndex = -1;
        if (viewTops != null && viewTops.length != 0) {
            for (int i = 0; i < viewTops.length; i++) {
                // A scroll offset above the first top means nothing is pinned.
                if (currentScrollScrollY < viewTops[i] && i == 0) {
                    return -1;
                }
                if (currentScrollScrollY > viewTops[i]) {
                    lastIndex = i;
                } else if (currentScrollScrollY == viewTops[i]) {
                    return i;
                } else if (currentScrollScrollY < viewTops[i]) {
                    return lastIndex;

                }
            }
            // Returns the last index whose top is at or above the scroll offset: tops 100, 300 and
            // 500 give -1 for 50, 0 for 100, 1 for 350 and 2 for 600.
            return lastIndex;
        }
        return -1;
    }

    /**
     * 检查所有 view 存储所有View 的Top
     */
    public abstract int[] initViewTops();

    /**
     * 显示featureView
     */
    public abstract void showTopView(int position);

    /**
     * 收起featureView
     */
    public abstract void dismissTopView(int position);

    /**
     * 当前模式有子类响应
     *
     * @param top
     */
    public void notifyCurrentViewMode(boolean top) {
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public void removeOnTouchListener() {
        touchListener = null;
    }

    /**
     * 设置拦截监听
     *
     * @param interceptTouchListener
     */
    public void setOnInterceptTouchListener(InterceptTouchListener interceptTouchListener) {
        interceptListener = interceptTouchListener;
    }

    /**
     * 拦截touch事件
     */
    public interface InterceptTouchListener {
        boolean onIntercept(AbstractScrollView view, MotionEvent motionEvent, boolean isHorizontalScroll);
    }

}
