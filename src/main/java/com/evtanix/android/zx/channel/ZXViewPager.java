/*
 * A ViewPager that serves as the desktop screen container through the workspace view interface. A
 * page-change listener installed at construction keeps the selected index and the latest scroll
 * fraction. Each selection is passed to the tab listener, and also to the scroll listener when the
 * last offset was above zero. During touch handling the pager asks its registered intercept
 * listeners first; if any claims the event, the pager declines the gesture. It reports as
 * unhandled any IllegalStateException or IllegalArgumentException thrown by the superclass touch
 * code.
 */
package com.evtanix.android.zx.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.OnFlagChangeListener;
import unnamed.OnTabIndexListener;
import unnamed.TabActionListener;
import unnamed.WorkspaceView;

/**
 * 匹配桌面架构，适配ViewPager.
 * 重写ViewPager方法，使得ViewPager成为桌面屏幕容器
 */

public class ZXViewPager extends ViewPager implements WorkspaceView {


    /** 拦截触摸事件监听 */
    private List<WorkspaceView.InterceptTouchListener> interceptTouchListeners = new ArrayList<WorkspaceView.InterceptTouchListener>();
    /** 换屏的时候需要记录 */
    private int currentPage = -1;
    /** 页面滚动偏移比例 */
    private float scrollOffset;
    /** 屏幕改变监听 */
    private TabActionListener viewChangeListener;
    /** 滑动换页监听 */
    private OnTabIndexListener pageChangeByScrollListener;

    /**
     * Installs the page-change callback; the one-argument constructor delegates here.
     */
    public ZXViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is registered here so that currentPage and scrollOffset follow every
        // selection from the start.
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                // Uses the fraction stored by the last onPageScrolled: a value such as 0.4
                // mid-swipe notifies the scroll listener, while exactly 0 skips it.
                if (scrollOffset > 0 && pageChangeByScrollListener != null) {
                    pageChangeByScrollListener.onTabIndexChanged(arg0);
                }

                if (viewChangeListener == null) {
                    return;
                }
                // Both tab callbacks receive the same index, change first and then click.
                viewChangeListener.onTabChange(arg0);
                viewChangeListener.onTabClick(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Only the fractional offset is kept, from 0 up to but not including 1; the
                // position and pixel offset are dropped.
                scrollOffset = arg1;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public ZXViewPager(Context context) {
        this(context, null);
    }

    @Override
    public void setViewChangeListener(TabActionListener l) {
        this.viewChangeListener = l;
    }

    @Override
    public void initWorkspace(int wsMode) {

    }

    @Override
    public void setBackgroundColor(int color) {

    }

    @Override
    public void setBarChangeVisibleListener(OnFlagChangeListener listener) {

    }

    public void initViewIndexMap() {

    }

    /**
     * Returns -1 until the first onPageSelected call.
     */
    public int getCrruentPage() {
        return currentPage;
    }

    @Override
    public void setOnPageChangeByScroll(OnTabIndexListener listener) {
        this.pageChangeByScrollListener = listener;
    }

    @Override
    public void setCurrentView(int currentView) {
        // Switches pages without smooth scrolling.
        setCurrentItem(currentView, false);
    }

    @Override
    public void onScreenChange(int scroll) {

    }

    @Override
    public void scrollToFinish() {

    }

    /**
     * 添加触摸点击事件监听
     */
    @Override
    public void addInterceptTouchListener(WorkspaceView.InterceptTouchListener l) {
        // Null and duplicate listeners are ignored, so each listener is asked at most once per
        // event.
        if (l == null || interceptTouchListeners.contains(l)) {
            return;
        }
        interceptTouchListeners.add(l);
    }

    /**
     * 删除触摸点击事件监听
     */
    public void removeInterceptTouchListener(WorkspaceView.InterceptTouchListener l) {
        // Removing a listener that is not present leaves the list unchanged.
        interceptTouchListeners.remove(l);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // When any listener claims the event, returning false keeps the pager from taking the
            // gesture; the size check skips the listener query when none are registered.
            if (interceptTouchListeners.size() != 0 && isTouchIntercepted(ev)) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalStateException e) {

        } catch (IllegalArgumentException ex) {

        }
        // Reached only after the superclass throws one of the two caught exceptions, and the event
        // is then treated as not intercepted.
        return false;
    }

    /**
     * 查询当前事件是否被拦截
     */
    private boolean isTouchIntercepted(MotionEvent ev) {
        // Stops at the first listener that returns true, so the remaining listeners are not asked
        // about that event.
        if (interceptTouchListeners.size() > 0) {
            // 任一监听者拦截即视为拦截
            Iterator<WorkspaceView.InterceptTouchListener> iter = interceptTouchListeners.iterator();
            while (iter.hasNext()) {
                WorkspaceView.InterceptTouchListener l = iter.next();
                if (l.onInterceptTouch(ev)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only move events are checked, so down and up events still reach the superclass while a
        // listener claims the gesture.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && interceptTouchListeners.size() != 0 && isTouchIntercepted(ev)) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalStateException e) {
        } catch (IllegalArgumentException ex) {

        }
        // Reached only when the superclass throws, and the event is then reported as unhandled.
        return false;
    }
}
