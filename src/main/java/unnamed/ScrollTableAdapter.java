/*
 * List adapter for a scrolling table. It holds back new TableData while the list moves, and when
 * scrolling stops it asks the subclass to prefetch rows around the visible range. setData hands
 * any non-null data to the main thread, where it is either stored as deferred or installed with
 * notifyDataSetChanged. Deferred data is applied on touch release, on scroll idle and at the end
 * of the 200 ms scroll check. attachListView must be called for the touch and scroll hooks to run.
 * The cell accessors turn list positions into data rows by subtracting the sticky-top count.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

/**
 * Scroll table view adapter
 *
 * @param <CellVH>
 * @param <RowVH>
 */
public abstract class ScrollTableAdapter<RowVH extends RowViewHolder, CellVH extends CellViewHolder> extends TableBaseAdapter<RowVH, CellVH>
        implements View.OnTouchListener, AbsListView.OnScrollListener {

    /**
     * A null value means the table is empty: getCount returns 0. The cell accessors, however,
     * dereference it directly.
     */
    protected TableData data;
    /**
     * Last not display data, when scrolling
     */
    private TableData deferredData;
    /**
     * Static, so every instance posts to the same main-thread queue. removeCallbacks only drops
     * this instance's scrollCheckTask.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private ListView listView;
    private boolean scrolling;

    public ScrollTableAdapter() {
    }


    /**
     * Registers this adapter as the list's only scroll and touch listener, replacing any earlier
     * ones.
     */
    public void attachListView(ListView listView) {
        this.listView = listView;
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(this);
    }


    /**
     * When nothing is deferred, setData returns at once on the null.
     */
    public void applyDeferredData() {
        setData(deferredData);
    }

    public void setData(final TableData data) {
        if (data == null) {
            return;
        }
        if (mainHandler != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so the newest data replaces any older deferred data rather
                    // than both being kept.
                    deferredData = null;
                    if (isScrolling()) {
                        deferredData = data;
                    } else {
                        // Same row-count rule as getCount: stickyLeft when positive, otherwise
                        // rowCount. For example, stickyLeft 0 and rowCount 50 give 50.
                        int sticky = data.getStickyLeft();
                        int newCount = sticky > 0 ? sticky : data.getRowCount();
                        int oldCount = getCount();
                        // With an unchanged count while a touch has just gone down and may still
                        // become a scroll, the data waits. The end of the check or the release of
                        // the touch applies it.
                        if (newCount == oldCount // count has not changed
                                && isScrollCheckPending()  // Is checking for scrolling
                                ) {
                            deferredData = data;
                        } else {
                            // New data is installed now, so the pending check has nothing left to
                            // deliver.
                            cancelScrollCheck();
                            ScrollTableAdapter.this.data = data;
                            notifyDataSetChanged();
                        }
                    }
                }
            });
    }

    /**
     * Drops both current and deferred data and puts the prefetch window back to its defaults of
     * start 0 and count 20.
     */
    public void reset() {
        this.deferredData = null;
        data = null;
        prefetchStart = 0;
        prefetchCount = 20;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data != null) {
            int sticky = data.getStickyLeft();
            return sticky > 0 ? sticky : data.getRowCount();
        }
        return 0;
    }

    /**
     * The last requested window. The start is compared on each idle, so the same start is never
     * requested twice in a row.
     */
    private int prefetchStart = 0;
    private int prefetchCount = 20;

    /**
     * Load rows around the visible range when needed
     */
    private void prefetchAroundVisible() {
        if (data == null || listView == null) {
            return;
        }
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        int topStickyCount = data.stickyTop;

        // Skips prefetching when the first visible row is past the sticky-top rows and any of the
        // following holds: the last visible row is within stickyTop plus rowCount, no rows are
        // loaded, or the last visible row reaches stickyLeft.
        if (firstVisible >= topStickyCount
                && (lastVisible < (topStickyCount + data.rowCount)
                || data.rowCount <= 0 || lastVisible >= data.stickyLeft)) {
            return;
        }
        int prefetchEndIndex = listView.getAdapter().getCount() - 1;
        int prefetch;

        // Near the end, the window backs off 20 rows from the last index; otherwise it starts 8
        // rows above the first visible row. For example, with last index 99 and last visible 95, 4
        // is less than 8, so the start is 79. With first visible 30 and last visible 40, the start
        // is 22.
        if (prefetchEndIndex - lastVisible < 8) {
            prefetch = Math.max(prefetchEndIndex - 20, 0);
        } else {
            prefetch = Math.max(firstVisible - 8, 0);
        }

        if (prefetch == prefetchStart) {
            return;
        }
        prefetchStart = prefetch;

        // The window covers the visible rows plus 16, with a minimum of 20, and grows by 8 when it
        // would end near the list end. For example, rows 30 to 40 of 100 give (22, 26). Rows 85 to
        // 95 give a start of 79 and a count of 26; since 79 + 26 + 8 = 113 exceeds 99, the count
        // becomes 34.
        prefetchCount = lastVisible - firstVisible + 16;
        prefetchCount = Math.max(prefetchCount, 20);
        if (prefetchStart + prefetchCount + 8 > prefetchEndIndex) {
            prefetchCount += 8;
        }

        prefetch(prefetchStart, prefetchCount);
    }

    protected abstract void prefetch(int fromRow, int prefetchCount);

    public int getPrefetchStart() {
        return prefetchStart;
    }

    public int getPrefetchCount() {
        return prefetchCount;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every state change, including idle, first marks scrolling. On idle, applyDeferredData
        // only posts, and the flag is cleared before that post runs, so the deferred data is
        // installed rather than deferred again.
        scrolling = true;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            applyDeferredData();
            scrolling = false;
            prefetchAroundVisible();
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }


    private boolean scrollCheckPending;

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Always returns false, so the list still handles the touch itself.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // detect scrolling necessary
                cancelScrollCheck();
                // Each press restarts the check; see scrollCheckTask.
                mainHandler.post(scrollCheckTask);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release applies deferred data the same way scroll idle does, but starts no
                // prefetch.
                applyDeferredData();
                scrolling = false;
        }
        return false;
    }

    public boolean isScrollCheckPending() {
        return scrollCheckPending;
    }

    public void cancelScrollCheck() {
        mainHandler.removeCallbacks(scrollCheckTask);
        scrollCheckPending = false;
    }

    private Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            // The first run sets the flag and reposts itself after 200 ms. The second run clears
            // the flag and applies deferred data. cancelScrollCheck resets the flag to false, so
            // the next post starts a fresh cycle.
            scrollCheckPending = !scrollCheckPending;
            if (scrollCheckPending) {
                mainHandler.postDelayed(this, 200);
            } else {
                applyDeferredData();
            }
        }
    };

    /**
     * Requires data to be non-null. For example, with stickyTop 2, list position 5 maps to row 3,
     * and position 0 maps to -2, which callers treat as out of range.
     */
    public int toDataIndex(int listIndex) {
        int sticky = data.getStickyTop();
        return sticky > 0 ? (listIndex - sticky) : listIndex;
    }

    /**
     * Rows outside the data give the "--" placeholder.
     */
    public String getCellText(int rowIndex, int key) {
        rowIndex = toDataIndex(rowIndex);
        if (rowIndex >= 0 && rowIndex < data.getRowCount()) {
            return data.getCell(rowIndex, key);
        } else {
            return "--";

        }
    }

    /**
     * Returns 10 when column 34393 holds the decimal text of 1048576L, and 11 when MarketTypeUtils
     * accepts the pair of columns 34338 and 4. It returns -1 when the market code is empty, when
     * the row is out of range, or when neither test matches.
     */
    public int getCellKind(int position) {
        position = toDataIndex(position);
        if (position >= 0 && position < data.getRowCount()) {
            String marketCode = data.getCell(position, 4);
            if (TextUtils.isEmpty(marketCode)) return -1;
            String pubType = data.getCell(position, 34393);
            if (TextUtils.equals(String.valueOf(1048576L), pubType)) {
                return 10;
            } else if (MarketTypeUtils.isOptionOrSpreadPair(data.getCell(position, 34338),
                    marketCode)) {
                return 11;
            }
        }
        return -1;
    }

    /**
     * Empty text and the "--" placeholder used by getCellText both count as invalid.
     */
    public boolean isValidText(String text) {
        return !TextUtils.isEmpty(text) && !"--".equals(text);
    }

    /**
     * Out-of-range rows pass "--" and -1 to the colour helper.
     */
    public int getCellColor(int rowIndex, int key) {
        rowIndex = toDataIndex(rowIndex);
        String text;
        int num = -1;
        if (rowIndex >= 0 && rowIndex < data.getRowCount()) {
            text = data.getCell(rowIndex, key);
            num = data.getNumber(rowIndex, key);
        } else {
            text = "--";
        }
        return HexinUtils.getTransformedColor(text, num, HexinApplication.getHxApplication());
    }
}
