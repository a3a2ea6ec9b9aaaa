/*
 * Keeps the horizontal scroll offset of each visible row's scrollable part, and of an optional
 * header, in step, so table columns can be dragged sideways while the list still scrolls
 * vertically. dispatchTouchEvent decides when a move becomes a horizontal drag. During a drag it
 * moves every row directly through itemScrollBy and withholds events from the list. On release it
 * flings or snaps, and both run through the one shared Scroller. computeScroll feeds each Scroller
 * position to computeItemsScroll, which applies it to the header and the rows; when the animation
 * ends, it snaps again and settles pendingColumn into currentColumn. Column widths, fixed count
 * and current offset are all read from the first RowScrollHost found among the visible children.
 */
package com.evtanix.android.view.table.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import unnamed.RowScrollHost;
import unnamed.TableBaseAdapter;

/**
 * {@link HexinAbsListView}拓展，协调它的{@link RowScrollHost.getScrollableView}，
 * 所以应该在你的自定义列表项中实现{@link RowScrollHost}
 */
public class ColumnDragableListView extends OverScrollNeverListView {
    /**
     * Values for scrollDirection, which decide how scrollToColumn aligns. 1 is set when the finger
     * moves left and 2 when it moves right. 0 means no alignment is pending, so
     * snapToNearestColumn does nothing and scrollToColumn computes a zero distance.
     */
    private final static int FLAG_DESTINATION_TYPE_DEFAULT = 0;
    private final static int FLAG_DESTINATION_TYPE_START = 1;
    private final static int FLAG_DESTINATION_TYPE_END = 2;
    /**
     * x of the previous event in a drag; each move scrolls by the difference from it, while downX
     * and downY keep the gesture origin for the slop test.
     */
    private float lastX;
    private Scroller scroller;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private int scrollDirection;
    private float downX;
    private float downY;
    /**
     * Scrollable column settled after the last finished animation; only computeScroll writes it,
     * taking the value from pendingColumn.
     */
    private int currentColumn;
    /**
     * Target set by scrollToColumn and consumed in computeScroll when the Scroller finishes; -1
     * means nothing is pending.
     */
    private int pendingColumn = -1;
    /**
     * Last offset pushed to the rows; the helpers below read the live offset from the first row
     * instead of this field.
     */
    private int itemScrollX = 0;
    /**
     * When false, onMeasure replaces the height spec with a very large AT_MOST value.
     */
    private boolean measureEnabled = true;
    /**
     * Row that is scrolled together with the list items but is not one of the list's children.
     */
    private RowScrollHost listHeader;

    public ColumnDragableListView(Context context) {
        super(context);
        init();
    }

    public ColumnDragableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColumnDragableListView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * init runs again after inflation, creating a new Scroller and resetting currentColumn to 0.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        scroller = new Scroller(getContext());
        currentColumn = 0;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public RowScrollHost getListHeader() {
        return listHeader;
    }

    public void setListHeader(RowScrollHost listHeader) {
        this.listHeader = listHeader;
    }

    /**
     * Every child must be a ViewGroup, otherwise the cast throws ClassCastException; caching is
     * turned on before each animated scroll and off again in computeScroll.
     */
    private void enableCacheDrawing() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final ViewGroup childView = (ViewGroup) getChildAt(i);

