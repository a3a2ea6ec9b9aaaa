/*
 * Stand-in for the app's fork of Android-PullToRefresh (com.handmark.pulltorefresh.library; the
 * library is not served). A small working pull-to-refresh container: pulling the refreshable view
 * past its start (or end) shows a header (or footer) and, once released far enough, calls the
 * refresh listener until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The listener told apart: pulled from the start (down) or from the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;

    protected T mRefreshableView;
    private final ProgressBar header;
    private final ProgressBar footer;
    private final int indicatorSize;
    private final int touchSlop;
    private Mode mode;
    private Mode currentMode;
    private boolean refreshing;
    private boolean showIndicator = true;
    private boolean scrollingWhileRefreshing;
    private boolean showViewWhileRefreshing = true;
    private boolean beingDragged;
    private float initialY;
    private float lastY;
    @SuppressWarnings("rawtypes")
    private OnRefreshListener onRefreshListener;
    @SuppressWarnings("rawtypes")
    private OnRefreshListener2 onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    /**
     * The style argument is ignored in this stub; the library uses it to choose the look of its
     * loading header and footer.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, null, mode);
    }

    /**
     * Attributes reach only the superclass and createRefreshableView here, while the library also
     * reads its own pull-to-refresh attributes, such as the mode, from them; the header and footer
     * here are plain progress bars rather than the library's loading layouts with text and an
     * image.
     */
    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        this.mode = mode;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = new ProgressBar(context);
        footer = new ProgressBar(context);
        mRefreshableView = createRefreshableView(context, attrs);
        LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, indicatorSize);
        headerParams.gravity = Gravity.CENTER_HORIZONTAL;
        headerParams.topMargin = -indicatorSize;
        addView(header, headerParams);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LayoutParams footerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, indicatorSize);
        footerParams.gravity = Gravity.CENTER_HORIZONTAL;
        footerParams.bottomMargin = -indicatorSize;
        addView(footer, footerParams);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<?> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<?> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshing = enabled;
    }

    public void setShowViewWhileRefreshing(boolean show) {
        this.showViewWhileRefreshing = show;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Jumps straight back with scrollTo in this stub, where the library animates the return to the
     * resting position.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        beingDragged = false;
        scrollTo(0, 0);
    }

    private boolean readyForPull() {
        return (mode.permitsPullFromStart() && isReadyForPullStart())
                || (mode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY
                || (refreshing && scrollingWhileRefreshing)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) {
                    return true;
                }
                // Only vertical movement is measured here, whatever
                // getPullToRefreshScrollDirection returns; the library also handles horizontal
                // pulls.
                float diff = event.getY() - lastY;
                if (Math.abs(diff) > touchSlop && readyForPull()) {
                    if (diff > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentMode = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (diff < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentMode = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || (refreshing && scrollingWhileRefreshing)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (readyForPull()) {
                    initialY = lastY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    float pulled = (initialY - lastY) / FRICTION;
                    pulled = currentMode == Mode.PULL_FROM_START ? Math.min(0, pulled) : Math.max(0, pulled);
                    scrollTo(0, (int) pulled);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (Math.abs(getScrollY()) >= indicatorSize) {
                        startRefreshing();
                    } else {
                        scrollTo(0, 0);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void startRefreshing() {
        refreshing = true;
        boolean fromStart = currentMode == Mode.PULL_FROM_START;
        if (showViewWhileRefreshing && showIndicator) {
            scrollTo(0, fromStart ? -indicatorSize : indicatorSize);
        } else {
            scrollTo(0, 0);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
