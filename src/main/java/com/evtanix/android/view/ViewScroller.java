/*
 * Implements a horizontal pager: each child ViewGroup is laid out one window width wide, side by
 * side, and the scroll offset decides which child fills the window. onInterceptTouchEvent detects
 * a mainly horizontal drag and sets touchState to scrolling; onTouchEvent then moves the offset
 * with the finger and, on release, picks a neighbour by fling speed or the nearest screen.
 * snapToScreenAnimate starts a Scroller animation toward targetScreen, and computeScroll steps it
 * each frame and commits currentScreen once it ends. When allowOverscroll is set, dragging past
 * the first or last screen rotates a child to the other end, and viewIndexMap lets listeners keep
 * seeing the original indices. initWorkspace must run before any touch or scroll, because it
 * creates the Scroller and reads the touch slop.
 */
package com.evtanix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.HashMap;

import unnamed.AppLog;
import unnamed.OnFlagChangeListener;
import unnamed.OnTabIndexListener;
import unnamed.TabActionListener;
import unnamed.TabUIManager;
import unnamed.UiManager;
import unnamed.WorkspaceView;

/**
 * Workspace 这个类里面只能是ViewGroup
 * 在onLayout将所有children大小设为最大
 * 可实现左右滑动切换视图（如滑屏效果）
 */
public class ViewScroller extends ViewGroup implements WorkspaceView {
    // 初始化屏数
    private int initialScreen;
    // Scroller对象，控制滑动
    protected Scroller scroller;
    // 当前屏
    protected int currentScreen;
    // 屏Y坐标
    protected float lastY;
    // 屏X坐标
    protected float lastX;
    /**
     * Set by LongPressHandler once the delayed message fires, LONG_PRESS_TIME ms after the down
     * event; each new down resets it.
     */
    private boolean longPressTriggered;
    /**
     * While true, both touch methods return true at once, so children get no events and nothing
     * scrolls; lock() and unlock() toggle it.
     */
    protected boolean touchLocked;
    /**
     * Becomes true on each down and false once the finger passes the touch slop or lifts.
     */
    private boolean allowLongPress;
    /**
     * Set by a second pointer going down; while it is set, moves are left to the children.
     */
    private boolean multiTouch;
    /**
     * Makes only the first layout scroll to currentScreen; later layouts keep whatever offset is
     * there.
     */
    private boolean needsInitialScroll = true;
    /**
     * Obtained lazily by either touch method and recycled when the gesture ends, so each gesture
     * starts with a fresh tracker.
     */
    protected VelocityTracker velocityTracker;
    /**
     * Screen a snap animation is heading to, or -1 when none is pending; computeScroll resets it
     * to -1 once the animation finishes.
     */
    protected int targetScreen = -1;
    /**
     * Stops onInterceptTouchEvent from starting a new drag but does not stop a drag already in
     * progress.
     */
    protected boolean scrollLocked = false;
    protected int touchState = TOUCH_STATE_REST;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int LONG_PRESS_TIME = 200;

    private Handler longPressHandler;
    private static final int LONG_PRESS_EVENT = 2;
    private boolean ableMoveToLeft = true;
    private boolean ableMoveToRight = true;
    protected int touchSlop;

    // 屏数与View的映射是否反向
    protected boolean viewOrderReversed;
    protected boolean cyclic = false;
    final Rect childRect = new Rect();
    final Rect scratchRect = new Rect();

    protected PageIndex pageIndicator = null;
    /**
     * When false, a drag beyond the first or last screen is swallowed; when true, it makes
     * recycleEdgeChild rotate the children.
     */
    protected boolean allowOverscroll;
    /**
     * Maps each child to its position at the moment of the first rotation, so current positions
     * and original indices can be converted in both directions.
     */
    private HashMap<View, Integer> viewIndexMap = new HashMap<View, Integer>();

