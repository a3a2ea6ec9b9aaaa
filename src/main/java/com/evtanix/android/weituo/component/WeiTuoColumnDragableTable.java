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
import unnamed.TableData;
import unnamed.NumberUtils;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.TradeOrderUtils;
import unnamed.StructReceiver;
import unnamed.TradeRequest;
import unnamed.TradeServiceFacade;
import unnamed.ResponseData;
import unnamed.MessageStruct;

/**
 * Table of the current day's orders. When logged in to the trade service it fills from an
 * order-query subscription. Otherwise it fills from the middleware table reply. Both paths build a
 * TableData and post it to messageHandler with what = 1.
 */
public class WeiTuoColumnDragableTable extends WeiTuoBaseColumnDragableTable {

    /**
     * Column ids read from each reply, in display order. headerKeys gives the titles for the same
     * positions.
     */
    private static final int[] columnIds = {2103, 2946, 2109, 2127, 2126, 2128, 3698, 2140};
    private int pageId = 12007;
    private int functionId = 22805;
    private TradeRequest.ResultDispatcher stuffRequestTask;

    public WeiTuoColumnDragableTable(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        requestListFocus();
    }

    public WeiTuoColumnDragableTable(Context context) {
        super(context);
        requestListFocus();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.header.setBackgroundColorResId(R.color.theme_form_f8f8f8_212125);
        this.header.setTopDividerColorResId(-1);
        this.header.setBottomDividerColorResId(R.color.theme_line_dddddd_1b1b1e);
    }

