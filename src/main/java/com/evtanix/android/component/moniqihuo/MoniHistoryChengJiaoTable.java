/*
 * Lists simulated historical trades in a column-dragable table. refreshRequest sends one request
 * carrying a date for the fixed function id. receive turns the returned StuffTableStruct into a
 * TableData holding the columns in columnIds, per-cell colors and sticky offsets, and posts it to
 * messageHandler. When rows are drawn, getListItemView maps list positions to data rows past the
 * sticky top rows. bindItemValues then rounds or formats a few columns and recolors one by sign
 * before handing the row to the item view.
 */
package com.evtanix.android.component.moniqihuo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.android.weituo.component.WeiTuoBaseColumnDragableTable;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;

import unnamed.MessageStruct;
import unnamed.NumberUtils;
import unnamed.ResponseData;
import unnamed.TableData;
import unnamed.TableDataBuilder;
import unnamed.ToastUtils;

/**
 * 历史成交列表
 */

public class MoniHistoryChengJiaoTable extends WeiTuoBaseColumnDragableTable {

    /**
     * This order is the order of cells and colors in every row built by receive, and these ids
     * select the columns that bindItemValues reformats.
     */
    private static final int[] columnIds = { 2103, 3910, 3911, 2128, 2129, 2110, 4001, 2967, 2141, 2142, 2108 };
    /**
     * Replaced with the middleware's current page id each time getBaseDataCollect runs.
     */
    private int currentPageId = 12036;
    /**
     * Used both in the table config and in every refreshRequest.
     */
    private int functionId = 22829;

    public MoniHistoryChengJiaoTable(Context context) {
        super(context);
        init();
    }

    public MoniHistoryChengJiaoTable(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        header.setBackgroundColorResId(ThemeManager.getColor(getContext(), R.color.theme_form_f8f8f8_212125));
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(ThemeManager.getColor(getContext(), R.color.theme_line_dddddd_1b1b1e));
        header.setTextColor(R.color.theme_text_888888_666666);
    }

    @Override
    public void applyTheme() {
        // Repaints only when the theme id differs from the last one applied, so repeated calls
        // with the same theme do nothing.
        boolean changed = false;
        if (themeId != ThemeManager.getCurrentTheme()) {
            themeId = ThemeManager.getCurrentTheme();
            changed = true;
        }
        if (changed) {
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

    private void init() {
        // Clears idList and loads the header titles from resources; both constructors run this.
        idList.clear();
        headerKeys = getContext().getResources().getStringArray(R.array.moni_history_chengjiao_title);
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        // Turns header sorting off and builds the config from functionId, the page id just read
        // and headerKeys.
        currentPageId = MiddlewareProxy.getCurrentPageId();
        setHeaderSortAble(false);
        return new ColumnDragableTable.ColumnTableConfig(-1, functionId, currentPageId, fixColumnNum, null, headerKeys, "");
    }

    @Override
    public String getNoDataTipStr() {
        return getResources().getString(R.string.moni_future_moni_nodata_tip);
    }

    @Override
    public void onForeground() {
        super.onForeground();
    }

    @Override
    public void onBackground() {
        super.onBackground();
    }

    @Override
    public void adjustColumnWidths() {
        // In portrait, four columns fit across the width before the widths are computed.
        setTotalColumnCountsPortrait(4);
        computeColumnWidths();
    }

    /**
     * Left empty, so within this class data is requested only by refreshRequest with an explicit
     * date.
     */
    @Override
    public void request() {
    }

    /**
     * 成交单请求
     */
    public void refreshRequest(String time) {
        // Sends a single control whose value is the time argument in ctrlvalue_0; an empty time
        // still sends a request, with an empty value.
        String temp = "ctrlcount=1\r\n" + "ctrlid_0=34594\r\n" + "ctrlvalue_0=%1$s";
        String param = String.format(temp, time);
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), functionId, getInstanceId(), param);
    }

    @Override
    public void receive(ResponseData responseData) {
        // Only StuffTableStruct and MessageStruct are handled; other response types are dropped.
        if (responseData instanceof StuffTableStruct) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) responseData;
            int snum = stuffTableStruct.getRowCount();
            int dataColumn = stuffTableStruct.getColCount();
            String[] title = headerKeys;

