/*
 * Lays out one child view per adapter item in a vertical linear layout, with no view recycling,
 * keeping children in the order headers, adapter items, footers. setAdapter() registers a
 * DataObserver whose onChanged() detaches headers and footers, resizes itemViews to the adapter
 * count, and re-adds everything through attachChildren(). That method passes each position's
 * previous view back to adapter.getView() as convertView. The public addView/removeView overloads
 * throw, so the child list changes only through the ...InLayout calls that keep this order. Each
 * item view is tagged with its position, which a shared click listener reads. notifyItemInserted()
 * and notifyItemRemoved() shift the array and retag views instead of rebuilding them.
 */
package com.common.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ItemHolder;

// 不复用View的简单列表，支持头部和尾部
public class ExpandListView extends ShapeLinearLayout {
    /**
     * Returned by getItemIdAtPosition() when there is no adapter or the position is negative.
     */
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;
    private ListAdapter adapter;
    /**
     * True only while onLayout() runs; requestLayout() checks it to drop requests raised by
     * children during that pass.
     */
    private boolean inOnLayout;
    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();
    /**
     * Index i is adapter position i, and its view sits at child index getHeaderViewsCount() + i; a
     * null slot is a position whose view has not been built yet.
     */
    private View[] itemViews;
    private ItemClickListener itemClickCallback;
    /**
     * Applied to enabled item views only when non-null; otherwise the adapter's own background
     * stays.
     */
    private Drawable itemBackground = null;
    private DataObserver dataObserver;

    public ExpandListView(Context context) {
        this(context, null);
    }

    public ExpandListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 纵向排列，条目之间显示分割线
    @Override
    public void initAttrs(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        super.initAttrs(attrs);
    }

