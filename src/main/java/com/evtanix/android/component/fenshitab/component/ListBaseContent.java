/*
 * Base list view for paged content. It fills a vertical container with item views from an
 * ItemAdapter and shows a progress row above the list while pulling down or below it while loading
 * more. A text view is shown when the list is empty. A loadMode field tracks the current state:
 * startPullDownRefresh and startLoadMore attach the matching progress row, and finishLoading
 * removes both rows and returns to the initial state. Bottom over-scroll from the scrolling parent
 * starts load-more and, one second later, the subclass's requestData. Subclasses supply the data,
 * call fillItems or refreshAllItems to redraw, and must call finishLoading when a request ends.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.AppLog;
import unnamed.MoreDataSource;
import unnamed.NestedScrollCallback;

/**
 * 列表父类
 */
public abstract class ListBaseContent extends RelativeLayout implements MoreDataSource, NestedScrollCallback {


    /**
     * 初始化状态
     */
    public static final int MODE_INIT = 0;

    /**
     * 下拉刷新状态
     */
    public static final int MODE_PULL_DOWN_FRESHING = 1;

    /**
     * 上拉加载状态
     */
    public static final int MODE_PULL_UP_RRESHING = 2;

    /**
     * 最大条目
     */
    public static final int MAX_ITEM_NUM = 1000;


    /**
     * Log tag used by fillItems when reporting the item count.
     */
    public static final String TAG = "FenshiListBaseContent";


    /**
     * 顶部列表
     */
    private LinearLayout headerLayout;


    /**
     * 底部列表
     */
    private LinearLayout footLayout;


    /**
     * 加载标签
     */
    private int loadMode = MODE_INIT;

    /**
     * 是否有更多数据
     */
    protected boolean hasMoreData = true;

    /**
     * Text shown in the no-data view. When null, showNoData keeps whatever text the view already
     * has.
     */
    private String noDataText = null;

    /**
     * Adapter对象
     */
    private ItemAdapter adapter;

    /**
     * 列表项点击事件监听器
     */
    private OnItemClickListener itemClickListener;





    /**
     * view操作
     */
    private View footView;     //加载更多列表底部View
    /**
     * Both rows are inflated from the same progress layout. Each is attached to its own holder
     * layout only while its load mode is active.
     */
    private View headerView;  //加载更多列表头部View

    /**
     * 显示条目
     */
    protected LinearLayout contentList;


    /**
     * 无数据文本显示
     */
    private TextView noDataView;