            if (columnIds != null && title != null) {
                ArrayList<Integer> selectedList = new ArrayList<Integer>();
                collectMatchedIndexes(columnIds, idList, selectedList);
                int colNum = columnIds.length;
                String leftStr = String.valueOf(stuffTableStruct.getExtData(0x8508));
                String topStr = String.valueOf(stuffTableStruct.getExtData(0x8507));
                // Sticky counts come from extension data and fall back to 0 when the text is not
                // all digits.
                int stickyLeft = NumberUtils.isDigits(leftStr) ? Integer.valueOf(leftStr) : 0;
                int stickyTop = NumberUtils.isDigits(topStr) ? Integer.valueOf(topStr) : 0;
                int[][] numbers = new int[snum][colNum];
                String[][] cells = new String[snum][colNum];
                for (int i = 0; i < colNum; i++) {
                    int columnId = columnIds[i];
                    String[] column = stuffTableStruct.getData(columnId);
                    int[] colors = stuffTableStruct.getDataColor(columnId);
                    // A column missing its data or colors keeps null text and color 0 in every
                    // row. A column shorter than the row count fills only the rows it has.
                    if (column == null || colors == null) {
                        continue;
                    }
                    for (int j = 0; j < snum; j++) {
                        if (j >= column.length || j >= colors.length) {
                            break;
                        }
                        cells[j][i] = column[j];
                        numbers[j][i] = colors[j];
                    }
                }
                TableData data = new TableData(-1);
                data.setColumnIds(columnIds);
                data.setRowCount(snum);
                // The column count is the server's, not columnIds.length.
                data.setColCount(dataColumn);
                data.setCells(cells);
                data.setNumbers(numbers);
                data.setStickyLeft(stickyLeft);
                data.setColumnNames(title);
                data.setStickyTop(stickyTop);
                data.setSelectedRows(selectedList);
                // The finished table goes to messageHandler with what 1 rather than being applied
                // here.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                messageHandler.sendMessage(msg);
            }

        } else if (responseData instanceof MessageStruct) {
            super.receive(responseData);
        }
    }

    @Override
    public void showTipsDialog(String title, String message) {
        // Server tip messages are shown as a toast instead of a dialog, and the title is ignored.
        ToastUtils.show(message);
    }

    @Override
    public View getListItemView(int index, View convertView, ViewGroup paramViewGroup, TableData data, String[] title, int[] columnIds) {
        // 偏移量
        int stickyTop = data.getStickyTop();
        // Positions before stickyTop give negative rows, and positions past the data give rows
        // beyond getRowCount; both get a placeholder built from loadingText. For example, with
        // stickyTop 2, position 5 shows data row 3 and position 1 shows the placeholder for row
        // -1.
        int realIndex = index;
        if (stickyTop > 0) {
            realIndex = index - stickyTop;
        }
        if (data instanceof TableData) {
            DragableListViewItem vg = convertView == null ? (DragableListViewItem) inflater.inflate(
                    R.layout.column_moni_dragable_list_item, null) : (DragableListViewItem) convertView;
            vg.setFontType(fontType);
            if (realIndex >= 0 && realIndex < data.getRowCount()) {
                bindItemValues(vg, realIndex, data);
            } else {
                String[] flags = data.buildPlaceholderRow(loadingText);
                bindPlaceholderItem(vg, realIndex, data, flags, columnIds);
            }
            convertView = vg;
        }
        // Every row hides its divider and takes the theme background, whether the view is recycled
        // or new.
        convertView.findViewById(R.id.divider).setVisibility(GONE);
        convertView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_bg_f8f8f8_212125));
        return convertView;
    }

    @Override
    public void bindItemValues(DragableListViewItem item, int row, TableData data) {
        // Rewrites entries of the row's cell and color arrays taken from data before display.
        if (data == null) {
            return;
        }
        int[] columnIds = data.getColumnIds();

        String[] cells = data.getCells()[row];
        int[] textColors = data.getNumbers()[row];
        if (columnIds == null || cells == null) {
            return;
        }
        byte[] typeArrays = new byte[columnIds.length];
        for (int i = 0; i < columnIds.length; i++) {
            // Every column gets type 1 and, below, a zero background color.
            typeArrays[i] = 1;
            if (columnIds[i] == 2110) {
                // Decimal text is rounded with Math.round, so "12.5" becomes "13" and "-12.5"
                // becomes "-12".
                if (NumberUtils.isDecimal(cells[i])) {
                    cells[i] = String.valueOf(Math.round(Double.parseDouble(cells[i])));
                }
            } else if (columnIds[i] == 2967) {
                cells[i] = NumberUtils.formatIfNumeric(cells[i], 2);
            } else if (columnIds[i] == 4001 && NumberUtils.isDecimal(cells[i])) {
                long n = Math.round(Double.parseDouble(cells[i]));
                cells[i] = String.valueOf(n);
                if (n > 0) {
                    textColors[i] = 0xffa80000;
                } else if (n < 0) {
                    textColors[i] = 0xff00ff00;
                }
            }
        }
        int[] bgColors = new int[columnIds.length];
        for (int i = 0; i < bgColors.length; i++) {
            bgColors[i] = 0;
        }
        item.setValuesWithOneLine(cells, TableDataBuilder.toOpaqueColors(textColors), mColumnWidth, mColumnFixWidth, null, data.selectedRows, typeArrays,
                bgColors);
    }

    /**
     * Row taps do nothing on this table.
     */
    @Override
    public void performOnItemClickUserDefined(AdapterView<?> parent, View view, int index, long paramLong, EQBasicStockInfo stockInfo) {
    }

}