    /**
     * Skipping the request during onLayout() avoids queuing another layout pass for changes made
     * by that same pass.
     */
    @Override
    public void requestLayout() {
        if (!inOnLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inOnLayout = true;
        super.onLayout(changed, l, t, r, b);
        inOnLayout = false;
    }

    /**
     * Every public add and remove overload throws, because arbitrary children would break the
     * header, item, footer index mapping used throughout.
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("addView(View) is not supported in ExpandListView");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in ExpandListView");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in ExpandListView");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in ExpandListView");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException("removeView(View) is not supported in ExpandListView");
    }

    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported in ExpandListView");
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("removeAllViews() is not supported in ExpandListView");
    }

    // 条目点击回调
    public static interface ItemClickListener {
        void onItemClick(ExpandListView listView, View itemView, int position, long id);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickCallback = listener;
    }

    /**
     * Only null adapters and negative positions are filtered here; a position past the end is
     * passed on to adapter.getItem() unchanged.
     */
    public Object getItemAtPosition(int position) {
        return (adapter == null || position < 0) ? null : adapter.getItem(position);
    }

    public long getItemIdAtPosition(int position) {
        return (adapter == null || position < 0) ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    // 不支持，会抛出异常
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        throw new RuntimeException(
                "Don't call setOnClickListener for an ExpandListView. "
                        + "You probably want setOnItemClickListener instead");
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        throw new RuntimeException(
                "Don't call setOnLongClickListener for an ExpandListView. ");
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * The order of steps is: unregister from the old adapter, swap, create the observer once,
     * reject multi-type adapters, register, allocate a fresh all-null itemViews, clear every
     * child, then rebuild through onChanged(). The fresh array means views from the previous
     * adapter are never offered as convertView. Passing null skips everything after the swap, so
     * the existing children stay on screen.
     */
    public void setAdapter(ListAdapter listAdapter) {
        // 关闭数据观察者的监听
        if (adapter != null && dataObserver != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = listAdapter;
        if (adapter != null) {
            if (dataObserver == null) {
                dataObserver = new DataObserver();
            }
            // A single view type is required because each position's previous view is handed back
            // as convertView whatever type the adapter now wants.
            if (adapter.getViewTypeCount() != 1) {
                throw new IllegalArgumentException("Can't have a viewTypeCount != 1 in ExpandListView");
            }
            adapter.registerDataSetObserver(dataObserver);
            itemViews = new View[adapter.getCount()];
            removeAllViewsInLayout();
            dataObserver.onChanged();
        }
    }

    public void addHeaderView(View view) {
        if (view == null) {
            return;
        }
        // The view is appended after the existing headers. Without an adapter nothing is attached
        // yet; the view is added when setAdapter() rebuilds.
        headerViews.add(view);
        if (adapter != null && dataObserver != null) {
            dataObserver.onChanged();
        }
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    /**
     * The view is detached only when an adapter is set, since headers are attached only then. Item
     * tags hold adapter positions, so they need no change when a header goes.
     */
    public boolean removeHeaderView(View v) {
        if (headerViews.size() > 0 && headerViews.contains(v)) {
            if (adapter != null) {
                removeViewInLayout(v);
                requestLayout();
                invalidate();
            }
            return headerViews.remove(v);
        }
        return false;
    }

    public void addFooterView(View view) {
        if (view == null) {
            return;
        }
        footerViews.add(view);
        if (adapter != null && dataObserver != null) {
            dataObserver.onChanged();
        }
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    public boolean removeFooterView(View v) {
        if (footerViews.size() > 0 && footerViews.contains(v)) {
            if (adapter != null) {
                removeViewInLayout(v);
                requestLayout();
                invalidate();
            }
            return footerViews.remove(v);
        }
        return false;
    }

    /**
     * Maps a child index to an adapter position. For example, with 2 headers, child index 5 gives
     * 3; header views give negative values and footers give values at or past the item count.
     */
    public int getPositionForView(View view) {
        int index = indexOfChild(view);
        return index < 0 ? -1 : (index - getHeaderViewsCount());
    }

    /**
     * Converts the adapter position to a child index by skipping the header views.
     */
    public ItemHolder findViewHolderForAdapterPosition(int position) {
        return ItemHolder.ItemHolderHelper.fromView(getChildAt(position + getHeaderViewsCount()));
    }

    /**
     * Expects the adapter to contain the new item already while itemViews still has the old
     * length; position may equal the old length to append. For example, old views [v0, v1, v2]
     * with an insert at 1 become [v0, null, v1, v2]. updateItemView(1) then builds the new view
     * with a null convertView and inserts it at child index headers + 1, and v1 and v2 are
     * retagged 2 and 3.
     */
    public void notifyItemInserted(int position) {
        if (position < 0 ) {
            return;
        }
        if (position > adapter.getCount() - 1) {
            return;
        }
        View[] newList = new View[itemViews.length + 1];
        System.arraycopy(itemViews, 0, newList, 0, position);
        System.arraycopy(itemViews, position, newList, position + 1, itemViews.length - position);
        itemViews = newList;
        updateItemView(position);
        for (int i = position + 1; i < itemViews.length; i++) {
            if (itemViews[i] != null) {
                itemViews[i].setTag(R.id.expand_listview_position, i);
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * Bounds are checked against itemViews, not the adapter, and the adapter is not consulted.
     * Later views shift down and are retagged one lower; the removed view is detached only if it
     * had been built.
     */
    public void notifyItemRemoved(int position) {
        if (position < 0 ) return;
        if (position > itemViews.length - 1) return;
        View itemView = itemViews[position];
        View[] newList = new View[itemViews.length - 1];
        System.arraycopy(itemViews, 0, newList, 0, position);
        System.arraycopy(itemViews, position + 1, newList, position, itemViews.length - position - 1);
        itemViews = newList;
        for (int i = position; i < itemViews.length; i++) {
            if (itemViews[i] != null) {
                itemViews[i].setTag(R.id.expand_listview_position, i);
            }
        }
        if (itemView != null) {
            removeViewInLayout(itemView);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Assumes headers and footers are detached and item views occupy child indexes from 0. Headers
     * are inserted at 0..h-1 in front of them, each position is refreshed in place, and footers go
     * after the last item. For example, 1 header, 3 items and 2 footers put the footers at indexes
     * 4 and 5. Views without layout params get LinearLayout defaults.
     */
    private void attachChildren() {
        // 按顺序添加顶部布局
        for (int i = 0; i < getHeaderViewsCount(); i++) {
            View v = headerViews.get(i);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
            if (p == null) {
                p = generateDefaultLayoutParams();
            }
            addViewInLayout(v, i, p, false);
        }
        // 按顺序添加条目布局
        for (int i = 0; i < itemViews.length; i++) updateItemView(i);
        // 按顺序添加底部布局
        for (int i = 0; i < getFooterViewsCount(); i++) {
            View v = footerViews.get(i);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
            if (p == null) {
                p = generateDefaultLayoutParams();
            }
            addViewInLayout(v, getHeaderViewsCount() + i + itemViews.length, p, false);
        }
        requestLayout();
        invalidate();
    }

    /**
     * The current view is passed as convertView. If the adapter returns the same view it stays
     * where it is; otherwise the old view is removed and the new one is inserted at headers +
     * position. The position tag is rewritten on every call, so clicks report the current
     * position.
     */
    private void updateItemView(int position) {
        // 跟adapter获取View 并放置到容器中
        View v = adapter.getView(position, itemViews[position], this);
        if (v == null) {
            throw new IllegalArgumentException("The adapter of ExpandListView must be not return a view not null!");
        }
        if (itemViews[position] != v) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
            if (p == null) {
                p = generateDefaultLayoutParams();
            }
            if (itemViews[position] != null) {
                // 先移除之前的view
                removeViewInLayout(itemViews[position]);
            }
            addViewInLayout(v, headerViews.size() + position, p, false);
            itemViews[position] = v;
        }

        // 记录位置标志
        v.setTag(R.id.expand_listview_position, position);
        // An enabled view gets the shared listener only if it has none, so a listener the adapter
        // set stays in place. Disabling a view does not remove a listener or background it
        // received earlier.
        if (isEnabled() && adapter.isEnabled(position)) {
            v.setEnabled(true);
            if (itemBackground != null) {
                v.setBackgroundDrawable(itemBackground);
            }
            if (!v.hasOnClickListeners()) {
                v.setOnClickListener(itemClickListener);
            }
        } else {
            v.setEnabled(false);
        }
    }

    /**
     * onChanged() first detaches headers and footers so that item views start at child index 0.
     * This is why removeViewsInLayout(count, ...) removes exactly the surplus item views. For
     * example, 5 views and a count of 3 remove children 3 and 4 and cut the array to 3. Growth
     * adds null slots, which attachChildren() builds.
     */
    class DataObserver extends DataSetObserver {
        private DataObserver() {
        }

        @Override
        public void onChanged() {
            for (View child : headerViews) {
                removeViewInLayout(child);
            }
            for (View child : footerViews) {
                removeViewInLayout(child);
            }
            int count = adapter.getCount();
            int viewCount = itemViews.length;
            if (count < viewCount) {
                removeViewsInLayout(count, viewCount - count);
                itemViews = Arrays.copyOfRange(itemViews, 0, count);
            } else if (count > viewCount) {
                View[] itemViews2 = new View[count];
                System.arraycopy(itemViews, 0, itemViews2, 0, viewCount);
                itemViews = itemViews2;
            }
            attachChildren();
        }
    }

    /**
     * The position comes from the view's tag and is checked again against the adapter's current
     * count and enabled state when the click happens, before the id is fetched from the adapter.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickCallback == null) {
                return;
            }
            Object tag = v.getTag(R.id.expand_listview_position);
            if (!(tag instanceof Integer)) {
                return;
            }
            int position = (int) tag;
            if (!isEnabled() || position < 0 || position >= adapter.getCount() || !adapter.isEnabled(position)) {
                return;
            }
            itemClickCallback.onItemClick(ExpandListView.this, v, position, adapter.getItemId(position));
        }
    };
}
