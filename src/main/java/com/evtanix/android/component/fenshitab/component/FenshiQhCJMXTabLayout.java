/*
 * Shows a futures stock's trade-detail rows in a RecyclerView tab and keeps that list current.
 * onForeground finds the StockCJMX view in the price panel and subscribes a CjmxDataListener to
 * it. The listener replaces the list from snapshots (onSubscribed, onSingleData) and puts pushed
 * rows (onDataChanged) at the top. Older pages are requested when the list is scrolled to its
 * bottom, and receive appends them. Pushed rows are held back while the user drags, and
 * keepPositionAfterInsert holds the viewport steady. parseRuntimeParam must supply the stock
 * before onForeground, because it decides which CJMX view is used and what the request text holds.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.component.FenshiPriceGGRight;
import com.evtanix.android.component.GGBasePageButton;
import com.evtanix.android.component.StockCJMX;
import com.evtanix.android.component.fenshitab.FenshiOutScrollView;
import com.evtanix.android.component.hangqing.DigitalTextView;
import com.evtanix.android.component.hangqing.qihuo.QhFenshiYDMMCJMXView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;
import com.evtanix.util.bubblelayout.BubbleLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.NestedScrollCallback;
import unnamed.NumberUtils;
import unnamed.QuoteListUtils;
import unnamed.ResponseData;
import unnamed.ThreadUtils;

public class FenshiQhCJMXTabLayout extends RelativeLayout implements ComponentLifecycle, NestedScrollCallback {

    private FenshiOutScrollView mScrollView = null;
    private long mEndTime = 0L; // 请求下次数据使用的endtime参数, 初始时为0
    private int mQueryNum = 30; // 上次返回的数据条数, 初始时为30
    /**
     * When true, each insert at the head is followed by a smooth scroll back to position 0.
     * Dragging sets it false; it turns true again when a drag ends with position 0 visible, or
     * through nestedScrollingChildScrllTo.
     */
    private boolean mAutoScroll = true;
    /**
     * True from the start of a drag until the next idle state; while it is set, pushed rows go
     * into the pending lists instead of the adapter.
     */
    private boolean mIsDragging = false;

    private StockCJMX mCurrentStockCJMXView = null;
    private EQBasicStockInfo mBasicStockInfo = null;

    /**
     * Creates a new instance of FenshiQhCJMXTabLayout.
     */
    public FenshiQhCJMXTabLayout(Context context) {
        super(context);
    }

    /**
     * Creates a new instance of FenshiQhCJMXTabLayout.
     */
    public FenshiQhCJMXTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new instance of FenshiQhCJMXTabLayout.
     */
    public FenshiQhCJMXTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RecyclerView recyclerView;
    private CjmxAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Holds the endtime of the last page request sent, so that repeated idle events at the bottom
     * do not send the same request twice; onForeground resets it to 0.
     */
    private long lastRequestEndTime = 0;
    /**
     * Pushed rows and their colors buffered during a drag, as parallel lists with one entry per
     * row at the same index, and flushed when the scroll state turns idle.
     */
    List<Map<String, String>> pendingRows = new ArrayList<>();
    List<Map<String, Integer>> pendingColors = new ArrayList<>();
    /**
     * Holds the top of the first visible child and its adapter position, captured on every scroll
     * state change and used to restore the viewport after rows are prepended.
     */
    private int scrollOffset = 0;
    private int firstVisiblePosition = 0;

    private View titleDivider;
    private LinearLayout titleLayout;

    private ImageView exceptionImage;
    private TextView exceptionMessage;
    private BubbleLayout tipsLayout;
    private CjmxDataListener dataListener;
    private Runnable timeoutTask;
    private ScrollToTopScroller scrollTask;

    /**
     * Pixel sizes, loaded once in onFinishInflate, that set the largest text sizes and the column
     * widths used to shrink long price and time strings.
     */
    private int priceTextMaxSize;
    private int timeTextMaxSize;
    private int timeColumnWidth;
    private int priceColumnWidth;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.tab_inner_list_cjmx);
        // The post runs after layout, so the container's height is known, and the list is then
        // fixed to that height.
        findViewById(R.id.tab_inner_list_cjmx_fl).post(new Runnable() {
            @Override
            public void run() {
                recyclerView.getLayoutParams().height = findViewById(R.id.tab_inner_list_cjmx_fl).getHeight();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        adapter = new CjmxAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        bindScrollListener();
        titleDivider = findViewById(R.id.tab_inner_cjmx_title_divide);
        titleLayout = findViewById(R.id.tab_inner_cjmx_title_layout);
        exceptionImage = findViewById(R.id.exception_img);
        exceptionMessage = findViewById(R.id.exception_msg);
        tipsLayout = findViewById(R.id.qh_cjmx_tips_layout);
        tipsLayout.setAlpha(0.96f);
        // A tap anywhere on the tips bubble hides it again.
        tipsLayout.setTag(0);
        tipsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsLayout.setVisibility(View.INVISIBLE);
            }
        });
        priceTextMaxSize = getResources().getDimensionPixelSize(R.dimen.dimen_18dp);
        timeTextMaxSize = getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        timeColumnWidth = getResources().getDimensionPixelSize(R.dimen.dimen_66dp);
        priceColumnWidth = getResources().getDimensionPixelSize(R.dimen.dimen_64dp);

        // A data timeout: onRequestSent schedules it, and onSingleData cancels it. If it runs
        // first, the no-data page replaces the list.
        timeoutTask = this::showNoData;
    }

    @Override
    public void onForeground() {
        // Resetting the page size to 30 re-enables paging, and resetting lastRequestEndTime lets
        // the first page request through even with an endtime used before.
        mQueryNum = 30;
        lastRequestEndTime = 0;
        // The outer scroll view is looked up from the root view because getCurrentStockCJMXView
        // searches inside it for the price panel.
        View fenshiScroll = getRootView().findViewById(R.id.fenshiScroll);
        if (fenshiScroll instanceof FenshiOutScrollView) {
            mScrollView = (FenshiOutScrollView) fenshiScroll;
        }
        getCurrentStockCJMXView();
        // A fresh listener is made on each foreground; onBackground drops it, which also stops the
        // scroll listener from requesting pages.
        dataListener = new CjmxDataListener();
        if (mCurrentStockCJMXView != null) {
            mCurrentStockCJMXView.subscribeForwarder(dataListener);
        }

        // With no network, the error page is shown at once; subscription still happens, so later
        // data can switch back to the list.
        if (!HexinUtils.isNetWorking()) {
            showNetworkError();
        }
    }

    @Override
    public void onBackground() {
        // Background teardown cancels any pending smooth scroll and the data timeout and empties
        // the adapter, so that no posted task touches the list while it is hidden.
        if(scrollTask != null) {
            ThreadUtils.removeCallbacks(scrollTask);
            scrollTask = null;
        }

        mScrollView = null;
        hideTips();
        if(adapter != null) {
            adapter.setRows(null, null);
        }
        if( mCurrentStockCJMXView != null ){
            mCurrentStockCJMXView.unsubscribeForwarder();
        }
        dataListener = null;
        ThreadUtils.removeCallbacks(timeoutTask);
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onRemove() {
    }

    /**
     * Takes the CJMX view from the price panel; which one is used depends on whether the
     * stock uses WD hangqing.
     */
    private void getCurrentStockCJMXView() {
        // If neither lookup finds a matching view, mCurrentStockCJMXView keeps the value it
        // already had.
        View qhGgPriceRight = mScrollView.findViewById(R.id.page_gg_center_right);
        if (qhGgPriceRight instanceof FenshiPriceGGRight) {
            if (HexinUtils.isUseWDHangqing(mBasicStockInfo)) {
                View pageGgPriceButton = qhGgPriceRight.findViewById(R.id.page_gg_price_button);
                if (pageGgPriceButton instanceof GGBasePageButton) {
                    mCurrentStockCJMXView = ((GGBasePageButton) pageGgPriceButton).getCurrentCJMXView();
                }
            } else {
                View pageQhGgPriceYidangCjmx = qhGgPriceRight.findViewById(R.id.page_qh_gg_price_yidang_cjmx);
                if (pageQhGgPriceYidangCjmx instanceof QhFenshiYDMMCJMXView) {
                    mCurrentStockCJMXView = ((QhFenshiYDMMCJMXView) pageQhGgPriceYidangCjmx).getCurrentCJMXView();
                }
            }
        }
    }

    private void hideTips() {
        tipsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the title row and list and shows the themed no-data image and text; showNetworkError
     * does the same with the network error image and text.
     */
    private void showNoData() {
        titleLayout.setVisibility(View.INVISIBLE);
        titleDivider.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.GONE);
        exceptionImage.setVisibility(View.VISIBLE);
        exceptionMessage.setVisibility(View.VISIBLE);
        exceptionImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.weituo_no_data_imge));
        exceptionMessage.setText(R.string.drawline_nodata);
    }

    private void showNetworkError() {
        titleLayout.setVisibility(View.INVISIBLE);
        titleDivider.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.GONE);
        exceptionImage.setVisibility(View.VISIBLE);
        exceptionMessage.setVisibility(View.VISIBLE);
        exceptionImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.error_net));
        exceptionMessage.setText(R.string.network_not_avaliable);
    }

    private void showList() {
        // Visibility is changed only when it differs, so repeated calls on every push do little
        // work; the message is hidden together with the image.
        if(titleLayout.getVisibility() != View.VISIBLE) {
            titleLayout.setVisibility(View.VISIBLE);
        }
        if(titleDivider.getVisibility() != View.VISIBLE) {
            titleDivider.setVisibility(View.VISIBLE);
        }
        if(recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if(exceptionImage.getVisibility() != View.GONE) {
            exceptionImage.setVisibility(View.GONE);
            exceptionMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Passes a row color from the server through HexinUtils so it suits the current theme.
     */
    private int toThemedColor(int color) {
        return HexinUtils.getTransformedColor(color, getContext());
    }

    /**
     * Populates the recycler view with CJMX rows.
     */
    class CjmxAdapter extends RecyclerView.Adapter<CjmxAdapter.CjmxViewHolder> {
        /**
         * rows and rowColors are parallel lists; the color map at index i belongs to the row map
         * at index i, and both are keyed by the field code as a string.
         */
        private final List<Map<String, String>> rows = new ArrayList<>();
        private final List<Map<String, Integer>> rowColors = new ArrayList<>();

        /**
         * Inflates a row view and creates a view holder for it.
         */
        @Override
        public @NotNull CjmxViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Binds the row at the given position to the view holder.
         */
        @Override
        public void onBindViewHolder(@NotNull CjmxViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * Replaces the contents by copying the given lists; a null in either argument leaves the
         * adapter empty, which is how onBackground clears it.
         */
        public void setRows(List<Map<String, String>> newRows, List<Map<String, Integer>> newColors) {
            rows.clear();
            rowColors.clear();

            if(newRows == null || newColors == null) {
                notifyDataSetChanged();
                return;
            }

            rowColors.addAll(newColors);
            rows.addAll(newRows);

            notifyDataSetChanged();
        }

        /**
         * Mode 0 inserts at the head (pushed rows) and mode 1 appends at the tail (older pages);
         * any other mode changes nothing but still notifies. A null argument returns before any
         * notification.
         */
        public void addRows(List<Map<String, String>> newRows, List<Map<String, Integer>> newColors, int mode) {
            if(newRows == null || newColors == null) {
                return;
            }

            switch(mode) {
                case 0:
                    rows.addAll(0, newRows);
                    rowColors.addAll(0, newColors);
                    break;
                case 1:
                    rows.addAll(newRows);
                    rowColors.addAll(newColors);
                    break;
            }

            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's own list rather than a copy; request reads it to derive the next
         * endtime.
         */
        public List<Map<String,String>> getRows() {
            return rows;
        }

        /**
         * Populates the recycler view with a CJMX row.
         */
        public class CjmxViewHolder extends RecyclerView.ViewHolder {
            /**
             * Rows at even positions get one stripe color and rows at odd positions get the other.
             */
            int stripeInterval = 2;
            TextView timeText;
            DigitalTextView priceText;
            DigitalTextView volumeText;
            DigitalTextView holdText;
            TextView offsetText;

            public CjmxViewHolder(View itemView) {
                super(itemView);
                timeText   = itemView.findViewById(R.id.cjmx_time);
                priceText  = itemView.findViewById(R.id.cjmx_price);
                volumeText = itemView.findViewById(R.id.cjmx_shou);
                holdText   = itemView.findViewById(R.id.cjmx_zc);
                offsetText = itemView.findViewById(R.id.cjmx_kp);
            }

            void bindRow(int position) {
                // Update the background color.
                if(position % stripeInterval == 0) {
                    itemView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_form_f8f8f8_212125));
                } else {
                    itemView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_form_fcfcfc_242429));
                }

                // parseRow skips fieldCodes[0], so displayFields[i] holds the field of
                // fieldCodes[i + 1]. Index 4 is the formatted time, 0 the price, 1 the volume, 2
                // the offset column and 3 the hold column.
                String[] displayFields = new String[QuoteListUtils.fieldCodes.length - 1];
                int[] displayColors    = new int[QuoteListUtils.fieldCodes.length - 1];

                // If the row could not be parsed, then clear the TextViews.
                if(!parseRow(rows.get(position), rowColors.get(position), displayFields, displayColors)) {
                    timeText.setText("");
                    priceText.setText("");
                    volumeText.setText("");
                    holdText.setText("");
                    offsetText.setText("");
                    return;
                }

                // Update the text sizes.
                int pxMaxSizePrice = priceTextMaxSize;
                // The price shrinks to fit its column: with a 192 px column and the 8-character
                // price "4567.000", 192 / 8 = 24 and 24 * 2 = 48 px, below a 54 px maximum, so 48
                // px is used. An empty string would fall back to the maximum.
                int pxMinSizePrice = displayFields[0].length() > 0 ? (priceColumnWidth / displayFields[0].length()) * 2 : pxMaxSizePrice;
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(pxMinSizePrice, priceTextMaxSize));

                int pxMaxTimeSize = timeTextMaxSize;
                // The time length gets one added before dividing: "09:30:15" with a 198 px column
                // gives 198 / 9 = 22, so 44 px, unless the maximum is smaller.
                int pxMinTimeSize = displayFields[4].length() > 0 ? (timeColumnWidth / (displayFields[4].length() + 1)) * 2 : pxMaxTimeSize;
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(pxMinTimeSize, timeTextMaxSize));

                // Update the text.
                timeText.setText(displayFields[4]);
                priceText.setText(displayFields[0]);
                volumeText.setText(displayFields[1]);
                holdText.setText(displayFields[3]);
                offsetText.setText(displayFields[2]);

                // Update the text colors.
                timeText.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));
                // The time column always uses the theme text color, while the other four columns
                // use the row colors from the server, transformed for the theme.
                priceText.setTextColor(toThemedColor(displayColors[0]));
                volumeText.setTextColor(toThemedColor(displayColors[1]));
                holdText.setTextColor(toThemedColor(displayColors[3]));
                offsetText.setTextColor(toThemedColor(displayColors[2]));
            }
        }

        /**
         * Inflates a row view and creates a view holder for it.
         */
        public @NotNull CjmxViewHolder createHolder(@NotNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View itemView = inflater.inflate(R.layout.fenshi_tab_cjmx_qihuo_listitem, parent, false);
            return new CjmxViewHolder(itemView);
        }

        /**
         * Binds the row at the given position to the view holder.
         */
        public void bindHolder(@NotNull CjmxViewHolder holder, int position) {
            // Positions outside either list are left unbound, which keeps the two lists in step
            // even if their sizes differ.
            if(position < rows.size() && position < rowColors.size()) {
                holder.bindRow(position);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private void bindScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Capture scroll data.
                View firstChild = layoutManager.getChildAt(0);
                // The viewport is saved on every state change so that keepPositionAfterInsert can
                // put the same row back at the same offset.
                if(firstChild != null) {
                    scrollOffset = firstChild.getTop();
                    firstVisiblePosition = layoutManager.getPosition(firstChild);
                }

                // Update dragging state.
                switch(newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if(layoutManager == null) {
                            return;
                        }
                        // Append any pending rows.
                        if(mIsDragging) {
                            // Once a drag ends, auto-scroll comes back only if the user left the
                            // list at its first row; buffered pushes are then prepended in one
                            // insert.
                            mAutoScroll = firstVisiblePosition == 0;
                            if(!pendingRows.isEmpty()) {
                                prependRows(pendingRows, pendingColors);
                                pendingRows.clear();
                                pendingColors.clear();
                            }
                            mIsDragging = false;
                        }

                        // Allow a new request if the bottom of the list is visible.
                        int lastItem = layoutManager.findLastVisibleItemPosition();
                        // When the last row is visible, the next older page is requested. An empty
                        // list also qualifies, because findLastVisibleItemPosition returns -1,
                        // which equals 0 - 1.
                        if(lastItem == layoutManager.getItemCount() - 1) {
                            // A last page with fewer than 30 rows means the server has no more, so
                            // paging stops until onForeground resets the count.
                            if (30 > mQueryNum) {
                                return;
                            }
                            if (dataListener == null) {
                                return;
                            }
                            dataListener.request();
                        }

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Pause row updates.
                        if(!mIsDragging) {
                            // The buffer is emptied only at the start of a new drag, so later
                            // state events within the same drag do not drop rows already buffered.
                            pendingRows.clear();
                            pendingColors.clear();
                        }

                        // Prevent autoscrolling.
                        mIsDragging = true;
                        // Any touch drag stops auto-scroll, so new rows do not pull the list away
                        // from the user's position.
                        mAutoScroll = false;

                        break;
                }
            }

            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Takes the number of rows just inserted at the head. It shifts the saved first position by
     * that amount so the same row stays in view at the same pixel offset.
     */
    private void keepPositionAfterInsert(int rows) {
        if(layoutManager == null) {
            return;
        }

        // Stop current autoscroll.
        if(scrollTask != null) {
            // A pending scroll to the top is cancelled first, so that only the latest insert
            // schedules one.
            ThreadUtils.removeCallbacks(scrollTask);
            scrollTask = null;
        }

        // Scroll to the correct position after inserting rows.
        firstVisiblePosition += rows;

        // For example, with the first visible row at 3, offset -20 and 5 rows prepended, the list
        // jumps to position 8 with offset -20, which shows the same row.
        layoutManager.scrollToPositionWithOffset(firstVisiblePosition, scrollOffset);

        // Start autoscrolling.
        if(!mIsDragging && mAutoScroll) {
            // After the jump, a smooth scroll to the top is posted with a delay of 10, unless the
            // user is dragging or has scrolled away, so new rows slide into view.
            scrollTask = new ScrollToTopScroller(getContext());
            ThreadUtils.postDelayed(scrollTask, 10);
        }
    }

    /**
     * A LinearSmoothScroller that also serves as the Runnable posted by keepPositionAfterInsert;
     * running it animates the list to position 0.
     */
    class ScrollToTopScroller extends LinearSmoothScroller implements Runnable {
        private float speed = 25f;

        public ScrollToTopScroller(Context context) {
            super(context);
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // LinearSmoothScroller reads this as milliseconds per pixel: speed is milliseconds per
            // inch, and dividing by densityDpi gives the per-pixel value.
            return speed / displayMetrics.densityDpi;
        }

        @Override
        public void run() {
            if(recyclerView == null || layoutManager == null) {
                return;
            }

            // A list with no children has nothing to animate, so the task ends there.
            int visibleRows = layoutManager.getChildCount();

            if(visibleRows <= 0) {
                return;
            }

            // The speed depends on the number of visible rows: 10 rows give 400 / 10 = 40 ms per
            // inch, and 20 rows give 20 ms per inch, a faster scroll.
            speed = 400f / visibleRows;

            setTargetPosition(0);
            layoutManager.startSmoothScroll(this);
        }
    }

    /**
     * New rows go in at index 0, and then the viewport is moved down by their count so that the
     * visible content does not jump.
     */
    private void prependRows(List<Map<String, String>> rows, List<Map<String, Integer>> rowColors) {
        adapter.addRows(rows, rowColors, 0);
        keepPositionAfterInsert(rows.size());
    }

    /**
     * Receives CJMX rows requested from the server and rows forwarded by the subscribed
     * StockCJMX component.
     */
    class CjmxDataListener implements DataReceiver, StockCJMX.Callback {
        /**
         * Parses the returned rows and appends them to the list.
         */
        @Override
        public void receive(ResponseData response) {
            // The instance id taken in request is released as soon as any response arrives.
            ClientInstanceRegistry.releaseInstanceId(this);
            if (response instanceof StuffTableStruct) {
                StuffTableStruct data = (StuffTableStruct) response;

                List<Map<String, String>> rows = new ArrayList<>();
                List<Map<String, Integer>> rowColors = new ArrayList<>();

                // Parsing runs on the UI thread because it writes mQueryNum and reads mEndTime,
                // which the scroll listener and request also use, and because it updates the
                // adapter.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseStruct(data, rows, rowColors);

                        if (rows.isEmpty() || rowColors.isEmpty()) {
                            return;
                        }
                        // Rows kept after removeOldestEntries with the current endtime are
                        // appended below the existing rows.
                        QuoteListUtils.removeOldestEntries(rows, rowColors, mEndTime);
                        if(adapter != null) {
                            adapter.addRows(rows, rowColors, 1);
                        }
                    }
                });
            }
        }

        /**
         * Requests older CJMX rows from the server.
         */
        @Override
        public void request() {
            // mEndTime is derived from the rows on screen. If it stays 0, or equals the endtime of
            // the last request sent, no request is sent.
            mEndTime = 0L;
            if(adapter != null) {
                List<Map<String, String>> rows = adapter.getRows();
                if(HexinUtils.isListValid(rows)) {
                    mEndTime = QuoteListUtils.getLatestValue(rows, false);
                }
            }
            if (mEndTime != 0L) {
                if (mEndTime == lastRequestEndTime) {
                    return;
                }
                lastRequestEndTime = mEndTime;
                String requestText = getRequestText();
                // The request text asks for 30 rows without push, which matches the threshold of
                // 30 that the scroll listener uses to decide whether more pages exist.
                MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 1214, ClientInstanceRegistry.tryAllocateInstanceId(this), requestText, true, false);
            }
        }

        /** Replaces all rows in the list with the given data. */
        @Override
        public void onSingleData(StockCJMX.CJMXData data) {
            // A snapshot arriving cancels the no-data timeout before the list is shown.
            ThreadUtils.removeCallbacks(timeoutTask);
            if(adapter == null || recyclerView == null) {
                return;
            }
            showList();
            List<Map<String, String>> rows = data.rows;
            List<Map<String, Integer>> rowColors = data.rowColors;

            // Collections.reverse works in place, so the lists held by data are reversed too. The
            // last source row becomes position 0, the top that scrollToPosition(0) shows and where
            // pushed rows are later inserted.
            if(rows.size() > 1) {
                Collections.reverse(rows);
                Collections.reverse(rowColors);
            }

            adapter.setRows(rows, rowColors);
            recyclerView.scrollToPosition(0);
        }

        /**
         * Prepends newly pushed rows, or buffers them while the list is being dragged.
         */
        @Override
        public void onDataChanged(StockCJMX.CJMXData data, int color, int oldScreen) {
            List<Map<String, String>> rows = data.rows;
            List<Map<String, Integer>> rowColors = data.rowColors;

            // The batch is reversed in place only when the color argument is above 1.
            if(color > 1) {
                Collections.reverse(rows);
                Collections.reverse(rowColors);
            }
            showList();
            if(mIsDragging) {
                // Each batch buffered during a drag goes in front of earlier ones. Batches A then
                // B buffer as B, A, the same order that two separate prepends would give.
                pendingRows.addAll(0, rows);
                pendingColors.addAll(0, rowColors);
            } else {
                prependRows(rows, rowColors);
            }
        }

        @Override
        public void onEmpty() {
            showNoData();
        }

        @Override
        public void onRequestSent() {
            // Every request restarts the timeout of 3000; removing it first keeps only one copy
            // scheduled.
            if(timeoutTask != null) {
                ThreadUtils.removeCallbacks(timeoutTask);
                ThreadUtils.postDelayed(timeoutTask, 3000);
            }
        }

        @Override
        public void onSubscribed(List<Map<String, String>> rows, List<Map<String, Integer>> rowColors) {
            // A null or empty snapshot in either list shows the no-data page and leaves the
            // adapter unchanged.
            if(rows == null || rowColors == null || rows.size() < 1 || rowColors.size() < 1) {
                showNoData();
                return;
            }

            // If there is more than one row, reverse the order of the rows and their colors.
            if(rows.size() > 1) {
                Collections.reverse(rows);
                Collections.reverse(rowColors);
            }

            showList();
            adapter.setRows(rows, rowColors);
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Fills {@code rows} with the rows contained in {@code data}.
     */
    private void parseStruct(StuffTableStruct data, List<Map<String, String>> rows, List<Map<String, Integer>> rowColors) {
        // The row count is saved first, even for replies that are dropped, so the scroll listener
        // sees whether a full page of 30 came back. A count of 0 or 1 yields no rows.
        mQueryNum = data.getRowCount();
        if(mQueryNum <= 1) {
            return;
        }
        String[] list = data.getData(QuoteListUtils.fieldCodes[5]);
        // The reply is dropped unless the last entry of its time column equals the endtime of the
        // request now pending, which discards replies to older requests.
        if (mEndTime != NumberUtils.parseLongOrDefault(list[list.length - 1], 0L)) {
            return;
        }
        // Rows are read from last to first, so the server order is reversed to match the list,
        // which shows the reversed order at the top.
        for(int i = mQueryNum - 1; i >= 0; --i) {
            Map<String, String> row = new HashMap<>();
            Map<String, Integer> rowColor = new HashMap<>();

            for(int j = 0; j < QuoteListUtils.fieldCodes.length; ++j) {
                String[] fieldData = data.getData(QuoteListUtils.fieldCodes[j]);
                int[]   fieldColor = data.getDataColor(QuoteListUtils.fieldCodes[j]);
                // A row stops filling at its first missing or empty field; such a partial row is
                // still added, and parseRow later rejects it, so it shows blank.
                if(fieldData == null || fieldColor == null || i >= fieldData.length || i >= fieldColor.length || TextUtils.isEmpty(fieldData[i])) {
                    break;
                }

                String key = String.valueOf(QuoteListUtils.fieldCodes[j]);
                row.put(key, fieldData[i]);
                rowColor.put(key, fieldColor[i]);
            }

            rows.add(row);
            rowColors.add(rowColor);
        }
    }

    /**
     * Arranges the elements of {@code row} in the correct order.
     *
     * @return true if {@code row} was parsed successfully, and false otherwise.
     */
    private boolean parseRow(Map<String, String> row, Map<String, Integer> rowColor, String[] fields, int[] fieldColors) {
        // Builds a new formatter on each call, so each bind converts the time field with the
        // device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        for(int i = 0; i < QuoteListUtils.fieldCodes.length - 1; ++i) {
            String fieldKey = String.valueOf(QuoteListUtils.fieldCodes[i + 1]);
            String fieldValue = row.get(fieldKey);

            // Put the time field in the correct format.
            if(i + 1 == 5) {
                if(!NumberUtils.isDigits(fieldValue)) {
                    return false;
                }

                long time = Long.parseLong(fieldValue) * 1000L;
                fieldValue = dateFormat.format(new Date(time));
            }

            if(TextUtils.isEmpty(fieldValue)) {
                return false;
            }

            fields[i] = fieldValue;
            // A missing color falls back to black; any empty field makes the whole row fail.
            fieldColors[i] = rowColor.get(fieldKey) != null ? rowColor.get(fieldKey) : Color.BLACK;
        }

        return true;
    }

    private String getRequestText() {
        // Without a market and a code in the stock info, the request text is empty.
        if(mBasicStockInfo == null || !mBasicStockInfo.hasMarket() || TextUtils.isEmpty(mBasicStockInfo.getCode())){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The text starts with CRLF and puts each key=value pair on its own line; endtime comes
        // last with no line break after it.
        sb.append("\r\n");
        sb.append("stockcode=").append(mBasicStockInfo.getCode()).append("\r\n");
        sb.append("marketcode=").append(mBasicStockInfo.getMarket()).append("\r\n");
        sb.append("nopush=1\r\n");
        sb.append("rowcount=30\r\n");
        sb.append("endtime=").append(mEndTime);
        return sb.toString();
    }

    @Override
    public void nestedScrollingChildScrllTo(int deltaX, int deltaY) {
        // Jumps straight to the top and turns auto-scroll back on; the deltas are not used.
        recyclerView.scrollToPosition(0);
        mAutoScroll = true;
    }

    public int OnNotifyProcess(String key) {
        return 0;
    }

    @Override
    public void parseRuntimeParam(ActionArgs argument) {
        Object payload = argument.getPayload();
        // Only an EQBasicStockInfo payload is taken; any other payload keeps the previous stock.
        if (payload instanceof EQBasicStockInfo) {
            mBasicStockInfo = (EQBasicStockInfo) payload;
        }
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onPageFinishInflate() {
        // Do nothing.
    }

    @Override
    public void notifyTopViewMode(boolean isVisible) {
        // Do nothing.
    }

    @Override
    public void notifyParentOverScroll(boolean isScrollToTop) {
        // Do nothing.
    }
}
