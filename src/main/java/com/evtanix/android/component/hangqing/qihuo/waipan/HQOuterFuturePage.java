/*
 * Shows the outer-market futures list as a draggable-column table whose rows come from a server
 * subscription built from a locally held list of contracts. After inflation the page styles its
 * header, starts observing the "abroad" futures LiveData and triggers a refresh of that list on an
 * IO thread. Each list change rebuilds the pipe-separated code and market strings and
 * resubscribes, and getExtrRequestStr folds those strings and the column order into the request
 * text. Row clicks look the contract up in the same list, save the list, then open the target page
 * with the contract's market.
 */
package com.evtanix.android.component.hangqing.qihuo.waipan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import com.evtanix.android.component.hangqing.qihuo.SelfSelectionColumnDragableTable;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.List;

import unnamed.FuturesItem;
import unnamed.FuturesListManager;
import unnamed.GotoUnknownFrameAction;
import unnamed.MarketTypeUtils;
import unnamed.PendingAction;
import unnamed.CurveSeries;
import unnamed.LabelList;
import unnamed.StockColumnConfigs;
import unnamed.TableData;
import unnamed.UiManager;

public class HQOuterFuturePage extends SelfSelectionColumnDragableTable {
    /**
     * 请求的数据
     */
    private ColumnDragableTable.ColumnTableConfig requestStruct = StockColumnConfigs.getOuterFutureConfig();
    /**
     * Holds the shared "abroad" futures list. It is assigned in subscribeData during
     * onFinishInflate and is null until then.
     */
    private LiveData<List<FuturesItem>> stockLiveData;
    /**
     * Registered with observeForever, so it stays attached until onRemove removes it. Each
     * delivered list rebuilds the request strings and resubscribes.
     */
    private Observer<List<FuturesItem>> stockObserver = list -> {
        onStockDataChanged(list);
    };

    /**
     * Reused buffers for the extra request parameters: the column order, the contract codes and
     * their markets. Codes and markets follow the order of the futures list.
     */
    private StringBuilder columnOrderStr = new StringBuilder();
    private StringBuilder stockListStr = new StringBuilder();
    private StringBuilder marketListStr = new StringBuilder();
    // 以下成员在列表中需要用到:
    // 代码列的下标
    private int priceColumnIndex = -1;
    // 名称列的下标
    private int nameColumnIndex = -1;


    public HQOuterFuturePage(Context context) {
        super(context);
    }

    public HQOuterFuturePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onStockDataChanged(List<FuturesItem> list) {
        onListUpdated(list);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Styles the header, starts observing the futures list and kicks off its refresh. This
        // runs once per inflation.
        showConfirmDialog();
    }

    @Override
    public void onForeground() {
        // Resolves the name and code column indexes before the superclass foreground handling
        // runs, so getColumnValue can match codes to names.
        requestListFocus();
        super.onForeground();
    }

