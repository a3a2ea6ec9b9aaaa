/*
 * Column-draggable table for past trade records that fetches nothing by itself: request() is
 * empty, and data arrive only after sendRequest posts a two-field query through MiddlewareProxy.
 * receive copies the six configured columns of a reply into a TableData and hands it to
 * messageHandler as message 1; MessageStruct replies go to the base class. getListItemView binds
 * rows, shifting the position by the sticky top rows and showing placeholders outside the data
 * range. pageId is shared state: getBaseDataCollect overwrites it with the current page id, and
 * sendRequest uses whatever value it holds at that moment.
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
import unnamed.MessageStruct;
import unnamed.NumberUtils;
import unnamed.PageHeaderConfig;
import unnamed.ResponseData;
import unnamed.TableData;

public class HistoryChengJiaoColumnDragableTable extends WeiTuoBaseColumnDragableTable {
    /**
     * Default page id, replaced each time getBaseDataCollect runs.
     */
    private int pageId = 12010;
    
    private int functionId = 22321;
    
    /**
     * Fixed column order used both in the table config and in the TableData built in receive.
     */
    private static final int[] columnIds = { 2102, 4056, 2128, 2129, 2130, 2142 };

    public HistoryChengJiaoColumnDragableTable(Context context) {
        super(context);
        requestListFocus();
    }

    public HistoryChengJiaoColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestListFocus();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Clears idList and loads the column titles from resources; both constructors call it, so
     * headerKeys is set before getBaseDataCollect reads it.
     */
    private void requestListFocus() {
        idList.clear();
        headerKeys = getResources().getStringArray(R.array.weituo_history_chengjiao_title);
    }

    @Override
    public void applyTheme() {

        super.applyTheme();
    }

    @Override
    public void request() {
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        // Side effect: later sendRequest calls use this page id. Header sorting is also turned off
        // for this table.
        pageId = MiddlewareProxy.getCurrentPageId();
        setHeaderSortAble(false);
        return new ColumnDragableTable.ColumnTableConfig(0, functionId, pageId, PAGE_TYPE_FUNCTION_VIEW, columnIds,
                headerKeys, null);
    }

    @Override
    public void onForeground() {
        checkLoginBeforeRequest();
        super.onForeground();
    }

    // 设置无数据显示的提示
    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.trade_history_query_nodata);
    };

    @Override
    public void receive(ResponseData response) {
        if (response instanceof StuffTableStruct) {
            StuffTableStruct smDataTableStruct = (StuffTableStruct) response;
            int row = smDataTableStruct.getRow();
            int col = smDataTableStruct.getCol();
            String[] headerKeys = this.headerKeys;
            int[] ids = columnIds;
            if (ids == null || headerKeys == null) {
                return;
            }
            ArrayList<Integer> selectItems = new ArrayList<Integer>();
            collectMatchedIndexes(ids, idList, selectItems);
            
            int colIdsLen = ids.length;
            // 获得固定行列
            String fcs = String.valueOf(smDataTableStruct.getExtData(34056));
            String frs = String.valueOf(smDataTableStruct.getExtData(34055));
            int firstColSticky = 0;
            int firstRowSticky = 0;
            if (NumberUtils.isDigits(fcs)) {
                firstColSticky = Integer.valueOf(fcs);
            }
            if (NumberUtils.isDigits(frs)) {
                firstRowSticky = Integer.valueOf(frs);
            }

            // Cells default to null and colours to 0, which is what a skipped column or a short
            // column array leaves behind.
            int[][] inums = new int[row][colIdsLen];
            String[][] stableData = new String[row][colIdsLen];
            for (int j = 0; j < colIdsLen; j++) {
                int colId = ids[j];
                String[] scolData = smDataTableStruct.getData(colId);
                int[] icolData = smDataTableStruct.getDataColor(colId);

                // A column missing either its text or its colours is skipped entirely.
                if (null == scolData || null == icolData) {
                    continue;
                }

                for (int i = 0; i < row; i++) {
                    // Stops at the shorter of the two arrays; for example, with 10 rows and 8
                    // strings only rows 0 to 7 are filled.
                    if (i >= scolData.length || i >= icolData.length) {
                        break;
                    }
                    stableData[i][j] = scolData[i];
                    inums[i][j] = icolData[i];
                }
            }

            TableData tableData = new TableData(-1);
            tableData.setColumnIds(ids);
            tableData.setRowCount(row);
            tableData.setColCount(col);
            tableData.setCells(stableData);
            tableData.setNumbers(inums);
            tableData.setStickyLeft(firstColSticky);
            tableData.setColumnNames(headerKeys);
            tableData.setStickyTop(firstRowSticky);
            tableData.setSelectedRows(selectItems);

            // Handed to messageHandler instead of being applied here, so the table is updated on
            // that handler's thread.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = tableData;
            messageHandler.sendMessage(msg);

        } else if (response instanceof MessageStruct) {
            super.receive(response);
        }
    }


   //显示提示的dialog
   @Override
   public void showTipsDialog(String title, String message) {
       // Only one tips dialog is shown at a time: a visible one is dismissed before the new one is
       // built.
       if (dialog != null && dialog.isShowing()) {
           dialog.dismiss();
       }
       dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message,
               getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));
       // When the factory returns no dialog, nothing is shown.
       if (dialog == null) {
           return;
       }
       View confirmBtn = dialog.findViewById(R.id.ok_btn);
       confirmBtn.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               dialog.dismiss();
           }
       });
       dialog.show();
   }

    @Override
    protected void showConfirmDialog() {
        //此界面无需询问
    }

    /**
     * Both bounds must be non-empty, or nothing is sent. For start S and end E, the text is
     * ctrlcount=2, ctrlid_0=34574, ctrlvalue_0=S, ctrlid_1=34575, ctrlvalue_1=E, joined by CRLF.
     */
    public void sendRequest(String start, String end) {
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            String sb = "ctrlcount=2\r\n" +
                    "ctrlid_0=34574\r\n" +
                    "ctrlvalue_0=%1$s\r\n" +
                    "ctrlid_1=34575\r\n" +
                    "ctrlvalue_1=%2$s";

            String send = String.format(sb, start, end);
            int rid = resolveId();
            //发送
            MiddlewareProxy.request(pageId, functionId, rid, send);
        }
    }

    /**
     * Row clicks do nothing on this screen.
     */
    @Override
    public void performOnItemClickUserDefined(AdapterView<?> adapterView, View view,
                                              int position, long id, EQBasicStockInfo info) {

    }


    /**
     * 获取列表条目视图
     */
    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent, TableData tableData, String[] newsIndex, int[] newsIndexID) {

        int rowPos = position;

        //减去顶部固定行数，得到实际数据行
        int firstRowPos = tableData.getStickyTop();
        // With 1 sticky top row, position 3 maps to data row 2, and position 0 maps to -1, which
        // takes the placeholder branch below.
        if(firstRowPos>0){
            rowPos = position-firstRowPos;
        }
        // 检查TableData是否是所支持的类型
        if (!(tableData instanceof TableData)) {
            // Reached only when tableData is null, since instanceof is false for null.
            return convertView;
        }

        DragableListViewItem view;
        if (convertView == null) {
            // 载入布局
            view = (DragableListViewItem) inflater.inflate(
                    R.layout.column_dragable_list_item, null);
        } else {
            view = (DragableListViewItem) convertView;
        }

        //设置字体类型
        view.setFontType(fontType);

        // 此条目是在有效区间
        if (rowPos >= 0 && rowPos < tableData.getRowCount()) {
            //绑定对应数据
            bindItemValues(view, rowPos, tableData);

        } else {
            // 此条目超过有效区间，显示空条目
            String[] placeholders = tableData.buildPlaceholderRow(loadingText);
            // Rows outside 0 to rowCount - 1 show a row built from loadingText.
            bindPlaceholderItem(view, rowPos, tableData, placeholders, newsIndexID);
        }
        //设置不同逐行背景色
        applyRowBackground(view, rowPos);
        return view;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // This table supplies no page header config.
        return null;
    }
}
