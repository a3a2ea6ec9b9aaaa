package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import unnamed.AppLog;
import unnamed.ExtDataTable;
import unnamed.NewsListProcessor;
import unnamed.NewsStruct;

/**
 * Customization of ListView that supports the pull-to-refresh pattern.
 */
public class PullToRefreshListView extends NewsBase  implements AbsListView.OnScrollListener{
	public static final int UPDATE_IMAGE = 1;

	/**
	 * The inflater used to create header views.
	 */
	private LayoutInflater inflater;

	/**
	 * The layout used as the header view.
	 */
	private LinearLayout headerView;

	/**
	 * The text view used to display information about the update time.
	 */
	private TextView updatedAtView;

	/**
	 * The progress bar shown when new data is fetched.
	 */
	private ProgressBar headerProgressBar;

	/**
	 * The image used to show the direction of the refresh.
	 */
	private ImageView arrowImage;

	/**
	 * The label that shows what will happen (pull down, or release, or
	 * refreshing).
	 */
	private TextView pullText;

	/**
	 * Rotates the arrow when the header is pulled far enough to refresh.
	 */
	private RotateAnimation flipUpAnimation;

	/**
	 * Rotates the arrow back when the header is pulled back.
	 */
	private RotateAnimation flipDownAnimation;

	/**
	 * The refresh state: 7 pull to refresh, 8 release to refresh, 9 refreshing.
	 */
	private int refreshState;

	/**
	 * The last known scroll state.
	 */
	private int scrollState;

	/**
	 * The unaltered padding of headerView. Used to restore views padding when the
	 * user cancels the refresh.
	 */
	private int headerPaddingTop;

	/**
	 * The height of headerView. Used for getting headerView out of view etc.
	 */
	private int headerHeight;

	/**
	 * the RefreshListener that should be called whenever this list view was
	 * refreshed.
	 */
	private RefreshListener refreshListener;

	/**
	 * The first visible item.
	 */
	private int firstVisibleItem = 0;

	protected NewsStruct stockRequest;

	// 列表内容是否铺满屏幕
	private boolean listFillsScreen = true;
	// 列表长度
	private int listHeight;
	int touchDownY = 0;
	int touchUpY = 0;
	int touchMoveY = 0;
	// 子项长度之和
	int childHeightSum = 0;
	private int moveDistance;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	protected void onAttributesParsed(Context context, AttributeSet attrs) {
		// Header setup runs from this hook. On older Android versions, ListView only accepts
		// header views added before setAdapter.
		initHeader(context);
	}