    @Override
    public void onBackground() {
        super.onBackground();
        // Stops the table's live subscription while the page is hidden and releases row animations
        // held by the adapter.
        MiddlewareProxy.unSubscribe(dataCollect.getRequestId(), dataCollect.getRequestType(), this);
        ColumnDragableTable.TableAdapter simpleListAdapter = getSimpleListAdapter();
        if (simpleListAdapter != null) {
            simpleListAdapter.releaseAnimations();
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Detaches the observeForever observer. Without this step the lambda, which captures this
        // page, would stay registered and keep resubscribing after removal.
        stockLiveData.removeObserver(stockObserver);
        MiddlewareProxy.unSubscribe(requestStruct.getRequestId(), requestStruct.getRequestType(), this);
    }


    @Override
    public void adjustColumnWidths() {
        // 设置竖屏显示列数
        setTotalColumnCountsPortrait(4);
        computeColumnWidths();
    }

    @Override
    public void request() {
        // Requests always go through resubscribe, which drops any existing subscription first.
        resubscribe();
    }

    @Override
    public void defaultRequest() {
        // Re-setting the current adapter resets the list's state; the list then jumps to the first
        // row and restores its horizontal scroll before subscribing again.
        if (listView != null) {
            listView.setAdapter(listView.getAdapter());
            listView.setSelection(0);
            listView.scrollXRestore();
        }
        resubscribe();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored until both the table data and the request config exist.
        if (getModel() == null || getBaseBaseDataCollect() == null) {
            return;
        }
        if (view instanceof DragableListViewItem) {
            DragableListViewItem itemView = (DragableListViewItem) view;
            EQBasicStockInfo stockInfo = itemView.getStockInfo();
            if (stockInfo != null && !TextUtils.isEmpty(stockInfo.getCode())) {
                // Finds the contract with this code in the observed futures list. A row whose code
                // is not in that list is ignored, because that list supplies the market.
                FuturesItem foreignStock = buildCodeListWithout(stockInfo.getCode());
                if (foreignStock == null) {
                    return;
                }
                int selfIndex = position;
                // The clicked position becomes the starting index of the saved list, and the
                // contract's market travels with the page action.
                executeStockAction(selfIndex, 2351, stockInfo, foreignStock.getMarket());
            }
        }
    }

    @Override
    public int getStockType(TableData tableData, int position) {
        // On the page with id 2203, no row gets a special type.
        if (MiddlewareProxy.getCurrentPageId() == 2203) {
            return -1;
        }
        if (tableData != null) {
            int[] idArray = tableData.getColumnIds();
            String[][] data = tableData.getCells();
            if (position >= data.length) {
                return -1;
            }
            // The code defaults to the text "-1", so an option check reached before the code
            // column still gets a non-null value. The result depends on column order, since the
            // code is only known once its column has been passed.
            String code = String.valueOf(-1);
            for (int i = 0; i < idArray.length; i++) {
                if (idArray[i] == 4) {
                    // 代码
                    code = data[position][i];
                } else if (idArray[i] == 34393) {
                    String type = data[position][i];
                    // A type cell equal to the text "1048576" marks the row as type 10, which is
                    // returned at once.
                    if (TextUtils.equals(String.valueOf(1048576L), type)) {
                        return 10;
                    }
                } else if (idArray[i] == 34338 && MarketTypeUtils.isOptionOrSpreadPair(data[position][i], code)) {
                    return 11;
                }
            }
        }
        // Returns -1 when tableData is null, when the row is out of range or when no column
        // matched.
        return -1;
    }


    //请求时附带其他参数
    @Override
    public String getExtrRequestStr(boolean isRealTime) {
        StringBuilder sb = new StringBuilder();
        // Refreshes columnOrderStr from the current column types. When there are none, the
        // previous text is kept.
        buildColumnOrder();
        // Each parameter is a key=value line ended by CRLF. For example, column types 55 and 4
        // give "columnorder=55|4|", with the trailing pipe kept.
        sb.append("columnorder=").append(columnOrderStr).append("\r\n");
        // newrealtime=1 is sent only while no sort column is set.
        if (!isSortStateSet()) {
            sb.append("newrealtime=1").append("\r\n");
        }
        // stocklist and marketlist come from the last futures list delivered to the observer, and
        // they are empty before the first delivery.
        sb.append("selfstockcustom=1").append("\r\n")
                .append("stocklist=").append(stockListStr).append("\r\n")
                .append("marketlist=").append(marketListStr).append("\r\n");
        return sb.toString();
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        // Without a current page the config is returned unchanged. Otherwise its request id is set
        // to the current page id, which resubscribe later compares against
        // MiddlewareProxy.getCurrentPageId().
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null || uiManager.getCurrentPage() == null) {
            return requestStruct;
        }
        int requestId = uiManager.getCurrentPage().getPageId();
        requestStruct.setRequestId(requestId);
        requestStruct.setPageType(1);
        requestStruct.setCtrlId(4044);
        return requestStruct;
    }

