/*
 * Wraps a list view in a vertical LinearLayout and adds a loading layout above it, below it, or
 * both, depending on the mode. Negative padding keeps these loading layouts hidden. The intercept
 * handler watches for a vertical drag that starts while the list sits at its top or bottom. From
 * then on, the touch handler scrolls the whole layout by half the finger distance, and the loading
 * layout switches between pull and release states at headerHeight. On release past that point, the
 * refresh listener is called and the loading layout is held in view until onRefreshComplete
 * animates it back through ScrollRunnable. The class also forwards list scroll callbacks, can show
 * a no-data view, and recolours itself when the theme changes.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evtanix.android.component.NewsTouTiao;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.ThemeChangeListener;

/**
 * Subclasses supply the list through createRefreshableView and may enable the no-data view and the
 * time label by overriding isNeedAddNodDataView and getLastRequstTime.
 */
public abstract class PullToRefreshExpandableListView extends
		LinearLayout implements OnScrollListener, ThemeChangeListener,
		NewsTouTiao.OnDataSetChangedListener  {

	public static interface OnRefreshListener {

		public void onRefresh(int mode);

	}

	public static interface OnLastItemVisibleListener {

		public void onLastItemVisible();

	}

	/**
	 * Refresh states held in refreshState; isRefreshing treats both REFRESHING and
	 * MANUAL_REFRESHING as an active refresh.
	 */
	public static final int PULL_TO_REFRESH = 0;
	public static final int RELEASE_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int MANUAL_REFRESHING = 3;

	/**
	 * MODE_BOTH has the value of the other two flags combined, but the code compares modes by
	 * equality rather than by masking bits.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;
	/**
	 * Direction of the pull currently in effect. Outside MODE_BOTH it is copied from mode during
	 * construction. In MODE_BOTH it stays 0 until the first drag sets it to the direction the
	 * finger moved.
	 */
	public int currentMode;
	private boolean isDragging = false;
	/**
	 * startY is where the gesture went down and lastMotionY is the latest Y; onPullMove scrolls by
	 * half their difference. startX is used only to compare horizontal and vertical movement.
	 */
	private float startY, lastMotionY, startX;
	private int refreshState = PULL_TO_REFRESH;
	private int touchSlop;
	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	protected int loadingStyle;
	public ListView listView;

	public RelativeLayout refreshableViewHolder;

	private boolean disableScrollingWhileRefreshing = false;
	protected LoadingLayout headerLayout;
	/**
	 * Distance in pixels at which a pull becomes RELEASE_TO_REFRESH. It is also how far the layout
	 * scrolls to keep a loading layout visible, and the size of the hiding padding.
	 */
	private int headerHeight;
	protected LoadingLayout footerLayout;
	private boolean pullToRefreshEnabled = true;
	private final Handler handler = new Handler();
	protected RelativeLayout noDataView;

	private OnRefreshListener onRefreshListener;
	private ScrollRunnable scrollRunnable;
	private OnScrollListener externalScrollListener;
	private OnLastItemVisibleListener lastItemVisibleListener;

	/**
	 * Starts at -1 so the first time the last item becomes visible always reaches the listener.
	 */
	private int lastScrolledPosition = -1;

	public PullToRefreshExpandableListView(Context context) {
		super(context);
		initViews(context, null);
	}

	public PullToRefreshExpandableListView(Context context, int _mode) {
		super(context);
		mode = _mode;
		initViews(context, null);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public abstract ListView createRefreshableView(Context ctx, AttributeSet attrs);

	public final ListView getRefreshableView() {
		return listView;
	}

	public final boolean isPullToRefreshEnabled() {
		return pullToRefreshEnabled;
	}

	public final boolean isDisableScrollingWhileRefreshing() {
		return disableScrollingWhileRefreshing;
	}

	public final boolean isRefreshing() {
		return refreshState == REFRESHING || refreshState == MANUAL_REFRESHING;
	}

	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	/**
	 * Does nothing while the state is already PULL_TO_REFRESH; otherwise resetHeader returns the
	 * layout to its resting scroll of 0.
	 */
	public final void onRefreshComplete() {
		if (refreshState != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	/**
	 * Shows the no-data view only when the list is a NewsTouTiao whose adapter count is 0, and
	 * hides it otherwise; other list types leave the view untouched.
	 */
	public void emptyViewShow() {

		if (listView instanceof NewsTouTiao) {
			NewsTouTiao test = (NewsTouTiao) listView;
			Log.i("testfresh", " listview size:" + test.getNewsGroupAdapterCount());
			if (noDataView != null) {
				noDataView.setVisibility(test.getNewsGroupAdapterCount() == 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/** 隐藏 无数据 提示view */
    
    public void hideNoDataView(){
        if(noDataView != null){
            noDataView.setVisibility(View.GONE);
        }
    }
	
	public final void setOnRefreshListener(OnRefreshListener onRefreshListener2) {
		onRefreshListener = onRefreshListener2;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		pullToRefreshEnabled = enable;
	}

	public void setReleaseLabel(String releaseLabel) {
		if (headerLayout != null) {
			headerLayout.setReleaseLabel(releaseLabel);
		}
		if (footerLayout != null) {
			footerLayout.setReleaseLabel(releaseLabel);
		}
	}

	public void setPullLabel(String pullLabel) {
		if (headerLayout != null) {
			headerLayout.setPullLabel(pullLabel);
		}
		if (footerLayout != null) {
			footerLayout.setPullLabel(pullLabel);
		}
	}

	public void setRefreshingLabel(String refreshingLabel) {
		if (headerLayout != null) {
			headerLayout.setRefreshingLabel(refreshingLabel);
		}
		if (footerLayout != null) {
			footerLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * setRefreshingInternal sets REFRESHING and starts the scroll, then the state is overwritten
	 * with MANUAL_REFRESHING. The listener is not called here, and nothing happens if a refresh is
	 * already running.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			setRefreshingInternal(doScroll);
			refreshState = MANUAL_REFRESHING;
		}
	}

	/**
	 * True for pull-down and also while currentMode is still 0 in MODE_BOTH.
	 */
	public final boolean hasPullFromTop() {
		return currentMode != MODE_PULL_UP_TO_REFRESH;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// With pulling disabled, returning false lets the event go to other handlers.
		if (!pullToRefreshEnabled) {
			return false;
		}

		// If we're already refreshing and scrolling while refreshing is
		// disabled, consume touch events
		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}

		// A down event flagged at a screen edge is not claimed.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {

		// Move events arrive here only after onInterceptTouchEvent has started a drag, or after a
		// down that this method claimed.
		case MotionEvent.ACTION_MOVE: {
			// If we're being dragged...
			if (isDragging) {

				lastMotionY = event.getY();

				// Call On Pull
				onPullMove();

				return true;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// If the user has dragged us far enough, trigger a refresh...
			if (isDragging) {
				isDragging = false;

				// Refreshes only if the finger lifts while past the threshold and a listener is
				// set. In every other case the layout animates back to 0, but refreshState is left
				// as it was.
				if (refreshState == RELEASE_TO_REFRESH && onRefreshListener != null) {
					setRefreshingInternal(true);
					onRefreshListener.onRefresh(currentMode);
				}else {
					smoothScrollTo(0);
				}

				return true;
			}
			break;
		}

		case MotionEvent.ACTION_DOWN: {
			// Claiming the down when the list is at an edge lets the following moves reach this
			// method even when no child consumed them.
			if (isReadyForPull()) {
				lastMotionY = startY = event.getY();
				return true;
			}
			break;
		}
		}

		return false;
	}

	/**
	 * Returns true once a drag has started, which stops the list from receiving the rest of the
	 * gesture so that onTouchEvent handles the pull.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {

		if (!pullToRefreshEnabled) {
			return false;
		}

		// If we're already refreshing and scrolling while refreshing is
		// disabled, we want to intercept all touch events (Don't send them to
		// the children)
		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			isDragging = false;
			return false;
		}

		case MotionEvent.ACTION_MOVE: {

			if (isDragging) {
				return true;
			}

			if (isReadyForPull()) {

				// Example with a touch slop of 8 px: down at y 100, move to y 112 with a
				// horizontal change of 3 gives yDiff 12, which beats both the slop and xDiff. The
				// positive dy then starts a pull-down if the list is at its top.
				final float y = event.getY(), dy = y - lastMotionY, yDiff = Math.abs(dy), xDiff = Math.abs(event.getX() - startX);

				if (yDiff > touchSlop && yDiff > xDiff) {
					// Because yDiff must exceed the slop, dy is never near 0 here. Its sign alone
					// picks the direction, and currentMode is rewritten only in MODE_BOTH.
					if ((mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH) && dy >= 0.0001f && isReadyForPullDown()) {
						lastMotionY = y;
						isDragging = true;
						if (mode == MODE_BOTH) {
							currentMode = MODE_PULL_DOWN_TO_REFRESH;
						}
					} else if ((mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH) && dy <= 0.0001f && isReadyForPullUp()) {
						lastMotionY = y;
						isDragging = true;
						if (mode == MODE_BOTH) {
							currentMode = MODE_PULL_UP_TO_REFRESH;
						}
					}
				}
			}
			break;
		}

		// Records the start point only when a pull is possible; otherwise startY keeps the value
		// from an earlier gesture.
		case MotionEvent.ACTION_DOWN: {

			if (isReadyForPull()) {

				lastMotionY = startY = event.getY();
				startX = event.getX();
				isDragging = false;
			}

			break;
		}
		}

		return isDragging;
	}

	protected final int getCurrentMode() {
		return currentMode;
	}

	public String getLastRequstTime() {
		return "";
	}

	protected final LoadingLayout getFooterLayout() {
		return footerLayout;
	}

	protected final LoadingLayout getHeaderLayout() {
		return headerLayout;
	}

	protected final int getHeaderHeight() {
		return headerHeight;
	}

	protected final int getMode() {
		return mode;
	}

	/**
	 * Resets only the loading layout that matches currentMode, then animates the scroll back to 0.
	 */
	public void resetHeader() {
		refreshState = PULL_TO_REFRESH;
		isDragging = false;
		if (headerLayout != null && currentMode == MODE_PULL_DOWN_TO_REFRESH) {
			headerLayout.reset();
		}
		if (footerLayout != null && currentMode == MODE_PULL_UP_TO_REFRESH) {
			footerLayout.reset();
		}

		smoothScrollTo(0);
	}

	/**
	 * A negative scroll reveals the header above the list and a positive one reveals the footer
	 * below it. For example, with headerHeight 60, pull-down scrolls to -60. Both loading layouts
	 * are switched to their refreshing look whatever the direction.
	 */
	protected void setRefreshingInternal(boolean doScroll) {
		refreshState = REFRESHING;

		if (headerLayout != null) {
			headerLayout.refreshing();
		}

		if (footerLayout != null) {
			footerLayout.refreshing();
		}

		if (doScroll) {
			smoothScrollTo(currentMode == MODE_PULL_DOWN_TO_REFRESH ? -headerHeight : headerHeight);
		}
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	/**
	 * Cancelling the running animation first keeps two runnables from moving the scroll at once.
	 * If the layout is already at y, nothing new is posted.
	 */
	protected final void smoothScrollTo(int y) {

		if (null != this.scrollRunnable) {
			this.scrollRunnable.cancel();
		}

		if (this.getScrollY() != y) {
			this.scrollRunnable = new ScrollRunnable(handler, this.getScrollY(), y);
			handler.post(this.scrollRunnable);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateThemeColors();
	}

	/**
	 * Runs after inflation and on every theme change, so colours follow ThemeManager; the list's
	 * cache colour hint is set to a transparent colour resource.
	 */
	protected void updateThemeColors() {
		this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
		if (listView != null) {
			listView.setCacheColorHint(getResources().getColor(com.beldavia.picture.R.color.transparent));
		}
		if (headerLayout != null) {
			headerLayout.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_444444_888888));
		}
		if (footerLayout != null) {
			footerLayout.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_444444_888888));
		}
	}

	private void initViews(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The two attributes below are read by their index in this styleable, not by name.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh2);

		if (a.hasValue(3)) {
			mode = a.getInteger(3, MODE_PULL_DOWN_TO_REFRESH);
		}
		if (a.hasValue(4)) {
			loadingStyle = a.getInteger(4, 0);
		}
		// This runs inside the superclass constructor, so a subclass's createRefreshableView
		// cannot rely on that subclass's own field initializers having run.
		listView = createRefreshableView(context, attrs);
		refreshableViewHolder = new RelativeLayout(getContext());
		refreshableViewHolder.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Returns false in this class, so the no-data view exists only in subclasses that override
		// it.
		if (isNeedAddNodDataView()) {
			if (listView instanceof NewsTouTiao) {
				((NewsTouTiao) listView).setOnNotifyDataSetChangedListener(this);
			}
			noDataView = (RelativeLayout) inflate(getContext(), R.layout.news_nodata_view, null);
			noDataView.setVisibility(View.GONE);
			// A tap forces the release state and pull-down mode, then doFresh calls the refresh
			// listener as if the user had pulled.
			noDataView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setStatusValue();
					doFresh();
				}
			});
			refreshableViewHolder.addView(noDataView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}

		addView(refreshableViewHolder, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
		refreshableViewHolder.setPadding(0, 0, 0, 0);

		String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);

		String pullUpLabel = context.getString(R.string.pull_up_to_refresh_pull_label);
		String pullUpRefreshingLabel = context.getString(R.string.pull_up_to_refresh_refreshing_label);
		String pullUpReleaseLabel = context.getString(R.string.pull_up_to_refresh_release_label);

		if (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH) {
			// Index 0 places the header above the list holder. Measuring it right away gives
			// headerHeight before any layout pass.
			headerLayout = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel);
			headerLayout.isShowTimeLabel(true);
			addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			measureView(headerLayout);
			headerHeight = headerLayout.getMeasuredHeight();
		}

		if (mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH) {
			footerLayout = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH, pullUpReleaseLabel, pullUpLabel, pullUpRefreshingLabel);
			footerLayout.isShowTimeLabel(false);
			addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			measureView(footerLayout);

			// In MODE_BOTH the footer's measured height replaces the header's, so both directions
			// use the footer height.
			headerHeight = footerLayout.getMeasuredHeight();
		}

		a.recycle();

		// Negative padding on the hidden side pushes each loading layout out of view. For example,
		// with headerHeight 60 in pull-down mode the top padding is -60, and scrollTo(0, -60)
		// brings the header fully into view.
		switch (mode) {
		case MODE_PULL_UP_TO_REFRESH:
			setPadding(0, 0, 0, -headerHeight);
			break;

		case MODE_BOTH:
			setPadding(0, -headerHeight, 0, -headerHeight);
			break;
		case MODE_PULL_DOWN_TO_REFRESH:
		default:
			setPadding(0, -headerHeight, 0, 0);
			break;
		}

		if (mode != MODE_BOTH) {
			currentMode = mode;
		}

	}

	/**
	 * Registration is paired with removal on detach, so ThemeManager only calls notifyThemeChanged
	 * on attached views.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ThemeManager.addThemeChangeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ThemeManager.removeThemeChangeListener(this);
	}
	
	/**
	 * Changes mode itself to pull-down, not just currentMode, so later gestures in this view
	 * behave as pull-down only.
	 */
	public void  setStatusValue(){
		refreshState = RELEASE_TO_REFRESH;
		mode = MODE_PULL_DOWN_TO_REFRESH;
		currentMode = MODE_PULL_DOWN_TO_REFRESH;
	}

	/**
	 * Updates the time label first, then refreshes only in the RELEASE_TO_REFRESH state with a
	 * listener set.
	 */
	public void doFresh() {
		if (headerLayout != null) {
			headerLayout.setTimeLabel(getLastRequstTime());
		}
		if (refreshState == RELEASE_TO_REFRESH && onRefreshListener != null) {
			setRefreshingInternal(true);
			onRefreshListener.onRefresh(currentMode);
		}
	}

	/**
	 * Measures a view that has not been laid out. The width spec comes from an unspecified parent
	 * spec of size 0. A positive fixed height is used exactly, while WRAP_CONTENT or MATCH_PARENT
	 * let the view choose its natural height.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}

		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		int tempHeight = p.height;
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		view.measure(width, height);
	}

	/**
	 * Returns true when the state flips or the scroll changes; onTouchEvent ignores the result.
	 */
	private boolean onPullMove() {
		boolean addState = false;
		final int oldY = getScrollY();
		int newY = 0;
		if (headerLayout != null) {
			headerLayout.setTimeLabel(getLastRequstTime());
		}
		if (currentMode != MODE_PULL_UP_TO_REFRESH) {
			// Halving gives drag resistance, and min or max stops the layout from moving the
			// opposite way. Example: startY 100, finger at 260 gives min(-160, 0) / 2 = -80; with
			// headerHeight 60, |-80| > 60 switches to RELEASE_TO_REFRESH. Moving back to 200 gives
			// -50, which returns to PULL_TO_REFRESH.
			newY = Math.round(Math.min(startY - lastMotionY, 0) / 2);
		} else {
			newY = Math.round(Math.max(startY - lastMotionY, 0) / 2);
		}

		setHeaderScroll(newY);

		if (newY != 0) {
			if (refreshState == PULL_TO_REFRESH && headerHeight < Math.abs(newY)) {
				refreshState = RELEASE_TO_REFRESH;
				switch (currentMode) {
				case MODE_PULL_UP_TO_REFRESH:
					footerLayout.releaseToRefresh();
					break;
				case MODE_PULL_DOWN_TO_REFRESH:
					headerLayout.releaseToRefresh();
					break;
				}
				return true;

			} else if (refreshState == RELEASE_TO_REFRESH && headerHeight >= Math.abs(newY)) {
				refreshState = PULL_TO_REFRESH;
				switch (currentMode) {
				case MODE_PULL_UP_TO_REFRESH:
					footerLayout.pullToRefresh();
					break;
				case MODE_PULL_DOWN_TO_REFRESH:
					headerLayout.pullToRefresh();
					break;
				}
				return true;

			}
		}

		if (oldY != newY) {
			addState = true;
		}
		return addState;
	}

	/**
	 * Jumps straight to the refreshing position without animation. It needs a header layout, which
	 * exists only in pull-down or both mode.
	 */
	public void showLoadingMan() {
		refreshState = REFRESHING;
		currentMode = MODE_PULL_DOWN_TO_REFRESH;
		setHeaderScroll(-headerHeight);
		headerLayout.refreshing();
	}

	/**
	 * Any mode value other than the three constants means a pull can never start.
	 */
	private boolean isReadyForPull() {
		switch (mode) {
		case MODE_PULL_DOWN_TO_REFRESH:
			return isReadyForPullDown();
		case MODE_PULL_UP_TO_REFRESH:
			return isReadyForPullUp();
		case MODE_BOTH:
			return isReadyForPullUp() || isReadyForPullDown();
		}
		return false;
	}

	protected boolean isReadyForPullDown() {
		return isListAtTop();
	}

	protected boolean isReadyForPullUp() {
		return isListAtBottom();
	}

	@Override
	public void onNotifyDataSetChanged() {
		emptyViewShow();
	}

	/**
	 * An empty list counts as being at the top. Otherwise the first item must be position 0 with
	 * its top not above the list's top; if that child is not attached yet, the result is false.
	 */
	private boolean isListAtTop() {
		int count = listView.getCount();
		if (count == 0) {
			return true;
		} else {
			if (listView.getFirstVisiblePosition() == 0) {
				final View firstVisibleChild = listView.getChildAt(0);
				if (firstVisibleChild != null) {
					return firstVisibleChild.getTop() >= listView.getTop();
				}
			}
		}

		return false;
	}

	/**
	 * When false, isListAtBottom always returns false, so a pull-up can never start.
	 */
	public boolean bottomCheckEnabled = true;

	private boolean isListAtBottom() {
		if (bottomCheckEnabled) {
			int count = listView.getCount();
			int lastVisiblePosition = listView.getLastVisiblePosition();
			if (count == 0) {
				return true;
			} else {
				if (lastVisiblePosition == count - 1) {
					// getChildAt indexes attached children from the first visible one. For
					// example, with first visible 10, last visible 14 and count 15, it reads child
					// 4.
					final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
					final View lastVisibleChild = listView.getChildAt(childIndex);
					if (lastVisibleChild != null) {
						return lastVisibleChild.getBottom() <= listView.getBottom();
					}
				}
			}
		}
		return false;
	}

	public boolean isNeedAddNodDataView() {
		return false;
	}

	/**
	 * Animates the scroll from startY to targetY over 190 ms, rerunning about every 16 ms on the
	 * shared handler.
	 */
	final class ScrollRunnable implements Runnable {

		private final Interpolator interpolator;
		private final int startY;
		private final int targetY;
		private final Handler handler;

		private boolean running = true;
		private long startTime = -1;
		private int currentScroll = -1;

		public ScrollRunnable(Handler handler, int startY, int targetY) {
			this.handler = handler;
			this.startY = startY;
			this.targetY = targetY;
			interpolator = new AccelerateDecelerateInterpolator();
		}

		@Override
		public void run() {

			/**
			 * Only set startTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {

				// Maps elapsed time to 0..1000 and clamps it there. Example: after 95 ms the value
				// is 500, the interpolator returns 0.5, and a move from -60 to 0 gives deltaY -30,
				// so the scroll is -30. At 1000 the interpolation is 1, which lands exactly on
				// targetY and ends the loop.
				long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / 190;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((startY - targetY) * interpolator.getInterpolation(normalizedTime / 1000f));
				this.currentScroll = startY - deltaY;
				setHeaderScroll(currentScroll);
			}

			// If we're not at the target Y, keep going...
			if (running && targetY != currentScroll) {
				handler.postDelayed(this, 16);
			}
		}

		/**
		 * Clearing running stops a run already in progress from reposting, and removeCallbacks
		 * drops the next queued frame.
		 */
		public void cancel() {
			this.running = false;
			handler.removeCallbacks(this);
		}
	}

	/**
	 * Fires the last-item listener when the final item is on screen and the first visible position
	 * differs from the last time it fired, so repeated callbacks at one position notify only once.
	 * Every call is then forwarded to the external listener.
	 */
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (lastItemVisibleListener != null) {
			if ((visibleItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount)) {
				if (firstVisibleItem != this.lastScrolledPosition) {
					this.lastScrolledPosition = firstVisibleItem;
					lastItemVisibleListener.onLastItemVisible();
				}
			}
		}

		if (null != externalScrollListener) {
			externalScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != externalScrollListener) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Applies long-clickability to the inner list rather than to this layout.
	 */
	@Override
	public void setLongClickable(boolean longClickable) {
		getRefreshableView().setLongClickable(longClickable);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemVisibleListener = listener;
	}

	/**
	 * Stores a listener for onScroll and onScrollStateChanged to forward to; it does not attach
	 * anything to the list.
	 */
	public final void setOnScrollListener(OnScrollListener listener) {
		externalScrollListener = listener;
	}

	@Override
	public void notifyThemeChanged() {
		updateThemeColors();
	}

}