    /**
     * Uses the Looper of the thread that builds the view; it understands only LONG_PRESS_EVENT and
     * throws on any other message.
     */
    class LongPressHandler extends Handler {
        private LongPressHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS_EVENT:
                    longPressTriggered = true;
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    protected boolean drawPageIndex = true;
    /**
     * Gets onTabClick when a switch starts, onTabChange once it settles, and onDisplayChange for
     * the scrolling flag; each call passes an original index.
     */
    private TabActionListener viewChangeListener;// 当前View改变回调方法
    private OnFlagChangeListener barChangeVisibleListener;// 通知相应切换按钮位置
    private OnTabIndexListener pageChangeByScrollListener;

    /**
     * Called with the move event when a horizontal drag is first recognised, in either direction.
     */
    public interface LeftSlipListener {
        void onLeftSlipEvent(MotionEvent event);
    }

    private LeftSlipListener leftSlipListener = null;

    /**
     * Returning true for a move keeps the gesture with the children instead of starting a drag.
     */
    public interface InterceptTouchListener {
        boolean isNeedInterceptTouchEvent(MotionEvent ev);
    }

    private InterceptTouchListener interceptTouchListener = null;

    public ViewScroller(Context context) {
        this(context, null);
    }

    public ViewScroller(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Only the attributes and the long-press handler are set up here; the Scroller and touch slop
     * come from initWorkspace.
     */
    public ViewScroller(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Attributes are read by index from the ViewScroller styleable, and missing ones take the
        // defaults given here.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ViewScroller, defStyle, 0);
        initialScreen = a.getInt(2, 0);
        drawPageIndex = a.getBoolean(3, true);
        allowOverscroll = a.getBoolean(1, false);
        cyclic = a.getBoolean(4, false);
        a.recycle();
        longPressHandler = new LongPressHandler();
    }

    @Override
    public void initWorkspace(int initParam) {
        scroller = new Scroller(getContext());
        currentScreen = initialScreen = Math.max(0, Math.min(initParam, getChildCount() - 1));
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Every addView overload rejects non-ViewGroup children; the drawing-cache helpers cast each
     * child to ViewGroup and rely on this.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(child instanceof ViewGroup)) {
            throw new IllegalArgumentException("A Workspace can only have ViewGroup children.");
        }
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child) {
        if (!(child instanceof ViewGroup)) {
            throw new IllegalArgumentException("A Workspace can only have ViewGroup children.");
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (!(child instanceof ViewGroup)) {
            throw new IllegalArgumentException("A Workspace can only have ViewGroup children.");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (!(child instanceof ViewGroup)) {
            throw new IllegalArgumentException("A Workspace can only have ViewGroup children.");
        }
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        if (!(child instanceof ViewGroup)) {
            throw new IllegalArgumentException("A Workspace can only have ViewGroup children.");
        }
        super.addView(child, params);
    }

    public boolean isAbleMoveToLeft() {
        return ableMoveToLeft;
    }

    public void setAbleMoveToLeft(boolean able) {
        ableMoveToLeft = able;
    }

    public boolean isAbleMoveToRight() {
        return ableMoveToRight;
    }

    public void setAbleMoveToRight(boolean able) {
        ableMoveToRight = able;
    }

    public void setDrawPageIndex(boolean draw) {
        drawPageIndex = draw;
    }

    private int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Jumps without animation. The screen is clamped, focus is cleared if it sits in the old
     * screen's child, and the view scrolls to screen times window width (screen 4 of 3 becomes 2,
     * giving 2160 at width 1080). Both start and settled notifications then fire in that order.
     */
    private void setCurrentScreen(int screen) {
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        View focusedChild = getFocusedChild();
        // Despite its name, this is true when the screen actually changes; the old currentScreen
        // is still in place for the focus test.
        final boolean childHasFocus = (screen != currentScreen);
        if (focusedChild != null && childHasFocus && focusedChild == getChildAt(currentScreen)) {
            focusedChild.clearFocus();
        }
        currentScreen = screen;
        scrollTo(currentScreen * getWindowWidth(), 0);
        invalidate();
        notifyScrollStart(currentScreen);//通知外界View切换
        notifyScreenSettled(currentScreen);//通知外界View切换结束
    }

    @Override
    public void onScreenChange(int index) {
        if (currentScreen < getChildCount() - 1) {
            post(new Runnable() {
                @Override
                public void run() {
                    setCurrentScreen(currentScreen);
                }
            });
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            notifyScrolling(true);
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (targetScreen != -1) {
            int screen = Math.max(0, Math.min(targetScreen, getChildCount() - 1));
            currentScreen = screen;
            targetScreen = -1;
            notifyScreenSettled(currentScreen);
            if (checkScreenPosition(currentScreen)) {
                disableChildDrawingCache();
            } else {
                snapToScreenAnimate(currentScreen);
                return;
            }
            // After settling, the listener is told scrolling goes on only if a touch drag is under
            // way.
            notifyScrolling(!(touchState == TOUCH_STATE_REST));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // At rest, only the current child is drawn. During a drag or snap to an adjacent screen,
        // both screens are drawn; in any other moving case, such as a drag with no target yet or a
        // jump across several screens, every child is drawn.
        boolean fastDraw = touchState != TOUCH_STATE_SCROLLING && targetScreen == -1;//(当前没在拖动 && 没有目标屏幕)
        if (fastDraw) {
            drawChild(canvas, getChildAt(currentScreen), getDrawingTime());
        } else {
            final long drawTime = getDrawingTime();
            //邻屏拖动时，绘制前后两个屏幕
            if (targetScreen >= 0 && targetScreen < getChildCount() && Math.abs(currentScreen - targetScreen) == 1) {
                drawChild(canvas, getChildAt(currentScreen), drawTime);
                drawChild(canvas, getChildAt(targetScreen), drawTime);
            } else {
                //绘制所有屏幕
                final int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    drawChild(canvas, getChildAt(i), drawTime);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sizes must be exact; each child is measured with the same specs, so it measures at
        // the workspace's full size.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places visible children left to right, each one window width wide. For example, with a
        // width of 1080, three children start at 0, 1080 and 2160. GONE children take no space,
        // and the height comes from the child's measured height.
        int childLeft = 0;
        final int count = getChildCount();
        final int windowWidth = getWindowWidth();
        //将每个子屏幕宽度设为窗口宽度
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = windowWidth;
                try {
                    child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                childLeft += childWidth;
            }
        }
        if (this.needsInitialScroll) {
            scrollTo(currentScreen * windowWidth, 0);
            this.needsInitialScroll = false;
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean arg2) {
        int screen = indexOfChild(child);
        return screen != currentScreen || !scroller.isFinished();
    }

    /**
     * focus 方向
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Focus goes into the screen being animated to, or into the current screen when no snap is
        // pending; the method returns false whatever happens.
        View currentScreenView = getChildAt(targetScreen == -1 ? currentScreen : targetScreen);
        if (currentScreenView != null) {
            try {
                currentScreenView.requestFocus(direction, previouslyFocusedRect);
            } catch (Exception e) {
                AppLog.logErrorException("ViewGroup", "onRequestFocusInDescendants", e);
            }
        }
        return false;
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (direction == View.FOCUS_LEFT) {
            if (getCurrentScreen() > 0) {
                snapToScreenAnimate(getCurrentScreen() - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (getCurrentScreen() < getChildCount() - 1) {
                snapToScreenAnimate(getCurrentScreen() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    public void setInterceptTouchListener(InterceptTouchListener listener) {
        interceptTouchListener = listener;
    }

    public void removeInterceptTouchListener() {
        interceptTouchListener = null;
    }

    /**
     * Returns false when no listener is set, so drags may start as usual.
     */
    private boolean isInterceptTouchNeeded(MotionEvent ev) {
        boolean result = false;
        if (interceptTouchListener != null) {
            AppLog.logDebug("ViewGroup", "ViewScroller_isChildInterceptTouchEvent:info="
                    + interceptTouchListener.isNeedInterceptTouchEvent(ev));
            result = interceptTouchListener.isNeedInterceptTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchLocked) {
            return true;
        }
        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                multiTouch = false;
                allowLongPress = true;
                // The copy is used only for its down time and is recycled straight after.
                MotionEvent msg = MotionEvent.obtain(ev);
                longPressTriggered = false;
                longPressHandler.removeMessages(LONG_PRESS_EVENT);
                Message buidMessage = new Message();
                buidMessage.what = LONG_PRESS_EVENT;
                Bundle data = new Bundle();
                data.putFloat("RAWX", ev.getRawX());
                data.putFloat("RAWY", ev.getRawY());
                buidMessage.setData(data);
                // The long-press message goes out 200 ms after the down time and carries the raw
                // screen coordinates; any earlier pending one is removed first.
                longPressHandler.sendMessageAtTime(buidMessage, msg.getDownTime() + LONG_PRESS_TIME);
                msg.recycle();
                // A touch that lands while a snap is still moving starts straight in the scrolling
                // state, so the finger catches the page.
                touchState = (!scroller.isFinished() && (scroller.getFinalX() != scroller.getCurrX())) ? TOUCH_STATE_SCROLLING
                        : TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                multiTouch = true;
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                // With several pointers down, or when the listener claims the move, the event
                // stays with the children.
                if (!multiTouch && !isInterceptTouchNeeded(ev)) {
                    final int xDiff = (int) Math.abs(x - lastX);
                    final int yDiff = (int) Math.abs(y - lastY);
                    final int touchSlop = this.touchSlop;
                    boolean xMoved = xDiff > touchSlop;
                    boolean yMoved = yDiff > touchSlop;
                    if ((xMoved || yMoved) && !scrollLocked) {
                        //水平滑动距离 大于 竖直滑动距离的两倍
                        if (xMoved && xDiff > yDiff * 2) {
                            // Scroll if the user moved far enough along the X axis
                            if (null != this.leftSlipListener) {
                                leftSlipListener.onLeftSlipEvent(ev);
                            }
                            // From here on, intercept returns true and onTouchEvent gets the
                            // gesture, with children drawn from their caches.
                            touchState = TOUCH_STATE_SCROLLING;
                            notifyScrolling(true);
                            this.enableChildDrawingCache();
                        }
                        if (allowLongPress) {
                            allowLongPress = false;
                            // Done once per gesture, so the child under the finger doesn't fire a
                            // long press after the drag begins.
                            getChildAt(currentScreen).cancelLongPress();
                        }
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                multiTouch = false;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // Up and cancel end the gesture: the tracker is released, caches are dropped and
                // the state goes back to rest.
                this.disableChildDrawingCache();
                touchState = TOUCH_STATE_REST;
                allowLongPress = false;
                notifyScrolling(false);
                break;
        }

        return touchState == TOUCH_STATE_REST ? false : true;
    }

    /**
     * Called when a drag or snap begins; the cast holds because addView accepts only ViewGroup
     * children.
     */
    protected void enableChildDrawingCache() {
        ViewGroup child;
        for (int i = 0; i < getChildCount(); i++) {
            child = (ViewGroup) getChildAt(i);
            child.setAlwaysDrawnWithCacheEnabled(true);
            child.setDrawingCacheEnabled(true);
        }
    }

    void disableChildDrawingCache() {
        ViewGroup child;
        for (int i = 0; i < getChildCount(); i++) {
            child = (ViewGroup) getChildAt(i);
            child.setAlwaysDrawnWithCacheEnabled(false);
            child.setDrawingCacheEnabled(false);
        }
    }

    public void lockScroll() {
        scrollLocked = true;
    }

    public void unLockScroll() {
        scrollLocked = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 锁定时消耗所有事件
        if (touchLocked) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        final int action = ev.getAction();
        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    // Stopping the animation on down lets the finger hold the page where it is.
                    scroller.abortAnimation();
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // A positive value means the finger moved left, so the content moves toward
                    // higher screens; for example, lastX 300 and x 280 give 20.
                    int deltaX = (int) (lastX - x);
                    lastX = x;
                    if (!allowOverscroll) {
                        // 判断最后/首屏的滑动事件
                        if (deltaX < 0 && isAtEdge(true)) {
                            return true;
                        } else if (deltaX > 0 && isAtEdge(false)) {
                            return true;
                        }
                    }
                    if (deltaX < 0) {
                        // 准备到最左边，回收右边
                        if (this.isAbleMoveToRight()) {
                            // At the left edge this moves the first child to the end, so a screen
                            // appears to the left and the offset is above zero again.
                            this.recycleEdgeChild(true);
                            if (this.getScrollX() > 0) {
                                // Clamping to the current offset keeps the scroll from going below
                                // 0; for example, an offset of 10 and a delta of -30 scroll by
                                // -10.
                                deltaX = Math.max(-getScrollX(), deltaX);
                                scrollBy(deltaX, 0);
                                notifyScrolling(true);
                            }
                        } else {
                            return true;
                        }
                    } else if (deltaX > 0) {
                        if (this.isAbleMoveToLeft()) {
                            // 准备到最右边，回收左边
                            this.recycleEdgeChild(false);
                            // Space left before the last child's right edge reaches the view's
                            // right edge. For example, with a width of 1080, a last right edge of
                            // 3240 and an offset of 2000, it is 160, so a delta of 200 becomes
                            // 160.
                            final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - getScrollX()
                                    - getWidth();
                            if (availableToScroll > 0) {
                                deltaX = Math.min(availableToScroll, deltaX);
                                scrollBy(deltaX, 0);
                                notifyScrolling(true);
                            }
                        } else {
                            return true;
                        }
                    }
                } else {
                    notifyScrolling(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second, and beyond 1000 in either direction it
                    // counts as a fling. For example, -1500 on screen 0 of 3 snaps to screen 1
                    // when ableMoveToRight allows it.
                    velocityTracker.computeCurrentVelocity(1000);//按每秒计算速度
                    int velocityX = (int) velocityTracker.getXVelocity();//每秒水平运动的像素数

                    if (velocityX < -1000 && currentScreen < getChildCount() - 1) {
                        if (this.isAbleMoveToRight()) {
                            snapToScreenAnimate(currentScreen + 1);
                        } else {
                            return true;
                        }
                    } else if (velocityX > 1000 && currentScreen > 0) {
                        if (this.isAbleMoveToLeft()) {
                            snapToScreenAnimate(currentScreen - 1);
                        } else {
                            return true;
                        }
                    } else {
                        // Slower releases settle on whichever screen covers more of the window.
                        snapToNearestScreen(-1);
                    }
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                } else {
                    notifyScrolling(false);
                }
                touchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyScrolling(false);
                touchState = TOUCH_STATE_REST;
                break;
        }
        return true;
    }

    private boolean isAtEdge(boolean isLeftEdge) {
        if (isLeftEdge) {
            // The left edge is screen 0 with the offset at or below 0; the right edge is the last
            // screen with the offset at or beyond its start.
            return currentScreen == 0 && getScrollX() <= 0;
        } else {
            return (currentScreen == getChildCount() - 1) && (getScrollX() >= getWidth() * currentScreen);
        }
    }

    /**
     * Rotation keeps the visible page in place and adds a screen beyond it. With children c0,c1,c2
     * at the left edge, the order becomes c1,c2,c0 and currentScreen becomes 2; at the right edge,
     * c2 moves to the front and currentScreen becomes 0. The map is filled before the first
     * rotation so it holds the original order.
     */
    private void recycleEdgeChild(boolean isLeftEdge) {
        if (isLeftEdge && isAtEdge(true)) {
            if (!viewOrderReversed) initViewIndexMap();
            viewOrderReversed = true;
            final View first = this.getChildAt(0);
            this.removeView(first);
            this.addView(first);
            currentScreen = this.getChildCount() - 1;
            this.scrollTo(currentScreen * getWindowWidth(), 0);
            this.requestLayout();
        } else if (!isLeftEdge && isAtEdge(false)) {
            if (!viewOrderReversed) initViewIndexMap();
            viewOrderReversed = true;
            final View last = this.getChildAt(getChildCount() - 1);
            this.removeView(last);
            this.addView(last, 0);
            currentScreen = 0;
            this.scrollTo(currentScreen * getWindowWidth(), 0);
            this.requestLayout();
        }
    }

    /**
     * Records each child's current position; the map is cleared first, so calling it again
     * replaces the earlier order.
     */
    public void initViewIndexMap() {
        viewIndexMap.clear();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            viewIndexMap.put(this.getChildAt(i), i);
        }
    }

    /**
     * Converts a current position to its original index. After c1,c2,c0, position 2 holds c0 and
     * gives 0; children without an entry keep their position.
     */
    protected int translateScreenIndex(int screen) {
        if (viewOrderReversed && viewIndexMap.size() > 0) {
            Integer mapped = viewIndexMap.get(this.getChildAt(screen));
            if (mapped != null) {
                screen = mapped;
            }
        }
        return screen;
    }

    /**
     * The inverse of translateScreenIndex: after c1,c2,c0, original index 0 gives position 2. An
     * index with no match comes back unchanged.
     */
    public int getScreenByIndex(int index) {
        int find = index;
        if (viewOrderReversed && viewIndexMap.size() > 0) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                final Integer mapped = viewIndexMap.get(child);
                if (mapped != null) {
                    if (index == mapped) {
                        find = i;
                        break;
                    }
                }
            }
        }
        return find;
    }

    protected void snapToNearestScreen(int x) {
        // Passing -1 means the current scroll offset is used; the division then rounds to the
        // closest screen. For example, with a width of 1080, 1700 gives (1700+540)/1080 = 2, and
        // 1500 gives 1.
        int whichScreen = (x == -1) ? getScrollX() : x;
        int width = getWidth();
        whichScreen = (whichScreen + width / 2) / width;
        this.snapToScreenAnimate(whichScreen);
    }

    @Override
    public void setCurrentView(int currView) {
        // currView is taken as an original index: it is clamped, mapped to its current position,
        // any pending target is dropped, and the view jumps there without animation.
        int screen = this.getScreenByIndex(Math.max(0, Math.min(currView, this.getChildCount() - 1)));
        this.targetScreen = -1;
        this.setCurrentScreen(screen);
    }

    public boolean checkScreenPosition(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Requires an exact match; for example, screen 2 at width 1080 passes only at an offset of
        // exactly 2160.
        return getWindowWidth() * whichScreen - getScrollX() == 0;
    }

    public void snapToScreenAnimate(int whichScreen) {
        // In order: the bar listener is told to show, caches are turned on, the target is clamped
        // and stored, focus leaves the old screen, and listeners are told the start and the page.
        // Only then does the 500 ms scroll begin. For example, from 1700 to screen 2 at 1080,
        // delta is 460.
        visibleChanged(true);
        enableChildDrawingCache();
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        final boolean changingScreens = whichScreen != currentScreen;
        targetScreen = whichScreen;
        View focusedChild = getFocusedChild();
        if (focusedChild != null && changingScreens && focusedChild == getChildAt(currentScreen)) {
            focusedChild.clearFocus();
        }
        notifyScrollStart(whichScreen);
        notifyPageScrolled(translateScreenIndex(whichScreen));
        final int newX = whichScreen * getWindowWidth();
        final int delta = newX - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, 500);
        invalidate();
    }

    protected int getWindowWidth() {
        // Returns the display width of the activity that MiddlewareProxy's UiManager provides, or
        // 0 when there is none. At 0, every child is laid out zero wide and every screen maps to
        // offset 0. Under TabUIManager the shorter side is used, so 1920x1080 gives 1080.
        UiManager uimanager = MiddlewareProxy.getUiManager();
        if (uimanager != null) {
            Activity originalActivity = uimanager.getActivity();
            if (originalActivity != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                originalActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int windowWidth = metrics.widthPixels;
                // TabUIManager 下取宽高中较小的一边
                if (uimanager instanceof TabUIManager && windowWidth > metrics.heightPixels) {
                    windowWidth = metrics.heightPixels;
                }
                return windowWidth;
            }
        }
        return 0;
    }

    // 记录该Workspace（页面）的当前显示屏
    public static class SavedState extends BaseSavedState {
        /**
         * A value of -1 means no screen was saved, and onRestoreInstanceState then leaves the
         * current screen alone.
         */
        int savedScreen = -1;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the superclass state first and the int second, the same order writeToParcel writes
         * them.
         */
        private SavedState(Parcel in) {
            super(in);
            savedScreen = in.readInt();
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedScreen);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super.onSaveInstanceState());
        state.savedScreen = currentScreen;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state made by onSaveInstanceState. No scroll happens here, but if
        // the first layout hasn't run yet, its initial scroll uses the restored screen.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (savedState.savedScreen > -1) {
            currentScreen = Math.max(0, Math.min(savedState.savedScreen, getChildCount() - 1));
            notifyScrollStart(currentScreen);
            notifyScreenSettled(currentScreen);
        }
    }

