/*
 * Shows a list of transfer records in five fixed columns, loaded from the trade API when the trade
 * service reports a login and from a middleware request otherwise. On the API path, subscribeData
 * queries the transfer serial, and setDataModel turns each TradeRecord into one row through
 * formatCell; server errors go to handleRequestError. On the middleware path, receive builds rows
 * from a StuffTableStruct and reformats the account and currency columns. Both paths post a
 * TableData to messageHandler with what = 1. API subscriptions are gathered in a
 * CompositeDisposable, which onRemove clears.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.TitleBarLayouts;
import unnamed.TableData;
import unnamed.NumberUtils;
import unnamed.PageHeaderConfig;
import unnamed.DialogFactory;
import unnamed.CurrencyPicker;
import unnamed.ServerCallback;
import unnamed.TradeApi;
import unnamed.TradeServiceFacade;
import unnamed.TradeRecord;
import unnamed.ResponseData;
import unnamed.MessageStruct;
import io.reactivex.disposables.CompositeDisposable;

public class WeiTuoTransferResult extends WeiTuoBaseColumnDragableTable {
    /**
     * Column order for both builders; formatCell and receive both branch on these ids.
     */
    private static final int[] columnIds = {2142, 2185, 2110, 2172, 2946};
    private int pageId = 12023;
    private int functionId = 22818;
    /**
     * Gathers every TradeApi subscription so that onRemove can drop them all at once.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    public WeiTuoTransferResult(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        requestListFocus();
    }

    public WeiTuoTransferResult(Context context) {
        super(context);
        requestListFocus();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.fontType = 5;
        this.header.setTopDividerColorResId(-1);
        this.header.setBottomDividerColorResId(-1);
    }

    @Override
    public void adjustColumnWidths() {
        // Four columns across in portrait; the count is set before the widths are computed.
        setTotalColumnCountsPortrait(4);
        computeColumnWidths();
    }

    private void requestListFocus() {
        this.idList.clear();
        this.headerKeys = getContext().getResources().getStringArray(R.array.weituo_zzmx_title);
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        this.pageId = MiddlewareProxy.getCurrentPageId();
        setHeaderSortAble(false);
        // Unlike the order table, this config passes columnIds as the column id array and null as
        // the last argument.
        return new ColumnDragableTable.ColumnTableConfig(0, this.functionId, this.pageId, PAGE_TYPE_FUNCTION_VIEW, columnIds, this.headerKeys, null);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }


    @Override
    public void requestRefreshData() {
        // Uses the same login split as sendRequest, but the middleware call adds the flags true
        // and false.
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            subscribeData();
        } else {
            int tmpStr = resolveId();
            MiddlewareProxy.request(this.pageId, this.functionId, tmpStr, "", true, false);
        }
    }


    public void sendRequest() {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            subscribeData();
        } else {
            int tmpStr = resolveId();
            MiddlewareProxy.request(this.pageId, this.functionId, tmpStr, "");
        }
    }

    private void subscribeData() {
        // Each call adds a new subscription to the composite. onSuccess receives a plain Object
        // and casts it to a list of TradeRecord.
        subscriptions.add(TradeApi.queryTransferSerial().subscribeWith(new ServerCallback() {
            @Override
            public void onSuccess(Object object) {
                applyRecords((List<TradeRecord>) object);
            }

            public void applyRecords(List<TradeRecord> records) {
                // A null list leaves the table as it was, because no model is posted.
                if (records != null) {
                    setDataModel(records);
                }
            }

            @Override
            public void onServerError(int errorStatus, @NotNull String message) {
                handleRequestError(errorStatus, message);
            }

        }));

    }

    private void handleRequestError(int errorStatus, String message) {
        // Status 3000 goes to gotoWeiTuoUnOpenAccountPage; any other status shows the server
        // message in a prompt dialog titled with system_info.
        if (errorStatus == 3000) {
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
        } else {
            showTipsDialog(getResources().getString(R.string.system_info), message);
        }
    }

    @Override
    public void onForeground() {
        // Login is checked before the base foreground handling runs.
        checkLoginBeforeRequest();
        super.onForeground();
    }


    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.weituo_zzmx_list_no_data_tip);
    }

    @Override
    public void receive(ResponseData stuffBaseStruct) {
        if (stuffBaseStruct instanceof StuffTableStruct) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) stuffBaseStruct;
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
            String rowFrozenStr = String.valueOf(stuffTableStruct.getExtData(34056));
            String colFrozenStr = String.valueOf(stuffTableStruct.getExtData(34055));
            // Text that NumberUtils.isDigits rejects, including a missing value, gives a frozen
            // count of 0.
            int rowFrozen = NumberUtils.isDigits(rowFrozenStr) ? Integer.valueOf(rowFrozenStr).intValue() : 0;
            int leftFrozen = NumberUtils.isDigits(colFrozenStr) ? Integer.valueOf(colFrozenStr).intValue() : 0;
            int[][] tmpNumberArray = new int[rows][idLength];
            String[][] dataArray = new String[rows][idLength];
            for (int i = 0; i < idLength; i++) {
                int id = idArray[i];
                String[] tmpArr = stuffTableStruct.getData(id);
                int[] tmpNumber = stuffTableStruct.getDataColor(id);
                if (tmpArr != null && tmpNumber != null) {
                    for (int j = 0; j < rows; j++) {
                        if (j >= tmpArr.length || j >= tmpNumber.length) {
                            break;
                        }
                        // Account texts are masked and currency codes turned into names, matching
                        // what formatCell does on the API path.
                        if (id == 2185) {
                            dataArray[j][i] = CurrencyPicker.maskAccount(tmpArr[j]);
                        } else if (id == 2172) {
                            dataArray[j][i] = CurrencyPicker.toCurrencyName(tmpArr[j]);
                        } else {
                            dataArray[j][i] = tmpArr[j];
                        }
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

    private void setDataModel(List<TradeRecord> list) {
        if (list == null) {
            return;
        }
        // One row per record, with each cell holding formatCell's text for that column id. The
        // numbers array is never written, so every cell's color value stays 0.
        int[] idArray = columnIds;
        final int rows = list.size();
        final int cols = idArray.length;
        String[] nameArray = this.headerKeys;
        int[][] numbers = new int[rows][cols];
        String[][] data = new String[rows][cols];
        for (int i = 0; i < rows; i++) {
            TradeRecord record = list.get(i);
            for (int j = 0; j < idArray.length; j++) {
                int id = idArray[j];
                String str = formatCell(id, record);
                data[i][j] = str;
            }
        }
        TableData model = new TableData(-1);
        model.setColumnIds(idArray);
        model.setRowCount(rows);
        model.setColCount(cols);
        model.setCells(data);
        model.setNumbers(numbers);
        // Sticky-left is set to the row count; unlike receive, this builder never sets stickyTop
        // or the selected rows.
        model.setStickyLeft(rows);
        model.setColumnNames(nameArray);
        Message message = new Message();
        message.what = 1;
        message.obj = model;
        messageHandler.sendMessage(message);
    }

    /**
     * Returns null for a null record or a column id not listed below. Status and amount fall
     * through to "--" when the status is empty or the amount is null. Masked account, currency
     * name and trade time are returned as they come, even when null. Example: a null trade amount
     * in column 2110 gives "--".
     */
    private String formatCell(int id, TradeRecord record) {
        if (record == null) {
            return null;
        }
        String tmpStr0 = null;
        if (id == 2946) {
            tmpStr0 = record.getTransferStatus();
            if (!TextUtils.isEmpty(tmpStr0)) {
                return tmpStr0;
            }
        } else if (id == 2110) {
            if (record.getTradeAmount() != null) {
                double amountDouble = record.getTradeAmount().doubleValue();
                int p = 3;
                // The amount is formatted from its double value with 3 passed as the second
                // argument.
                tmpStr0 = NumberUtils.formatFixed(amountDouble, p);
                return tmpStr0;
            }
        } else if (id == 2185) {
            tmpStr0 = CurrencyPicker.maskAccount(record.getBankAccount());
            return tmpStr0;
        } else if (id == 2172) {
            tmpStr0 = CurrencyPicker.toCurrencyName(String.valueOf(record.getCurrencyId()));
            return tmpStr0;
        } else if (id == 2142) {
            tmpStr0 = record.getTradeTime();
            return tmpStr0;
        } else {
            return tmpStr0;
        }
        return "--";
    }

    @Override
    public void showTipsDialog(String title, String message) {
        // Any dialog already showing is dismissed first, so only one prompt is open at a time.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        String tmpButtonTitle = getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        this.dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message, tmpButtonTitle);
        // If createPromptDialog returns null, nothing is shown; otherwise the OK button only
        // closes the dialog.
        if (this.dialog != null) {
            View ok = this.dialog.findViewById(R.id.ok_btn);
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    WeiTuoTransferResult.this.dialog.dismiss();
                }
            });
            this.dialog.show();
        }
    }


    @Override
    public void request() {
        // Both refresh entry points route to sendRequest.
        sendRequest();
    }


    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig ts = new PageHeaderConfig();
        // The title bar gets a refresh image on the right that calls request() again, and no left
        // view.
        final View v = TitleBarLayouts.inflateOneImage(getContext(), R.drawable.trade_refresh);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                request();
            }
        });
        ts.setRightView(v);
        ts.setLeftView((View) null);
        return ts;
    }

    /**
     * The body is empty, so this page shows no confirm dialog.
     */
    @Override
    protected void showConfirmDialog() {
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void performOnItemClickUserDefined(AdapterView<?> arg0, View arg1, int clickPosition, long arg3, EQBasicStockInfo currentStock) {
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // CompositeDisposable.clear disposes the current subscriptions but keeps the composite
        // usable, so a later request can still add new ones.
        subscriptions.clear();
    }
}
