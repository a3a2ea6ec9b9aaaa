/*
 * Lays out one table row as a horizontal strip: cells whose view type matches one of the first
 * getColumnSpan() cell types go directly into fixedLayout, and the columns from index
 * getColumnSpan() onward are served by an inner horizontal RecyclerView whose adapter shifts every
 * position by that span. setCellAdapter registers a CellDataObserver whose onChanged resizes the
 * itemViews cache, refills fixedLayout through layoutCells and then refreshes the recycler. The
 * inner recycler ignores touches and moves only through scrollTo or scrollBy, summing each scroll
 * delta into scrollDx so availableToScroll can report an absolute horizontal offset.
 * getColumnCount, getFixCount, getScrollColumnCount and getColumnWidth read the cell adapter
 * without a null check, so one must be set before they are called.
 */
package com.evtanix.android.view.table.compat;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evtanix.android.futures.R;

import java.util.Arrays;

import unnamed.CellAdapter;
import unnamed.ItemHolder;
import unnamed.RecyclerHolder;
import unnamed.RowScrollHost;

public class TableListItem extends LinearLayout implements RowScrollHost {

    /**
     * Returned by getItemIdAtPosition when no adapter is set or the position is negative.
     */
    public final static long INVALID_ROW_ID = Long.MIN_VALUE;
    protected LinearLayout fixedLayout;
    protected ItemRecyclerView itemRecyclerView;
    private CellAdapter cellAdapter;
    private CellDataObserver dataObserver;
    /**
     * Cache of the views in fixedLayout: slot k holds the k-th fixed cell, and
     * CellDataObserver.onChanged keeps its length equal to the adapter's column span.
     */
    private View[] itemViews;
    /**
     * True only while super.onLayout runs, which is the window in which requestLayout is
     * swallowed.
     */
    private boolean inLayout;
    private Drawable floatDrawable;

    public TableListItem(Context context) {
        this(context, null);
    }