    @Override
    public void saveStockListStruct(int defaultFirstIndex, TableData data) {
        // The saved list follows the local futures list order only when no sort is active. A
        // sorted table, or a null or empty list, falls back to the superclass behaviour.
        List<FuturesItem> foreignStocks = stockLiveData.getValue();
        if (isSortStateSet() || foreignStocks == null || foreignStocks.isEmpty()) {
            super.saveStockListStruct(defaultFirstIndex, data);
            return;
        }
        LabelList nameLabels = new LabelList();
        LabelList valueLabels = new LabelList();
        LabelList extrLabels = new LabelList();
        for (int i = 0; i < foreignStocks.size(); i++) {
            FuturesItem stock = foreignStocks.get(i);
            if (stock == null) {
                continue;
            }
            // 从列表数据中取合约名称
            String titleLabel = getColumnValue(data, stock.getCode());
            // Only a real local name counts: an empty name, "--" or "null" is ignored, which
            // leaves the table name as the label.
            if (!TextUtils.isEmpty(stock.getName()) && !"--".equals(stock.getName()) && !"null".equals(stock.getName())) {
                // The local name is used when the table has no name or agrees with it. When the
                // two differ, the table name wins and is written back to the cached stock info.
                // For example, local "A" with table "B" labels the row "B" and renames the cached
                // entry to "B".
                if (TextUtils.equals(stock.getName(), titleLabel) || TextUtils.isEmpty(titleLabel) || "null".equals(titleLabel) || "--".equals(titleLabel)) {
                    titleLabel = stock.getName();
                } else {
                    // 更新合约对应的名称
                    EQBasicStockInfo basicStockInfo = MiddlewareProxy.getStockInfo(stock.getCode());
                    if (basicStockInfo != null) {
                        basicStockInfo.setName(titleLabel);
                    }
                }
            }
            // The three label lists stay index-aligned, holding one name, code and market per
            // non-null contract.
            nameLabels.add(titleLabel);
            valueLabels.add(stock.getCode());
            String market = stock.getMarket();
            if (TextUtils.isEmpty(market)) {
                // Falls back to the market known for the code, or to an empty string, so every row
                // still gets an extra label.
                market = MiddlewareProxy.getStockMarket(stock.getCode());
                if (market == null) {
                    market = "";
                }
                extrLabels.add(market);
            } else {
                extrLabels.add(stock.getMarket());
            }
        }
        CurveSeries labelListStruct = new CurveSeries();
        // The index passed in, such as the clicked row position, is stored through setCount.
        labelListStruct.setCount(defaultFirstIndex);
        labelListStruct.setNames(nameLabels);
        labelListStruct.setValues(valueLabels);
        labelListStruct.setExtras(extrLabels);
        labelListStruct.setFlag(false);
        MiddlewareProxy.saveTitleLabelListStruct(labelListStruct);
    }


