/*
 * Base layout for bill tables: a ColumnDragableTable whose header comes from getHeaders and whose
 * rows are drawn by a ProfitLossCellRenderer, plus a tip text shown while there are no rows. Rows
 * arrive either as a StuffTableStruct through receive or as JSON objects through loadJsonRows.
 * Both paths turn each record into a BillBean by passing every key and value to fillField, which
 * also adds the numeric fields into a separate totals BillBean. showRows then switches to the UI
 * thread, appends the totals row when shouldAppendSummary is true and hands the list to the
 * adapter. Subclasses send the request in sendRequest and define the columns in getHeaders;
 * initViews must run on inflation before any rows are shown.
 */
package com.evtanix.android.component.moniqihuo.bill.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.compat.ColumnDragableListView;
import com.evtanix.android.view.table.compat.ColumnDragableTable;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.BillBean;
import unnamed.BillTableAdapter;
import unnamed.CellItem;
import unnamed.CellViewHolder;
import unnamed.ClientInstanceRegistry;
import unnamed.DataReceiver;
import unnamed.MarketTypeUtils;
import unnamed.NumberUtils;
import unnamed.ProfitLossCellRenderer;
import unnamed.ResponseData;
import unnamed.ThreadUtils;

/**
 * 账单表格的基类布局
 */
public abstract class BaseBillLayout extends LinearLayout implements DataReceiver {
    private static final String TAG = "BaseBillLayout";
    /**
     * These header names are also accepted as keys by fillField. Each is paired with a numeric
     * code, and BondsDetailLayout passes the same numbers as the first CellItem argument of its
     * columns.
     */
    public static final String HEAD_STOCK_NAME = "合约名称";
    public static final int HEAD_BOND_SUMMARY_STOCK_NAME_CODE = 0;

    public static final String HEAD_BOND_SUMMARY_BOND_NUM = "持仓量";
    public static final int HEAD_BOND_SUMMARY_BOND_NUM_CODE = 1;

    public static final String HEAD_BOND_SUMMARY_PRICE = "价格";
    public static final int HEAD_BOND_SUMMARY_PRICE_CODE = 2;
    public static final String HEAD_BOND_SUMMARY_PROFIT_LOSS = "逐笔盈亏";
    public static final int HEAD_BOND_SUMMARY_PROFIT_LOSS_CODE = 3;
    public static final String HEAD_BOND_SUMMARY_ySettlement = "昨结算";
    public static final int HEAD_BOND_SUMMARY_ySettlement_CODE = 4;
    public static final String HEAD_BOND_SUMMARY_tSettlement = "今结算";
    public static final int HEAD_BOND_SUMMARY_tSettlement_CODE = 5;
    public static final String HEAD_BOND_SUMMARY_ensure = "保证金";
    public static final int HEAD_BOND_SUMMARY_ensure_CODE = 6;
    public static final String HEAD_BOND_SUMMARY_exchange = "交易所";
    public static final int HEAD_BOND_SUMMARY_exchange_CODE = 7;
    public static final String HEAD_BOND_SUMMARY_kp = "开平";
    public static final int HEAD_BOND_SUMMARY_kp_CODE = 8;
    public static final String HEAD_BOND_SUMMARY_buyOrSell = "买卖";
    public static final int HEAD_BOND_SUMMARY_buyOrSell_CODE = 9;
    public static final String HEAD_BOND_SUMMARY_bounds = "持仓盯市盈亏";
    public static final int HEAD_BOND_SUMMARY_bounds_CODE = 10;
    public static final String HEAD_BOND_SUMMARY_dk = "多空";
    public static final int HEAD_BOND_SUMMARY_dk_CODE = 11;
    public static final String HEAD_SHOU_SHU = "手数";
    public static final int HEAD_SHOU_SHU_CODE = 12;
    public static final String HEAD_FINAL_PRICE = "成交价";
    public static final int HEAD_FINAL_PRICE_CODE = 13;
    public static final String HEAD_TURNOVER = "成交额";
    public static final int HEAD_TURNOVER_CODE = 14;
    public static final String HEAD_pcyk = "平仓盈亏";
    public static final int HEAD_pcyk_CODE = 15;
    public static final String HEAD_COMMISSION = "手续费";
    public static final int HEAD_COMMISSION_CODE = 16;
    public static final String HEAD_TRADE_DATE = "成交日期";
    public static final int HEAD_TRADE_DATE_CODE = 17;
    public static final String HEAD_TRADE_TIME = "成交时间";
    public static final int HEAD_TRADE_TIME_CODE = 18;
    public static final String HEAD_OPEN_DATE = "开仓日期";
    public static final int HEAD_OPEN_DATE_CODE = 19;
    public static final String HEAD_OPEN_PRICE = "开仓价";
    public static final int HEAD_OPEN_PRICE_CODE = 20;
    public static final String HEAD_SETTLEMENT_PRICE = "结算价";
    public static final int HEAD_SETTLEMENT_PRICE_CODE = 21;
    public static final String HEAD_dspcyk = "盯市平仓盈亏";
    public static final int HEAD_dspcyk_CODE = 22;