    /**
     * 滑动到边界后，加载更多任务
     */
    private Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            requestData();
        }
    };

    public ListBaseContent(Context context) {
        super(context);
    }

    public ListBaseContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListBaseContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /**
     * 创建控件
     */
    private void createRefreshViews() {
        footView = inflate(getContext(), R.layout.view_pull_progressbar, null);
        headerView = inflate(getContext(), R.layout.view_pull_progressbar, null);
    }



    protected void findViews() {
        // The progress rows are created before applyTheme so they are colored along with the
        // no-data text.
        createRefreshViews();
        headerLayout = (LinearLayout) findViewById(R.id.lgt_headerview);
        contentList = (LinearLayout) findViewById(R.id.lgt_content_list);
        footLayout = (LinearLayout) findViewById(R.id.lgt_footview);
        noDataView = (TextView) findViewById(R.id.list_nodata_info);
        applyTheme();
    }


    protected void applyTheme() {
        int textColor = ThemeManager.getColor(getContext(), R.color.text_dark_color);
        if (headerView != null) {
            applyViewTheme(headerView, textColor);
        }
        if (footView != null) {
            applyViewTheme(footView, textColor);
        }

        if (noDataView != null) {
            noDataView.setTextColor(textColor);
        }
    }

    private void applyViewTheme(View v, int textColor) {
        // Expects the inflated progress layout to contain the two texts, the progress bar and the
        // divider, because each lookup result is used without a null check.
        TextView tv = (TextView) v.findViewById(R.id.pull_to_refresh_text);
        tv.setTextColor(textColor);
        TextView tv1 = (TextView) v.findViewById(R.id.pull_to_refresh_updated_at);
        tv1.setTextColor(textColor);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pull_to_refresh_progress);
        // A horizontal ClipDrawable over a solid color draws progress as a bar in the text color,
        // growing from the left in proportion to the progress level.
        Drawable d = new ClipDrawable(new ColorDrawable(textColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(d);

        View divider = v.findViewById(R.id.pull_to_refresh_bottom_divider);
        divider.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lgt_list_divider));
        divider.setVisibility(VISIBLE);
    }



    /**
     * 获取Adapter对象
     *
     * @return
     */
    public ItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * 设置Adapter对象
     *
     * @param adapter
     */
    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 获取列表项点击事件监听器
     *
     * @return
     */
    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /**
     * 设置列表项点击事件监听器
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }


    public String getNodataInfoText() {
        return noDataText;
    }

    public void setNodataInfoText(String ndt) {
        noDataText = ndt;
    }


    /**
     * @功能描述 移除底部view
     */
    private void removeFootView() {
        // The holder is expected to contain only the progress row, so any child means the row is
        // attached. This check and the one in addFootView keep the row attached at most once.
        if (footView != null && footLayout != null && footLayout.getChildCount() > 0) {
            footLayout.removeView(footView);
        }

    }

    /**
     * @功能描述 添加底部view
     */
    private void addFootView() {
        if (footView != null && footLayout != null && footLayout.getChildCount() <= 0) {
            footLayout.addView(footView);
        }
    }

    /**
     * @功能描述 移除头部View
     */
    private void removeHeaderView() {
        if (headerView != null && headerLayout != null && headerLayout.getChildCount() > 0) {
            headerLayout.removeView(headerView);
        }

    }

    /**
     * @功能描述 添加头部View
     */
    private void addHeaderView() {
        if (headerView != null && headerLayout != null && headerLayout.getChildCount() <= 0) {
            headerLayout.addView(headerView);
        }
    }

    private void showNoData() {
        if (noDataView != null) {
            if (noDataText != null) {
                noDataView.setText(noDataText);
            }
            noDataView.setVisibility(VISIBLE);
        }
    }


    private void hideNoData() {
        if (noDataView != null) {
            noDataView.setVisibility(GONE);
        }

    }


    /**
     * @功能描述 显示滚动条
     * @param hintString
     * @param mode
     */
    private void setLoadingMode(String hintString, int mode) {
        hideNoData();
        if (mode == MODE_PULL_DOWN_FRESHING) {
            addHeaderView();
            removeFootView();

        } else if (mode == MODE_PULL_UP_RRESHING) {
            addFootView();
            removeHeaderView();

        } else {
            removeHeaderView();
            removeFootView();
        }

        loadMode = mode;
    }


    /**
     * 完成加载
     */
    protected void finishLoading() {
        // Resetting loadMode here is what lets isLoading return false again. Until a subclass
        // calls this method, further bottom over-scrolls are ignored.
        removeHeaderView();
        removeFootView();
        loadMode = MODE_INIT;
        // A null adapter counts as empty, so the no-data text is shown.
        if (adapter != null && adapter.getCount2() > 0) {
            hideNoData();
        } else {
            showNoData();
        }
    }


    protected boolean isLoading() {
        return loadMode == MODE_PULL_DOWN_FRESHING || loadMode == MODE_PULL_UP_RRESHING;
    }


    /**
     * 开始滚动刷新
     */
    protected void startPullDownRefresh() {
        setLoadingMode(null, MODE_PULL_DOWN_FRESHING);

    }

    /**
     * 请求下一页数据
     */
    protected void startLoadMore() {
        setLoadingMode(null, MODE_PULL_UP_RRESHING);
    }


    /**
     * 重新加载内容
     */
    protected void refreshAllItems() {
        // Negative bounds are widened to the whole adapter range inside fillItems.
        fillItems(-1, -1);
    }

    /** 填充数据项到界面上
     * @param startRow
     * @param endRow
     */
    protected void fillItems(int startRow, int endRow) {
        if (contentList == null)
            return;

        if (adapter != null) {
            int dataCount = adapter.getCount2();
            // Counts above 1000 are capped, so at most MAX_ITEM_NUM children are ever built.
            if (dataCount > MAX_ITEM_NUM) {
                dataCount = MAX_ITEM_NUM;
            }
            if (startRow < 0) {
                startRow = 0;
            }

            if (endRow > dataCount || endRow <= 0) {
                endRow = dataCount;
            }


            AppLog.logDebug(TAG, "notifySelectionDataChanged has dataCount is :" + dataCount);
            //更新整理列表
            final int contentChildCount = contentList.getChildCount();
            if (dataCount > 0) {
                hideNoData();
                View convertView;
                for (int i = startRow; i < endRow; ++i) {
                    convertView = null;
                    if (contentChildCount > i) {
                        convertView = contentList.getChildAt(i);
                    }

                    final View item = adapter.getView2(i, convertView);
                    if (item != null) {
                        final int index = i;
                        // The listener is set only when one is registered at fill time. Setting a
                        // listener later needs another fill before clicks are reported.
                        if (itemClickListener != null)
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (itemClickListener != null)
                                        itemClickListener.onItemClick(v, index);
                                }
                            });
                        // An index past the old child count means the adapter's view is new and is
                        // appended.
                        if (contentChildCount <= i) {
                            contentList.addView(item);
                        } else if (convertView == null || item == null || convertView.getClass().getName().equals(item.getClass().getName())) {
                            AppLog.logDebug("FenshiListBaseContent", "view is already exist! only update ui");
                            // 否则就只更新视图里面的值
                        } else {
                            contentList.removeViewAt(i);
                            contentList.addView(item, i);
                        }
                    }
                }

                // Trims children left over from a longer earlier list, counting from the capped
                // data count.
                if (contentChildCount > 0 && contentChildCount > dataCount) {
                    contentList.removeViews(dataCount, contentChildCount - dataCount);
                }
            } else {
                contentList.removeAllViews();
                showNoData();
            }
        } else {
            contentList.removeAllViews();
            showNoData();
        }
    }

    @Override
    public void notifyParentOverScroll(boolean maxHeightOverScroll) {
        // Only a bottom over-scroll triggers loading, and only when hasMoreData is set and no load
        // is active. The footer appears at once and requestData runs one second later.
        if (maxHeightOverScroll) {
            if (!hasMoreData) {
                return;
            }
            if (!isLoading()) {
                startLoadMore();
                postDelayed(loadRunnable, 1000);
            }
        }
    }

    @Override
    public void nestedScrollingChildScrllTo(int position, int scrollY) {

    }

    @Override
    public void notifyTopViewMode(boolean top) {

    }

    @Override
    public boolean isHasMoreData() {
        return hasMoreData;
    }

    /**
     * 列表内容项监听器
     */
    public interface OnItemClickListener {

        /**
         * 列表项被点击时执行的动作
         *
         * @param view
         *            被点击的项
         * @param position
         *            被点击的项对应索引
         */
        public abstract void onItemClick(View view, int position);

    }

    /**
     * 列表项对应的Adapter
     */
    public interface ItemAdapter {

        /**
         * 获取某个索引对应的列表项
         *
         * @param index
         *            列表项对应的索引
         * @param reuseView
         *            被重用的布局视图
         * @return 某个索引对应的列表项
         */
        public abstract View getView2(int index, View reuseView);

        /**
         * 获取列表项数目
         *
         * @return
         */
        public abstract int getCount2();

    }



    /**
     * Nulling the holders turns the add and remove helpers into no-ops after release. contentList
     * and noDataView remain usable.
     */
    protected void releaseViews() {
        if (loadRunnable != null) {
            removeCallbacks(loadRunnable);
        }

        if (contentList != null) {
            contentList.removeAllViews();
        }

        footView = null;
        headerView = null;
        headerLayout = null;
        footLayout = null;
    }


    /**
     * Called on the UI thread by loadRunnable after a bottom over-scroll. Implementations should
     * eventually call finishLoading.
     */
    protected abstract void requestData();

}