    @SuppressLint("CheckResult")
    private void showConfirmDialog() {
        // Enables the overlay, a fixed header column, the header restore button and long clicks.
        // Fixed header cells are left-aligned and content header cells are right-aligned.
        overlayEnabled = true;
        setHeaderFixColumnVisisble(true);
        setNeedHeaderrestoreButton(true);
        setLongClickable(true);
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(-1);
        header.setmFixedColumnGravity(Gravity.CENTER | Gravity.LEFT);
        header.setmContentColumnGravity(Gravity.CENTER | Gravity.RIGHT);
        // Starts observing the "abroad" list; each list delivered goes through onListUpdated.
        subscribeData();
        // 在IO线程中刷新外盘数据
        Observable.create((ObservableOnSubscribe<Object>) event -> {
            refreshAbroadData(event);
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }

    private static void refreshAbroadData(ObservableEmitter<Object> event) {
        FuturesListManager.getInstance().onForeground();
    }

    /**
     * 查找名称列与代码列的下标
     */
    private void requestListFocus() {
        // nameColumnIndex takes the index of column type 55 and priceColumnIndex takes the index
        // of type 4, the code column. If a type repeats, the last index wins; if it is absent, the
        // index stays -1 and getColumnValue returns "--".
        int[] columnTypes = requestStruct.getColumnTypes();
        if (columnTypes != null) {
            for (int i = 0; i < columnTypes.length; i++) {
                if (columnTypes[i] == 55) {
                    // 名称
                    nameColumnIndex = i;
                }
                if (columnTypes[i] == 4) {
                    // 代码
                    priceColumnIndex = i;
                }
            }
        }
    }

    private void subscribeData() {
        stockLiveData = FuturesListManager.getInstance().getFuturesLiveData("abroad");
        stockLiveData.observeForever(stockObserver);
    }

    private void onListUpdated(List<FuturesItem> foreignStocks) {
        // 需要重新订阅
        buildStockAndMarketLists(foreignStocks);
        resubscribe();
    }

    private void buildColumnOrder() {
        int[] columnTypes = requestStruct.getColumnTypes();
        if (columnTypes == null || columnTypes.length <= 0) {
            return;
        }
        // Cleared before appending, so repeated calls do not accumulate text.
        columnOrderStr.delete(0, columnOrderStr.length());
        for (int i = 0; i < columnTypes.length; i++) {
            columnOrderStr.append(columnTypes[i]).append("|");
        }
    }

    private boolean isSortStateSet() {
        // Sorting counts as set when saved sort state exists for this ctrl id and names a column
        // other than -1.
        return ColumnDragableTable.getSortStateData(requestStruct.getCtrlId()) != null && ColumnDragableTable.getSortStateData(requestStruct.getCtrlId()).getSortColumn() != -1;
    }

    private void buildStockAndMarketLists(List<FuturesItem> foreignStocks) {
        // Cleared even for a null or empty list, which leaves both parameters empty.
        stockListStr.setLength(0);
        marketListStr.setLength(0);
        if (foreignStocks == null || foreignStocks.isEmpty()) {
            return;
        }
        int size = foreignStocks.size();
        for (int i = 0; i < size; i++) {
            FuturesItem foreignStock = foreignStocks.get(i);
            String code = foreignStock.getCode();
            String market = foreignStock.getMarket();
            if (TextUtils.isEmpty(market)) {
                // A missing market becomes "0", so both strings keep one entry per contract. For
                // example, codes X and Y with markets "" and "7" give stocklist "X|Y" and
                // marketlist "0|7".
                market = "0";
            }
            stockListStr.append(code).append("|");
            marketListStr.append(market).append("|");
        }
        // The list is non-empty here, so there is always a trailing pipe to remove.
        stockListStr.deleteCharAt(stockListStr.length() - 1);
        marketListStr.deleteCharAt(marketListStr.length() - 1);
    }


    private void executeStockAction(int index, int pageId, EQBasicStockInfo stockInfo, String market) {
        if (stockInfo == null) {
            return;
        }
        // 保存stocklist数据列表
        saveStockListStruct(index, getModel());
        // The target frame carries the contract's market. The pending action wraps the stock info
        // and is prepared before it is attached.
        GotoUnknownFrameAction uaf = new GotoUnknownFrameAction(1, pageId, (byte) 1, market);
        PendingAction action = new PendingAction(1, stockInfo);
        action.prepare();
        uaf.setParam(action);
        MiddlewareProxy.executorAction(uaf);
    }

    private String getColumnValue(TableData data, String code) {
        String columnValue = "--";
        // Returns "--" when there are no rows, when there is no code or when either column index
        // is still unknown.
        if (data == null || data.getCells() == null || data.getCells().length == 0 ||
                code == null || priceColumnIndex == -1 || nameColumnIndex == -1) {
            return columnValue;
        }
        String[][] rowData = data.getCells();
        for (String[] item : rowData) {
            int[] columnTypes = requestStruct.getColumnTypes();
            // Rows whose width differs from the configured column count are skipped, so the stored
            // indexes stay in range for every row that is read.
            if (item.length != columnTypes.length) {
                continue;
            }
            // The first row whose code cell equals the code supplies the name.
            if (code.equals(item[priceColumnIndex])) {
                columnValue = item[nameColumnIndex];
                break;
            }
        }
        return columnValue;
    }

    /**
     * Returns the first futures item whose code matches, or null when the list is unset or has no
     * match.
     */
    private FuturesItem buildCodeListWithout(String code) {
        List<FuturesItem> foreignStocks = stockLiveData.getValue();
        if (foreignStocks == null) {
            return null;
        }
        for (FuturesItem item : foreignStocks) {
            if (code.equals(item.getCode())) {
                return item;
            }
        }
        return null;
    }

    //向server发出自定义界面请求
    private void resubscribe() {
        // The current subscription is always dropped. A new one is made only while the current
        // page id equals this config's request id, so on any other page the table ends up
        // unsubscribed.
        MiddlewareProxy.unSubscribe(requestStruct.getRequestId(), requestStruct.getRequestType(), this);
        if (MiddlewareProxy.getCurrentPageId() == requestStruct.getRequestId()) {
            String request = getRequestText(false);
            MiddlewareProxy.subscribeRequest(requestStruct.getRequestId(), requestStruct.getRequestType(), resolveId(), request, true, false, requestStruct.getColumnTypes(), null, 1);
        }
    }

    @Override
    public View getFooterView() {
        // No footer is shown for this table.
        return null;
    }
}