    /**
     * Matches v's direct parent against the screens, so a deeper descendant gives -1; the result
     * is a current position, not an original index.
     */
    public int getScreenForView(View v) {
        int result = -1;
        if (v != null) {
            ViewParent vp = v.getParent();
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (vp == getChildAt(i)) {
                    return i;
                }
            }
        }
        return result;
    }

    public void unlock() {
        touchLocked = false;
    }

    public void lock() {
        touchLocked = true;
    }

    public boolean allowLongPress() {
        return allowLongPress;
    }

    public void setAllowLongPress(boolean allowLongPress) {
        this.allowLongPress = allowLongPress;
    }

    protected void notifyScreenSettled(int screen) {
        // Only with a listener set is the keyboard hidden, after onTabChange whose exceptions are
        // caught; scrolling is reported as false either way.
        if (viewChangeListener != null) {
            try {
                viewChangeListener.onTabChange(translateScreenIndex(screen));
            } catch (Exception e) {
                e.printStackTrace();
            }
            hideInputMethod();
        }
        notifyScrolling(false);
    }

    protected void notifyScrollStart(int screen) {
        // Unlike notifyScreenSettled, this call isn't guarded, so a listener exception reaches the
        // caller.
        if (viewChangeListener != null) {
            viewChangeListener.onTabClick(translateScreenIndex(screen));
        }
    }

    /**
     * 通知外部更改tab的显示状态
     */
    public void visibleChanged(boolean isShow) {
        if (barChangeVisibleListener != null) {
            try {
                barChangeVisibleListener.onFlagChanged(isShow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyPageScrolled(int screen) {
        if (pageChangeByScrollListener != null) {
            pageChangeByScrollListener.onTabIndexChanged(screen);
        }
    }

    private void hideInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Hides a keyboard shown for this view's window; HIDE_NOT_ALWAYS leaves a keyboard the
            // user opened on purpose.
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void notifyScrolling(boolean isScrolling) {
        if (viewChangeListener != null) {
            viewChangeListener.onDisplayChange(isScrolling);
        }
    }

    @Override
    public void addInterceptTouchListener(WorkspaceView.InterceptTouchListener listener) {
    }

    public void removeInterceptTouchListener(WorkspaceView.InterceptTouchListener listener) {
    }

    @Override
    public void setViewChangeListener(TabActionListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    @Override
    public void setBarChangeVisibleListener(OnFlagChangeListener barChangeVisibleListener) {
        this.barChangeVisibleListener = barChangeVisibleListener;
    }

    @Override
    public void setOnPageChangeByScroll(OnTabIndexListener pageChangeByScrollListener) {
        this.pageChangeByScrollListener = pageChangeByScrollListener;
    }

    @Override
    public void scrollToFinish() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            int width = getWidth();
            scrollTo(width * ((getScrollX() + width / 2) / width), 0);
            this.snapToScreenAnimate(targetScreen == -1 ? currentScreen : targetScreen);
        }
    }

    /**
     * 设置左滑事件监听器
     */
    public void setOnLeftSlipEventListener(LeftSlipListener listener) {
        leftSlipListener = listener;
    }

    /**
     * 清除左滑事件监听器
     */
    public void removeOnLeftSlipEventListener() {
        leftSlipListener = null;
    }
}