    @Override
    public void applyTheme() {
        if (this.themeId != ThemeManager.getCurrentTheme()) {
            this.themeId = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_form_f8f8f8_212125));
            if (this.listView != null) {
                this.listView.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.theme_line_dddddd_1b1b1e)));
                this.listView.setDividerHeight(1);
            }
            if (this.header != null) {
                this.header.initTheme();
            }
        }
    }

    /**
     * Called from both constructors, so headerKeys is loaded and idList emptied before any reply
     * can build a model.
     */
    private void requestListFocus() {
        this.idList.clear();
        this.headerKeys = getContext().getResources().getStringArray(R.array.dangri_weituo_title);
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        // pageId is taken from the current page each time the config is built. Later middleware
        // requests go to that page, not the field's initial value.
        this.pageId = MiddlewareProxy.getCurrentPageId();
        setHeaderSortAble(false);
        return new ColumnDragableTable.ColumnTableConfig(-1, this.functionId, this.pageId, PAGE_TYPE_FUNCTION_VIEW, null, this.headerKeys, "");
    }

    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.weituo_list_no_data_tip);
    }

    @Override
    public void adjustColumnWidths() {
        // Portrait width is divided among five columns before the widths are computed.
        setTotalColumnCountsPortrait(5);
        computeColumnWidths();
    }


    @Override
    public void request() {
        // Nothing is requested until isLoginReady passes.
        if (isLoginReady()) {
            refreshRequest();
        }
    }

    /**
     * Refresh request.
     */
    public void refreshRequest() {
        // A trade-service login uses the subscription. Any other state falls back to a middleware
        // request built from buildRequestText.
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            subscribeData();
        } else {
            int tmpStr = resolveId();
            MiddlewareProxy.request(this.pageId, this.functionId, tmpStr, "");
        }
    }

    private void subscribeData() {
        // Only the most recent dispatcher is kept, and it is the one onRemove aborts.
        stuffRequestTask = TradeServiceFacade.INSTANCE.queryOrders(new StructReceiver() {
            @Override
            public void receiveStruct(@NotNull ResponseData data) {
                // Table replies go to the list-based builder. Message replies reuse receive so the
                // base class handles them.
                if (data instanceof StuffTableStruct) {
                    handleTableStruct((StuffTableStruct) data);
                } else if (data instanceof MessageStruct) {
                    WeiTuoColumnDragableTable.this.receive(data);
                }
            }
        });


    }

    private void handleTableStruct(StuffTableStruct stuffTableStruct) {
        Hashtable<Integer, Object> m = stuffTableStruct.getDataTable();
        if (m == null) {
            return;
        }
        // Rows are read from key 20 of the data table. A missing table or entry leaves the shown
        // list unchanged.
        List<JSONObject> list = (List<JSONObject>) m.get(20);
        if (list == null) {
            return;
        }
        buildTableModel(list);
    }

    private void buildTableModel(List<JSONObject> list) {
        int[] idArray = columnIds;
        String[] nameArray = headerKeys;
        // columnIds is a constant, so in practice only a missing headerKeys stops the build.
        if (columnIds == null || headerKeys == null) {
            return;
        }
        final int cols = idArray.length;
        final int rows = list.size();
        ArrayList<Integer> selectedRowHolder = new ArrayList<>();
        collectMatchedIndexes(idArray, idList, selectedRowHolder);
        int[][] numbers = new int[rows][cols];
        String[][] data = new String[rows][cols];
        for (int i = 0; i < cols; i++) {
            int id = idArray[i];
            // The copy stops at the shortest of rows and the two arrays. Cells past a short array
            // stay null with color 0.
            String[] tmpArr = TradeOrderUtils.getDisplayTexts(5, rows, list, id);
            int[] tmpNumber = TradeOrderUtils.getColors(5, rows, id, list);
            for (int j = 0; j < rows && j < tmpArr.length && j < tmpNumber.length; j++) {
                data[j][i] = tmpArr[j];
                numbers[j][i] = tmpNumber[j];
            }
        }
        TableData model = new TableData(-1);
        model.setColumnIds(idArray);
        model.setRowCount(rows);
        model.setColCount(idArray.length);
        model.setCells(data);
        model.setNumbers(numbers);
        // Unlike receive, this path fixes stickyLeft at the row count and stickyTop at 0 instead
        // of reading them from the reply.
        model.setStickyLeft(rows);
        model.setColumnNames(nameArray);
        model.setStickyTop(0);
        model.setSelectedRows(selectedRowHolder);
        // The model is handed to messageHandler rather than applied here, so the view updates on
        // the handler's thread.
        Message message = new Message();
        message.what = 1;
        message.obj = model;
        messageHandler.sendMessage(message);
    }


    @Override
    public void receive(ResponseData stuffBaseStruct) {
        if (stuffBaseStruct instanceof StuffTableStruct) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) stuffBaseStruct;
            // The cell arrays are sized rows by columnIds.length, while colCount comes from the
            // reply's own column count.
            int rows = stuffTableStruct.getRow();
            int cols = stuffTableStruct.getCol();
            int[] idArray = columnIds;
            String[] nameArray = this.headerKeys;
            if (columnIds == null || this.headerKeys == null) {
                return;
            }
            ArrayList<Integer> selectedRowHolder = new ArrayList<>();
            collectMatchedIndexes(idArray, this.idList, selectedRowHolder);
            int idLength = idArray.length;
            // String.valueOf turns a missing value into "null". Any text isDigits rejects yields
            // 0.
            String rowFrozenStr = String.valueOf(stuffTableStruct.getExtData(34056));
            String colFrozenStr = String.valueOf(stuffTableStruct.getExtData(34055));
            int rowFrozen = NumberUtils.isDigits(rowFrozenStr) ? Integer.valueOf(rowFrozenStr).intValue() : 0;
            int leftFrozen = NumberUtils.isDigits(colFrozenStr) ? Integer.valueOf(colFrozenStr).intValue() : 0;
            int[][] tmpNumberArray = new int[rows][idLength];
            String[][] dataArray = new String[rows][idLength];
            for (int i = 0; i < idLength; i++) {
                int id = idArray[i];
                String[] tmpArr = stuffTableStruct.getData(id);
                int[] tmpNumber = stuffTableStruct.getDataColor(id);
                // A column missing either its texts or its colors is left as null cells with color
                // 0.
                if (tmpArr != null && tmpNumber != null) {
                    for (int j = 0; j < rows; j++) {
                        if (j >= tmpArr.length || j >= tmpNumber.length) {
                            break;
                        }
                        dataArray[j][i] = tmpArr[j];
                        tmpNumberArray[j][i] = tmpNumber[j];
                    }
                }
            }
            TableData model = new TableData(-1);
            model.setColumnIds(idArray);
            model.setRowCount(rows);
            model.setColCount(cols);
            model.setCells(dataArray);
            model.setNumbers(tmpNumberArray);
            // stickyLeft takes the value read with 34056, and stickyTop the one read with 34055.
            model.setStickyLeft(rowFrozen);
            model.setColumnNames(nameArray);
            model.setStickyTop(leftFrozen);
            model.setSelectedRows(selectedRowHolder);
            Message message = new Message();
            message.what = 1;
            message.obj = model;
            messageHandler.sendMessage(message);
        } else if (stuffBaseStruct instanceof MessageStruct) {
            super.receive(stuffBaseStruct);
        }
    }


    @Override
    public void onRemove() {
        super.onRemove();
        // Null until subscribeData has run, so the middleware path has nothing to abort.
        if (stuffRequestTask != null) {
            stuffRequestTask.abort();
        }
    }

    @Override
    public void showTipsDialog(String title, String message) {
        // Tips are shown as a toast; the title is not used.
        ToastUtils.show(message);
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup arg2, TableData model, String[] tmpText, int[] tmpNumber) {
        // Positions are offset by stickyTop. An offset position outside 0 to rowCount - 1 gets a
        // placeholder row built from loadingText.
        int fixedRows = model.getStickyTop();
        if (fixedRows > 0) {
            position = position - fixedRows;
        }
        if (model instanceof TableData) {
            DragableListViewItem dragableListViewItem;
            if (convertView == null) {
                dragableListViewItem = (DragableListViewItem) this.inflater.inflate(R.layout.column_dragable_list_item, (ViewGroup) null);
                convertView = dragableListViewItem;
            } else {
                dragableListViewItem = (DragableListViewItem) convertView;
            }
            dragableListViewItem.setFontType(this.fontType);
            if (position < 0 || position >= model.getRowCount()) {
                bindPlaceholderItem(dragableListViewItem, position, model, model.buildPlaceholderRow(this.loadingText), tmpNumber);
            } else {
                bindItemValues(dragableListViewItem, position, model);
            }
        }
        // Applied on every bind, so recycled views also pick up the current theme color.
        convertView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_bg_f8f8f8_212125));
        return convertView;
    }

    @Override
    public void onForeground() {
        super.onForeground();
        boolean simulateType = TradeCalcUtil.isCurrentSimulated();
        // The prefix depends on simulated trading, e.g. "jiaoyi_xiadan_weituo" when not simulated.
        String pageName = (simulateType ? "monijiaoyi_xiadan" : "jiaoyi_xiadan") + "_weituo";
        BehaviorTracker.logPageToggle(pageName, false);
    }

    @Override
    public void onBackground() {
        super.onBackground();
    }
}
