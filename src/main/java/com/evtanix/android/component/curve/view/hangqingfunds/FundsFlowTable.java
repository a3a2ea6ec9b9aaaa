/*
 * Shows a horizontally scrollable funds-flow table whose header cells pick the sort column and
 * whose body rows are filled from middleware responses. Configuration comes in through
 * setBaseDataCollect or setSelfBaseDataCollect, which store the ColumnTableConfig and derive
 * requestParams. sendRequest then rewrites the sort, paging and realtime keys in those params and
 * either subscribes or sends a one-off request. Responses arrive in receive, are turned into
 * TableData and are handed to BodyAdapter. HeaderAdapter owns the sort state and BodyAdapter owns
 * paging; an empty requestParams blocks requests and hides both the sort arrows and the scroll
 * hint.
 */
package com.evtanix.android.component.curve.view.hangqingfunds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.library.SuperTextView;
import com.common.library.UpDownStateImageView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable.ColumnTableConfig;
import com.evtanix.android.view.table.compat.ColumnDragableTable;
import com.evtanix.android.view.table.compat.TableListItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;

import java.util.Vector;

import unnamed.CellAdapter;
import unnamed.CellViewHolder;
import unnamed.ClientInstanceRegistry;
import unnamed.DataReceiver;
import unnamed.ResponseData;
import unnamed.RowScrollHost;
import unnamed.RowViewHolder;
import unnamed.ScreenSizeUtils;
import unnamed.ScrollTableAdapter;
import unnamed.TableData;
import unnamed.TableDataBuilder;

/**
 * Acts as the DataReceiver for its own requests: the instance id given to the middleware is
 * allocated from this object, and receive handles only StuffTableStruct payloads.
 */
public class FundsFlowTable extends ColumnDragableTable implements DataReceiver {

    /**
     * Null until setAdapter runs, yet sendRequest, both config setters and receive dereference it,
     * so setAdapter must come first.
     */
    private BodyAdapter bodyAdapter;

    public FundsFlowTable(Context context) {
        super(context);
    }

    public FundsFlowTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FundsFlowTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Override default dividers
        Resources res = getResources();
        // Theme 0 picks the day color and any other theme value picks the night variant. The outer
        // dividers and the list dividers use two different color pairs, both one pixel thick.
        Drawable dividerDrawable = res.getDrawable(R.color.theme_line_dddddd_1b1b1e);
        if (ThemeManager.getCurrentTheme() != 0) {
            dividerDrawable = res.getDrawable(R.color.theme_line_dddddd_1b1b1e_night);
        }
        setDividerDrawable(dividerDrawable);
        setDividerHeight(res.getDimensionPixelOffset(R.dimen.line_width_1px));
        setShowDividers(2);

        Drawable dividerDrawable2 = res.getDrawable(R.color.theme_line_eeeeee_1b1b1e);
        if (ThemeManager.getCurrentTheme() != 0) {
            dividerDrawable2 = res.getDrawable(R.color.theme_line_eeeeee_1b1b1e_night);
        }
        listView.setDivider(dividerDrawable2);
        listView.setDividerHeight(res.getDimensionPixelOffset(R.dimen.line_width_1px));

