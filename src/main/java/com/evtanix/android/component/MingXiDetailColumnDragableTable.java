/*
 * Shows a scrollable intraday detail table for one stock and loads older rows when the user
 * scrolls to the top. The stock comes from parseRuntimeParam, and getBaseDataCollect builds the
 * first request. receive sends each parsed response to messageHandler, either as a full replace
 * or, for real-time pushes, as an append at the bottom. Stopping at the top triggers
 * requestLoadMore, whose separate, lazily made client sends its rows back as a prepend. All model
 * changes go through messageHandler on the main looper, and updateData merges rows into the shared
 * model.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;

import unnamed.ResponseData;
import unnamed.DataRequester;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.ClientInstanceRegistry;
import unnamed.NumberUtils;
import unnamed.QuoteListUtils;
import unnamed.ActionArgs;
import unnamed.TableData;
import unnamed.TableDataBuilder;

/**
 * 分时明细的控件
 */

public class MingXiDetailColumnDragableTable extends ColumnDragableTable {


    private String[] headerTitles = null;
    /**
     * Column types asked for in the request and handed to parseReceiveData to choose which
     * returned columns are kept.
     */
    private final static int[] columnIds = {1, 10, 49, 71, 2515, 56};

    private final int requestId = 2600;
    private final int functionId = 1214;
    /**
     * Message codes handled by messageHandler: replace swaps in a new model, append adds rows
     * below, and prepend adds older rows above.
     */
    private final int messageReplace = 1;
    private final int messageAppend = 2;
    private final int messagePrepend = 3;

    /**
     * Merge direction for updateData: typeFirst puts the new rows before the old ones, and
     * typeSecond puts them after.
     */
    private final int typeFirst = 1;
    private final int typeSecond = 2;
    private DataRequester loadMoreClient;
    private EQBasicStockInfo stockInfo;
    /**
     * End time of the latest load-more request, kept so the prepend handler can pass the same
     * value to QuoteListUtils.updateCurveIndex.
     */
    private long endTimeStamp;

    public MingXiDetailColumnDragableTable(Context context) {
        super(context);
        initHeaderTitles();
    }

