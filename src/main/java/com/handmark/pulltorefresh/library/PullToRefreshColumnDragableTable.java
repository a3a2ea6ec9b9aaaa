/*
 * Wraps a column table in pull-to-refresh; the table's layout comes from a layout attribute.
 * createTable inflates the table and registers this view as its data listener. A pull asks the
 * table for fresh data and posts a 3-second timeout, and the refresh ends on onDataReceive or on
 * the timeout, whichever fires first. Pull from the end is never ready. Without network the
 * refresh ends at once with a toast. onComponentContainerRemove clears the listener on the table.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.component.WeiTuoBaseColumnDragableTable;

import unnamed.ComponentContainer;
import unnamed.NetworkUtils;
import unnamed.PageHeaderConfig;
import unnamed.ToastUtils;

public class PullToRefreshColumnDragableTable extends PullToRefreshBase implements ComponentContainer, PullToRefreshBase.OnRefreshListener,
        WeiTuoBaseColumnDragableTable.DataReceiveListener {
    private String logTag = "PullToRefreshColumnDragableTable";
    /**
     * Fallback posted after each pull so the indicator stops even if no data arrives; it does
     * nothing only when no table view exists.
     */
    private Runnable refreshTimeoutTask;
    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private final int refreshTimeout = 3000;

    public PullToRefreshColumnDragableTable(Context context) {
        super(context);
        refreshTimeoutTask = new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                WeiTuoBaseColumnDragableTable table =  (WeiTuoBaseColumnDragableTable) mRefreshableView;
                if (table == null) {
                    return;
                }
                onRefreshComplete();
            }
        };
        init(context, null);
    }

    public PullToRefreshColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshTimeoutTask = new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                WeiTuoBaseColumnDragableTable table =  (WeiTuoBaseColumnDragableTable) mRefreshableView;
                if (table == null) {
                    return;
                }
                onRefreshComplete();
            }
        };
        init(context, attrs);
    }

    public PullToRefreshColumnDragableTable(Context context, Mode mode) {
        super(context, mode);
        refreshTimeoutTask = new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                WeiTuoBaseColumnDragableTable table =  (WeiTuoBaseColumnDragableTable) mRefreshableView;
                if (table == null) {
                    return;
                }
                onRefreshComplete();
            }
        };
        init(context, null);
    }

    public PullToRefreshColumnDragableTable(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        refreshTimeoutTask = new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                WeiTuoBaseColumnDragableTable table =  (WeiTuoBaseColumnDragableTable) mRefreshableView;
                if (table == null) {
                    return;
                }
                onRefreshComplete();
            }
        };
        init(context, null);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // Returns null instead of building a header config.
        return null;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createTable(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(Context context, AttributeSet attrs) {
        // attrs is unused here; the table's layout attribute is read in createTable instead.
        setOnRefreshListener(this);
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerRemove() {
        if(mRefreshableView != null){
            WeiTuoBaseColumnDragableTable table = (WeiTuoBaseColumnDragableTable)mRefreshableView;
            // Clearing the listener on removal stops a late response from reaching onDataReceive
            // on this view.
            table.setColumnDragableTableRequestCompleteListener(null);
        }
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * Index 24 of PullToRefresh2 holds the table's layout resource; if it is absent or resolves to
     * -1, the method returns null and sets no listener.
     */
    protected WeiTuoBaseColumnDragableTable createTable(Context context, AttributeSet attrs) {

        WeiTuoBaseColumnDragableTable table = null;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh2);
        if (array.hasValue(24)) {
            int resid = array.getResourceId(24, -1);
            if (resid != -1) {
                // The cast requires the layout's root to be a WeiTuoBaseColumnDragableTable; any
                // other root throws ClassCastException.
                table = (WeiTuoBaseColumnDragableTable) inflate(getContext(), resid, null);
            }
        }
        array.recycle();
        if (table != null) {
            table.setColumnDragableTableRequestCompleteListener(PullToRefreshColumnDragableTable.this);
        }
        return table;
    }

    /**
     * Each readiness check installs a new touch listener on the inner ListView, replacing the
     * previous one, then reports ready only when the table itself is not scrolled.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected boolean isReadyForPullStart() {
    	((WeiTuoBaseColumnDragableTable) mRefreshableView).getListView().setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ListView list = ((WeiTuoBaseColumnDragableTable) mRefreshableView).getListView();
					int scrollY = list.getFirstVisiblePosition();
					View c = list.getChildAt(0);

					// On ACTION_DOWN the table first forbids its parent from intercepting, then
					// allows it only when the list is at its top.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						((WeiTuoBaseColumnDragableTable) mRefreshableView).requestDisallowInterceptTouchEvent(true);
						if (c == null) {
							// empty list: nothing is scrolled, so the parent may take the pull
							((WeiTuoBaseColumnDragableTable) mRefreshableView).requestDisallowInterceptTouchEvent(false);
							return false;
						}
						int top = c.getTop();
						int paddingTop = list.getPaddingTop();

							// Estimates the list's scroll offset. With position 0, padding 0 and
							// child top 0 the result is 0, so the parent may take the pull; with
							// position 2, 50-pixel rows and top -10 it is 110, so the list keeps
							// the gesture.
							int getY =  paddingTop + c.getHeight() * scrollY - top;
						if (getY == 0){
							((WeiTuoBaseColumnDragableTable) mRefreshableView).requestDisallowInterceptTouchEvent(false);
						} else {
							((WeiTuoBaseColumnDragableTable) mRefreshableView).requestDisallowInterceptTouchEvent(true);
						}
					}
					// Returns false so the ListView still handles each event itself.
					return false;
				}
			});
        return ((WeiTuoBaseColumnDragableTable) mRefreshableView).getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Pull from the end is never offered for this table.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
    	// Nothing is requested when createTable produced no table.
    	if(mRefreshableView == null){
    		return;
    	}
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        if (isNetworkAvailable) {
        	if(mRefreshableView == null){
        		return;
        	}
    		WeiTuoBaseColumnDragableTable table = (WeiTuoBaseColumnDragableTable) mRefreshableView;
    		table.requestRefreshData();
            // removeCallbacks keeps only one pending timeout, so a new pull restarts the 3-second
            // window.
            removeCallbacks(refreshTimeoutTask);
            postDelayed(refreshTimeoutTask, refreshTimeout);
        } else {
            // Without network the indicator is reset at once and a 2000 ms toast is shown.
            onRefreshComplete();
            ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.network_not_avaliable), 2000,
                    1);
        }
    }

	@Override
	public boolean getBottomVisiable() {
		return false;
	}
	@Override
	public void onDataReceive() {
		// Called by the table when the requested data arrives; the pending timeout is not removed
		// here, so it still fires later.
		onRefreshComplete();
	}

}
