/*
 * Shows historical orders as a column table. sendRequest puts a start and end date into a
 * two-control request string and sends it through MiddlewareProxy with pageId and functionId;
 * request() is empty, so no other query is started from here. receive turns a StuffTableStruct
 * into a TableData by copying each column in columnIds, then posts it to messageHandler with what
 * = 1. MessageStruct responses go to the parent. getListItemView binds rows after shifting the
 * index past the sticky top rows.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;

import unnamed.DialogFactory;
import unnamed.NumberUtils;
import unnamed.PageHeaderConfig;
import unnamed.TableData;
import unnamed.MessageStruct;
import unnamed.ResponseData;

public class HistoryWeituoColumnDragableTable extends WeiTuoBaseColumnDragableTable {

    /**
     * The order of these ids sets the column order of the cells, numbers and column ids in each
     * TableData built by receive.
     */
    private static final int[] columnIds = new int[] { 2102, 4056, 2126, 2946, 2127, 2130, 2140 };

    /**
     * Replaced by the current page id each time getBaseDataCollect runs; sendRequest uses whatever
     * value it holds at that moment.
     */
    private int pageId = 12011;
    private int functionId = 22320;

    public HistoryWeituoColumnDragableTable(Context context) {
        super(context);
        requestListFocus();
    }

    public HistoryWeituoColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestListFocus();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Called from both constructors: it empties the inherited idList and loads the header captions
     * that receive later passes on as column names.
     */
    private void requestListFocus() {
        idList.clear();
        headerKeys = getResources().getStringArray(R.array.weituo_history_weituo_title);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        pageId = MiddlewareProxy.getCurrentPageId();
        // Sorting by header is turned off, and pageId is refreshed, before the config is built
        // from functionId, columnIds and headerKeys.
        setHeaderSortAble(false);
        ColumnDragableTable.ColumnTableConfig config = new ColumnDragableTable.ColumnTableConfig(0,
                functionId,
                pageId,
                fixColumnNum,
                columnIds,
                headerKeys,
                null);

        return config;
    }

    @Override
    public void onForeground() {
        checkLoginBeforeRequest();
        super.onForeground();
    }

    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.trade_history_query_nodata);
    }

    @Override
    protected void showConfirmDialog() {

    }

    @Override
    public void performOnItemClickUserDefined(AdapterView<?> adapterView, View view, int index, long id, EQBasicStockInfo stockInfo) {

    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public void receive(final ResponseData struct) {
        // Responses that are neither StuffTableStruct nor MessageStruct are dropped without
        // effect.
        if (struct instanceof StuffTableStruct) {
            StuffTableStruct tableStuff = (StuffTableStruct) struct;
            int rowCount = tableStuff.getRowCount();
            int colCount = tableStuff.getColCount();
            String[] titleCaptions = headerKeys;
            int[] idList = columnIds;
            if (idList == null || titleCaptions == null) {
                return;
            }
            // The local idList is columnIds, while this.idList is the inherited field that
            // requestListFocus cleared; the two are compared to fill selectedRowIds.
            ArrayList<Integer> selectedRowIds = new ArrayList<>();
            collectMatchedIndexes(idList, this.idList, selectedRowIds);
            int idListLength = idList.length;
            // Both sticky values are read as text, and any value that is not all digits leaves the
            // sticky count at 0.
            String stickyLeftStr = String.valueOf(tableStuff.getExtraData(34056));
            String stickyTopStr = String.valueOf(tableStuff.getExtraData(34055));
            int stickyLeft = 0;
            int stickyTop = 0;
            if (NumberUtils.isDigits(stickyLeftStr)) {
                stickyLeft = Integer.valueOf(stickyLeftStr);
            }
            if (NumberUtils.isDigits(stickyTopStr)) {
                stickyTop = Integer.valueOf(stickyTopStr);
            }
            // Sized rows × columnIds, so any column the response lacks stays null in the cells and
            // 0 in the numbers.
            int[][] allNumberValues = new int[rowCount][idListLength];
            String[][] allCellValues = new String[rowCount][idListLength];
            int colIndex = 0;
            while (colIndex < idListLength) {
                int id = idList[colIndex];
                String[] cellValues = tableStuff.getColumnValues(id);
                int[] numberValues = tableStuff.getColumnNumbers(id);
                if (cellValues == null || numberValues == null) {
                    colIndex++;
                    continue;
                }
                int k = 0;
                // Copying stops at the shortest of rowCount and the two column arrays; for
                // example, with rowCount 10 and a column of 8 values, rows 8 and 9 stay null/0 in
                // that column.
                while (k < rowCount) {
                    if (k < cellValues.length && k < numberValues.length) {
                        allCellValues[k][colIndex] = cellValues[k];
                        allNumberValues[k][colIndex] = numberValues[k];
                        k++;
                    } else {
                        break;
                    }
                }
                colIndex++;
            }
            TableData tableData = new TableData(-1);
            tableData.setColumnIds(idList);
            tableData.setRowCount(rowCount);
            // colCount comes from the response and need not equal the number of columnIds.
            tableData.setColCount(colCount);
            tableData.setCells(allCellValues);
            tableData.setNumbers(allNumberValues);
            tableData.setStickyLeft(stickyLeft);
            tableData.setColumnNames(titleCaptions);
            tableData.setStickyTop(stickyTop);
            tableData.setSelectedRows(selectedRowIds);
            // The finished table is handed to messageHandler as what = 1 instead of being applied
            // here.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = tableData;
            messageHandler.sendMessage(msg);
        } else if (struct instanceof MessageStruct) {
            super.receive(struct);
        }
    }


    @Override
    public void showTipsDialog(String title, String messageTip) {

        // Any previous prompt is dismissed first, so at most one of these dialogs is open at a
        // time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) messageTip, getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));// 创建Dialog
        if (dialog == null) {
            return;
        }
        View okBtn = dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void request() {

    }

    /**
     * If either date is empty, nothing is sent.
     */
    public void sendRequest(String startDate, String endDate) {
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            return;
        }
        // Each date fills one control value; for example, 202301 and 202306 give
        // ctrlvalue_0=202301 and ctrlvalue_1=202306, with the lines joined by CRLF.
        String format = "ctrlcount=2\r\nctrlid_0=34574\r\nctrlvalue_0=%1$s\r\nctrlid_1=34575\r\nctrlvalue_1=%2$s";
        MiddlewareProxy.request(pageId, functionId, getInstanceId(), String.format(format, startDate, endDate));
    }

    @Override
    public View getListItemView(int index, View view, ViewGroup viewGroup, TableData currentData, String[] data, int[] numberIds) {
        // Rows above stickyTop shift the index down, so a negative or too-large index gets a
        // placeholder row built from loadingText instead of data.
        int stickyTop = currentData.getStickyTop();
        if (stickyTop > 0) {
            index -= stickyTop;
        }
        if (currentData instanceof TableData) {
            DragableListViewItem itemView;
            if (view == null) {
                view = inflater.inflate(R.layout.column_dragable_list_item, null);
                itemView = (DragableListViewItem) view;
            } else {
                itemView = (DragableListViewItem) view;
            }
            itemView.setFontType(fontType);
            if (index < 0 || index >= currentData.getRowCount()) {
                bindPlaceholderItem(itemView, index, currentData, currentData.buildPlaceholderRow(loadingText), numberIds);
            } else {
                bindItemValues(itemView, index, currentData);
            }
        }
        // The background is chosen from the shifted index, even when the row is a placeholder.
        applyRowBackground(view, index);
        return view;
    }
}