    public static final String HEAD_SHOU_TRADE_NUM = "成交数量";//与“手数”按同一字段处理

    /**
     * Both are found by id in initViews, so the inflated layout must contain cdBundsSummary and
     * tvBlankTip.
     */
    protected ColumnDragableTable table;
    protected TextView tipView;

    /**
     * Created in initViews; showRows makes one only if it is still null.
     */
    protected BillTableAdapter adapter;


    public BaseBillLayout(Context context) {
        super(context);
    }

    public BaseBillLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBillLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, because initViews looks up the table and the tip
        // by id.
        initViews();
        setOrientation(LinearLayout.VERTICAL);
    }

    protected void initViews() {
        // The adapter is told whether a summary row will be appended.
        adapter = new ProfitLossCellRenderer(shouldAppendSummary());

        table = (ColumnDragableTable) findViewById(R.id.cdBundsSummary);
        tipView = (TextView) findViewById(R.id.tvBlankTip);
        // The tip stays visible until showRows gets at least one row.
        tipView.setVisibility(View.VISIBLE);
        setupTable(table);
    }

    protected void setupTable(ColumnDragableTable table) {
        // Theme 0 uses the light divider color and any other theme the dark one; the list view
        // below makes the same choice.
        if (ThemeManager.getCurrentTheme() == 0) {
            table.setDividerDrawable(getResources().getDrawable(R.color.new_color_eeeeee));
        } else {
            table.setDividerDrawable(getResources().getDrawable(R.color.new_color_1b1b1e));
        }
        table.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.line_width_1px));
        table.setShowDividers(3);

        // Each header cell shows the String data of the CellItem at its position, taken from
        // getHeaders.
        table.getHeader().setCellAdapter(new CellItem.CellItemAdapter<String, CellViewHolder>(getHeaders()) {

            @Override
            public CellViewHolder onCreateCell(ViewGroup parent, int viewType) {
                return new CellViewHolder(parent.getContext(), R.layout.bill_table_item_header_cell);
            }

            @Override
            public void onBindCell(CellViewHolder holder, int position) {
                TextView tv_name = (TextView) holder.findView(com.evtanix.android.futures.R.id.text);
                String name = getItemAt(position).getData();
                tv_name.setText(name);
            }
        });

        ColumnDragableListView listView = table.getListview();
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.line_width_1px));
        int theme = ThemeManager.getCurrentTheme();
        listView.setDivider(getResources().getDrawable(theme == 0 ? R.color.new_color_eeeeee : R.color.new_color_1b1b1e));
        listView.setAdapter(adapter);
    }


    @Override
    public void request() {

    }

    public abstract void sendRequest(String bondsCodeList, String yestday);

    @Override
    public void receive(ResponseData data) {
        // Releases this layout's id in ClientInstanceRegistry before parsing. Parsing runs on the
        // calling thread, and only the display moves to the UI thread.
        ClientInstanceRegistry.releaseInstanceId(this);
        BillBean total = new BillBean();
        ArrayList<BillBean> rows = parseTableRows(data, total);
        showRows(rows, total);
    }


    /**
     * Empty or null text gives 0.0, and so does text that Double.parseDouble rejects, after the
     * stack trace is printed.
     */
    private double parseDoubleSafe(String price) {
        try {
            return TextUtils.isEmpty(price) ? 0.0 : Double.parseDouble(price);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Parses the text, formats it to scale decimal places with NumberUtils.formatDecimals and
     * parses that result back; empty text or any failure gives 0.0 and logs the message.
     */
    private double parseScaledDouble(String str, int scale) {
        try {
            return TextUtils.isEmpty(str) ? 0.0 :
                    Double.parseDouble(NumberUtils.formatDecimals(Double.parseDouble(str), scale));
        } catch (Exception e) {
            AppLog.logInfo(TAG, "parseDouble  " + e.getMessage());
            return 0.0;
        }
    }

    private void showRows(@NotNull final ArrayList<BillBean> rows, @NotNull final BillBean total) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Falls back to the no-argument renderer if initViews has not created one.
                if (adapter == null) {
                    adapter = new ProfitLossCellRenderer();
                }
                if (!rows.isEmpty()) {
                    if (shouldAppendSummary()) {
                        // The count is taken before the totals row is added, so three data rows
                        // give "共3条" and a list of four.
                        total.setCount(String.format("共%d条", rows.size()));
                        rows.add(total);
                    }
                    adapter.setBills(rows);
                    tipView.setVisibility(View.GONE);
                } else {
                    // With no rows, the totals are dropped, the table is cleared and the tip is
                    // shown.
                    adapter.clearBills();
                    tipView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Subclasses return false to show only the data rows, with no totals row.
     */
    protected boolean shouldAppendSummary() {
        return true;
    }

    protected void loadJsonRows(@NotNull List<JSONObject> array) {
        BillBean total = new BillBean();
        ArrayList<BillBean> rows = parseJsonRows(array, total);
        showRows(rows, total);
    }

    @NotNull
    private ArrayList<BillBean> parseJsonRows(@NotNull List<JSONObject> array, @NotNull BillBean total) {
        ArrayList<BillBean> rows = new ArrayList<>();
        // An empty list leaves the totals untouched and leads to the blank tip.
        if (array.isEmpty()) {
            return rows;
        }

        for (JSONObject obj : array) {
            // Null or key-less objects are skipped entirely and add nothing to the totals.
            if (obj != null && obj.length() != 0) {
                BillBean row = new BillBean();
                for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns every value into text, so numbers and strings take the same
                    // fillField path.
                    fillField(total, row, key, obj.optString(key));
                }
                //计算成交额
                double turnover = parseScaledDouble(
                        String.valueOf(row.getFinalPrice() * row.getShouShu() *
                                obj.optDouble("trade_amount", 0.0d) *
                                obj.optDouble("price_coefficient", 0.0d)), 0);
                // Turnover is computed after all keys are read, so the traded price and lot count
                // are known. For example, price 3500 × 2 lots × trade_amount 10 ×
                // price_coefficient 1 gives 70000, formatted to 0 places. A missing trade_amount
                // or price_coefficient defaults to 0 and makes the turnover 0.
                row.setTurnover(turnover);
                total.setTurnover(total.getTurnover() + turnover);

                // Rows for which isFilled returns true are left out, but their values have already
                // been added to the totals.
                if (!row.isFilled()) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    @NotNull
    private ArrayList<BillBean> parseTableRows(ResponseData data, @NotNull BillBean total) {
        ArrayList<BillBean> rows = new ArrayList<>();
        // Any other response type yields no rows, so the blank tip shows.
        if (data instanceof StuffTableStruct) {
            String[] stuffKey;
            int[] stuffId;
            StuffTableStruct stuffTableStruct = (StuffTableStruct) data;
            stuffKey = stuffTableStruct.getTableHead();
            stuffId = stuffTableStruct.getDataIds();
            // Heads and data ids must both be present, non-empty and of equal length, because head
            // j is read together with data id j.
            if (stuffId != null && stuffKey != null && stuffKey.length != 0 && stuffId.length == stuffKey.length) {
                int row = stuffTableStruct.getRow();
                int column = stuffTableStruct.getCol();
                String[] content;
                int[] colorList;
                // Row and column counts come from the struct itself; for each cell, the column's
                // data and color arrays are indexed by the row number.
                for (int i = 0; i < row; i++) {
                    BillBean bean = new BillBean();
                    for (int j = 0; j < column; j++) {
                        String key = stuffKey[j];
                        content = stuffTableStruct.getData(stuffId[j]);
                        colorList = stuffTableStruct.getDataColor(stuffId[j]);
                        if (key != null) {
                            // The color is set for every column whose head is not null, so the row
                            // keeps the color of the last such column.
                            bean.setColor(colorList[i]);
                            fillField(total, bean, key, content[i]);
                        }
                    }
                    // Same filter as the JSON path: beans whose isFilled returns true are dropped
                    // after their values have been summed.
                    if (!bean.isFilled()) {
                        rows.add(bean);
                    }
                }
            }
        }
        return rows;
    }

    private void fillField(BillBean total, BillBean row, String key, String value) {
        // Each case accepts both the Chinese header text and the JSON field name for the same
        // column, and unknown keys reach default and are ignored. Amounts use scale 0, except
        // margin and commission, which keep 2 places; prices are parsed without rounding and are
        // not summed.
        switch (key) {
            case "合约名称":
            case "stock_name":
                row.setStockName(value);
                break;
            case "持仓量":
            case "position_volume":
                // Totals are sums over every parsed record.
                double bondsNum = parseScaledDouble(value, 0);
                row.setBondsNum(bondsNum);
                total.setBondsNum(total.getBondsNum() + bondsNum);
                break;
            case "价格":
            case "open_price":
            case "开仓价":
                // All three keys set both price and open price to the same value, so a later key
                // in the record overwrites an earlier one.
                row.setPrice(parseDoubleSafe(value));
                row.setOpenPrice(parseDoubleSafe(value));
                break;
            case "逐笔盈亏":
            case "close_profit_by_trade":
                double profitAndLoss = parseScaledDouble(value, 0);
                row.setProfitAndLoss(profitAndLoss);
                total.setProfitAndLoss(total.getProfitAndLoss() + profitAndLoss);
                break;
            case "昨结算":
            case "last_settlement_price":
                row.setYSettlement(parseDoubleSafe(value));
                break;
            case "今结算":
            case "结算价":
            case "settlement_price":
                row.setTSettlement(parseDoubleSafe(value));
                break;
            case "保证金":
            case "margin":
                double ensure = parseScaledDouble(value, 2);
                row.setEnsure(ensure);
                total.setEnsure(total.getEnsure() + ensure);
                break;
            case "交易所":
                row.setExchange(value);
                break;
            case "exchange_id":
                // JSON exchange ids are turned into a display name, while the Chinese key's value
                // is used as given.
                row.setExchange(MarketTypeUtils.getExchangeName(value));
                break;
            case "开平":
            case "comb_offset_flag":
                // For the JSON key, "0" maps to 开 and any other value, including empty, maps to 平;
                // the Chinese key keeps the text as sent.
                if (key.equals("comb_offset_flag")) {
                    if (String.valueOf(0).equals(value)) {
                        //开仓
                        row.setKp("开");
                    } else {
                        row.setKp("平");
                    }
                } else {
                    row.setKp(value);
                }
                break;
            case "开仓日期":
            case "open_date":
                row.setOpenDate(value);
                break;
            case "买卖":
            case "direction":
                //买卖方向
                if (key.equals("direction")) {
                    // "1" maps to 买, and anything else maps to 卖.
                    if (String.valueOf(1).equals(value)) {
                        row.setBuyOrSell("买");
                    } else {
                        row.setBuyOrSell("卖");
                    }
                } else {
                    row.setBuyOrSell(value);
                }
                break;
            case "持仓盯市盈亏":
            case "position_profit_by_date":
                double bounds = parseScaledDouble(value, 0);
                row.setBounds(bounds);
                total.setBounds(total.getBounds() + bounds);
                break;
            case "多空":
            case "long_short":
                //多空标识
                if (key.equals("long_short")) {
                    // "2" maps to 多, and anything else maps to 空.
                    if (String.valueOf(2).equals(value)) {
                        row.setDk("多");
                    } else {
                        row.setDk("空");
                    }
                } else {
                    row.setDk(value);
                }
                break;
            case "手数":
            case "成交数量":
            case "volume_traded":
                double shouShu = parseScaledDouble(value, 0);
                row.setShouShu(shouShu);
                total.setShouShu(total.getShouShu() + shouShu);
                break;
            case "成交价":
            case "traded_price":
                row.setFinalPrice(parseDoubleSafe(value));
                break;
            case "成交额":
                // For JSON rows, parseJsonRows sets turnover again after all keys have been read.
                double turnover = parseScaledDouble(value, 0);
                row.setTurnover(turnover);
                total.setTurnover(total.getTurnover() + turnover);
                break;
            case "平仓盈亏":
            case "盯市平仓盈亏":
            case "close_profit_by_date":
                // One value fills both pcyk and dspcyk and both of their totals, so the two
                // columns show the same number.
                double pcyk = parseScaledDouble(value, 0);
                row.setPcyk(pcyk);
                total.setPcyk(total.getPcyk() + pcyk);
                row.setDspcyk(pcyk);
                total.setDspcyk(total.getDspcyk() + pcyk);
                break;
            case "手续费":
            case "commission":
                double commission = parseScaledDouble(value, 2);
                row.setCommission(commission);
                total.setCommission(total.getCommission() + commission);
                break;
            case "成交日期":
            case "trade_date":
                row.setTradeDate(value);
                break;
            case "成交时间":
            case "trade_time":
                row.setTradTime(value);
                break;

            default:
                break;
        }

    }

    /**
     * The default gives no columns; subclasses return the header cells, which setupTable reads
     * once during initViews.
     */
    protected CellItem[] getHeaders() {
        return null;
    }
}
