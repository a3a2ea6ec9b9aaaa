/*
 * Runs a foreign-exchange quote page: three clickable header cards above a draggable table, plus a
 * bottom bar of markets read from the "waihui" group in QihuoConfigManager. Switching markets on
 * the bottom bar re-keys the table with that market's request id and extra request text. On
 * foreground a TableRequester asks for three rows; its receive callback copies them column by
 * column into per-row arrays and fills the cards on the UI thread. Those arrays are cached in
 * tableData, and a card click uses the cache to build a GotoUnknownFrameAction for that row's
 * stock. On background the request is cancelled.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.hangqing.qihuo.AboveBottomBarDragableTable;
import com.evtanix.android.component.hangqing.qihuo.QiHuoBottomBar;
import com.evtanix.android.component.hangqing.tab.ViewSearch;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionParam;
import unnamed.BehaviorTracker;
import unnamed.CbasIdProvider;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentContainer;
import unnamed.DataReceiver;
import unnamed.GotoUnknownFrameAction;
import unnamed.MarketGroup2;
import unnamed.MarketItem;
import unnamed.OnBottomBarChangedListener;
import unnamed.PageHeaderConfig;
import unnamed.QihuoConfigManager;
import unnamed.ResponseData;
import unnamed.StockAction;
import unnamed.StockColumnConfigs;
import unnamed.TextNumberUtils;
import unnamed.TitleBarLayouts;
import unnamed.ThreadUtils;

/**
 * Description：外汇行情首页
 */

public class WaiHuiFirstPage extends RelativeLayout implements OnBottomBarChangedListener, ComponentContainer, CbasIdProvider {
    /**
     * Requested columns. Index j in this array is column j of tableData and colors, so
     * fillHeadItems and onHeadItemClick address values by these positions: for example index 3 is
     * the column for id 10.
     */
    private static final int[] itemIds = new int[]{
            55,
            34338,
            4,
            10,
            34818,
            34821
    };

    private TextView titleView;
    private LinearLayout headItemContainer;
    private MarketGroup2.Market currentTab;
    private List<MarketGroup2.Market> tabList;
    private QiHuoBottomBar bottomBar;
    private AboveBottomBarDragableTable dragTable;
    private PageHeaderConfig titleStruct;
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * 用来缓存表格数据
     */
    private String[][] tableData = null;
    private TableRequester requestTask;
    private ViewSearch searchView;
    /**
     * Fixed at three to match the three rows asked for by TableRequester and the three cards built
     * in createHeadItems.
     */
    private HeadItemHolder[] headItemViews = new HeadItemHolder[3];

    public WaiHuiFirstPage(Context context) {
        super(context);
    }