            childView.setAlwaysDrawnWithCacheEnabled(true);
        }
    }

    void disableCacheDrawing() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final ViewGroup childView = (ViewGroup) getChildAt(i);
            childView.setAlwaysDrawnWithCacheEnabled(false);
        }
    }

    /**
     * Always returns true, so this list consumes every touch stream that reaches it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tracker is created lazily and collects every event until a dragged release recycles
        // it.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A new touch stops any running fling or snap, so the finger takes over at the current
            // offset.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            dragging = false;
            lastX = x;
            downX = x;
            downY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            int xDiff = (int) Math.abs(x - downX);
            int yDiff = (int) Math.abs(y - downY);
            // A drag starts only when horizontal travel passes the touch slop and is more than
            // twice the vertical travel, e.g. slop 8, dx 20: dy 9 gives 20 > 18 and starts a drag,
            // dy 10 does not. Once set, dragging stays true until up or cancel.
            if (xDiff > touchSlop && xDiff > (yDiff * 2)) {
                dragging = true;
            }
            if (dragging) {
                final int deltaX;
                if (x - lastX > 0) {
                    scrollDirection = 2;
                } else
                    scrollDirection = 1;
                // deltaX is positive when the finger moves left, which increases the offset and
                // reveals columns further right.
                deltaX = (int) (lastX - x);
                lastX = x;
                if (canScroll()) {
                    // The finger moving right lowers the offset, clamped so it never goes below
                    // zero, e.g. offset 30, deltaX -50 gives max(-30, -50) = -30 and the offset
                    // ends at 0.
                    if (deltaX < 0) {
                        int availableToScroll = getMoveItemScrollX();
                        if (availableToScroll > 0) {
                            int scale = Math.max(-availableToScroll, deltaX);
                            itemScrollBy(scale, 0);
                        }
                    } else if (deltaX > 0) {
                        // The finger moving left is clamped by the distance the first row reports
                        // as still available.
                        int availableToScroll = getAvailableToScroll();
                        if (availableToScroll > 0) {
                            int scale = Math.min(availableToScroll, deltaX);
                            itemScrollBy(scale, 0);
                        }
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second. Below 500 the list snaps to a column;
                // otherwise it flings with the sign reversed, because the offset grows opposite to
                // the finger's direction.
                velocityTracker.computeCurrentVelocity(1000);
                int xVel = (int) velocityTracker.getXVelocity();
                if (canScroll()) {
                    if (Math.abs(xVel) < 500) {
                        snapToNearestColumn();
                    } else {
                        int fleeToVel = -xVel; // fix scrollByVelocity direction
                        fling(fleeToVel);
                    }
                }
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                dragging = false;
                // The release is passed on as a cancel, so the list and its rows drop any pressed
                // state and do not treat the end of a drag as a click.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        // While dragging, events never reach the list, so it neither scrolls vertically nor
        // presses an item.
        if (!dragging) {
            super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * Jumps straight back to offset 0 with no animation; returns true only if the rows had moved.
     */
    public boolean scrollXRestore() {
        int moveItemScrollX = getMoveItemScrollX();
        if (moveItemScrollX > 0) {
            itemScrollBy(-moveItemScrollX, 0);
            return true;
        }
        return false;
    }

    /**
     * The index is clamped to [0, scrollColumnCount - 1], and a count of 0 still gives 0. The loop
     * sums widths from the first non-fixed column up to columnIndex, e.g. fixCount 1, widths 100,
     * index 3 gives 300. END subtracts the current offset from that sum. START adds the next
     * column and subtracts the offset and the visible width, so that column's right edge meets the
     * viewport's right edge. For example, offset 120 and width 250 give 300 + 100 - 120 - 250 =
     * 30. The animation takes 2 ms per pixel.
     */
    private void scrollToColumn(int columnIndex) {
        enableCacheDrawing();
        columnIndex = Math
                .max(0, Math.min(columnIndex, getScrollColumnCount() - 1));
        pendingColumn = columnIndex;
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null
                && listItemView.getScrollableView() != null) {
            int totalToScroll = 0;
            for (int i = listItemView.getFixCount(); i <= columnIndex; i++) {
                totalToScroll += listItemView.getColumnWidth(i);
            }
            switch (scrollDirection) {
            case FLAG_DESTINATION_TYPE_START:
                // 像左滑动需要直接对齐到最右端，否则可能出现未滑到最右端，实际已经到达最左端的bug
                int rightThanFirstFix = totalToScroll + listItemView.getColumnWidth(columnIndex + 1) - getMoveItemScrollX();
                int scrlWidth = getVisiableForScroll();
                totalToScroll = rightThanFirstFix - scrlWidth;
                break;
            case FLAG_DESTINATION_TYPE_END:
                totalToScroll = totalToScroll - getMoveItemScrollX();
                break;
            default:
                totalToScroll = 0;
                break;
            }
            // Resetting the direction makes the snapToNearestColumn call that computeScroll makes
            // after this animation a no-op, which stops snaps from chaining.
            scrollDirection = FLAG_DESTINATION_TYPE_DEFAULT;
            scroller.startScroll(getMoveItemScrollX(), 0, totalToScroll, 0, Math
                    .abs(totalToScroll) * 2);
            invalidate();
        }
    }

    /**
     * START measures from the viewport's right edge (offset plus visible width) and END from its
     * left edge (the offset). The loop walks the scrollable columns, keeping each one's start in
     * endCount. A point in either half of a column picks that column, passed relative to the fixed
     * count. For example, widths 100, fixCount 0, END, offset 130: 130 lies in [100, 150] of
     * column 1.
     */
    private void snapToNearestColumn() {
        if(!canScroll())
            return;
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null
                && listItemView.getScrollableView() != null) {
            int endCount = 0;
            int scrollWidth = getVisiableForScroll();
            switch (scrollDirection) {
            case FLAG_DESTINATION_TYPE_START:
                int targetPoint = getMoveItemScrollX() + scrollWidth;
                for (int i = listItemView.getFixCount(); i < listItemView
                        .getColumnCount(); i++) {
                    int columnWidth = listItemView.getColumnWidth(i);
                    if ((targetPoint >= endCount && targetPoint <= endCount
                            + columnWidth / 2)) {
                        scrollToColumn(i - listItemView.getFixCount());
                        break;
                    } else
                        endCount += columnWidth;// 这里使正确的结束坐标
                    if (targetPoint >= endCount - columnWidth / 2
                            && targetPoint <= endCount) {
                        scrollToColumn(i - listItemView.getFixCount());
                        break;
                    }
                }
                break;
            case FLAG_DESTINATION_TYPE_END:
                targetPoint = getMoveItemScrollX();
                for (int i = listItemView.getFixCount(); i < listItemView
                        .getColumnCount(); i++) {
                    int columnWidth = listItemView.getColumnWidth(i);
                    if ((targetPoint >= endCount && targetPoint <= endCount
                            + columnWidth / 2)) {
                        scrollToColumn(i - listItemView.getFixCount());
                        break;
                    } else
                        endCount += columnWidth;// 这里使正确的结束坐标
                    if (targetPoint >= endCount - columnWidth / 2
                            && targetPoint <= endCount) {
                        scrollToColumn(i - listItemView.getFixCount());
                        break;
                    }
                }
                break;
            case FLAG_DESTINATION_TYPE_DEFAULT:
                break;
            }
        }
    }

    /**
     * Passes the count itself, which scrollToColumn clamps to the last index; the distance it
     * computes depends on the scrollDirection left by the last drag.
     */
    public void snapToTheLastColumn() {
        int scrollColumnCount = getScrollColumnCount();
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null
                && listItemView.getScrollableView() != null) {
            scrollToColumn(scrollColumnCount);
        }
    }

    public void snapToTheFirstColumn() {
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null
                && listItemView.getScrollableView() != null) {
            scrollToColumn(0);
        }
    }

    /**
     * Clamps the offset into [0, totalWidth - viewPort] and targets 0 when all scrollable columns
     * fit, e.g. width 600, viewport 400, offset 300 gives 300 + 400 > 600, a target of 200 and a
     * 100 px move back over 200 ms.
     */
    public void snapToWindowDestination() {
        int moveItemScrollX = getMoveItemScrollX();
        int viewPort = getScrollableViewPort();
        int totalWidth = getScrollItemWidth();
        int totalToScroll = moveItemScrollX;
        if (moveItemScrollX > 0) {
            if (viewPort > totalWidth)
                // 可显示区较总长度长
                totalToScroll = 0;
            else if (moveItemScrollX + viewPort > totalWidth
                    && totalWidth > viewPort) {
                totalToScroll = totalWidth - viewPort;
            }
        }
        enableCacheDrawing();
        totalToScroll -= getMoveItemScrollX();
        scroller.startScroll(getMoveItemScrollX(), 0, totalToScroll, 0, Math
                .abs(totalToScroll) * 2);
        invalidate();
    }

    /**
     * The new offset is the first row's current offset plus deltaX. It is set on the header and on
     * every visible row, and rows without a scrollable view are skipped. The header's scrollable
     * view is used without a null check.
     */
    public void itemScrollBy(int deltaX, int deltaY) {
        itemScrollX = deltaX + getMoveItemScrollX();
        if (listHeader != null) {
            View scroll = listHeader.getScrollableView();
            scroll.scrollTo(itemScrollX, scroll.getScrollY());
        }
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View childAt = getChildAt(i);
            RowScrollHost listItemView = findScrollable(childAt);
            if (listItemView != null) {
                View scroll = listItemView.getScrollableView();
                if (scroll != null) {
                    scroll.scrollTo(itemScrollX, scroll.getScrollY());
                }
            }
        }
        postInvalidate();
    }

    /**
     * Bounds the fling to [0, totalToScroll] as reported by the first row; the vertical range is
     * fixed at 0.
     */
    @Override
    public void fling(int velocityX) {
        enableCacheDrawing();
        scroller.fling(getMoveItemScrollX(), 0, velocityX, 0, 0, getTotalToScroll(),
                0, 0);
        invalidate();
    }

    /**
     * Copies the Scroller's current position onto the header and each visible row; here a row's
     * scrollable view is used without a null check, unlike in itemScrollBy.
     */
    public void computeItemsScroll() {
        Scroller scroller = this.scroller;
        if (scroller == null)
            return;
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();
        if (listHeader != null) {
            View scroll = listHeader.getScrollableView();
            scroll.scrollTo(x, scroll.getScrollY());
        }
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View childAt = getChildAt(i);
            RowScrollHost listItemView = findScrollable(childAt);
            if (listItemView != null)
                listItemView.getScrollableView().scrollTo(x, y);
        }
        itemScrollX = x;
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        Scroller scroller = this.scroller;
        if (scroller == null)
            return;
        // While the Scroller still runs, each frame applies its position, and postInvalidate
        // requests the next frame.
        if (scroller.computeScrollOffset()) {
            computeItemsScroll();
        } else {
            if (!dragging) {
                // stop at right column
                snapToNearestColumn();
            }
            if (pendingColumn != -1) {
                // The pending column is clamped against the number of scrollable columns. It is
                // then cleared, and caching turned off.
                int newCol = Math.max(0,
                        Math.min(pendingColumn, getScrollColumnCount() - 1));
                if (currentColumn != newCol) {
                    currentColumn = newCol;
                }
                pendingColumn = -1;
                disableCacheDrawing();
            }
        }
    }

    /**
     * Only a wider size triggers re-clamping, because extra width can leave the offset past the
     * last column.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > oldw) {
            snapToWindowDestination();
        }
    }

    /**
     * Width of the first row's scrollable view, or 0 when no visible child contains a
     * RowScrollHost.
     */
    private int getVisiableForScroll() {
        int result = 0;
        RowScrollHost scrlItem = null;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View childAt = getChildAt(i);
            scrlItem = findScrollable(childAt);
            if (scrlItem != null)
                break;
        }
        if (scrlItem != null) {
            View scroll = scrlItem.getScrollableView();
            result = scroll.getWidth();
        }
        return result;
    }

    private int getAvailableToScroll() {
        int result = 0;
        RowScrollHost listItem = null;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View childAt = getChildAt(i);
            listItem = findScrollable(childAt);
            if (listItem != null)
                break;
        }
        if (listItem != null)
            result = listItem.availableToScroll();

        return result;
    }

    private int getTotalToScroll() {
        int result = 0;
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null && listItemView.getScrollableView() != null)
            result = listItemView.totalToScroll();
        return result;
    }

    /**
     * Returns true when no row is found, so the gesture is still treated as scrollable even though
     * the size helpers then report 0.
     */
    private boolean canScroll() {
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null && listItemView.getScrollableView() != null) {
            return listItemView.isCanScrollAble();
        } else {
            return true;
        }
    }
    
    private int getScrollColumnCount() {
        int scrollColumnCount = 0;
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null && listItemView.getScrollableView() != null) {
            scrollColumnCount = listItemView.getScrollColumnCount();
        }
        return scrollColumnCount;
    }

    /**
     * The list's width minus the left position of the scrollable view inside its own parent.
     */
    private int getScrollableViewPort() {
        int result = 0;
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null && listItemView.getScrollableView() != null) {
            result = this.getWidth() - listItemView.getScrollableView().getLeft();
        }
        return result;
    }

    /**
     * Reads the live offset from the first row, which is 0 when there are no rows, rather than
     * from itemScrollX.
     */
    public int getMoveItemScrollX() {
        int result = 0;
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null && listItemView.getScrollableView() != null) {
            result = listItemView.getScrollableViewScrollX();
        }
        return result;
    }

    /**
     * 滑动的总长度
     */
    private int getScrollItemWidth() {
        int result = 0;
        RowScrollHost listItemView = getScrollable();
        if (listItemView != null && listItemView.getScrollableView() != null) {
            for (int i = listItemView.getFixCount(), count = listItemView
                    .getColumnCount(); i < count; i++) {
                result += listItemView.getColumnWidth(i);
            }
        }
        return result;
    }

    /**
     * The first visible child, in layout order, that is or contains a RowScrollHost; all geometry
     * is taken from it.
     */
    private RowScrollHost getScrollable() {
        RowScrollHost listItemView = null;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View childAt = getChildAt(i);
            listItemView = findScrollable(childAt);
            if (listItemView != null)
                break;
        }
        return listItemView;
    }

    /**
     * Depth-first: the view itself is checked before its children, and the first match wins.
     */
    private RowScrollHost findScrollable(View child) {
        if (child instanceof RowScrollHost) {
            return (RowScrollHost) child;
        }
        if (child instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child;
            for (int i = 0, count = parent.getChildCount(); i < count; i++) {
                View childAt = parent.getChildAt(i);
                RowScrollHost listItemView = findScrollable(childAt);
                if (listItemView != null)
                    return listItemView;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With measureEnabled false, the height limit is so large that the list may take as much
        // height as its rows need.
        if (measureEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }

    /**
     * The only setAdapter path that forwards to ListView.
     */
    public void setAdapter(TableBaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Empty on purpose: adapters only reach the list through the TableBaseAdapter overload.
     */
    @Override
    @Deprecated
    public void setAdapter(android.widget.ListAdapter adapter) {
    }

    /**
     * ListView wraps the adapter in a HeaderViewListAdapter once headers or footers exist, so it
     * is unwrapped first. A null adapter returns null, and an adapter that is not a
     * TableBaseAdapter throws ClassCastException.
     */
    public TableBaseAdapter getRowAdapter() {
        ListAdapter adapter = super.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            return (TableBaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        else
            return (TableBaseAdapter) adapter;
    }
}