        // Adds the sort arrow and click-to-sort on top of HeaderAdapter's own binding, which sets
        // the column title first.
        headerAdapter = new HeaderAdapter() {
            @Override
            public void onBindCell(CellViewHolder holder, int position) {
                super.onBindCell(holder, position);

                // Cell type 55 is the name column, so it gets no sort arrow and no sort click.
                if (holder.getCellType() == 55) {
                    return;
                }
                UpDownStateImageView sortView = holder.findView(R.id.sort);
                if (sortView == null) {
                    return;
                }

                // Without request params nothing can be fetched, so the arrow stays hidden and no
                // click listener is installed.
                if (TextUtils.isEmpty(requestParams)) {
                    sortView.setVisibility(GONE);
                } else {
                    if (holder.getCellType() == getSortColumn()) {
                        sortView.setSelected(true);
                        sortView.setDown(isSortDescending());
                        sortView.setVisibility(VISIBLE);
                    } else {
                        sortView.setSelected(false);
                        sortView.setDown(false);
                        sortView.setVisibility(GONE);
                    }
                    // The listener is reinstalled on each bind and reads the holder's cell type
                    // when clicked, so it follows whatever column the recycled holder now shows.
                    holder.getItemView().findViewById(com.evtanix.android.futures.R.id.text).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(requestParams)) {
                                return;
                            }
                            final int cellType = holder.getCellType();
                            // Clicking cycles a column through descending, ascending and unsorted.
                            // A new column starts descending, a descending column turns ascending,
                            // and an ascending column clears the sort to -1, which sendRequest
                            // treats as realtime mode.
                            if (getSortColumn() == cellType) {
                                if (isSortDescending()) {
                                    setSortColumn(cellType);
                                    setSortDescending(false);
                                } else {
                                    setSortColumn(-1);
                                    setSortDescending(true);
                                }
                            } else {
                                setSortColumn(cellType);
                                setSortDescending(true);
                            }

                            // Redraws the arrows before the new request goes out with the updated
                            // sort keys.
                            headerAdapter.notifyDataSetChanged();

                            sendRequest(baseDataCollect, requestParams);
                        }
                    });
                }
            }
        };
        TableListItem header = getHeader();
        header.setCellAdapter(headerAdapter);

        // Register horizontal scroll callback
        TableListItem.ItemRecyclerView recyclerView = (TableListItem.ItemRecyclerView) header.getScrollableView();
        final int drawableRes = ThemeManager.getDrawableRes(R.drawable.table_header_scroll);
        final Drawable triggerDrawable = getContext().getResources().getDrawable(drawableRes);

        final int triggerWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_6dp);
        // The hint is twice as tall as it is wide: if 6dp resolves to 12 px, it is 12×24 px.
        final int triggerHeight = 2 * triggerWidth;
        header.setFloatDrawable(triggerDrawable);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int firstCompletelyVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // The hint shows only while the first column is fully visible, that is, while the
                // header is scrolled to its start. Once the header has scrolled away from the
                // start, it is hidden.
                if (firstCompletelyVisibleItem == 0) {

                    // Places the hint one and a half widths in from the header's right edge and
                    // centres it on header top plus height. A right edge of 1080, a width of 12, a
                    // top of 0 and a height of 100 give left 1062 and top (0 + 100 - 24) / 2 = 38.
                    final int left = header.getRight() - triggerWidth - triggerWidth / 2;
                    final int top = (header.getTop() + header.getHeight() - triggerHeight) / 2;
                    triggerDrawable.setBounds(left, top, left + triggerWidth, top + triggerHeight);

                    // The hint also stays hidden while there are no request params.
                    final boolean positiveScroll = !TextUtils.isEmpty(requestParams);
                    triggerDrawable.setVisible(positiveScroll, true);

                } else {
                    triggerDrawable.setVisible(false, true);
                }
            }
        });
    }


    /**
     * Gives the adapter the list view and installs it as the list's adapter; prefetch calls from
     * it then reach sendRequest.
     */
    public void setAdapter(BodyAdapter adapter) {
        this.bodyAdapter = adapter;

        bodyAdapter.attachListView(listView);
        listView.setAdapter(bodyAdapter);
    }

    protected void sendRequest(ColumnTableConfig cfgTableData, String requestParams) {
        // An empty param string or a missing config makes this a no-op, which is how an empty
        // self-stock list suppresses all traffic.
        if (TextUtils.isEmpty(requestParams) || cfgTableData == null) return;
        final int sortColumn = headerAdapter.getSortColumn();
        // Each replaceFirst replaces the text after its key up to the next line break, and a key
        // missing from the template is simply not added. Descending maps to sortorder=0 and
        // ascending to 1; the paging window comes from the body adapter's prefetch start and
        // count.
        requestParams = requestParams.replaceFirst("sortorder=(.*)", "sortorder=" + (headerAdapter.isSortDescending() ? 0 : 1));
        requestParams = requestParams.replaceFirst("sortid=(.*)", "sortid=" + sortColumn);
        requestParams = requestParams.replaceFirst("startrow=(.*)", "startrow=" + bodyAdapter.getPrefetchStart());
        requestParams = requestParams.replaceFirst("rowcount=(.*)", "rowcount=" + bodyAdapter.getPrefetchCount());

        // Sort column -1 (unsorted) means realtime. For example, after a click on an ascending
        // column the request carries newrealtime=1 and is subscribed, while any sorted column
        // gives newrealtime=0.
        boolean realtime = sortColumn == -1;
        requestParams = requestParams.replaceFirst("newrealtime=(.*)", "newrealtime=" + (realtime ? 1 : 0));

        if (realtime) {
            MiddlewareProxy.subscribeRequest(cfgTableData.getRequestId(),
                cfgTableData.getRequestType(),
                ClientInstanceRegistry.tryAllocateInstanceId(this),
                requestParams, true, false, cfgTableData.getColumnTypes(), null, 1);
        } else {
            // A sorted snapshot first drops any existing subscription through onBackground, then
            // buffers and sends the one-off request.
            onBackground();
            MiddlewareProxy.justAddRequestToBufferForRealdata(cfgTableData.getRequestId(),
                cfgTableData.getRequestType(),
                ClientInstanceRegistry.tryAllocateInstanceId(this),
                requestParams);
            MiddlewareProxy.request(cfgTableData.getRequestId(),
                cfgTableData.getRequestType(),
                ClientInstanceRegistry.tryAllocateInstanceId(this),
                requestParams);
        }
    }

    /**
     * Working request template. An empty value means this table has nothing to request, which also
     * hides the sort arrows and the scroll hint.
     */
    String requestParams = "";

    ColumnTableConfig baseDataCollect;

    public ColumnTableConfig getBaseDataCollect() {
        return baseDataCollect;
    }

    /**
     * Switching to a different config unsubscribes the old one and clears the body, while passing
     * the same config again keeps the rows. The argument must not be null, because its extra text
     * is read unconditionally. Nothing is sent here; sending is left to request, onForeground or
     * prefetch.
     */
    public void setBaseDataCollect(ColumnTableConfig baseDataCollect) {
        requestParams = "";
        if (this.baseDataCollect != null && this.baseDataCollect != baseDataCollect) {
            onBackground();
            bodyAdapter.reset();
        }
        this.baseDataCollect = baseDataCollect;
        requestParams = baseDataCollect.getExtraText();
        headerAdapter.notifyDataSetChanged();
        bodyAdapter.notifyDataSetChanged();
    }

    /**
     * Variant for the self-selected stock list: the template is filled with the list's codes and
     * markets and with the config's column order.
     */
    public void setSelfBaseDataCollect(ColumnTableConfig baseDataCollect) {
        requestParams = "";
        if (this.baseDataCollect != null && this.baseDataCollect != baseDataCollect) {
            onBackground();
            bodyAdapter.reset();
        }
        this.baseDataCollect = baseDataCollect;
        final Vector<EQBasicStockInfo> stockInfoList = MiddlewareProxy.getSelfStockInfoList();
        Drawable drawable = getHeader().getFloatDrawable();
        // With no stocks, requestParams stays empty, so later sendRequest calls do nothing. In
        // that case the hint is hidden, the subscription is dropped and the rows are cleared.
        if (stockInfoList == null || stockInfoList.isEmpty()) {
            if (drawable != null) {
                drawable.setVisible(false, true);
            }
            headerAdapter.notifyDataSetChanged();
            onBackground();
            bodyAdapter.reset();
            return;
        }
        requestParams = baseDataCollect.getExtraText();
        StringBuilder sb = new StringBuilder();
        StringBuilder mb = new StringBuilder();
        // Each value is followed by '|', the last one included: codes X and Y give stocklist=X|Y|,
        // and column types {55, 4} give columnorder=55|4|.
        for (EQBasicStockInfo stockInfo : stockInfoList) {
            sb.append(stockInfo.getCode());
            sb.append("|");
            mb.append(stockInfo.getMarket());
            mb.append("|");
        }
        int[] column = baseDataCollect.getColumnTypes();
        StringBuilder cb = new StringBuilder();
        for (int co : column) {
            cb.append(co);
            cb.append("|");
        }
        requestParams = requestParams.replaceFirst("columnorder=(.*)", "columnorder=" + cb);
        requestParams = requestParams.replaceFirst("marketlist=(.*)", "marketlist=" + mb);
        requestParams = requestParams.replaceFirst("stocklist=(.*)", "stocklist=" + sb);
        headerAdapter.notifyDataSetChanged();
        bodyAdapter.notifyDataSetChanged();
        // The hint is shown again only once there is a non-empty list to request.
        if (drawable != null) {
            drawable.setVisible(true, true);
        }
    }

    /**
     * Does nothing without a config. sendRequest also calls this before any sorted request.
     */
    public void onBackground() {
        ColumnTableConfig collect = getBaseDataCollect();
        if (collect != null) {
            // This unsubscribes by the config's request id and request type for this table.
            MiddlewareProxy.unSubscribe(collect.getRequestId(), collect.getRequestType(), this);
        }
    }

    /**
     * Resends the current params with the present sort and paging state, and returns without a
     * config.
     */
    public void onForeground() {
        ColumnTableConfig collect = getBaseDataCollect();
        if (collect == null) {
            return;
        }
        sendRequest(collect, requestParams);
    }

    @Override
    public void request() {
        sendRequest(baseDataCollect, requestParams);
    }

    @Override
    public void receive(ResponseData data) {
        if (data instanceof StuffTableStruct) {
            TableData tableData = TableDataBuilder.buildTableData(data, getBaseDataCollect(), null);
            if (tableData == null) {
                return;
            }
            bodyAdapter.setData(tableData);
        }
    }

    HeaderAdapter headerAdapter;

    /**
     * Holds the sort state that sendRequest and the click handler read, and supplies one header
     * cell per configured column.
     */
    public class HeaderAdapter extends CellAdapter<CellViewHolder> {

        /**
         * Every column gets a quarter of the screen width, for example 270 px on a 1080 px screen;
         * the value is fixed when the adapter is created.
         */
        private int columnWidth = ScreenSizeUtils.getScreenWidth(getContext()) / 4;

        /**
         * 当前正在排序的列
         */
        private int sortColumn = 68;

        /**
         * 降序/升序
         */
        private boolean sortDescending = true;

        public int getSortColumn() {
            return sortColumn;
        }

        public void setSortColumn(int sortColumn) {
            this.sortColumn = sortColumn;
        }

        public boolean isSortDescending() {
            return sortDescending;
        }

        public void setSortDescending(boolean sortDescending) {
            this.sortDescending = sortDescending;
        }

        @Override
        public CellViewHolder onCreateCell(ViewGroup parent, int viewType) {
            // Type 55, the name column, uses its own header layout.
            if (viewType == 55) {
                return new CellViewHolder(getContext(), R.layout.view_funds_flow_table_header_name);
            }
            return new CellViewHolder(getContext(), R.layout.view_funds_flow_table_header);
        }

        @Override
        public void onBindCell(CellViewHolder holder, int position) {
            TextView text = (TextView) holder.getItemView().findViewById(com.evtanix.android.futures.R.id.text);
            // Assumes baseDataCollect is set, since only getCount guards against null.
            text.setText(baseDataCollect.columnNames[position]);
        }

        @Override
        public int getCellWidth(int column) {
            return columnWidth;
        }

        @Override
        public int getCellType(int column) {
            // Cell types are the config's column type ids; the sort state compares against them
            // and sendRequest sends them as sortid.
            return
                baseDataCollect.columnTypes[column];
        }

        @Override
        public int getCount() {
            return baseDataCollect == null ? 0 : baseDataCollect.columnNames.length;
        }

        @Override
        public Object getItem(int index) {
            return null;
        }
    }

    /**
     * Renders rows from the TableData passed to setData. Rows are TableListItem views and cells
     * are bound by column type.
     */
    public class BodyAdapter extends ScrollTableAdapter<RowViewHolder, CellViewHolder> {

        /**
         * The offset and count arguments are not read here; sendRequest takes the window from
         * getPrefetchStart and getPrefetchCount instead.
         */
        @Override
        public void prefetch(int startOffset, int count) {
            // 预加载数据
            sendRequest(baseDataCollect, requestParams);
        }

        @Override
        public CellViewHolder onCreateCell(ViewGroup parent, int viewType) {
            // Type 55 is the name/code cell, and every other type shares the value layout.
            if (viewType == 55) {
                return new CellViewHolder(parent.getContext(), R.layout.view_hangqing_table_cell_name);
            } else {
                return new CellViewHolder(parent.getContext(), R.layout.view_hangqing_table_cell_other);
            }
        }

        @Override
        public void onBindCell(CellViewHolder holder, int row, int column) {


            Typeface typeface = HexinApplication.getHxApplication().getDigitalTypeFace();

            final int cellType = holder.getCellType();
            // Name cells show the name (type 55) and the code (type 4) text, plus an optional mark
            // icon.
            if (cellType == 55) {
                // 名字
                TextView name = holder.findView(R.id.name);
                name.getPaint().setTypeface(typeface);
                SuperTextView.useMediumText(name);
                name.setText(getCellText(column, 55));

                // 代码
                TextView code = holder.findView(R.id.code);
                code.getPaint().setTypeface(typeface);
                code.setText(getCellText(column, 4));

                // 标识
                ImageView markView = holder.findView(R.id.mark);
                final int cellKind = getCellKind(column);
                // The tag caches the mark kind shown last. If it matches, the icon is already
                // correct and the bitmap work is skipped; name and code are set before this early
                // return, so they are always refreshed.
                Object tag = markView.getTag();
                if (tag instanceof Integer
                    && (Integer) tag == cellKind) {
                    return;
                }
                markView.setTag(cellKind);
                // Kind -1 means no mark.
                if (cellKind == -1) {
                    markView.setVisibility(GONE);
                } else {
                    markView.setVisibility(VISIBLE);
                    Bitmap bitmap = null;
                    switch (cellKind) {
                        case 10: // 主力
                            bitmap = ThemeManager.getTransformedBitmap(
                                holder.getContext(),
                                -2,
                                ThemeManager.getDrawableRes(R.drawable.theme_zhuli_icon)
                            );
                            break;
                        case 11: // 延
                            bitmap = ThemeManager.getTransformedBitmap(
                                holder.getContext(),
                                -2,
                                ThemeManager.getDrawableRes(R.drawable.theme_delay_icon)
                            );
                            break;
                    }
                    // Kinds other than 10 and 11 give no bitmap. The tag is cleared so the next
                    // bind tries again instead of matching the cache.
                    if (bitmap == null) {
                        markView.setTag(null);
                        markView.setVisibility(GONE);
                    } else {
                        final int width = bitmap.getWidth();
                        final int height = bitmap.getHeight();
                        float targetHeight = holder.getResources().getDimension(R.dimen.hangqing_stock_logo_width);
                        // Scales the icon uniformly to the logo-height dimension: a 40 px tall
                        // bitmap with a 30 px target gives scale 0.75, so 40×40 becomes 30×30.
                        float scale = targetHeight / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        markView.setImageBitmap(bitmap);
                    }
                }
            } else {
                // Value cells take both their text and their color from the same cell type.
                TextView value = holder.findView(R.id.value);
                value.getPaint().setTypeface(typeface);
                value.setText(getCellText(column, cellType));
                value.setTextColor(getCellColor(column, cellType));
            }
        }

        @Override
        public Object getRowItem(int row) {
            return null;
        }

        @Override
        public RowViewHolder onCreateRow(ViewGroup parent, int viewType) {
            // Each row is a TableListItem, which also serves as the row's RowScrollHost; the cast
            // relies on TableListItem implementing that type.
            return new RowViewHolder(parent.getContext(), new TableListItem(parent.getContext())) {
                @Override
                public RowScrollHost getRowHost() {
                    return ((RowScrollHost) getItemView());
                }
            };
        }

        @Override
        public void onBindRow(RowViewHolder holder, int row) {

        }

        @Override
        public Object getCellItem(int row, int column) {
            return null;
        }
    }

}
