/*
 * Declares the surface a paged workspace exposes: adding child views, initialising and switching
 * the current page, scrolling to the end, background colour, and listeners for touch interception,
 * bar visibility, tab actions and scroll-driven page changes.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public interface WorkspaceView {

    void addInterceptTouchListener(InterceptTouchListener listener);

    void setBarChangeVisibleListener(OnFlagChangeListener flagChangeListener);

    interface InterceptTouchListener {
        boolean onInterceptTouch(MotionEvent ev);
    }

    void onScreenChange(int position);

    void setViewChangeListener(TabActionListener listener);

    void setBackgroundColor(int colorBg);

    void addView(View inflate, ViewGroup.LayoutParams params);

    void scrollToFinish();

    void setCurrentView(int curIndex);

    void setOnPageChangeByScroll(OnTabIndexListener listener);
    //初始化下标
    void initWorkspace(int curIndex);
}