    public MingXiDetailColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderTitles();
    }

    /**
     * Runs from both constructors, so idList is reset before any request. It then holds only 56,
     * which parseReceiveData hands to TableDataBuilder.filterColumns as the list of column ids to
     * remove.
     */
    private void initHeaderTitles() {
        Resources res = getContext().getResources();
        headerTitles = res.getStringArray(R.array.mingxi_detail_table_header);
        idList.clear();

        idList.add(56);
    }
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        fontType = 2;
        // Keeps the header's fixed column visible and gives both header dividers -1 instead of a
        // color resource.
        setHeaderFixColumnVisisble(true);
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(-1);

    }

    @Override
    public void applyTheme() {
        // The work runs only when the current theme differs from the one last applied, so repeated
        // calls with the same theme change nothing.
        if (themeId != ThemeManager.getCurrentTheme()) {
            themeId = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_f5f5f5_212125));
            if (listView != null) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }

            if (header != null) {
                header.initTheme();
            }
        }
    }

    @Override
    public void adjustColumnWidths() {

        // The portrait layout is split across five columns before the widths are computed.
        setTotalColumnCountsPortrait(5);
        computeColumnWidths();
    }

    @Override
    public void parseRuntimeParam(ActionArgs requestParams) {

        super.parseRuntimeParam(requestParams);
        // Only action id 1 carries the stock; other actions leave stockInfo as it was.
        int actionId = requestParams.getActionId();
        if (actionId == 1) {
            stockInfo = (EQBasicStockInfo) requestParams.getPayload();
        }

    }
    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }
    @Override
    public ColumnTableConfig getBaseDataCollect() {
        int[] columnTypes = columnIds;
        setHeaderSortAble(false);
        // The first request asks for rows ending at time 0 with second accuracy. Without a stock,
        // the stock code sent is empty.
        String param = String.format("stockcode=%1$s\r\nendtime=%2$s\r\ntimeaccuracy=%3$s", stockInfo != null ? stockInfo.getCode() : "",
                0, "sec");
        return new ColumnTableConfig(0, functionId, requestId, 8, columnTypes, headerTitles, param);
    }
    @Override
    public String getExtrRequestStr(boolean needAddRows) {
        return null;
    }
    @Override
    public void bindItemValues(DragableListViewItem item, int position, TableData tablemodel) {
        if (tablemodel == null) {
            return;
        }
        int[] columnIds = tablemodel.getColumnIds();
        String[] cells = tablemodel.getCells()[position];
        // 初始化列是否使用自定义颜色模式
        if (columnIds != null && cells != null) {
            // Builds one mode entry per column id, all set to 1, and passes them with the row
            // colors made opaque by TableDataBuilder.
            byte[] customColorMode = new byte[columnIds.length];
            for (int i = 0; i < columnIds.length; i++) {
                customColorMode[i] = 1;
            }

            item.setValuesWithOneLine(cells, TableDataBuilder.toOpaqueColors(tablemodel.getNumbers()[position]), mColumnWidth, mColumnFixWidth, null,
                    tablemodel.selectedRows, customColorMode);
        }

    }
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        AppLog.logInfoWithCaller("MingXiDetailColumnDragableTable", "onScroll(), firstVisibleItem=" + i);

    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        AppLog.logInfoWithCaller("MingXiDetailColumnDragableTable", "onScrollStateChanged), scrollState=" + scrollState + " ,listview.getFirstVisiblePosition()=" + listView.getFirstVisiblePosition());
        // Loading fires only after scrolling has stopped with row 0 as the first visible row. A
        // fling past the top therefore sends one request, not one per scroll event.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getFirstVisiblePosition() == 0) {
            requestLoadMore();
        }
    }
    // Requests older rows ending at the timestamp of the first shown row
    private void requestLoadMore() {
        DataRequester client = getLoadMoreNetWorkClient();
        // endTimeStamp is stored before the request so that the prepend handler later sees the
        // same value. The request asks for 30 rows.
        endTimeStamp = getFirstItemTimeStamp();
        String param = String.format("stockcode=%1$s\r\nrowcount=%2$s\r\nendtime=%3$s\r\ntimeaccuracy=%4$s", stockInfo != null ? stockInfo.getCode() : "",
                30, endTimeStamp, "sec");
        // Uses the load-more client's instance id, so the reply reaches that client's receive.
        // Otherwise this table's receive would treat it as a replace or append.
        MiddlewareProxy.request(requestId, functionId, ClientInstanceRegistry.tryAllocateInstanceId(client), param);

    }
    private DataRequester getLoadMoreNetWorkClient() {

        // Created once and reused, so every load-more request shares one instance id, which
        // onRemove releases.
        if (loadMoreClient == null) {
            loadMoreClient = new DataRequester() {
                @Override
                public void request() {

                }
                @Override
                public void receive(ResponseData baseStruct) {

                    if (baseStruct instanceof StuffTableStruct) {
                        TableData tableData = parseReceiveData(baseStruct, dataCollect, idList);
                        if (tableData == null) {
                            return;
                        }
                        boolean isRealData = baseStruct.isRealData();
                        AppLog.logInfoWithCaller("MingXiDetailColumnDragableTable", "getLoadMoreNetWorkClient().receive(), isRealData=" + isRealData + " ,rows=" + tableData.getRowCount());
                        Message mes = Message.obtain();
                        // Every reply to this client becomes a prepend, whether or not it is
                        // real-time data.
                        mes.what = messagePrepend;
                        mes.obj = tableData;
                        messageHandler.sendMessage(mes);
                    }

                }

            };

        }
        return loadMoreClient;

    }
    private long getFirstItemTimeStamp() {
        // Reads the cell of column id 56 in the first row. A missing model or an unparseable cell
        // gives 0.
        if (model == null) {
            return 0;
        }
        String cell = model.getCell(0, 56);
        return NumberUtils.parseLongOrDefault(cell, 0);
    }

    @Override
    public void receive(ResponseData baseStruct) {
        if (baseStruct instanceof StuffTableStruct) {
            TableData tableData = parseReceiveData(baseStruct, dataCollect, idList);
            if (tableData == null) {
                return;
            }
            boolean isRealData = baseStruct.isRealData();
            // Real-time pushes add rows at the bottom; any other reply replaces the whole model.
            int messageTip = (isRealData) ? messageAppend : messageReplace;
            Message mes = Message.obtain();
            mes.what = messageTip;
            mes.obj = tableData;
            messageHandler.sendMessage(mes);
        }
    }
    @Override
    public View getFooterView() {
        return null;
    }
    @Override
    public boolean getItemClickAble() {
        return false;
    }
    /**
     * Bound to the main looper, so replies sent from any thread touch the adapter and list only on
     * the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messageReplace:
                    if (adapter == null) {
                        return;
                    }
                    model = (TableData) msg.obj;
                    adapter.setModel(model);
                    if (adapter.getCount() > 0) {
                        // After a replace, the list jumps to the last row; for example, 120 rows
                        // puts row 119 in view.
                        int pos = adapter.getCount() - 1;
                        listView.setSelection(pos);

                    }
                    break;
                case messageAppend:
                    if (adapter == null) {
                        return;
                    }
                    // Measured before the merge: the list follows new rows only if the user was
                    // already at the last row, so reading older rows is not interrupted.
                    boolean autoScroll = (listView.getLastVisiblePosition() == adapter.getCount() - 1);
                    TableData data = (TableData) msg.obj;
                    updateData(typeSecond, data);
                    adapter.setModel(model);
                    if (autoScroll) {
                        int pos = adapter.getCount() - 1;
                        listView.setSelection(pos);
                    }
                    break;
                case messagePrepend:
                    if (adapter == null) {
                        return;
                    }
                    TableData data2 = (TableData) msg.obj;

                    if (data2.getRowCount() > 0) {

                        QuoteListUtils.updateCurveIndex(data2, endTimeStamp);
                        // Keeps roughly the old view. With 30 older rows added, the former first
                        // row moves to index 30 and the selection goes to 28, two rows above it.
                        int curTopPosition = data2.getRowCount();
                        updateData(typeFirst, data2);
                        adapter.setModel(model);
                        listView.setSelection(curTopPosition - 2);
                    }

                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onRemove() {
        super.onRemove();
        // Pending messages are dropped so that no model update runs after removal; then the
        // load-more client's instance id is freed.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        ClientInstanceRegistry.releaseInstanceId(loadMoreClient);
    }

    public static TableData parseReceiveData(ResponseData baseStruct, ColumnTableConfig columnTableConfig, ArrayList<Integer> removeColumnIds) {
        // Returns null for a missing or non-table response, or for a config without column types.
        if (baseStruct == null || !(baseStruct instanceof StuffTableStruct) || columnTableConfig == null || columnTableConfig.columnTypes == null) {
            return null;
        }
        ArrayList<Integer> selectedRows = new ArrayList<Integer>();
        int[] columnTypes = columnTableConfig.columnTypes;
        int[] columnIds = null;
        int ctrlId = columnTableConfig.ctrlId;
        String[] columnNames = columnTableConfig.columnNames;

        StuffTableStruct stuffTableStruct = (StuffTableStruct) baseStruct;
        int rowCount = stuffTableStruct.getRowCount();
        int colCount = stuffTableStruct.getColCount();
        //过滤数据解析的列
        columnIds = TableDataBuilder.filterColumns(stuffTableStruct.getDataIds(), columnTypes, removeColumnIds, selectedRows);
        int[][] numbers = new int[rowCount][columnIds.length];
        String[][] cells = new String[rowCount][columnIds.length];
        // 解析每列数据
        for (int i = 0; i < columnIds.length; i++) {
            int cid = columnIds[i];
            String[] recieveCellStr = stuffTableStruct.getData(cid);
            int[] recieveCellNum = stuffTableStruct.getDataColor(cid);
            // A column with no text or no color data stays null and 0 in every row.
            if (recieveCellStr == null || recieveCellNum == null) {
                continue;
            }
            // Each copy stops at the shortest of rowCount and the two returned arrays.
            for (int k = 0; k < rowCount && k < recieveCellStr.length && k < recieveCellNum.length; k++) {
                cells[k][i] = recieveCellStr[k];
                numbers[k][i] = recieveCellNum[k];
            }
        }
        TableData tableData = new TableData(ctrlId);

        tableData.columnIds = columnIds;

        tableData.rowCount = rowCount;

        tableData.colCount = colCount;

        tableData.cells = cells;
        tableData.numbers = numbers;
        tableData.columnNames = columnNames;
        tableData.selectedRows = selectedRows;
        // stickyLeft is set to the row count, as updateData also does after each merge.
        tableData.stickyLeft = rowCount;
        tableData.stickyTop = 0;
        return tableData;
    }
    private void updateData(int type, TableData tableData) {
        if (tableData == null) {
            return;
        }

        // Nothing is merged without an existing model that has column ids, so an append or prepend
        // arriving before the first replace is dropped.
        if (model != null && model.columnIds != null) {
            int newColumnCount = model.columnIds.length;
            String[][] newCell = null;
            int[][] newNumbers = null;

            int oldRowCount = model.getRowCount();
            int appendRowCount = tableData.getRowCount();
            // Example: 100 old rows and 30 new rows give 130. typeFirst puts the new rows at 0–29
            // and the old rows at 30–129; typeSecond does the reverse. Row width follows the
            // model's column count.
            int totalRowCount = oldRowCount + appendRowCount; // 将更新totalRowCount
            newCell = new String[totalRowCount][newColumnCount];
            newNumbers = new int[totalRowCount][newColumnCount];

            if (type == typeSecond) {
                for (int i = 0; i < oldRowCount; i++) {
                    newCell[i] = model.getCellRow(i);
                    newNumbers[i] = model.getNumberRow(i);
                }
                for (int i = oldRowCount, k = 0; i < totalRowCount; i++, k++) {
                    newCell[i] = tableData.getCellRow(k);
                    newNumbers[i] = tableData.getNumberRow(k);
                }


            } else if (type == typeFirst) {
                for (int i = 0; i < appendRowCount; i++) {
                    newCell[i] = tableData.getCellRow(i);
                    newNumbers[i] = tableData.getNumberRow(i);
                }
                for (int i = appendRowCount, k = 0; i < totalRowCount; i++, k++) {
                    newCell[i] = model.getCellRow(k);
                    newNumbers[i] = model.getNumberRow(k);
                }

            }


            model.rowCount = totalRowCount;
            model.cells = newCell;
            model.numbers = newNumbers;
            model.stickyLeft = totalRowCount;

        }
    }
}