    public WaiHuiFirstPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaiHuiFirstPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        QihuoConfigManager configManager = QihuoConfigManager.getInstance();
        MarketGroup2 marketGroup = configManager.getMarketItems().get("waihui");
        // The configured market group must exist and contain at least one market, since get(0)
        // sets the initial tab.
        tabList = marketGroup.getMarkets();
        currentTab = tabList.get(0);
        headItemContainer = (LinearLayout) findViewById(R.id.head_stock_items);
        itemLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.weight = 1;
        bottomBar = (QiHuoBottomBar) findViewById(R.id.bottombar);
        bottomBar.setmOnBottomBarChangeListener(this);
        dragTable = (AboveBottomBarDragableTable) findViewById(R.id.gwqh_drag_table);
        dragTable.setConfigParam(StockColumnConfigs.getConfigParam());
        updateBottomBarData();
        createHeadItems();
    }

    /**
     * The bottom bar is filled only while it is visible, with one MarketItem per market in tabList
     * order, and index 0 selected to match currentTab.
     */
    private void updateBottomBarData(){
        if(isBottomBarVisible()){
            List<MarketItem> marketItems = new ArrayList<>();
            for (MarketGroup2.Market market : tabList) {
                marketItems.add(new MarketItem(market.getRequestId(), market.getName()));
            }
            bottomBar.setmDatas(marketItems, 0);
        }
    }


    private boolean isBottomBarVisible(){
        return bottomBar != null && bottomBar.getVisibility() == VISIBLE;
    }

    /**
     * Each card is inflated, tagged "headitem0" to "headitem2", and added with equal weight so the
     * three share the width. The holder's bind attaches a click handler that passes the card's
     * index.
     */
    private void createHeadItems() {
        for (int i = 0; i < 3; i++) {
            headItemViews[i] = new HeadItemHolder();
            View headItem = LayoutInflater.from(getContext()).inflate(R.layout.table_item_view, null);
            headItem.setContentDescription("headitem" + i);
            headItemContainer.addView(headItem, itemLayoutParams);
            headItemViews[i].bind(headItem, i);
        }
    }

    /**
     * currentIndex is a position in tabList, matching the order in which updateBottomBarData built
     * the bar. The header request is refreshed only after a foreground visit has created
     * requestTask.
     */
    @Override
    public void onBottomBarChanged(int oldIndex, int currentIndex) {
        currentTab = tabList.get(currentIndex);
        dragTable.setTypeKey(currentTab.getRequestId());
        dragTable.initExtrReqStr(getExtraReqText());
        dragTable.changeTabel(getExtraReqText());
        if (requestTask != null) {
            requestTask.request();
        }
        if (titleView != null) {
            titleView.setText(currentTab.getName());
        }

    }

    /**
     * Ignored until the first response has filled tableData. Row values are read by itemIds
     * position: 0 gives the name and 1 the code passed to the action, and 2 is logged and also
     * goes into the stock info.
     */
    public void onHeadItemClick(int index) {
        if (tableData != null && index < tableData.length) {
            MiddlewareProxy.saveTitleLabelListStruct(null);
            StockAction action = new GotoUnknownFrameAction(1, 2351, (byte) 1, tableData[index][1]);
            BehaviorTracker.logStockEvent("zhishu." + (index + 1), action.getCode(), null, true, tableData[index][2]);
            EQBasicStockInfo stockInfo = new EQBasicStockInfo(tableData[index][0], tableData[index][2], tableData[index][1]);
            action.setParam(new ActionParam(1, stockInfo));
            MiddlewareProxy.executorAction(action);
        }

    }

    private String getPageCbasPrefix() {
        return "hangqing_" + getCbasId();
    }

    /**
     * Scans every market and keeps the last one whose request id matches the table's type key. It
     * returns "" when none matches.
     */
    private String getCbasId() {
        String cbasId = "";
        for (MarketGroup2.Market market : tabList) {
            if (market.getRequestId().equals(this.dragTable.getTypeKey())) {
                cbasId = market.getMaidian();
            }
        }
        return cbasId;
    }

    /**
     * For a request id of, say, "X", this yields "newrealtime=1\r\nmarketid=X".
     */
    private String getExtraReqText() {
        return "newrealtime=1\r\nmarketid=" + currentTab.getRequestId();
    }

    /**
     * Rows are taken in the order the server returned them. Columns 3, 5 and 4 go to price, change
     * and percent, and each text's colour comes from the same cell in colors.
     */
    private void fillHeadItems(String[][] tableData, int[][] colors) {
        if (headItemViews == null || headItemViews.length < 3) {
            return;
        }
        this.tableData = tableData;
        for (int i = 0; i < headItemViews.length; i++) {
            headItemViews[i].nameView.setText(tableData[i][0]);
            headItemViews[i].priceView.setText(tableData[i][3]);
            headItemViews[i].riseView.setText(formatChangeText(colors[i][5], tableData[i][5]));
            headItemViews[i].percentView.setText(formatChangeText(colors[i][4], tableData[i][4]));
            headItemViews[i].priceView.setTextColor(getChangeColor(colors[i][3]));
            headItemViews[i].riseView.setTextColor(getChangeColor(colors[i][5]));
            headItemViews[i].percentView.setTextColor(getChangeColor(colors[i][4]));
        }
    }

    private String formatChangeText(int color, String text) {
        if (!TextUtils.isEmpty(text) && !text.startsWith("+")) {
            // A "+" is added only for Color.RED and text starting with a digit. For example
            // "0.25" becomes "+0.25", while "-0.25" or "--" stay unchanged.
            if (color == Color.RED && TextNumberUtils.isDigits("" + text.charAt(0))) {
                return "+" + text;
            }
        }
        return text;
    }

    /**
     * The raw colour from the response is passed through HexinUtils for the current context before
     * it is applied to text.
     */
    private int getChangeColor(int color) {
        return HexinUtils.getTransformedColor(color, getContext());
    }

    /**
     * The title bar views are built once and reused. The title text is refreshed on every call so
     * it follows currentTab.
     */
    @Override
    public PageHeaderConfig getTitleStruct() {
        if (titleStruct == null) {
            titleStruct = new PageHeaderConfig();
            searchView = (ViewSearch) LayoutInflater.from(getContext()).inflate(R.layout.view_title_search, null, false);

            titleStruct.setRightView(searchView);
            titleView = (TextView) TitleBarLayouts.createMiddleTitle(getContext(), currentTab.getName());
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            titleView.setGravity(Gravity.CENTER);
            titleView.setLayoutParams(titleParams);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine(true);
            titleStruct.setCenterView(titleView);
        }
        if (titleView != null) {
            titleView.setText(currentTab.getName());
        }
        return titleStruct;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    /**
     * A new TableRequester is made on each foreground visit. currentTab is then re-synced to the
     * market whose request id equals the table's type key; if none matches, currentTab is kept and
     * becomes the new type key. The table's key and extra request text are reset from it
     * afterwards.
     */
    @Override
    public void onComponentContainerForeground() {
        if (dragTable == null) {
            return;
        }
        requestTask = new TableRequester();
        requestTask.request();
        int size = tabList.size();
        for (int i = 0; i < size; i++) {
            MarketGroup2.Market market = tabList.get(i);
            if (market.getRequestId().equals(dragTable.getTypeKey())) {
                currentTab = market;
                if (isBottomBarVisible()) {
                    bottomBar.initTheme();
                    bottomBar.changSelIndex(i);
                }
                break;
            }
        }

        dragTable.setTypeKey(currentTab.getRequestId());
        dragTable.initExtrReqStr(getExtraReqText());
        if (titleView != null) {
            titleView.setText(currentTab.getName());
        }
    }

    /**
     * The request is cancelled only if one was ever started.
     */
    @Override
    public void onComponentContainerBackground() {
        if (requestTask != null) {
            requestTask.cancelRequest();
            headItemContainer = null;
        }

    }

    @Override
    public void onComponentContainerRemove() {
        if(isBottomBarVisible()){
            bottomBar.clear();
        }
    }

    @Override
    public String onComponentCreateCbasId(String cbasId) {
        if(dragTable == null){
            return "";
        }
        return "hangqing_" + dragTable.getCbsId();
    }

    /**
     * Fetches the three header rows. Its request parameters are fixed when it is constructed, and
     * its instance id from ClientInstanceRegistry ties responses and cancellation to this object.
     */
    class TableRequester implements DataReceiver {
        private final String requestParams;

        TableRequester() {
            requestParams = "classifyId=8\r\nrowcount=3\r\nstartrow=0";
        }

        @Override
        public void receive(ResponseData responseData) {
            if (responseData instanceof StuffTableStruct) {
                handleTable((StuffTableStruct) responseData);
            }
        }

        @Override
        public void request() {
            // The request is buffered for real-time data and also sent straight away, both under
            // the same page and control ids and instance id.
            MiddlewareProxy.justAddRequestToBufferForRealdata(2275, 1206, ClientInstanceRegistry.tryAllocateInstanceId(this), requestParams);
            MiddlewareProxy.request(2275, 1206, ClientInstanceRegistry.tryAllocateInstanceId(this), requestParams);
        }

        /**
         * Removes the request registered under this object's instance id, then releases the id. A
         * later request would allocate it again.
         */
        public void cancelRequest() {
            int requestId = ClientInstanceRegistry.tryAllocateInstanceId(this);
            MiddlewareProxy.removeRequestStruct(2275, 1206, requestId);
            ClientInstanceRegistry.releaseInstanceId(this);
        }

        /**
         * Runs on the delivering thread. With fewer than 3 rows, or any column missing or shorter
         * than 3, nothing is shown and the previous cards stay. The data is transposed from
         * per-column arrays into per-row arrays, then handed to the UI thread.
         */
        private void handleTable(final StuffTableStruct tableStruct) {
            if (tableStruct.getRowCount() < 3) {
                return;
            }
            final int[][] colors = new int[3][itemIds.length];
            final String[][] tableData = new String[3][itemIds.length];
            for (int j = 0; j < itemIds.length; j++) {
                int id = itemIds[j];
                //列表数据
                String[] data = tableStruct.getData(id);
                int[] color = tableStruct.getDataColor(id);
                if (data == null || color == null || data.length < 3 || color.length < 3) {
                    return;
                }
                for (int i = 0; i < 3; i++) {
                    tableData[i][j] = data[i];
                    colors[i][j] = color[i];
                }
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fillHeadItems(tableData, colors);
                }
            });
        }
    }

    /**
     * Caches one card's child views so updates do not search the view tree again. Its index is
     * fixed at bind time and selects the tableData row used on click.
     */
    class HeadItemHolder {
        View itemView;
        TextView nameView;
        DigitalTextView priceView;
        DigitalTextView riseView;
        DigitalTextView percentView;

        public void bind(View itemView, final int index) {
            nameView = (TextView) itemView.findViewById(R.id.guzhi_name);
            priceView = (DigitalTextView) itemView.findViewById(R.id.guzhi_price);
            riseView = (DigitalTextView) itemView.findViewById(R.id.riseprice);
            percentView = (DigitalTextView) itemView.findViewById(R.id.risepercent);
            this.itemView = itemView;
            this.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeadItemClick(index);
                }
            });

        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

}
