/*
 * A list view whose rows share one horizontal scroll offset. A sideways drag on any row moves the
 * scrollable part of every visible row, the registered header and any extra registered views
 * together, while other touches go to the superclass. onTouchEvent decides whether a move is a
 * horizontal drag and applies finger deltas through itemScrollBy. On release it snaps to a column
 * or flings a shared Scroller, and computeScroll copies the Scroller position to all those views
 * each frame and snaps once the animation ends. Column geometry, limits and scrollability come
 * from the first child implementing ColumnScrollHost, so most calculations yield 0 when no such
 * row is laid out. Rows holding a time-share chart snap between an opened and a closed chart
 * position, and a delayed runnable delivers custom long clicks.
 */
package com.evtanix.android.view.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.evtanix.android.component.hangqing.preview.EventTracks;
import com.evtanix.android.component.hangqing.preview.TimeShareStatus;
import com.evtanix.android.component.hangqing.preview.view.TimeShareWithNewestPriceView;
import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.component.ChiCangColumnDragableTable;

import java.util.ArrayList;
import java.util.List;

import unnamed.Movable;
import unnamed.ColumnScrollHost;
import unnamed.ThreadUtils;

public class ColumnDragableListView extends HexinAbsListView implements
        AbsListView.OnScrollListener {
    /**
     * Read from the fast_scroller_enable attribute and applied in initView; stays false when the
     * view is created without attributes.
     */
    boolean fastScrollEnabled;

    /**
     * Read from the scroll_step attribute; it stays 0, not DEFAULT_SCROLL_STEP, when no attributes
     * are given, because the default constant is only the attribute fallback.
     */
    int scrollStep;

    int scrollDuration;

    private Scroller scroller;

    /**
     * Column chosen by the last snapToColumn or snapToColumnIndex; -1 means no snap target is
     * pending, and computeScroll sets it back to -1 when the animation finishes.
     */
    private int pendingColumn = -1;

    int touchedColumn;

    float touchDownOffset;

    /**
     * Clamped copy of pendingColumn, taken when a snap animation finishes.
     */
    private int currentChildIndex;

    /**
     * X of the previous move while dragging; each move scrolls by the difference from it and then
     * replaces it.
     */
    private float lastMotionX;

    /**
     * Down-point coordinates; total travel from them decides both the drag state and the moved
     * state.
     */
    private float lastMotionDownX;
    private float lastMotionDownY;

    private VelocityTracker velocityTracker;

    private int touchSlop;

    /**
     * Set once the finger leaves the touch-slop square around the down point in either axis;
     * setting it disarms the pending long press.
     */
    private boolean moved;

    private ColumnScrollHost listHeader;

    /**
     * Views outside the list's children that follow every horizontal offset change; filled through
     * addScrollableListItems.
     */
    private List<ColumnScrollHost> scrollableItems;

    /**
     * Last offset pushed to the rows. getMoveItemScrollX instead reads the live scrollX of the
     * first row's scrollable view, and offset arithmetic uses that live value.
     */
    private int itemScrollX = 0;

    private boolean startLongPressed;

    private LongPressChecker longPressChecker;

    /**
     * True after a long click was handled in this gesture; it stops both column dragging and
     * delivery to the superclass until the next down.
     */
    private boolean longPressTriggered;

    /**
     * Duration of the most recent snapToColumnIndex animation, 2 ms per pixel travelled; 0 until
     * one runs.
     */
    public int getAutoScrollTime() {
        return autoScrollTime;
    }

    private boolean autoScroll = true;
    private int autoScrollTime = 0;

    /**
     * Adapter position under the down point; -1 keeps performHexinLongClick from firing.
     */
    private int pressedPosition;

    /**
     * Values of scrollDirection: BACKWARD when the finger moved left or stayed put on the last
     * drag move, FORWARD when it moved right; 0 means no direction is pending, and the snap
     * routines reset it to 0 once they pick a target.
     */
    private static final int DIRECTION_BACKWARD = 1;
    private static final int DIRECTION_FORWARD = 2;
    /**
     * Snap animations last 2 ms per pixel, so a 150-pixel snap takes 300 ms.
     */
    private static final int SCROLL_DURATION_MULTIPLIER = 2;

    private static final int DEFAULT_SCROLL_DURATION = 1500;
    private static final int DEFAULT_SCROLL_STEP = 1;
    /**
     * Very large height given with AT_MOST in onMeasure when vertical scrolling is turned off.
     */
    private static final int MAX_VIEW_SIZE = 0x1FFFFFFF;

    public float getmLastMotionX() {
        return lastMotionX;
    }

    public float getmLastMotionDownX() {
        return lastMotionDownX;
    }

    /**
     * True once the gesture is judged horizontal; while it is set the superclass receives no
     * events.
     */
    private boolean dragging;

    private OnHexinItemLongClickListener longClickListener;

    public ColumnDragableListView(Context context) {
        super(context);
        pressedPosition = -1;
        moved = false;
        // Attributes are read before initView so that fastScrollEnabled already holds the
        // attribute value when initView applies it.
        initAttributes(context, null);
        initView();
    }

    public ColumnDragableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pressedPosition = -1;
        moved = false;
        initAttributes(context, attrs);
        initView();
    }

    public ColumnDragableListView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        pressedPosition = -1;
        moved = false;
        initAttributes(context, attrs);
        initView();
    }

    /**
     * With a null context or attrs nothing is read, so the three fields keep false, 0 and 0 rather
     * than the DEFAULT_ constants.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ColumnDragableListView);
            fastScrollEnabled = typedArray.getBoolean(
                    R.styleable.ColumnDragableListView_fast_scroller_enable,
                    false);
            scrollDuration = typedArray.getInteger(
                    R.styleable.ColumnDragableListView_scroll_duration,
                    DEFAULT_SCROLL_DURATION);
            scrollStep = typedArray.getInteger(
                    R.styleable.ColumnDragableListView_scroll_step,
                    DEFAULT_SCROLL_STEP);
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs initView again after inflation, which replaces the Scroller and resets the column
        // index and touch markers.
        initView();
    }

    private void initView() {
        scroller = new Scroller(getContext());
        currentChildIndex = 0;
        ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // Single-choice mode lets the list keep one checked item.
        setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        setFastScrollEnabled(fastScrollEnabled);
        touchedColumn = -1;
        touchDownOffset = -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private boolean canScrollY = true;

    /**
     * Chooses whether onMeasure passes the parent's height constraint through; the scrollbar and
     * fading edge are turned off whatever value is given.
     */
    public void setIsCanScrollY(boolean isCanScrollY) {
        this.canScrollY = isCanScrollY;
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    public ColumnScrollHost getListHeader() {
        return listHeader;
    }

    /**
     * The header's scrollable view is moved to every new offset along with the rows, and its right
     * arrow is updated in computeScroll.
     */
    public void setListHeader(ColumnScrollHost listHeader) {
        this.listHeader = listHeader;
    }

    /**
     * Enables the drawing cache on all children.
     */
    private void enableChildCache() {
        // Every child must be a ViewGroup here, or the cast throws.
        for (int index = 0; index < getChildCount(); ++index) {
            ViewGroup view = (ViewGroup) getChildAt(index);
            view.setAlwaysDrawnWithCacheEnabled(true);
        }
    }

    /**
     * Disables the drawing cache on all children.
     */
    void disableChildCache() {
        // Runs when a snap animation reaches its pending column; every child must be a ViewGroup.
        for (int index = 0; index < getChildCount(); ++index) {
            ViewGroup view = (ViewGroup) getChildAt(index);
            view.setAlwaysDrawnWithCacheEnabled(false);
        }
    }

    public int getItemScrollX() {
        return itemScrollX;
    }

    /**
     * While true, onTouchEvent consumes each event without any handling.
     */
    private boolean touchDisabled = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDisabled) {
            return true;
        }
        // Observers see each event before the drag logic, including events later kept from the
        // superclass.
        if (touchListeners != null) {
            for (OnDragableTouchListener listener : touchListeners) {
                listener.onTouch(event);
            }
        }
        // One tracker spans a gesture; it is recycled and cleared only when a drag ends in
        // ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getAction();
        float thisMotionX = event.getX();
        float thisMotionY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Halts a running fling or snap; the rows keep the last offset computeScroll
                // applied.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Arms the long press: the checker fires after the system long-press timeout
                // unless a move past the slop, a release or a cancel disarms it first.
                setStartLongPressed(true);
                postLongPressCheck(0);
                moved = false;
                longPressTriggered = false;
                pressedPosition = pointToPosition((int) event.getX(), (int) event.getY());
                dragging = false;
                lastMotionX = thisMotionX;
                lastMotionDownX = thisMotionX;
                lastMotionDownY = thisMotionY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A Movable dispatch listener can veto all move handling; with none set, moves are
                // always handled.
                if (dispatchListener == null || dispatchListener.canMove()) {
                    int moveDeltaX = (int) Math.abs(thisMotionX
                            - lastMotionDownX);
                    int moveDeltaY = (int) Math.abs(thisMotionY
                            - lastMotionDownY);
                    // A move becomes a drag only when horizontal travel exceeds the slop and more
                    // than twice the vertical travel: with slop 16, dx 40 and dy 15 drag, dy 25
                    // does not. Once set it stays set for the gesture.
                    if (moveDeltaX > touchSlop) {
                        if (moveDeltaX > moveDeltaY * 2) {
                            dragging = true;
                        }
                    }
                    // Travel past the slop in either axis disarms the long press even when it does
                    // not start a drag.
                    if (!moved
                            && !(moveDeltaX <= touchSlop && moveDeltaY <= touchSlop)) {
                        moved = true;
                        setStartLongPressed(false);
                    }
                    if (dragging && !longPressTriggered) {
                        if (thisMotionX > lastMotionX) {
                            scrollDirection = DIRECTION_FORWARD;
                        } else {
                            scrollDirection = DIRECTION_BACKWARD;
                        }
                        // Positive when the finger moves left, which raises the offset.
                        // lastMotionX is updated before the scrollability check, so a move blocked
                        // there is not applied later.
                        final int deltaX = (int) (lastMotionX - thisMotionX);
                        lastMotionX = thisMotionX;

                        if (!canScrollItem()) {
                            break;
                        }
                        // Scrolling back is clamped at 0: with offset 30 and deltaX -50 the rows
                        // move by -30.
                        if (deltaX < 0) {
                            if (getMoveItemScrollX() > 0) {
                                int moveDeltaTmp = 0;
                                moveDeltaTmp = Math.max(
                                        -getMoveItemScrollX(), deltaX);
                                itemScrollBy(moveDeltaTmp, 0);
                            }
                        } else if (deltaX > 0) {
                            // Scrolling forward is clamped to what the first row reports it can
                            // still scroll.
                            int leftToScrollOffset = getAvailableToScroll();

                            if (leftToScrollOffset > 0) {
                                int moveDeltaTmp = Math.min(
                                        leftToScrollOffset, deltaX);
                                itemScrollBy(moveDeltaTmp, 0);
                            }

                        }
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                setStartLongPressed(false);
                if (dragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second; it is negated for fling because a leftward
                    // flick, negative in x, must raise the offset.
                    velocityTracker
                            .computeCurrentVelocity(1000);
                    int initialVelocity = (int) velocityTracker.getXVelocity();

                    if (canScrollItem()) {
                        // Releases slower than 500 px/s snap at once; faster ones fling, and
                        // computeScroll snaps when the fling ends.
                        if (Math.abs(initialVelocity) < 500) {
                            snapToNearestColumn();
                        } else {
                            fling(-initialVelocity);
                        }
                    }
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    dragging = false;
                    // The release reaches the superclass as ACTION_CANCEL, so it sees the gesture
                    // end as cancelled, not as a release; the event object itself is modified.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setStartLongPressed(false);
                break;

            default:
                break;
        }

        // Events outside a drag or a handled long press go to the superclass for normal list
        // handling; returning true claims the whole gesture for this view.
        if (!dragging && !longPressTriggered) {
            super.onTouchEvent(event);
        }

        return true;
    }
    public boolean ismIsDragging() {
        return dragging;
    }

    /**
     * Clearing the flag also removes the posted checker; a checker that still runs finds the flag
     * false and does nothing.
     */
    protected void setStartLongPressed(boolean b) {
        startLongPressed = b;
        if (!b)
            removeCallbacks(longPressChecker);
    }

    protected boolean isStartLongPressed() {

        return startLongPressed;
    }

    /**
     * Jumps the rows, header and extra views straight back to offset 0 without animation; returns
     * false when already at 0.
     */
    public boolean scrollXRestore() {
        int moveXToRestore = getMoveItemScrollX();
        if (moveXToRestore > 0) {
            itemScrollBy(-moveXToRestore, 0);
            return true;
        }
        return false;
    }

    /**
     * Width of the first row's scrollable view, the visible part of the horizontal strip; 0 when
     * no row is a ColumnScrollHost.
     */
    private int getVisiableForScroll() {
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            if (view instanceof ColumnScrollHost) {
                ColumnScrollHost itemExt = (ColumnScrollHost) view;
                return itemExt.getScrollableView().getWidth();
            }
        }
        return 0;
    }
    private int scrollDirection;


    /**
     * Forward or no direction aligns the column's left edge with the strip's left edge. Backward
     * aligns its right edge with the strip's right edge: width 100, visible 250, offset 130,
     * column 3 gives 400 - 130 - 250 = 20, ending at 150.
     */
    private void snapToColumn(int column) {
        enableChildCache();
        // With no scrollable columns the upper bound is -1 and the column clamps to 0.
        int boundedColumn = Math.max(0,
                Math.min(column, getScrollColumnCount() - 1));

        pendingColumn = boundedColumn;
        int viewWidth = getColumnWidth();
        int columnDeltaX = boundedColumn * viewWidth - getMoveItemScrollX();

        if (scrollDirection == DIRECTION_BACKWARD) {
            columnDeltaX = (boundedColumn + 1) * viewWidth
                    - getMoveItemScrollX() - getVisiableForScroll();
        } else if (scrollDirection == DIRECTION_FORWARD) {
            columnDeltaX = boundedColumn * viewWidth - getMoveItemScrollX();
        }

        scrollDirection = 0;// reset
        scroller.startScroll(getMoveItemScrollX(), 0, columnDeltaX, 0,
                SCROLL_DURATION_MULTIPLIER * Math.abs(columnDeltaX));

        invalidate();
    }

    /**
     * Chooses a snap target after a drag or fling. A first row showing a time-share chart uses
     * chart-edge snapping. A type-1 header uses its own per-column widths; other lists assume
     * equal column widths. Nothing happens when scrollDirection is 0.
     */
    private void snapToNearestColumn() {
        int wasSnapped = 0;
        int[] columnWidth = null;
        // For header type 1 the header table must be a ChiCangColumnDragableTable, or the cast
        // throws.
        if(listHeader instanceof DragableListViewItemExt && ((DragableListViewItemExt)listHeader).getmHeaderType() == 1) {
            wasSnapped = 1;
            columnWidth = ((ChiCangColumnDragableTable)((DragableListViewItemExt)listHeader).getmHeaderTable()).getColumWidths();
        }
        int isSnappedTimeShare = 0;
        int timeShareWidth = 0;
        // Only child 0 is checked, and only when its scrollable view is a ViewGroup whose first
        // child is the chart view.
        if (getChildCount() > 0 && getChildAt(0) instanceof ColumnScrollHost && ((ColumnScrollHost) getChildAt(0)).getScrollableView() instanceof ViewGroup) {
            ViewGroup subItem = (ViewGroup) ((ColumnScrollHost) getChildAt(0)).getScrollableView();
            if (subItem.getChildAt(0) instanceof TimeShareWithNewestPriceView) {
                isSnappedTimeShare = 1;
                timeShareWidth = subItem.getChildAt(0).getWidth();
            }
        }
        if (isSnappedTimeShare == 1) {
            snapToTimeShareEdge(timeShareWidth);
            return;
        }
        int viewWidth = getColumnWidth();
        if (viewWidth > 0 && canScrollItem()) {
            if (scrollDirection == DIRECTION_BACKWARD) {
                if (wasSnapped == 1 && columnWidth != null) {
                    final int visCol = getMoveItemScrollX();
                    int cntWidth = 0;
                    // Finds the first column whose midpoint lies at or beyond the offset; index 0
                    // is skipped. Widths {w0, 100, 80}: offset 40 snaps to index 1 (target 0);
                    // offset 70 passes index 1 (40 is not ≤ 0 + 50), then 70 ≤ 100 + 40 snaps to
                    // index 2 (target 100).
                    for (int index = 1; visCol > 0 && index < columnWidth.length ; ++index) {
                        if (visCol <= cntWidth + columnWidth[index] / 2) {
                            snapToColumnIndex(index, columnWidth);
                            return;
                        }
                        // Each width is rounded down to even, so a 75-pixel column adds 74.
                        cntWidth = cntWidth + 2 * (columnWidth[index] / 2);
                    }
                } else {
                    // Picks the column whose right edge is nearest the strip's right edge: offset
                    // 130, visible 250, width 100 gives 430 / 100 - 1 = 3.
                    int leftColumn = (getMoveItemScrollX()
                            + getVisiableForScroll() + viewWidth / 2)
                            / viewWidth - 1;
                    snapToColumn(leftColumn);
                }
            } else if (scrollDirection == DIRECTION_FORWARD) {
                if ((wasSnapped == 1) && columnWidth != null) {
                    snapToColumnWidths(columnWidth);
                } else {
                    // Nearest left edge: offset 130 and width 100 give 180 / 100 = 1, so the rows
                    // settle at 100.
                    int leftColumn = (getMoveItemScrollX() + viewWidth / 2)
                            / viewWidth;
                    snapToColumn(leftColumn);
                }
            }
        }
    }

    /**
     * snap to time share boundary
     */
    private void snapToTimeShareEdge(int viewWidth) {
        int scrollXLen = getItemScrollX();
        // No snap happens at or past edgePos, which is the column width times (column count + 3),
        // minus the chart width: 5 columns of 100 and a 300-pixel chart give 500.
        int totalWidth = getScrollColumnCount() + 3;
        int columnWidth = getColumnWidth();
        int edgePos = columnWidth * totalWidth - viewWidth;
        if (scrollXLen >= edgePos) {
            return;
        }
        int halfColumn = columnWidth / 2;
        if (canScrollItem()) {
            // While TimeShareStatus reports the chart open, a backward drag keeps it open only
            // within half a column of 0; otherwise the threshold is half a column short of the
            // chart width.
            if (scrollDirection == DIRECTION_BACKWARD) {
                EventTracks.trackEvent(EventTracks.CbasType.RIGHT);
                if (TimeShareStatus.getHasOpenedTimeShare2()) {
                    snapByDistance(scrollXLen, halfColumn, viewWidth);
                } else {
                    snapByDistance(scrollXLen, viewWidth - halfColumn, viewWidth);
                }
            } else if (scrollDirection == DIRECTION_FORWARD) {
                EventTracks.trackEvent(EventTracks.CbasType.LEFT);
                snapByDistance(scrollXLen, viewWidth - halfColumn, viewWidth);
            }
        }
        invalidate();
    }

    /**
     * snap to WIDTH by direction, add edge boundary
     */
    private void snapByDistance(int scrollXLen, int pos, int viewWidth) {
        // Three bands, with a 300-pixel chart and pos 250: offset 200 returns to 0 and marks the
        // chart open; 280 moves to 300 and marks it closed; 470 falls through to column snapping.
        if (scrollXLen <= pos) {
            TimeShareStatus.setHasOpenedTimeShare(true);
            // The EventTracks flags make OPEN and CLOSE each reported once per transition: OPEN
            // only while CbasEnabled is false, CLOSE only while CbasFlag is false, and each report
            // flips both flags.
            if (!EventTracks.isCbasEnabled()) {
                EventTracks.trackEvent(EventTracks.CbasType.OPEN);
                EventTracks.setCbasEnabled(true);
                EventTracks.setCbasFlag(false);
            }
            scroller.startScroll(scrollXLen, 0, -scrollXLen, 0);
        } else if (scrollXLen <= viewWidth) {
            TimeShareStatus.setHasOpenedTimeShare(false);
            if (!EventTracks.isCbasFlag()) {
                EventTracks.trackEvent(EventTracks.CbasType.CLOSE);
                EventTracks.setCbasFlag(true);
                EventTracks.setCbasEnabled(false);
            }
            scroller.startScroll(scrollXLen, 0, viewWidth - scrollXLen, 0);
        } else {
            // Beyond the chart, the offset is rounded to a column boundary measured from the
            // chart's width.
            snapToColumnBoundary(scrollXLen, viewWidth, getColumnWidth());
        }
        scrollDirection = 0;
    }

    /**
     * snap to column boundary, do half boundary
     */
    private void snapToColumnBoundary(int scrollXLen, int pos, int columnWidth) {
        // Rounds to the nearest whole column past pos, with an exact half rounding down: pos 300,
        // width 100, offset 470 gives 170, mod 70 > 50, two columns, target 500. A width of 0
        // would divide by zero.
        int deltaBitween = scrollXLen - pos;
        int mod = deltaBitween % columnWidth;
        int halfColumn = columnWidth / 2;
        int columnTemp = deltaBitween / columnWidth;
        if (mod > halfColumn) {
            columnTemp = columnTemp + 1;
        }
        int left = pos + columnTemp * columnWidth;
        // Uses the Scroller's default duration, unlike the per-pixel snaps.
        scroller.startScroll(scrollXLen, 0, left - scrollXLen, 0);
        scrollDirection = 0;
        TimeShareStatus.setHasOpenedTimeShare(false);
    }

    /**
     * scroll by specific columns width
     */
    private void snapToColumnWidths(int[] itemWidth) {
        // Walks widths from index 1, subtracting each from the offset until the remainder fits in
        // a column, then rounds to the nearer edge. Widths {w0, 100, 80}: offset 130 leaves 30 in
        // column 2, 60 ≤ 80, target index 2; offset 150 leaves 50, 100 > 80, target index 3.
        int totalwidth = getMoveItemScrollX();
        int index = 1;
        while (totalwidth > 0 && index < itemWidth.length ) {
            if (totalwidth <= itemWidth[index]) {
                int stop = 0;
                if (2*totalwidth > itemWidth[index])
                    stop = index + 1;
                else
                    stop = index;
                snapToColumnIndex(stop, itemWidth);
                break;
            } else {
                totalwidth = totalwidth - itemWidth[index];
                index = index + 1;
            }
        }
    }

    /**
     * The target offset is the sum of widths from index 1 up to the clamped column minus one,
     * capped at totalToScroll: column 3 with widths 100 and 80 gives 180, or 160 if only 160 can
     * scroll.
     */
    private void snapToColumnIndex(int column, int[] itemWidth) {
        enableChildCache();
        int boundedColumn = Math.max(0,
                Math.min(column, getScrollColumnCount() - 1));

        pendingColumn = boundedColumn;
        int columnDeltaX = 0;
        for (int index = 1; index < boundedColumn; ++index) {
            columnDeltaX += getColumnWidthAt(index, itemWidth);
        }

        scrollDirection = 0;
        columnDeltaX = columnDeltaX > getTotalToScroll() ? getTotalToScroll()
                : columnDeltaX;

        columnDeltaX = columnDeltaX - getMoveItemScrollX();
        // Already at the target, so no animation starts.
        if (columnDeltaX == 0) {
            return;
        }
        autoScrollTime = SCROLL_DURATION_MULTIPLIER * Math.abs(columnDeltaX);

        scroller.startScroll(getMoveItemScrollX(), 0, columnDeltaX, 0,autoScrollTime);

        invalidate();
    }

    /**
     * Targets the column nearest the end of the scroll range: total 250, width 100 gives 3, and it
     * snaps only when that column exists.
     */
    public void snapToTheLastColumn() {
        int totalColumnCount = getScrollColumnCount();
        int viewWidth = getColumnWidth();

        if (viewWidth > 0) {
            int lastColumn = (getTotalToScroll() + viewWidth / 2) / viewWidth;
            if (lastColumn < totalColumnCount) {
                snapToColumn(lastColumn);
            }
        }
    }

    public void snapToTheFirstColumn() {
        snapToColumn(0);
    }

    /**
     * Runs after the list widens. Offset 300, viewport 400, content 600 overshoots, so it animates
     * to 200. A viewport wider than the content goes to 0; an offset of 0 stays put.
     */
    public void snapToWindowDestination() {
        int newDestination = 0;
        int oldDestination = getMoveItemScrollX();
        int oldWindow = getScrollableViewPort();
        int oldWidth = getScrollItemWidth();
        if (oldDestination > 0) {
            if (oldWindow > oldWidth) {
                newDestination = 0;
            } else if (oldDestination + oldWindow > oldWidth
                    && oldWidth > oldWindow) {
                newDestination = oldWidth - oldWindow;
            } else {
                newDestination = oldDestination;
            }
        } else {
            newDestination = oldDestination;
        }
        enableChildCache();
        int scrollDistance = newDestination - getMoveItemScrollX();
        scroller.startScroll(getMoveItemScrollX(), 0, scrollDistance, 0, Math
                .abs(scrollDistance)
                * SCROLL_DURATION_MULTIPLIER);
        invalidate();
    }

    /**
     * Applies a relative step to the header, every visible row and the extra views; y is ignored
     * and each view keeps its own scrollY. The base is the live offset of the first row, not
     * itemScrollX.
     */
    public void itemScrollBy(int x, int y) {
        itemScrollX = getMoveItemScrollX() + x;
        if (listHeader != null) {
            View headerScrollableView = listHeader.getScrollableView();
            headerScrollableView.scrollTo(itemScrollX,
                    headerScrollableView.getScrollY());
        }
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            if (view instanceof ColumnScrollHost) {
                ColumnScrollHost itemExt = (ColumnScrollHost) view;
                View itemScrollableView = itemExt.getScrollableView();
                if (itemScrollableView != null) {
                    itemScrollableView.scrollTo(itemScrollX,
                            itemScrollableView.getScrollY());
                }
            }
        }
        scrollScrollableItems(itemScrollX);
        postInvalidate();

    }

    /**
     * Flings between 0 and totalToScroll, except on rows with a scrollable time-share chart.
     * There, a backward release while open animates to the chart width and marks it closed; a
     * forward release while closed reopens it by animating to 0, or flings with a raised lower
     * bound when the offset is past the chart.
     */
    @Override
    public void fling(int velocityX) {
        enableChildCache();
        int modifyItemScrollX = 0;
        boolean isFling = true;
        ColumnScrollHost child = getScrollableListItem();
        int viewWidth = getColumnWidth();
        if (child instanceof DragableListViewItem) {
            DragableListViewItem item = (DragableListViewItem) child;
            if (item.hasTimeShareView() && child.isCanScrollAble()) {
                if (TimeShareStatus.getHasOpenedTimeShare2()
                        && scrollDirection == DIRECTION_BACKWARD) {
                    isFling = false;
                    TimeShareStatus.setHasOpenedTimeShare(false);
                    modifyItemScrollX = item.getTimeShareViewWith()
                            - getMoveItemScrollX();
                } else if (!TimeShareStatus.getHasOpenedTimeShare2()
                        && scrollDirection == DIRECTION_FORWARD) {
                    isFling = false;
                    if (getItemScrollX() > item.getTimeShareViewWith()) {
                        // Lower fling bound: chart width minus two fifths of a column in integer
                        // steps; chart 300 and column 100 give 300 - 40 = 260.
                        int requestPos = item.getTimeShareViewWith()
                                - viewWidth / 5 * 2;
                        scroller.fling(getMoveItemScrollX(), 0, velocityX, 0, requestPos, getTotalToScroll(), 0, 0);
                        return;
                    } else {
                        TimeShareStatus.setHasOpenedTimeShare(true);
                        modifyItemScrollX = -getMoveItemScrollX();
                    }

                }
            }
        }
        if (isFling) {
            scroller.fling(getMoveItemScrollX(), 0, velocityX, 0, 0, getTotalToScroll(), 0,
                    0);
        } else {
            scroller.startScroll(getMoveItemScrollX(), 0, modifyItemScrollX, 0);
        }
        invalidate();
    }

    /**
     * Copies the Scroller's current position to the header, the visible rows and the extra views,
     * then records it in itemScrollX.
     */
    public void computeItemsScroll() {
        if (scroller == null)
            return;
        int newItemScrollX = scroller.getCurrX();
        int newItemScrollY = scroller.getCurrY();
        // 传输给头部
        if (listHeader != null) {
            View headerScrollableView = listHeader.getScrollableView();
            headerScrollableView.scrollTo(newItemScrollX,
                    headerScrollableView.getScrollY());
        }
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            if (view instanceof ColumnScrollHost) {
                ColumnScrollHost itemExt = (ColumnScrollHost) view;
                // Rows receive the Scroller's y, which every start and fling in this class keeps
                // at 0.
                itemExt.getScrollableView().scrollTo(newItemScrollX,
                        newItemScrollY);
            }
        }
        scrollScrollableItems(newItemScrollX);
        itemScrollX = newItemScrollX;
        postInvalidate();
    }

    /**
     * The value passed as itemScrollY is used as the horizontal offset; each view keeps its own
     * scrollY.
     */
    private void scrollScrollableItems(int itemScrollY) {
        if (scrollableItems != null) {
            for (ColumnScrollHost itemExt : scrollableItems) {
                View itemScrollableView = itemExt.getScrollableView();
                if (itemScrollableView != null) {
                    itemScrollableView.scrollTo(itemScrollY,
                            itemScrollableView.getScrollY());
                }
            }
        }
    }

    /**
     * Each frame while the Scroller runs pushes its position out. Once it stops, a snap may start;
     * the snap routines reset scrollDirection when they pick a target, so later idle passes do
     * nothing more.
     */
    @Override
    public void computeScroll() {
        if (scroller == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            computeItemsScroll();
        } else {
            if (!dragging) {
                snapToNearestColumn();
            }
            // A finished snap records its clamped column and turns child drawing caches back off.
            if (pendingColumn != -1) {
                int index = Math.max(0,
                        Math.min(pendingColumn, getScrollColumnCount() - 1));
                if (currentChildIndex != index) {
                    currentChildIndex = index;
                }
                pendingColumn = -1;
                disableChildCache();
            }
        }
        // Runs on every pass, so the arrows follow the offset during and after animations.
        updateRightArrowVisibility();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only widening re-fits the offset; shrinking leaves it unchanged.
        if (w > oldw) {
            snapToWindowDestination();
        }
    }

    /**
     * The arrow shows only at offset 0 and when at least one column width can still scroll: total
     * 60 with column width 100 hides it.
     */
    private void updateRightArrowVisibility() {
        if (listHeader instanceof DragableListViewItemExt) {
            DragableListViewItemExt itemExt = (DragableListViewItemExt) listHeader;
            if (getMoveItemScrollX() > 0
                    || getTotalToScroll() < itemExt.getColumnWidth()) {
                itemExt.setRightArrowVisiable(false);
            } else {
                itemExt.setRightArrowVisiable(true);
            }
        }
        if (scrollableItems != null) {
            for (ColumnScrollHost view : scrollableItems) {
                if (view instanceof DragableListViewItemExt) {
                    DragableListViewItemExt itemExt = (DragableListViewItemExt) view;
                    if (getMoveItemScrollX() > 0
                            || getTotalToScroll() < itemExt.getColumnWidth()) {
                        itemExt.setRightArrowVisiable(false);
                    } else {
                        itemExt.setRightArrowVisiable(true);
                    }
                }
            }
        }
    }

    /**
     * Remaining forward scroll as reported by the first host row; 0 with no rows.
     */
    private int getAvailableToScroll() {
        if (getChildCount() > 0) {
            ColumnScrollHost child = null;
            for (int index = 0; index < getChildCount(); index++) {
                View view = getChildAt(index);
                if (view instanceof ColumnScrollHost) {
                    child = (ColumnScrollHost) view;
                    break;
                }
            }
            if (child != null) {
                return child.availableToScroll();
            }
        }
        return 0;
    }

    private int getTotalToScroll() {
        ColumnScrollHost child = getScrollableListItem();
        if (child != null && child.getScrollableView() != null) {
            return child.totalToScroll();
        }

        return 0;
    }

    /**
     * False with no host row, true when the host row has no scrollable view, otherwise the row's
     * own answer.
     */
    private boolean canScrollItem() {
        ColumnScrollHost child = getScrollableListItem();
        if (child != null) {
            if (child.getScrollableView() != null) {
                return child.isCanScrollAble();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private int getScrollColumnCount() {
        ColumnScrollHost child = getScrollableListItem();
        if (child != null && child.getScrollableView() != null) {
            return child.getScrollColumnCount();
        }
        return 0;
    }

    private int getColumnWidth() {
        ColumnScrollHost child = getScrollableListItem();
        if (child != null && child.getScrollableView() != null) {
            return child.getColumnWidth();
        }
        return 0;
    }

    /**
     * Out-of-range indexes and a null array count as width 0.
     */
    private int getColumnWidthAt(int index, int[] columnWidth) {
        if (columnWidth != null && index < columnWidth.length) {
            return columnWidth[index];
        }
        return 0;
    }

    /**
     * Space from the scrollable view's left edge within its row to the list's right edge.
     */
    private int getScrollableViewPort() {
        ColumnScrollHost child = getScrollableListItem();
        if (child != null && child.getScrollableView() != null) {
            return getWidth() - child.getScrollableView().getLeft();
        }
        return 0;
    }

    public int getMoveItemScrollX() {
        ColumnScrollHost child = getScrollableListItem();
        if (child != null && child.getScrollableView() != null) {
            return child.getScrollableView().getScrollX();
        }
        return 0;
    }

    /**
     * Width of the non-fixed columns: 8 columns, 2 fixed, 100 wide gives 600.
     */
    private int getScrollItemWidth() {
        ColumnScrollHost child = getScrollableListItem();
        if (child != null && child.getScrollableView() != null) {
            return (child.getColumnCount() - child.getFixCount())
                    * child.getColumnWidth();
        }
        return 0;
    }

    /**
     * First child implementing ColumnScrollHost; all geometry readers use it, so they change as
     * rows are recycled.
     */
    private ColumnScrollHost getScrollableListItem() {
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            if (view instanceof ColumnScrollHost) {
                return (ColumnScrollHost) view;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With vertical scrolling off, the height constraint is replaced by a very large AT_MOST.
        if (canScrollY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(MAX_VIEW_SIZE,
                            MeasureSpec.AT_MOST));
        }
    }

    private List<OnDragableTouchListener> touchListeners;

    /**
     * The list is created on first use; adding the same listener twice has no effect.
     */
    public void setDragableListViewTouchListener(
            OnDragableTouchListener onTouch) {
        if (touchListeners == null) {
            touchListeners = new ArrayList<OnDragableTouchListener>();
        }
        if (!touchListeners.contains(onTouch)) {
            touchListeners.add(onTouch);
        }
    }

    public void removeDragableListViewTouchListener(
            OnDragableTouchListener onTouch) {
        if (touchListeners != null) {
            touchListeners.remove(onTouch);
        }
    }

    public interface OnDragableTouchListener {
        public void onTouch(MotionEvent event);
    }

    /**
     * Null and duplicate items are ignored.
     */
    public void addScrollableListItems(ColumnScrollHost item) {
        if (item == null) {
            return;
        }
        if (scrollableItems == null) {
            scrollableItems = new ArrayList<ColumnScrollHost>();
        }
        if (!scrollableItems.contains(item)) {
            scrollableItems.add(item);
        }
    }

    public void removeScrollableListItems(ColumnScrollHost item) {
        if (scrollableItems != null) {
            scrollableItems.remove(item);
        }
    }

    /**
     * timeRet is subtracted from the system timeout; 0 waits the full timeout. Nothing is posted
     * unless the view is long-clickable.
     */
    private void postLongPressCheck(int timeRet) {
        if (isLongClickable()) {
            longPressTriggered = false;
            if (longPressChecker == null) {
                longPressChecker = new LongPressChecker();
            }
            postDelayed(longPressChecker,
                    ViewConfiguration.getLongPressTimeout() - timeRet);
        }
    }

    /**
     * Fires the long click on the pressed item if a long press is still
     * pending, and marks the long press as triggered when it was handled.
     */
    class LongPressChecker implements Runnable {

        @Override
        public void run() {
            if (isStartLongPressed() && performHexinLongClick()) {
                longPressTriggered = true;
            }
        }
    }

    /**
     * Returns true only when a listener is set, the down hit an item and that item's child view
     * exists.
     */
    private boolean performHexinLongClick() {
        if (longClickListener != null && pressedPosition != -1) {
            int childPos = 0;
            // Maps the adapter position to a child index: pressed 13 with first visible 10 gives
            // child 3.
            childPos = pressedPosition - getFirstVisiblePosition();
            View view = getChildAt(childPos);
            if (view != null) {
                boolean result = longClickListener
                        .onHexinItemLongClick(view, pressedPosition);
                // A handled long click disarms the pending state and clears the row's pressed
                // look.
                if (result) {
                    setStartLongPressed(false);
                    view.setPressed(false);
                }
                return result;
            }
        }
        return false;
    }

    public interface OnHexinItemLongClickListener {
        boolean onHexinItemLongClick(View view, int position);
    }

    public void setOnHexinItemLongClickListener(
            OnHexinItemLongClickListener listener) {
        longClickListener = listener;
    }

    private boolean clicking;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is tracked after the normal dispatch, so the handlers see the previous state.
        boolean dispatchTouchRet = super.dispatchTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            clicking = true;
        } else {
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && clicking) {
                // At the end of a gesture the adapter is refreshed 20 ms later, after the release
                // has been processed.
                ThreadUtils.postDelayed(() -> resetClickingAndNotify(), 20L);
            }
        }
        return dispatchTouchRet;
    }

    private void resetClickingAndNotify() {
        clicking = false;
        notifyAdapterDataSetChanged();
    }

    private Movable dispatchListener;

    public void setDispatchListener(Movable listener) {
        this.dispatchListener = listener;
    }

    /**
     * A HeaderViewListAdapter is unwrapped to reach its BaseAdapter; other adapter types are not
     * notified.
     */
    private void notifyAdapterDataSetChanged() {
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        } else if (getAdapter() instanceof HeaderViewListAdapter) {
            ListAdapter wrappedAdapter = ((HeaderViewListAdapter) getAdapter())
                    .getWrappedAdapter();
            if (wrappedAdapter instanceof BaseAdapter) {
                ((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * True from a down until 20 ms after the matching up or cancel.
     */
    public boolean isClicking() {
        return clicking;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