	private void initHeader(Context context) {// 初始化头部信息
		// Load all of the animations we need in code rather than through XML
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(150);
		// Fill-after keeps the arrow at its end angle after the 150 ms rotation, until the
		// opposite flip runs.
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(150);
		flipDownAnimation.setFillAfter(true);
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the header may have no layout params yet. measureView
		// supplies defaults in that case.
		headerView = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_header, null);
		pullText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_text);
		pullText.setTextColor(0xffffffff);
		arrowImage = (ImageView) headerView
				.findViewById(R.id.pull_to_refresh_image);// image图片旋转
		headerProgressBar = (ProgressBar) headerView
				.findViewById(R.id.pull_to_refresh_progress);
		updatedAtView = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_updated_at);
		updatedAtView.setTextColor(0xffffffff);
		updatedAtView.setText(getUpDateString());// 获取当前系统更新时间的字符串
		updatedAtView.setVisibility(View.GONE);
		arrowImage.setMinimumHeight(50);
		// This padding from the layout is the resting value that restoreHeaderPadding returns to.
		headerPaddingTop = headerView.getPaddingTop();
		refreshState = 7;// pull to refresh
		addHeaderView(headerView);
		// Calls super because this class's own setOnScrollListener ignores every listener.
		super.setOnScrollListener(this);
		// 测量headerView的高度后给定headerHeight
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
	}

	/**
	 * Exceptions from the base detach are printed and swallowed.
	 */
	public void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();         
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// unsupported: the list listens to its own scroll events
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
	}

	/**
	 * 刷新监听
	 */
	public interface RefreshListener {
		public void onRefresh2();
	}

	/**
	 * Register the listener that will be called when the list is refreshed.
	 * 
	 * @param l
	 *            The listener to trigger.
	 */
	public void setOnRefreshListener(RefreshListener l) {
		refreshListener = l;
	}

	/**
	 * Set a text to represent when the list was last updated.
	 * 
	 * @param lastUpdated
	 *            Last updated at.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		// Passing null hides the updated-at line instead of showing empty text.
		if (lastUpdated != null) {
			updatedAtView.setVisibility(View.VISIBLE);
			updatedAtView.setText(lastUpdated);
		} else {
			updatedAtView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			listHeight = getHeight();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				childHeightSum = 0;
				touchDownY = (int) event.getY();

				headerView.setVisibility(View.VISIBLE);
				// Sums the heights of attached children until the total reaches the list height.
				// getChildAt returns null past them, so they add nothing. For example, a list 800
				// tall with three children 200 tall sums to 600, which marks the list as not
				// filling the screen.
				for (int i = 0; i < getCount(); i++) {
					if (getChildAt(i) != null) {
						childHeightSum = childHeightSum
								+ getChildAt(i).getHeight();
					}
					if (childHeightSum >= listHeight) {
						break;
					}
				}
				if (childHeightSum < listHeight) {
					// 填不满屏幕
					listFillsScreen = false;
				} else {
					// 填满屏幕
					listFillsScreen = true;
				}
				Log.d("PullToRefreshListView", "" + listFillsScreen);
				break;
			}
			case MotionEvent.ACTION_UP: {
				touchUpY = (int) event.getY();
				if(!isVerticalScrollBarEnabled()){
					setVerticalScrollBarEnabled(true);
				}
				// A full list refreshes on release when it is at the top, the header's bottom
				// reached its full height and the state is 8. A short list refreshes only when the drag exceeded
				// headerHeight while in state 8.
				if (listFillsScreen) {
					if (getFirstVisiblePosition() == 0
							&& refreshState != 9) {//9做刷新
						if (headerView.getBottom() >= headerHeight
								&& refreshState == 8) {//8 可刷新态
							// Release to Refresh
							refreshState = 9;//9做刷新
							prepareForRefresh();//准备刷新
							onRefresh();//刷新动：刷新监听的刷新动做
						} else if (headerView.getBottom() < headerHeight
								|| headerView.getTop() < 0) {
							// Pull to Refresh
							resetHeader();
							// Position 1 is the first row after the header, so the header scrolls
							// out of view.
							setSelection(1);
						}
					}
				} else {
					if (moveDistance > headerHeight
							&& refreshState == 8) {//8 可刷新态
						refreshState = 9;//9做刷新
						prepareForRefresh();//准备刷新
						onRefresh();//刷新动：刷新监听的刷新动做
					} else {
						resetHeader();
						setHeaderHide();//强制过滤头部view
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (listFillsScreen) {
					touchMoveY = (int) event.getY();
					updateHeaderPadding(touchDownY, touchMoveY);
				} else {
					touchMoveY = (int) event.getY();
					updateHeaderPadding(touchDownY, touchMoveY);
				}
				break;
			}
			// Other actions, such as ACTION_CANCEL, test the header height the same way a release
			// does.
			default:
				if (firstVisibleItem == 0 && refreshState != 9) {//原则是第一项才要判断
					if (headerView.getBottom() >= headerHeight && refreshState == 8) {
						// Release to Refresh
						refreshState = 9;//9做刷新
						prepareForRefresh();//准备刷新  : 进度条 刷新文字等显示
						onRefresh();//刷新动：子类刷新监听的刷新动做
					}

					if (headerView.getBottom() < headerHeight
							&& headerView.getBottom() > 0) {
						// Pull to Refresh
						setHeaderHide();
					}
				}
				break;
			}
		} catch (IndexOutOfBoundsException  e) {
			e.printStackTrace();
		}
		// The base ListView always receives the event, so normal scrolling runs alongside the
		// header logic.
		return super.onTouchEvent(event);
	}

	// Pulls the header down by a part of the drag distance.
	private void updateHeaderPadding(int downY, int moveY) {
		// moveDistance keeps the raw drag, including upward drags, for the short-list release
		// test.
		moveDistance = moveY - downY;
		if ((moveY - downY) > 0 && firstVisibleItem <= 1) {
			// The header follows the drag at 1/2.3 of its speed, starting hidden at -headerHeight.
			// For example, headerHeight 100 and a drag of 330 give (-100 + 330) / 2.3 = 100 px of
			// top padding.
			int paddingTop = (int) ((-headerHeight + (moveY - downY)) / 2.3);
			headerView.setPadding(headerView.getPaddingLeft(), paddingTop,
					headerView.getPaddingRight(),headerView.getPaddingBottom());
		}
	}

	private void resetHeader() {
		// Runs only when leaving another state, so repeated calls do no work.
		if (refreshState != 7) {
			refreshState = 7;
			restoreHeaderPadding();
			pullText.setText(R.string.pull_to_refresh_pull_label);
			arrowImage.setImageResource(R.drawable.pulltorefresh_white);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			headerProgressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * 功能：监听listView滑动状态
	 */

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * 功能：在滚动过程中，直接读取顶部的位置，给内部成员变量赋值，从而根据顶部位置的不同，确定是什么状态
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// During a fling the labels and arrow are left unchanged. A fling that reaches the first
		// item hides the header instead.
		if (scrollState != OnScrollListener.SCROLL_STATE_FLING
				&& refreshState != 9) {
			if (firstVisibleItem == 0) {//第一个元素
				// Both comparisons are strict, so a bottom exactly at headerHeight changes no
				// state.
				if (headerView.getBottom() > headerHeight
						&& refreshState != 8) {//releas to refresh
					pullText.setText(R.string.pull_to_refresh_release_label);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipUpAnimation);
					refreshState = 8;
				}
				if (headerView.getBottom() < headerHeight
						&& refreshState != 7) {//pull to refresh
					pullText.setText(R.string.pull_to_refresh_pull_label);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipDownAnimation);
					refreshState = 7;
				}
			}
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING
				&& firstVisibleItem == 0 && refreshState != 9) {
			// 设置头部分内容不可见
			setHeaderHide();
		}
	}

	@Override
	protected void onRequestStatus(int i) {
		super.onRequestStatus(i);
	}

	/**
	 * Measure the given view so it get getMeasuredHeight()- and
	 * getMeasuredWidth()-method returns sane values.
	 * 
	 * @param v
	 *            The view to measure.
	 */
	private void measureView(View v) {
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed height from the layout params is used exactly. Otherwise the height is unbounded
		// and the header wraps its content.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		v.measure(childWidthSpec, childHeightSpec);
	}

	//准备刷新
	public void prepareForRefresh() {
		restoreHeaderPadding();
		arrowImage.setVisibility(View.GONE);
		arrowImage.setImageDrawable(null);
		headerProgressBar.setVisibility(View.VISIBLE);
		// Set refreshing text
		pullText.setText(R.string.pull_to_refresh_refreshing_label);

		// The state is set here as well, so callers need not set 9 themselves.
		refreshState = 9;//9
	}

	private void restoreHeaderPadding() {
		headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop,
				headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	/**
	 * Resets the list to a normal state after a refresh.
	 * 
	 * @param lastUpdated
	 *            Last updated at.
	 */
	public void onRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * Resets the list to a normal state after a refresh.
	 */
	public void onRefreshComplete() {
		resetHeader();

		// If the header is still visible when loading completes, hide it.
		if (headerView.getBottom() > 0) {
			invalidateViews();
			setHeaderHide();
		}

	}

	/**
	 * Invoke the listener notifying that the list was refreshed
	 * 当刷新监听回调用时执行
	 */
	public void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh2();
		}
		// The listener is notified before the request is issued. This overload reloads newsUrl,
		// while the String overload loads the given address.
		requestData(newsUrl);
	}

	public void onRefresh(String string) {
		if (refreshListener != null) {
			refreshListener.onRefresh2();
		}
		requestData(string);
	}

	protected void requestData(String str) {
		AppLog.logDebug("PullToRefreshListView", str);
		// One processor is created lazily and reused for every later request.
		if(stockRequest == null){
			stockRequest = new NewsListProcessor();
		}
		dataManager.request(str, stockRequest, null, null, true);
	}

	@Override
	protected void parseStruct(ExtDataTable struct) {

	}
	
	protected String getSelfStockCodeStr(){
		String[] selfStocks = MiddlewareProxy.getSelfCodeList();
		StringBuffer sBuffer = new StringBuffer();
		if (selfStocks != null) {
			// Sorting makes the joined string independent of list order. For example, {"B","A"}
			// gives "A,B". A null list gives an empty string.
			Arrays.sort(selfStocks);
			for (int i = 0; i < selfStocks.length; i++) {
				if (i == selfStocks.length - 1) {
					sBuffer.append(selfStocks[i]);
				} else {
					sBuffer.append(selfStocks[i] + ",");
				}
			}
		}
		return sBuffer.toString();
	}

	public void setHeaderHide() {
		// A top padding of minus the header height pushes the header fully out of view. The bottom
		// padding is also zeroed.
		headerView.setPadding(headerView.getPaddingLeft(), -headerHeight,
				headerView.getPaddingRight(), 0);
		headerProgressBar.setVisibility(View.GONE);
		arrowImage.setVisibility(View.VISIBLE);
		pullText.setText(R.string.pull_to_refresh_pull_label);
		updatedAtView.setVisibility(View.VISIBLE);
	}

	public boolean isNeedHideHeader() {
		// True only when the header still shows at the top and no refresh (state 9) is running.
		if (firstVisibleItem == 0 && headerView.getBottom() > 0
				&& refreshState != 9) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected String getClassName() {
		return "NewsGroup";
	}
	public String getUpDateString() {
		//获取当前系统时间串
		SimpleDateFormat DataFormat = new SimpleDateFormat("MM-dd HH:mm");
		String str = DataFormat.format(new Date());
		return "\u66f4\u65b0\u4e8e\uff1a"+str;
	}
}
