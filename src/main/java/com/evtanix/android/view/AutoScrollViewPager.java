package com.evtanix.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import unnamed.AppLog;
import unnamed.MotionEventHelper;
import unnamed.PagerAdapterBase;

/**
 * ViewPager with auto scroll function
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Pages advance from a main-looper handler: each tick moves one page in direction and
     * schedules the next. Touches can pause scrolling, and slideBorderMode decides whether border
     * drags go to the parent or wrap around.
     */
    public static final String TAG = "AutoScrollViewPager";
    
    public static final int SCROLL_WHAT = 10;
    public static final int DEFAULT_INTERVAL = 1500;
    
    public static final int ERROR_RANGE = 20;
    
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    
    // 滑动到两边边界的模式
    public static final int SLIDE_BORDER_MODE_NONE = 0; // 不处理
    public static final int SLIDE_BORDER_MODE_CYCLE = 1; // 到达最左边和最右边切换为从头和尾的无限循环
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2; // 到达最左边和最右边传递消息给上层
    
    private long interval = DEFAULT_INTERVAL; // auto scroll time in milliseconds
    private int direction = RIGHT; // auto scroll direction
    private boolean cycle = true; // whether scroll cycle
    private boolean stopScrollWhenTouch = true; // whether stop auto scroll when touching
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE; // 滑动到两边边界的模式
    private boolean borderAnimation = true; // scroll with or without animation while sliding to left or right border
    private double autoScrollDurationFactor = 1.0; // 自动滑动速度的时间分母系数
    private double swipeScrollDurationFactor = 1.0; // 手动触摸时滑动速度的时间系数
    private boolean autoScrolling = false; // flag indicating whether this view is scrolling automatically
    private boolean stoppedByTouch = false; // flag indicating whether this view is stopped by touching
    private float lastTouchX = 0; // 记录上一次的触摸点
    private float downX = 0; // 记录ACTION_DOWN的位置
    private Scroller scroller = null;
    private Handler handler;

    public AutoScrollViewPager(Context paramContext) {
        super(paramContext);
        this.init();
    }

    public AutoScrollViewPager(Context paramContext,
            AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.init();
    }

    private void init() {
        this.handler = new ScrollHandler(this);
        this.setupScroller();
    }

    /**
     * start auto scroll, first scroll delay time is based on {@link #getInterval()}
     */
    public void startAutoScroll() {
        AppLog.logDebug(TAG, "startAutoScroll: handle");
        autoScrolling = true;
        // Only the scroller duration is scaled; interval is added unscaled. E.g. interval 1500,
        // last duration 400, auto factor 2.0, swipe factor 1.0: 1500 + 400 / 2.0 * 1.0 = 1700 ms,
        // truncated to long.
        long delayTimeInMills = (long) (this.interval + this.scroller.getDuration() / autoScrollDurationFactor * swipeScrollDurationFactor);
        this.sendScrollMessage(delayTimeInMills);
    }

    /**
     * start auto scroll
     * 
     * @param delayTimeInMills
     *            first scroll delay time
     */
    public void startAutoScroll(int delayTimeInMills) {
        AppLog.logDebug(TAG, "startAutoScroll delayTimeInMills:" + delayTimeInMills);
        autoScrolling = true;
        this.sendScrollMessage(delayTimeInMills);
    }

    /**
     * stop auto scroll
     */
    public void stopAutoScroll() {
        // Only pending ticks are removed; a page scroll that is already animating runs to its end.
        AppLog.logDebug(TAG, "stopAutoScroll SCROLL_WHAT:" + SCROLL_WHAT + " this:" + this.toString() + " handler:" + this.handler.toString());
        autoScrolling = false;
        this.handler.removeMessages(SCROLL_WHAT);
    }

    /**
     * 设置滑动时的速度系数
     *
     * @param factor
     */
    public void setSwipeScrollDurationFactor(double factor) {
        swipeScrollDurationFactor = factor;
    }

    /**
     * 设置自动滑动时的速度系数
     *
     * @param factor
     */
    public void setAutoScrollDurationFactor(double factor) {
        autoScrollDurationFactor = factor;
    }
    
    /**
     * send scroll message
     *
     * @param delayTimeInMills
     */
    private void sendScrollMessage(long delayTimeInMills) {
    	AppLog.logDebug(TAG, "sendScrollMessage delayTimeInMills:" + delayTimeInMills);
        /** remove messages before, keeps one message is running at most **/
        this.handler.removeMessages(SCROLL_WHAT);
        /** send delayed message to handler to start scrolling **/
        this.handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    private void setupScroller() {
        try {
            // ViewPager's private scroller is replaced by one built with ViewPager's own
            // interpolator, so the animation looks the same while this class keeps a reference
            // whose getDuration() feeds the tick delays. On failure the exception is logged
            // and a plain scroller, unused by ViewPager, is kept so those delays still work.
            Field scrollF = ViewPager.class.getDeclaredField("mScroller");
            scrollF.setAccessible(true);
            Field interpolF = ViewPager.class.getDeclaredField("sInterpolator");
            interpolF.setAccessible(true);

            scroller = new Scroller(this.getContext(), (Interpolator) interpolF.get(null));
            scrollF.set(this, scroller);
        } catch (Exception e) {
        	AppLog.logThrowable(e);
        	scroller = new Scroller(this.getContext());
        }
    }

    /**
     * scroll only once
     */
    public void scrollOnce() {
    	// The adapter must be a PagerAdapterBase; any other adapter type makes this cast throw.
    	PagerAdapterBase adapter = (PagerAdapterBase) this.getAdapter();
        int currentItem = this.getCurrentItem();
        int totalCount = (adapter == null) ? 0 : adapter.getCount();
        if (totalCount <= 1) {
        	return;
        }
        AppLog.logDebug(TAG, "scrollOnce currentItem:" + currentItem + " totalCount:" + totalCount);

        // The pre-increment also changes currentItem, so the next log shows the same value for
        // both. Any direction other than LEFT moves right.
        int nextItem = (this.direction == LEFT ? --currentItem : ++currentItem);
        AppLog.logDebug(TAG, "scrollOnce currentItem:" + currentItem + " totalCount:" + totalCount + " nextItem:" + nextItem);
        
        if (!autoScrolling) {
        	/** 用于停止自动滚动 **/
        	return;
        }
        
        // With 5 pages, moving right from item 4 gives 5 and wraps to 0; moving left from 0 gives
        // -1 and wraps to 4. Without cycle the pager stays where it is. Interior moves are always
        // animated, while wraps use borderAnimation.
        if (nextItem < 0) {
        	/** 到达最左边了 **/
        	if (cycle) {
        		this.setCurrentItem(totalCount - 1, borderAnimation);
        	}
        } else if (nextItem == totalCount) {
        	/** 到达最右边了 **/
        	if (cycle) {
        		this.setCurrentItem(0, borderAnimation);
        	}
        } else {
        	this.setCurrentItem(nextItem, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	int action = MotionEventHelper.getActionMasked(ev);
    	
        if (stopScrollWhenTouch) {
            // Only a touch that actually interrupted auto scroll sets stoppedByTouch; the release
            // then restarts scrolling with the full startAutoScroll delay.
            if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            	if (stoppedByTouch) {
            		/** 触摸结束后恢复被触摸停止的自动滚动 **/
            		stoppedByTouch = false;
            		startAutoScroll();
            	}
            }
        }
        
        // Positions are tracked only in these two modes. The check runs on every event,
        // ACTION_DOWN included.
        if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT
        		|| slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
	        lastTouchX = ev.getX();
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        	downX = lastTouchX;
	        }
	        int curIndex = this.getCurrentItem();
	        
	        PagerAdapterBase adapter = (PagerAdapterBase) this.getAdapter();
	        int pageCount = (adapter == null) ? 0 : adapter.getCount();
	        AppLog.logDebug(TAG, "dispatchTouchEvent pageCount:" + pageCount + "downx:" + downX +" touchx:" + lastTouchX + " currentItem:" + curIndex + " action:" + action);
	        // Both sides need a 20 px drag toward the border. First page: x must be at least
	        // 20 px right of downX, e.g. down 100, now 120: 120 <= 120. With no adapter curIndex
	        // is 0. Last page: x must be at least
	        // 20 px left of downX, e.g. down 300, now 280: 300 >= 300.
	        if ((curIndex == 0 && downX + ERROR_RANGE <= lastTouchX)
	                || (curIndex == pageCount - 1 && downX >= lastTouchX + ERROR_RANGE)) {
	            if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
	                // Lets the parent intercept the rest of the gesture.
	                getParent().requestDisallowInterceptTouchEvent(false);
	            } else {
	            	// Mirrors the index: with 4 pages, 0 goes to 3 and 3 goes to 0.
	            	if (pageCount > 1) {
	            		/** 如果只有一页，则不需要循环 **/
		                this.setCurrentItem(pageCount - curIndex - 1, borderAnimation);
	            	}
	            }
	            return super.dispatchTouchEvent(ev);
	        }
        }
        
        return super.dispatchTouchEvent(ev);
    }

    public long getInterval() {
        return interval;
    }

    /**
     * auto scroll time in milliseconds, default is {@link #DEFAULT_INTERVAL}
     * 
     * @param interval
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * get auto scroll direction
     * 
     * @return {@link #LEFT} or {@link #RIGHT}, default is {@link #RIGHT}
     */
    public int getDirection() {
        // Any value other than LEFT is reported as RIGHT, the same way scrollOnce treats it.
        return (this.direction == LEFT) ? LEFT : RIGHT;
    }

    /**
     * set auto scroll direction
     * 
     * @param direction
     *            {@link #LEFT} or {@link #RIGHT}, default is {@link #RIGHT}
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isCycle() {
        return cycle;
    }

    /**
     * whether automatic cycle when auto scroll reaching the last or first item,
     * default is true
     * 
     * @param cycle
     */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public boolean isStopScrollWhenTouch() {
        return stopScrollWhenTouch;
    }

    /**
     * whether stop auto scroll when touching, default is true
     * 
     * @param stopScrollWhenTouch
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    /**
     * set how to process when sliding at the border
     * {@link #SLIDE_BORDER_MODE_NONE},<br/>
     * {@link #SLIDE_BORDER_MODE_TO_PARENT},<br/>
     * {@link #SLIDE_BORDER_MODE_CYCLE},<br/>
     * default is {@link #SLIDE_BORDER_MODE_NONE}
     * 
     * @param slideBorderMode
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public boolean isBorderAnimation() {
        return borderAnimation;
    }

    /**
     * set whether to animate when scrolling to the last or first item,
     * default is true
     * 
     * @param borderAnimation
     * @see #setSlideBorderMode(int)
     */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    /**
     * Holds the pager weakly so a pending tick does not keep the view alive; ticks after it is
     * collected are dropped.
     */
    static class ScrollHandler extends Handler {
        private final WeakReference<AutoScrollViewPager> pagerRef;

        public ScrollHandler(AutoScrollViewPager pager) {
            // Bound to the main looper, so scrollOnce always runs on the UI thread no matter which
            // thread built the view.
            super(Looper.getMainLooper());
            pagerRef = new WeakReference<AutoScrollViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_WHAT) {
            	AutoScrollViewPager pager = pagerRef.get();
            	if (pager != null) {
            		AppLog.logDebug(TAG, "handleMessage scrollOnce handler:");
                    pager.scrollOnce();
                    // Re-armed after every tick without the duration factors: interval 1500 plus a
                    // 400 ms last scroll gives 1900 ms. This runs even when scrollOnce returned
                    // early.
                    pager.sendScrollMessage(pager.interval + pager.scroller.getDuration());
            	}
            }
        }
    }
}
