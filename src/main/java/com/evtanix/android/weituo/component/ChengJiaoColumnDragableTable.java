/*
 * Shows today's trades in a column-draggable table with five fixed columns. request first checks
 * login readiness. It then either subscribes through the trade service facade, whose
 * StuffTableStruct carries a JSON list under ext key 20, or sends a middleware request whose
 * StuffTableStruct carries per-column arrays. Both paths build a TableData of display strings and
 * color ints and post it as what=1 to the inherited messageHandler. MessageStruct responses go to
 * the superclass receive, and onRemove aborts any pending facade subscription.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import unnamed.BehaviorTracker;
import unnamed.ResponseData;
import unnamed.MessageStruct;
import unnamed.NumberUtils;
import unnamed.StructReceiver;
import unnamed.TableData;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.TradeOrderUtils;
import unnamed.TradeRequest;
import unnamed.TradeServiceFacade;

public class ChengJiaoColumnDragableTable extends WeiTuoBaseColumnDragableTable {

    /**
     * Column ids in display order. Their count of 5 matches the portrait column count set in
     * adjustColumnWidths.
     */
    private static final int[] columnIds = {2103, 2109, 2129, 2128, 2142};
    private final int functionId = 22806;
    private TradeRequest.ResultDispatcher<?> pendingRequest;
    /**
     * Holds a default page id until getBaseDataCollect reads the current page from the middleware;
     * the middleware request in refreshRequest uses whatever value is stored.
     */
    private int currentPageId = 12008;

    public ChengJiaoColumnDragableTable(Context context) {
        super(context);
        this.initTableHeaders();
    }

    public ChengJiaoColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initTableHeaders();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.header.setBackgroundColorResId(R.color.color_f5f5f5_212125);
        this.header.setTopDividerColorResId(-1);
        this.header.setBottomDividerColorResId(R.color.theme_line_dddddd_1b1b1e);
    }

    @Override
    public void applyTheme() {
        // Recolors only when the theme has changed since the last call, so repeated calls do
        // nothing.
        if (themeId != ThemeManager.getCurrentTheme()) {
            themeId = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_form_f8f8f8_212125));
            if (listView != null) {
                listView.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.theme_line_dddddd_1b1b1e)));
                listView.setDividerHeight(1);
            }
            if (header != null) {
                header.initTheme();
            }
        }
    }

    @Override
    public void adjustColumnWidths() {
        // The portrait layout is set to show all five columns before the widths are computed.
        this.setTotalColumnCountsPortrait(5);
        computeColumnWidths();
    }

    private void initTableHeaders() {
        // idList starts empty at construction, and headerKeys supplies the column titles used by
        // both data paths.
        this.idList.clear();
        this.headerKeys = getContext().getResources().getStringArray(R.array.weituo_chengjiao_title);
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        // Captures the current page id each time the config is built and turns header sorting off.
        this.currentPageId = MiddlewareProxy.getCurrentPageId();
        setHeaderSortAble(false);
        return new ColumnTableConfig(0, this.functionId, this.currentPageId, this.fixColumnNum, columnIds, this.headerKeys, null);
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // The tracking key depends on whether the current account is simulated, giving either
        // "monijiaoyi_xiadan_chengjiao" or "jiaoyi_xiadan_chengjiao".
        String type = TradeCalcUtil.isCurrentSimulated() ? "monijiaoyi_xiadan" : "jiaoyi_xiadan";
        BehaviorTracker.logPageToggle(type + "_chengjiao", false);
    }

    @Override
    public void onBackground() {
        super.onBackground();
    }

    @Override
    protected String getNoDataTipStr() {
        return this.getResources().getString(R.string.weituo_chengjiao_list_no_data_tip);
    }

    @Override
    public void receive(ResponseData data) {
        // Middleware path. For each column, texts and colors are copied only up to the shorter of
        // the two arrays and the row count. If getData returns 3 texts but the row count is 5,
        // rows 3 and 4 stay null in that column; a column missing either array stays null/0 in
        // every row. Ext keys 34056 and 34055 give the sticky column and header row counts, and
        // any non-digit value, including "null" from String.valueOf, falls back to 0.
        if (data instanceof StuffTableStruct) {
            StuffTableStruct struct = (StuffTableStruct) data;
            int row = struct.getRow();
            int col = struct.getCol();
            String[] headers = this.headerKeys;
            int[] columns = columnIds;
            if (columns == null || headers == null) {
                return;
            }
            ArrayList<Integer> selectedRows = new ArrayList<Integer>();
            super.collectMatchedIndexes(columns, this.idList, selectedRows);
            int colLen = columns.length;
            int[] stuffIntData = null;
            String[] stuffIntDataStr = null;
            String fixColumnStr = String.valueOf(struct.getExtData(34056));
            String headerRowStr = String.valueOf(struct.getExtData(34055));
            int fixColumn = NumberUtils.isDigits(fixColumnStr) ? Integer.valueOf(fixColumnStr) : 0;
            int headerRow = NumberUtils.isDigits(headerRowStr) ? Integer.valueOf(headerRowStr) : 0;
            int[][] numbers = new int[row][colLen];
            String[][] datas = new String[row][colLen];
            for (int i = 0; i < colLen; ++i) {
                int columnId = columns[i];
                stuffIntDataStr = struct.getData(columnId);
                stuffIntData = struct.getDataColor(columnId);
                if (stuffIntDataStr == null || stuffIntData == null) continue;
                for (int j = 0; j < row; ++j) {
                    if (j >= stuffIntDataStr.length || j >= stuffIntData.length) break;
                    datas[j][i] = stuffIntDataStr[j];
                    numbers[j][i] = stuffIntData[j];
                }
            }
            TableData tableData = new TableData(-1);
            tableData.setColumnIds(columns);
            tableData.setRowCount(row);
            // The column count comes from the struct here, whereas handleJsonList uses
            // columns.length.
            tableData.setColCount(col);
            tableData.setCells(datas);
            tableData.setNumbers(numbers);
            tableData.setStickyLeft(fixColumn);
            tableData.setColumnNames(headers);
            tableData.setStickyTop(headerRow);
            tableData.setSelectedRows(selectedRows);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = tableData;
            this.messageHandler.sendMessage(msg);
        } else if (data instanceof MessageStruct) {
            super.receive(data);
        }
    }

    @Override
    public void showTipsDialog(String title, String message) {
        ToastUtils.show(message);
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent, TableData tableData, String[] headers, int[] headerSubIds) {
        // Positions are shifted by stickyTop. With stickyTop 1, position 0 becomes -1 and gets a
        // placeholder row built from loadingText, while position 1 binds data row 0. Positions at
        // or beyond getRowCount also get the placeholder.
        int headerLen = tableData.getStickyTop();
        int viewPosition = position;
        if (headerLen > 0) {
            viewPosition = position - headerLen;
        }
        if (tableData instanceof TableData) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.column_dragable_list_item, null);
            }
            DragableListViewItem item = (DragableListViewItem) convertView;
            item.setFontType(this.fontType);
            if (viewPosition >= 0 && viewPosition < tableData.getRowCount()) {
                bindItemValues(item, viewPosition, tableData);
            } else {
                bindPlaceholderItem(item, viewPosition, tableData, tableData.buildPlaceholderRow(this.loadingText), headerSubIds);
            }
        }
        // The background is reset on every bind, including recycled views.
        convertView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_bg_f8f8f8_212125));
        return convertView;
    }

    @Override
    protected void showConfirmDialog() {
    }

    @Override
    public void request() {
        // Nothing is requested until isLoginReady reports true.
        if (!isLoginReady()) {
            return;
        }
        refreshRequest();
    }

    public void refreshRequest() {
        // A facade login selects the subscription path. Otherwise the middleware request uses the
        // stored page id, functionId and resolveId(), with empty parameters.
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            subscribeData();
        } else {
            MiddlewareProxy.request(this.currentPageId, this.functionId, resolveId(), "");
        }
    }

    private void subscribeData() {
        // The dispatcher is stored so that onRemove can abort the subscription.
        pendingRequest = TradeServiceFacade.INSTANCE.queryTodayTrades(new StructReceiver() {
            @Override
            public void receiveStruct(@NotNull ResponseData data) {
                if (data instanceof StuffTableStruct) {
                    handleStuffTable((StuffTableStruct) data);
                } else if (data instanceof MessageStruct) {
                    ChengJiaoColumnDragableTable.this.receive(data);
                }
            }
        });
    }

    private void handleStuffTable(StuffTableStruct struct) {
        // A missing ext table, or no value at key 20, ends processing without posting anything.
        Hashtable<Integer, Object> result = struct.getExtDataTable();
        if (result == null) {
            return;
        }
        List<JSONObject> list = (List<JSONObject>) result.get(20);
        if (list == null) {
            return;
        }
        handleJsonList(list);
    }

    /**
     * Facade path. The row count is the JSON list size. TradeOrderUtils supplies texts and colors
     * for each column, with 4 as the first argument, and they are copied up to the smallest of the
     * row count and both array lengths. stickyTop is 0 here, so getListItemView maps positions
     * directly to rows.
     */
    private void handleJsonList(List<JSONObject> data) {
        String[] headers = this.headerKeys;
        int[] columns = columnIds;
        if (headers == null) {
            return;
        }
        ArrayList<Integer> selectedRows = new ArrayList<Integer>();
        int row = data.size();
        super.collectMatchedIndexes(columns, this.idList, selectedRows);
        int colLen = columns.length;
        int[][] numbers = new int[row][colLen];
        String[][] datas = new String[row][colLen];
        for (int i = 0; i < colLen; ++i) {
            int columnId = columns[i];
            String[] displayTexts = TradeOrderUtils.getDisplayTexts(4, row, data, columnId);
            int[] colors = TradeOrderUtils.getColors(4, row, columnId, data);
            for (int j = 0; j < row && j < displayTexts.length && j < colors.length; ++j) {
                datas[j][i] = displayTexts[j];
                numbers[j][i] = colors[j];
            }
        }
        TableData tableData = new TableData(-1);
        tableData.setColumnIds(columns);
        tableData.setRowCount(row);
        tableData.setColCount(columns.length);
        tableData.setCells(datas);
        tableData.setNumbers(numbers);
        tableData.setStickyLeft(row);
        tableData.setColumnNames(headers);
        tableData.setStickyTop(0);
        tableData.setSelectedRows(selectedRows);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = tableData;
        // Posting to the same handler as the middleware path lets both routes share the display
        // code.
        this.messageHandler.sendMessage(msg);
    }

    @Override
    public void onRemove() {
        super.onRemove();
        if (pendingRequest != null) {
            pendingRequest.abort();
        }
    }
}