    public TableListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // recyclerAdapter is a field initializer, so it already exists when this setup runs inside
        // the constructor.
        getItemCount();
    }

    private void getItemCount() {
        setOrientation(HORIZONTAL);
        fixedLayout = new LinearLayout(getContext());
        fixedLayout.setOrientation(HORIZONTAL);
        itemRecyclerView = new ItemRecyclerView(getContext());
        // Ids come from cellAdapter.getItemId shifted by the span, so a column keeps its id across
        // refreshes.
        recyclerAdapter.setHasStableIds(true);
        // All animation durations are zeroed and change animations are off, so a
        // notifyDataSetChanged rebinds cells in place without fades or slides.
        RecyclerView.ItemAnimator itemAnimator = itemRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            itemAnimator.setAddDuration(0L);
            itemAnimator.setRemoveDuration(0L);
            itemAnimator.setMoveDuration(0L);
            itemAnimator.setChangeDuration(0L);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        itemRecyclerView.setAdapter(recyclerAdapter);
        // super.addView is used because this class's own addView overloads throw; index 0 keeps
        // the fixed columns to the left of the scrollable ones.
        super.addView(fixedLayout, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        super.addView(itemRecyclerView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    // Layout requests raised while children are being laid out are ignored
    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A child asking for layout during this pass does not schedule a new pass on this row;
        // outside this window requests go through normally.
        inLayout = true;
        super.onLayout(changed, l, t, r, b);
        inLayout = false;
    }

    @Override
    public void addView(View child) {
        // The two children are built in the constructor, and the add and remove overloads here
        // throw so callers cannot change them or their order.
        throw new UnsupportedOperationException("addView(View) is not supported in TableListItem");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in TableListItem");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in TableListItem");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in TableListItem");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException("removeView(View) is not supported in TableListItem");
    }

    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported in TableListItem");
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("removeAllViews() is not supported in TableListItem");
    }

    public Object getItemAtPosition(int position) {
        // Positions past the end are not checked here and are passed to the adapter unchanged.
        return (cellAdapter == null || position < 0 ) ? null : cellAdapter.getItem(position);
    }

    public long getItemIdAtPosition(int position) {
        return (cellAdapter == null || position < 0) ? INVALID_ROW_ID : cellAdapter.getItemId(position);
    }

    @Override
    public CellAdapter getCellAdapter() {
        return cellAdapter;
    }

    @Override
    public void setCellAdapter(CellAdapter cellAdapter) {
        // Unregisters from the previous adapter so its data changes no longer refresh this row.
        if (this.cellAdapter != null && dataObserver != null) {
            this.cellAdapter.unregisterDataSetObserver(dataObserver);
        }

        this.cellAdapter = cellAdapter;
        if (this.cellAdapter != null) {
            if (dataObserver == null) {
                dataObserver = new CellDataObserver();
            }
            this.cellAdapter.registerDataSetObserver(dataObserver);
            // Allocated at the new span, so the onChanged call below finds equal lengths and goes
            // straight to layoutCells.
            itemViews = new View[cellAdapter.getColumnSpan()];
            // Emptied to match the fresh, all-null cache, so layoutCells adds every fixed cell
            // anew.
            fixedLayout.removeAllViewsInLayout();
            dataObserver.onChanged();
        } else {
            // With no adapter the fixed cells are dropped and the recycler refreshes to zero
            // items, since its getItemCount returns 0 for a null adapter.
            fixedLayout.removeAllViews();
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    // Places the cells whose type matches one of the fixed columns into the fixed layout
    private void layoutCells() {
        boolean fileType ;
        int index = 0;
        // Cell i counts as fixed when its view type equals getCellType(j) for some j below the
        // span; fixed cells fill slots 0, 1, 2 in scan order, so with span 2 and only cells 0 and
        // 3 matching, cell 0 takes slot 0 and cell 3 takes slot 1.
        for (int i = 0; i < cellAdapter.getCount(); i++) {
            int type = cellAdapter.getItemViewType(i);
            fileType = false;
            int fixCount = cellAdapter.getColumnSpan();
            if (fixCount > 0) {
                for (int j = 0; j <= fixCount - 1; j++) {
                    int headerType = cellAdapter.getCellType(j);
                    if (headerType == type) {
                        fileType = true;
                        break;
                    }
                }
            }
            if (fileType) {
                // The slot's current view is passed in; if the adapter returns that same view
                // nothing is re-added, otherwise the new view replaces it.
                View view = cellAdapter.getView(i, itemViews[index], fixedLayout);
                if (view != null) {
                    if (itemViews[index] != view) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        if (layoutParams == null) {
                            // Width comes from getCellWidth(i) of the cell's own index; height
                            // wraps the content.
                            layoutParams = new LinearLayoutCompat.LayoutParams(cellAdapter.getCellWidth(i), LayoutParams.WRAP_CONTENT);
                        } else {
                            layoutParams.width = cellAdapter.getCellWidth(i);
                        }
                        if (itemViews[index] != null) {
                            // Removing the old view and adding the new one at the same index keeps
                            // fixedLayout's child order aligned with the cache slots.
                            fixedLayout.removeViewInLayout(itemViews[index]);
                        }
                        fixedLayout.addView(view, index, layoutParams);
                        itemViews[index] = view;
                    }
                    index++;
                } else {
                    throw new IllegalArgumentException("The adapter of TableListItem must be not return a view not null!");
                }
            }
        }
        // Runs after the loop, outside onLayout, so the request is not swallowed by the inLayout
        // check.
        requestLayout();
        invalidate();
    }

    @Override
    public int getColumnCount() {
        return cellAdapter.getCount();
    }

    @Override
    public int getFixCount() {
        return cellAdapter.getColumnSpan();
    }

    @Override
    public int getScrollColumnCount() {
        // For example, 6 cells with a span of 2 leave 4 scrollable columns.
        return cellAdapter.getCount() - cellAdapter.getColumnSpan();
    }

    @Override
    public int availableToScroll() {
        // Remaining distance is the total range minus the offset already scrolled: a range of 100
        // with scrollDx 40 leaves 60.
        if (itemRecyclerView != null) {
            int scrollX = itemRecyclerView.getScrollDx();
            return totalToScroll() - scrollX;
        }
        return 0;
    }

    @Override
    public int totalToScroll() {
        int totalToScroll = 0;
        if (cellAdapter != null) {
            int count = cellAdapter.getCount();
            int itemType = cellAdapter.getColumnSpan();
            // itemType serves as a column index starting at the span, so only scrollable columns
            // are summed: three columns of 100 give 300.
            for (; itemType < count; itemType++) {
                totalToScroll += getColumnWidth(itemType);
            }
            // Subtracting the visible width gives the scroll range, e.g. 300 minus 200 is 100;
            // when the columns fit, the result is clamped to 0.
            totalToScroll -= itemRecyclerView.getWidth();
        }
        return totalToScroll < 0 ? 0 : totalToScroll;
    }

    @Override
    public View getScrollableView() {
        return itemRecyclerView;
    }

    @Override
    public int getScrollableViewScrollX() {
        return itemRecyclerView.getScrollDx();
    }

    @Override
    public int getColumnWidth(int column) {
        return cellAdapter.getCellWidth(column);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painted after the background and before the children, which dispatchDraw draws, and only
        // while the drawable reports itself visible.
        if (floatDrawable != null && floatDrawable.isVisible()) {
            floatDrawable.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setFloatDrawable(Drawable drawable) {
        if (floatDrawable != null) {
            // Detaches the old drawable so its invalidations no longer reach this view.
            floatDrawable.setCallback(null);
        }
        Drawable current = floatDrawable;
        floatDrawable = drawable;
        if (floatDrawable != null) {
            // Registering this view as callback routes the drawable's invalidations to
            // invalidateDrawable below.
            floatDrawable.setCallback(this);
        }

        if (current != drawable) {
            // A ViewGroup skips onDraw by default, so drawing must be enabled for the drawable to
            // appear.
            setWillNotDraw(false);
            invalidate();
        }
    }

    public Drawable getFloatDrawable() {
        return floatDrawable;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == floatDrawable) {
            invalidate();
        }
        super.invalidateDrawable(drawable);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    class CellDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Trims or grows the cache to the current span: with 4 cached views and span 2, the
            // views at indices 2 and 3 leave fixedLayout and the cache keeps slots 0 and 1;
            // growing from 2 to 3 copies both views and leaves slot 2 null for layoutCells to
            // fill.
            int columnSpan = cellAdapter.getColumnSpan();
            int l = itemViews.length;
            if (columnSpan < l) {
                fixedLayout.removeViewsInLayout(columnSpan, l - columnSpan);
                itemViews = Arrays.copyOfRange(itemViews, 0, columnSpan);
            } else if (columnSpan > l) {
                View[] newViews = new View[columnSpan];
                System.arraycopy(itemViews, 0, newViews, 0, l);
                itemViews = newViews;
            }
            layoutCells();
            // The recycler is refreshed after the fixed cells, so both halves reflect the same
            // adapter state.
            recyclerAdapter.notifyDataSetChanged();

        }


    }

    // Adapter for the scrollable columns, which follow the fixed ones
    private RecyclerView.Adapter recyclerAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            // The adapter's cell holder is wrapped in a RecyclerView holder; the wrapper tags the
            // item view with it, and that view is what onBindViewHolder passes to
            // ItemHolderHelper.fromView.
            unnamed.CellViewHolder cellView = cellAdapter.createCellHolder(parent, itemType);
            cellView.setItemViewType(itemType);
            View itemView = cellView.getItemView();
            return new CellViewHolder(cellView.getContext(), itemView, cellView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Maps the recycler position to the table column: with span 2, position 0 binds column
            // 2.
            int column = cellAdapter.getColumnSpan() + position;
            View itemView = holder.itemView;
            unnamed.CellViewHolder cellView = (unnamed.CellViewHolder) ItemHolder.ItemHolderHelper.fromView(itemView);
            cellView.setItemKey(getItemId(position));
            cellView.setCellType(getScrollItemType(position));
            cellView.setPosition(position);
            // The width is reset on every bind because a recycled view may last have shown a
            // column of a different width.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayoutCompat.LayoutParams(cellAdapter.getCellWidth(column), LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = cellAdapter.getCellWidth(column);
            }
            itemView.setLayoutParams(layoutParams);
            cellAdapter.bindCell(cellView, column);
        }

        @Override
        public int getItemViewType(int position) {
            // View types, ids and cell types are all looked up at position plus span, matching the
            // column mapping in onBindViewHolder.
            return cellAdapter.getItemViewType(position + cellAdapter.getColumnSpan());
        }

        @Override
        public int getItemCount() {
            // Zero when no adapter is set, so the recycler shows nothing.
            return cellAdapter == null ? 0 : (cellAdapter.getCount() - cellAdapter.getColumnSpan());
        }

        @Override
        public long getItemId(int position) {
            return cellAdapter.getItemId(position + cellAdapter.getColumnSpan());
        }

        public int getScrollItemType(int position) {
            return cellAdapter.getCellType(position + cellAdapter.getColumnSpan());
        }


        class CellViewHolder extends RecyclerHolder {

            public CellViewHolder(Context context, View itemView, unnamed.CellViewHolder cellView) {
                super(context, itemView);
                // The item view is tagged with its cell holder under R.id.listview_view_holder.
                this.itemView.setTag(R.id.listview_view_holder, cellView);
            }
        }
    };

    public static class ItemRecyclerView extends RecyclerView {
        // Horizontal offset accumulated from scroll callbacks
        private int scrollDx = 0;

        public ItemRecyclerView(Context context) {
            super(context);
            initRecyclerView();

        }

        public ItemRecyclerView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initRecyclerView();
        }

        public ItemRecyclerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initRecyclerView();
        }

        @Override
        public void scrollTo(int x, int y) {
            // Turns an absolute position into a relative scroll using the tracked offset:
            // scrollTo(150, y) with scrollDx 100 becomes scrollBy(50, ...).
            scrollBy(x - getScrollDx(), y - getScrollY());
        }

        public int getScrollDx() {
            return scrollDx;
        }

        private void initRecyclerView() {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Adds each delta, negative ones included, so scrollDx stays the net
                    // horizontal offset since creation.
                    scrollDx += dx;
                }
            });

            setLayoutManager(layoutManager);
            setOverScrollMode(OVER_SCROLL_NEVER);
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
            setPressed(false);
            // With focus, clicks and the enabled state all off, plus the touch overrides below,
            // the recycler does not respond to user input.
            setEnabled(false);
            setHasFixedSize(true);
            setNestedScrollingEnabled(false);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            // Never intercepts, so touch sequences are not taken from the item views.
            return false;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Never consumes touches, so user drags do not scroll it.
            return false;
        }
    }

    @Override
    public boolean isCanScrollAble() {
        // Always reports that this row can scroll.
        return true;
    }
}
