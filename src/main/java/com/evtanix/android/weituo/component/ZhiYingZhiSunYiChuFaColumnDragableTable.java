/*
 * Queries entries through `MiddlewareProxy` and shows them as a seven-column draggable table.
 * `sendQueryRequest` fills in the current account's user id and branch code. `zhiYingZhiSunQuery`
 * sends a Host/Url/flag text request under id 1101. A `BinaryMessage` reply is decoded as GBK and
 * parsed by `ZyzsDataParser`. Only triggered entries are kept, sorted by numeric timestamp,
 * largest first. They are then turned into a `TableData` of texts and colors and handed to
 * `messageHandler` as message 1. Replies of type `StuffTableStruct` go to the base table, and
 * `request()` does nothing, so data only comes after `sendQueryRequest`.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.DialogFactory;
import unnamed.LogUtil;
import unnamed.ResponseData;
import unnamed.BinaryMessage;
import unnamed.PageHeaderConfig;
import unnamed.TableData;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;
import unnamed.ZyzsDataParser;
import unnamed.ZyzsEntry;

public class ZhiYingZhiSunYiChuFaColumnDragableTable extends WeiTuoBaseColumnDragableTable {
    /**
     * One id per column; `receive` fills `rowTexts` indexes 0 to 6 to match, so the array length
     * fixes each row's width.
     */
    private static final int[] columnIds = new int[]{0, 1, 2, 3, 4, 5, 6};
    // Orders entries by their numeric timestamp, largest first
    private Comparator<ZyzsEntry> descendingComparator = new Comparator() {
        @Override
        public int compare(Object x0, Object x1) {
            return compareNumeric((ZyzsEntry) x0, (ZyzsEntry) x1);
        }

        // If either timestamp fails the numeric check, the pair counts as equal.
        // `Collections.sort` is stable, so such entries keep their parsed order. Example: "120"
        // against "95" gives -1, so the entry stamped 120 comes first.
        public int compareNumeric(ZyzsEntry v1, ZyzsEntry v2) {
            int ret = 0;
            String left = v1.getTimestamp();
            String right = v2.getTimestamp();
            if (HexinUtils.isNumerical(left, right)) {
                long v1Long = Long.parseLong(left);
                long v2Long = Long.parseLong(right);
                if (v1Long < v2Long) {
                    ret = 1;
                } else if (v1Long == v2Long) {
                    ret = 0;
                } else if (v1Long > v2Long) {
                    ret = -1;
                }
            }
            return ret;
        }
    };
    /**
     * Passed as the count in `getBaseDataCollect`'s table config.
     */
    private int queryCount = 10;
    /**
     * Replaced on the handler's thread with each successful, filtered and sorted result.
     */
    private ArrayList<ZyzsEntry> zyzsResults = new ArrayList<>();

    /**
     * Left empty, so nothing is fetched until `sendQueryRequest` is called.
     */
    @Override
    public void request() {
    }

    public ZhiYingZhiSunYiChuFaColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called in the constructor so headerKeys exist before getBaseDataCollect runs.
        // idList is cleared, so collectMatchedIndexes in receive works from empty settings.
        initColumns();
    }

    public ZhiYingZhiSunYiChuFaColumnDragableTable(Context context) {
        super(context);
        initColumns();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initColumns() {
        // Saved column ids are dropped before the header names are loaded.
        this.idList.clear();
        this.headerKeys = getResources().getStringArray(R.array.trade_zhiyingzhisun_yichufa);
    }

    @Override
    public void applyTheme() {
        // `themeId` caches the last applied theme, so repeat calls under the same theme do
        // nothing.
        if (this.themeId != ThemeManager.getCurrentTheme()) {
            this.themeId = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(R.color.color_f5f5f5_212125));
            if (this.listView != null) {
                this.listView.setDivider(null);
                this.listView.setDividerHeight(0);
            }
            if (this.header != null) {
                this.header.initTheme();
            }
        }
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        // Header taps cannot re-sort, so the timestamp order built in `receive` stays as shown.
        setHeaderSortAble(false);
        // Uses the same id, 1101, as the request in `zhiYingZhiSunQuery`.
        return new ColumnDragableTable.ColumnTableConfig(0, 1101, MiddlewareProxy.getCurrentPageId(), this.queryCount, columnIds, this.headerKeys, null);
    }

    @Override
    public void onForeground() {
        // The login check runs before the base class's foreground handling.
        checkLoginBeforeRequest();
        super.onForeground();
    }

    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.zhiyingzhisun_nodata);
    }

    @Override
    public void showTipsDialog(String title, String message) {
        // An open dialog is closed first, so at most one prompt is showing at a time.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message, getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));
        // If the factory returns no dialog, nothing is shown.
        if (this.dialog != null) {
            this.dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZhiYingZhiSunYiChuFaColumnDragableTable.this.dialog.dismiss();
                }
            });
            this.dialog.show();
        }
    }

    @Override
    public void performOnItemClickUserDefined(AdapterView<?> adapterView, View view, int position, long id, EQBasicStockInfo info) {
    }

    @Override
    public void performOnItemClickFunctionView(AdapterView<?> adapterView, View view, int position, long id, EQBasicStockInfo info) {
    }

    @Override
    public void receive(ResponseData sb) {
        String obj = null;
        ZyzsDataParser.ParseResult zyzsResultModel;
        TableData model;
        Message msg;
        if (sb instanceof BinaryMessage) {
            BinaryMessage stuff = (BinaryMessage) sb;
            try {
                // If decoding throws, `obj` stays null and is what the parser receives.
                obj = new String(stuff.getData(), "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.debug("ZhiYingZhiSunYiChuFa", "result=" + obj);
            zyzsResultModel = ZyzsDataParser.parse(obj);
            // An unparsable reply sends no message, so the table keeps whatever it showed before.
            if (zyzsResultModel == null) {
                return;
            }
            if (zyzsResultModel.status == ZyzsDataParser.ParseResult.SUCCESS) {
                ArrayList<ZyzsEntry> zyzsDanList = zyzsResultModel.zyzsDanList;
                LogUtil.debug("ZhiYingZhiSunYiChuFa", "resultModel.zyzsDanList=" + zyzsResultModel.zyzsDanList);
                ArrayList finalZyzsList = new ArrayList();
                for (int i = 0; i < zyzsDanList.size(); i++) {
                    ZyzsEntry entry = zyzsDanList.get(i);
                    // Entries that are not triggered are dropped here.
                    if (entry.isTriggered()) {
                        finalZyzsList.add(entry);
                    }
                }
                Collections.sort(finalZyzsList, this.descendingComparator);
                LogUtil.debug("ZhiYingZhiSunYiChuFa", "finalZyzsList=" + finalZyzsList);
                // The stored list is swapped on the handler's thread; `finalZyzsList` is not
                // changed after this point.
                this.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ZhiYingZhiSunYiChuFaColumnDragableTable.this.zyzsResults.clear();
                        ZhiYingZhiSunYiChuFaColumnDragableTable.this.zyzsResults.addAll(finalZyzsList);
                    }
                });
                int[] columnIds = ZhiYingZhiSunYiChuFaColumnDragableTable.columnIds;
                int entryCount = finalZyzsList.size();
                int entryColumns = columnIds.length;
                String[] columnTitles = this.headerKeys;
                ArrayList sortIndexList = new ArrayList();
                // Matches `idList` against the column ids; the result becomes the model's selected
                // rows.
                collectMatchedIndexes(columnIds, this.idList, sortIndexList);
                // Same shape as new String[entryCount][entryColumns]. Each row is then replaced by
                // rowTexts in the loop.
                String[][] entryArr = (String[][]) Array.newInstance(String.class, new int[]{entryCount, entryColumns});
                // Parallel to `entryArr`; a cell left unset keeps color 0.
                int[][] colorArr = (int[][]) Array.newInstance(Integer.TYPE, new int[]{entryCount, entryColumns});
                // Red and green, adjusted for
                // the current context.
                int colorRed = HexinUtils.getTransformedColor(Color.RED, getContext());
                int colorGreen = HexinUtils.getTransformedColor(Color.GREEN, getContext());
                for (int i2 = 0; i2 < entryCount; i2++) {
                    ZyzsEntry entry2 = (ZyzsEntry) finalZyzsList.get(i2);
                    String[] rowTexts = new String[entryColumns];
                    int[] rowColors = new int[entryColumns];
                    rowTexts[0] = ZyzsDataParser.formatText(entry2.getContractName());
                    rowTexts[1] = ZyzsDataParser.formatText(entry2.getDirection());
                    // Only the direction column gets a color: red for buy, green otherwise.
                    rowColors[1] = entry2.isBuy() ? colorRed : colorGreen;
                    rowTexts[2] = ZyzsDataParser.formatText(entry2.getConditionType());
                    // Column 3's text is built from the whole entry, not from a single field.
                    rowTexts[3] = ZyzsDataParser.getDisplayText(entry2);
                    // The volume is turned into text by concatenation before formatting.
                    rowTexts[4] = ZyzsDataParser.formatText(entry2.getVolume() + "");
                    rowTexts[5] = ZyzsDataParser.formatText(entry2.getPriceText());
                    rowTexts[6] = ZyzsDataParser.formatText(entry2.getTriggerTime());
                    entryArr[i2] = rowTexts;
                    colorArr[i2] = rowColors;
                }
                model = new TableData(-1);
                model.setColumnIds(columnIds);
                model.setRowCount(entryCount);
                model.setColCount(entryColumns);
                model.setCells(entryArr);
                model.setNumbers(colorArr);
                // Both sticky values go into the model; with `stickyTop` at 0, `getListItemView`
                // leaves positions unshifted.
                model.setStickyLeft(entryCount);
                model.setColumnNames(columnTitles);
                model.setStickyTop(0);
                model.setSelectedRows(sortIndexList);
                msg = Message.obtain();
                msg.what = 1;
                msg.obj = model;
                // Message 1 carries the model to the handler. The failure path below sends the
                // same kind of message.
                this.messageHandler.sendMessage(msg);
                return;
            }
            // A reply whose status is not `SUCCESS` yields zero rows and zero columns, clearing
            // the table.
            model = new TableData(-1);
            model.setColumnIds(columnIds);
            model.setRowCount(0);
            model.setColCount(0);
            msg = Message.obtain();
            msg.what = 1;
            msg.obj = model;
            this.messageHandler.sendMessage(msg);
        } else if (sb instanceof StuffTableStruct) {
            // Table replies in the base format keep the inherited handling.
            super.receive(sb);
        }
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent, TableData model, String[] values, int[] colors) {
        int startRow = model.getStickyTop();
        // With sticky top rows, list positions are shifted down to data rows. For example, with a
        // sticky top of 2, list position 5 reads row 3.
        if (startRow > 0) {
            position -= startRow;
        }
        if (model instanceof TableData) {
            DragableListViewItem item;
            if (convertView == null) {
                item = (DragableListViewItem) this.inflater.inflate(R.layout.column_dragable_list_item, null);
                convertView = item;
            } else {
                item = (DragableListViewItem) convertView;
            }
            item.setFontType(this.fontType);
            // Positions inside the row range get real values; any other position gets a
            // placeholder row built from `loadingText`.
            if (position >= 0 && position < model.getRowCount()) {
                bindItemValues(item, position, model);
            } else {
                bindPlaceholderItem(item, position, model, model.buildPlaceholderRow(this.loadingText), colors);
            }
        }
        // The background is chosen by the position after the sticky-row shift.
        applyRowBackground(convertView, position);
        return convertView;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // Returns null, so the page that calls this gets no header config.
        return null;
    }

    public void sendQueryRequest(String beginTime, String endTime) {
        // With no current account, the user id stays "" and the branch code stays null.
        String userId = "";
        String branchCode = null;
        WeituoAccount ua = WeituoAccountManager.getInstance().getCurrentAccount();
        if (ua != null) {
            userId = ua.getAccountNo();
            // An empty account number falls back to the user id from the account info, when that
            // info exists.
            if (TextUtils.isEmpty(userId)) {
                WeituoYYBInfo accountInfo = ua.getAccountInfo();
                if (accountInfo != null) {
                    userId = accountInfo.getUserId();
                }
            }
            branchCode = ua.getBranchCode();
        }
        zhiYingZhiSunQuery("query", branchCode, ZyzsDataParser.getInstance().getQueryKey(), beginTime, endTime, userId);
    }

    public void zhiYingZhiSunQuery(String action, String branchCode, String queryKey, String beginTime, String endTime, String userId) {
        // Three CRLF-separated lines, e.g. "Host=quant_instruction", then "Url=" plus the built
        // query URL, then "flag=post".
        String content = "Host=quant_instruction\r\nUrl=" + ZyzsDataParser.buildQueryUrl(action, branchCode, queryKey, beginTime, endTime, userId) + "\r\nflag=post";
        // Tagged with this table's instance id under page id 1101, the same id used in
        // `getBaseDataCollect`.
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 1101, getInstanceId(), content);
    }
}
