/*
 * Lays out views produced by a ViewProvider as direct children of this LinearLayout, reusing the
 * existing child at each position and rendering at most MAX_ITEM_NUM entries.
 * notifySelectionDataChanged, or notifyAllDataChanged for the whole range, asks the provider for
 * each view and passes in the current child at that index for reuse. It attaches a click handler
 * that reports the position to the ViewActionListener and trims any surplus children. When there
 * is no provider or it reports no items, all children are removed and the optional no-data
 * TextView is added. setAdapter and setOnItemClickListener only take effect on the next notify
 * call.
 */
package com.evtanix.android.component.fenshitab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppLog;
import unnamed.ViewActionListener;
import unnamed.ViewProvider;

/**
 * 一个自定义的ListView
 * 该控件支持添加最多1000条数据，超过1000条只显示1000条
 * 该控件支持单个选项点击事件
 */
public class HXCustomListView extends LinearLayout {

    /**
     * Caps both the positions rendered and the count used to trim children; e.g. a provider count
     * of 1500 is treated as 1000.
     */
    public final static int MAX_ITEM_NUM = 1000;//最多只能添加显示1000条
    public static final String TAG = "HXCustomListView";
    private ViewProvider adapter;
    private ViewActionListener itemClickListener;
    /**
     * Off by default, so the tip appears only after setIsNeedShowNoDataTip(true) and a non-null
     * setNoDataTextView.
     */
    private boolean isNeedShowNoDataTip = false;

    public void setNoDataTextView(TextView noDataTextView) {
        this.noDataTextView = noDataTextView;
    }

    public void setIsNeedShowNoDataTip(boolean isNeedShowNoDataTip) {
        this.isNeedShowNoDataTip = isNeedShowNoDataTip;
    }

    /**
     * Added as a child only by showNoDataView and removed before item views are laid out, so it
     * never occupies a provider position.
     */
    private TextView noDataTextView;

    public HXCustomListView(Context context) {
        super(context);
    }

    public HXCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewProvider getAdapter() {
        return adapter;
    }

    public void setAdapter(ViewProvider adapter) {
        this.adapter = adapter;
    }

    public ViewActionListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(ViewActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void notifyAllDataChanged() {
        // Bounds of -1 are clamped below to 0 and to the capped count, so every position is
        // refreshed.
        notifySelectionDataChanged(-1, -1);
    }

    /**
     * Refreshes positions from fromPosition up to but excluding toPosition; a toPosition of zero
     * or less, or past the capped count, means the end, e.g. count 5 with (2, 9) refreshes 2, 3
     * and 4.
     */
    public void notifySelectionDataChanged(int fromPosition, int toPosition) {
        if (adapter != null) {
            int count = adapter.getCount();
            if (count > MAX_ITEM_NUM) {
                count = MAX_ITEM_NUM;
            }
            if (fromPosition < 0) {
                fromPosition = 0;
            }
            if (toPosition > count || toPosition <= 0) {
                toPosition = count;
            }
            if (count > 0) {
                // Removed before childCount is read, so the tip view is never handed to the
                // provider as a reusable item view.
                clearNoDataView();
                final int childCount = getChildCount();//缓存当前界面view数量
                for (int i = fromPosition; i < toPosition; i++) {
                    View oldView = null;
                    if (childCount > i) {
                        oldView = getChildAt(i);
                    }
                    // The provider may update and return oldView, return a different view, or
                    // return null, which skips this position.
                    final View view = adapter.getView(i, oldView);
                    if (view != null) {
                        if (itemClickListener != null) {
                            final int position = i;//事件监听时使用这个位置会认为是最后一个，所以需要先赋给final变量
                            // Set again on every refresh, replacing any earlier handler; the inner
                            // null check makes an older handler do nothing once the listener has
                            // been cleared.
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (itemClickListener != null) {
                                        itemClickListener.onViewAction(v, position);
                                    }
                                }
                            });
                        }

                        // Positions at or past the cached child count are appended to the end of
                        // the layout.
                        if (childCount <= i) {//说明是新添加进去的view
                            addView(view);
                        } else if (oldView != null && view != null && !oldView.getClass().getName().equals(view.getClass().getName())) {
                            removeViewAt(i);//移除原来的view
                            addView(view, i);//位置刷新
                        } else {
                            AppLog.logDebug(TAG, "view is already exist! only update ui");
                        }
                    }
                }

                // Trims by the capped count, not toPosition, so a partial refresh also drops
                // extras; e.g. 8 children and 5 items removes indices 5 to 7.
                if (childCount > 0 && childCount > count) {
                    removeViews(count, childCount - count);//删除没用的多余的view
                }
            } else {
                // An empty provider and a missing provider end in the same state.
                removeAllViews();//清除所有子view
                showNoDataView();
            }
        } else {
            removeAllViews();//清除所有子view
            showNoDataView();
        }
    }

    private void clearNoDataView() {
        if (noDataTextView != null) {
            removeView(noDataTextView);
        }
    }

    private void showNoDataView() {
        if (isNeedShowNoDataTip) {
            if (noDataTextView != null) {
                LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams) noDataTextView.getLayoutParams();
                // Gives the tip wrap_content params when it has none yet.
                if (textLayout == null) {
                    textLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // Keeps the tip from being added twice when the empty state is notified
                // repeatedly.
                if (indexOfChild(noDataTextView) == -1) {
                    addView(noDataTextView, textLayout);
                }
            }
        }
    }

    /**
     * 更新指定的view
     *
     * @param position
     */
    public boolean notifyDataChangedWidthPosition(int position) {

        if (position < 0){
            return false;
        }

        if (adapter == null) {
            return false;
        }
        // A position equal to the child count passes here, but getChildAt then returns null and
        // the check below returns false; true means an existing child was passed to the provider.
        if (position > getChildCount() || position >= adapter.getCount()) {//检测不可用 返回
            return false;
        }
        View oldView = getChildAt(position);//缓存view
        if (oldView == null) {
            return false;
        }
        View view = adapter.getView(position, oldView);
        // Unlike notifySelectionDataChanged, no click listener is set here, so the child keeps its
        // current handler.
        if (oldView != null && view != null && !oldView.getClass().getName().equals(view.getClass().getName())) {
            removeViewAt(position);//移除原来的view
            addView(view, position);//位置刷新
        }
        return true;
    }

    /**
     * 设置无数据时文本内容以及文字颜色。
     */
    public void setNoDataTextViewTextAndColor(int textColor, String text) {
        // Has no effect until setNoDataTextView has supplied a view.
        if (noDataTextView != null) {
            noDataTextView.setTextColor(textColor);
            noDataTextView.setText(text);
        }
    }
}
