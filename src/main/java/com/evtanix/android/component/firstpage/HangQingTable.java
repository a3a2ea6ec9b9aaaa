/*
 * Shows a paged home-page quote grid of up to twelve stocks, plus a trailing "add" tile, and keeps
 * their prices current. setEntity, onForeground and self-stock sync all call refreshData, which
 * builds the stock list from configured JSON for temporary users or from the self-stock list
 * otherwise, rebuilds the pager pages when the code set changes, and sends a realtime request.
 * Responses reach receive, are parsed into rows, and are handed to a main-looper Handler that
 * merges rise flags and notifies the grid adapters. Every grid adapter reads the same dataList
 * field, so that list is only ever refilled in place. With two or more pages the pager gets an
 * extra copy of the last page at the front and of the first page at the back, so swiping wraps
 * around.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.common.library.view.ExpandGridView;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.PageIndex;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.NodeDataListener;
import unnamed.FirstpageNodeEntity;
import unnamed.HqDataModel;
import unnamed.NumberUtils;
import unnamed.DataReceiver;
import unnamed.StockAction;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import unnamed.CurveSeries;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.SelfStockListener;
import unnamed.AppLog;
import unnamed.LabelList;
import unnamed.ColorUtils;
import unnamed.PagerAdapterBase;

/**
 * A home-page node that also receives table responses and self-stock change callbacks, and draws
 * its own page indicator over its children.
 */
public class HangQingTable extends AbsFirstpageNode implements android.view.View.OnClickListener,
        DataReceiver, SelfStockListener {
    /**
     * Column ids sent as the request's column order and read back per row in parseTable, where
     * they fill name, price, the two rise fields and the code.
     */
    private static final int[] columnIds = new int[]{
            55,
            10,
            34818,
            34821,
            4, // 股票代码
    };

    /**
     * Tiles per grid page, read once from an integer resource through the application object; page
     * slicing, page count and click positions all use it.
     */
    private static final int columnCount = HexinApplication.getHxApplication().getResources()
            .getInteger(R.integer.first_page_hangqing_table_columns);

    private ViewPager viewPager = null;
    private PagerAdapter adapter = null;
    /**
     * Items shown in the grids, with the add tile last when present; each StockGridAdapter keeps a
     * reference to this same list, so it is cleared and refilled, never replaced.
     */
    private ArrayList<DataItemModel2> dataList = new ArrayList<>();

    /**
     * Number of stocks in the last built list, not counting the add tile; a realtime response is
     * applied only if its row count equals this.
     */
    private int expectedCount = 0;

    private PageIndex pageIndex = null;

    /**
     * Pager positions before and after the latest selection, used to log scrolls and to detect
     * landing on a wrapper page.
     */
    private int previousPage = 0;
    private int currentPage = 0;

    /**
     * Pages in pager order; with n >= 2 real pages this holds n + 2 grids: [copy of last, page 0
     * .. page n-1, copy of first].
     */
    private List<GridView> gridViews = new ArrayList<GridView>();

    private TextView titleView;
    private View bottomSpace;
    private RelativeLayout titleLayout;

    public HangQingTable(Context context) {
        super(context);
    }

    public HangQingTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pageIndex = new PageIndex(getContext());
        pageIndex.setPosition(1);
        pageIndex.setType(1);
        pageIndex.setHeight(getResources().getDimension(R.dimen.dimen_2dp));
        pageIndex.setWidth(getResources().getDimension(R.dimen.dimen_12dp));
        pageIndex.setSpace(getResources().getDimension(R.dimen.dimen_2dp));
        pageIndex.setCurrentColor(getResources().getColor(R.color.theme_bg_4765c4_3d3d42));
        pageIndex.setDefaultColor(getResources().getColor(R.color.theme_line_dddddd_3d3d42));

        titleView = (TextView) findViewById(R.id.tv_title);
        bottomSpace = findViewById(R.id.hangqing_bottom_space);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_hangqingTitle);
        titleLayout.setOnClickListener(this);

        // viewPager
        viewPager = (ViewPager) findViewById(R.id.viewpager_hangqing);
        // The adapter ignores its argument and reads gridViews from the outer class directly.
        adapter = new PagerAdapter(gridViews);
        viewPager.setAdapter(adapter);
        // Maps a pager position to an indicator index: with 3 real pages the count is 5, so
        // position 0 gives 3 - 1 = 2 (last page), position 4 gives 1 - 1 = 0 (first page), and
        // position 2 gives 1.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                previousPage = currentPage;
                currentPage = position;
                int count = adapter.getCount();
                int pageSize = adapter.getPageSize();

                int index = position;
                // count exceeds pageSize only when the two wrapper pages exist; with a single
                // page, position is already the index.
                if (count > pageSize) {
                    if (position == 0) {
                        index = pageSize; // 滚动到最左边的屏幕，显示最后一屏
                    } else if (position == count - 1) {
                        index = 1; // 滚动到最右边的屏幕，显示第一屏
                    }

                    index--;//前后多了一个view 需要下标减一
                }
                pageIndex.setCurrentIndex(index);
                invalidate();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                 // Once scrolling stops on a wrapper page, jumps without animation to the real
                 // page it copies, so the user can keep swiping in the same direction; a scroll is
                 // logged only for a real page change.
                 if (state == 0) {// 空闲
                     int count = adapter.getCount();
                     if (count > adapter.getPageSize()) {
                         if (currentPage == 0) {
                             viewPager.setCurrentItem(adapter.getPageSize(), false);
                         } else if (currentPage == count - 1) {
                             viewPager.setCurrentItem(1, false);
                         } else {
                             if (previousPage != currentPage) {
                                 BehaviorTracker.noOpStringB(String.format(
                                         "scroll.%s.to.%s", previousPage, currentPage));
                             }
                         }
                     } else {
                         if (previousPage != currentPage) {
                             BehaviorTracker.noOpStringB(String.format("scroll.%s.to.%s", previousPage, currentPage));
                         }
                     }
                 }
            }
        });
        setOffsetTopAndBottom(-1);
    }

    @Override
    public void onClick(View view) {
        // Only the title row is registered with this listener; it logs a click record and then
        // runs a StockAction.
        if (view == titleLayout) {
            BehaviorTracker.logRecordWithId("shouye_baojia.0", new CbasJumpPageModel("2205", null, null), false, "1");
            MiddlewareProxy.executorAction(new StockAction(1, 2201, false));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The indicator is drawn after the children so it sits on top of the grids.
        super.dispatchDraw(canvas);

        drawPageIndex(canvas);
    }

    private void drawPageIndex(Canvas canvas) {
        if (pageIndex == null) {
            pageIndex = new PageIndex(getContext());
        }
        // Shifting by getScrollX keeps the indicator at the visible area's position, a fixed
        // distance above the bottom edge.
        int translateX = getScrollX();
        int translateY = getHeight() - getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
        canvas.translate(translateX, translateY);
        pageIndex.draw(canvas);
        // Without restoring the translation, anything drawn later on this canvas would be offset.
        canvas.translate(-translateX, -translateY);// 绘制完之后恢复原状
    }

    @Override
    public void notifyNodeDataArrive(Object data) {
        super.notifyNodeDataArrive(data);
    }

    /**
     * A null entity hides the whole node and skips loading; otherwise the title is set and data is
     * reloaded and requested.
     */
    @Override
    public void setEntity(FirstpageNodeEntity entity) {
        super.setEntity(entity);
        if (entity == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        titleView.setText(entity.title);
        // 刷新数据
        refreshData();
    }

    private void refreshData() {
        // Releases this node's id with ClientInstanceRegistry before the new list is built and a
        // new request is sent.
        ClientInstanceRegistry.releaseInstanceId(this);
        ArrayList<HangQingTable.DataItemModel2> dataList = getNeedShowDataItemModels();
        // Pages are rebuilt only for an empty list, a changed count or a changed code order; an
        // unchanged list keeps its pages, and only a new request is sent.
        if (isDataChanged(dataList)) {
            // 更新页面上展示的数据
            this.expectedCount = dataList.size();
            // The add tile is appended only while there is room, so a list of 12 stocks has no add
            // tile.
            if (dataList.size() < 12) {
                HangQingTable.DataItemModel2 addDataItem = new HangQingTable.DataItemModel2();
                addDataItem.showAddImage = true;
                dataList.add(addDataItem);
            }
            // Refilled in place because the grid adapters hold this same list object.
            this.dataList.clear();
            this.dataList.addAll(dataList);
            updatePages();
        }
        // 请求最新的实时数据
        requestRealtimeData();
    }

    /**
     * 判断是否需要更新页面
     *
     * @param dataList
     *            当前要显示的数据
     * @return true：数据为空或有变化，需要更新页面，false：数据没有变化
     */
    private boolean isDataChanged(ArrayList<DataItemModel2> dataList) {
        // expectedCount and buildCodeKey both leave out the add tile, so the old list (with add
        // tile) and the new list (without) compare equal when the stocks match; an empty list
        // always counts as changed.
        return dataList == null || dataList.size() <= 0 || expectedCount != dataList.size()
                || !TextUtils.equals(buildCodeKey(this.dataList), buildCodeKey(dataList));
    }

    /**
     * 创建唯一key，使用顺序和值与创建时相同
     *
     * @param dataList
     *            要计算的数据
     * @return 创建的唯一key
     */
    private String buildCodeKey(ArrayList<DataItemModel2> dataList) {
        String result;
        // Skips add tiles and items without a code and joins the rest with a trailing pipe, so
        // codes A then B give "A|B|", and an empty list gives an empty string.
        if (dataList == null || dataList.size() < 0) {
            result = null;
        } else {
            StringBuffer sb = new StringBuffer();
            for (DataItemModel2 temp : dataList) {
                if (temp == null || temp.showAddImage || TextUtils.isEmpty(temp.code)) {
                    // 加号页/无数据/无股票代码
                    continue;
                }
                sb.append(temp.code).append("|");
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * 更新页面
     */
    private void updatePages() {
        // Pages are counted by ceiling division over at most 12 items: with 8 items and 3 tiles
        // per page, 8 % 3 = 2, so 8 / 3 + 1 = 3 pages.
        int dataSize = Math.min(dataList.size(), 12);
        int pageSize = (dataSize % columnCount == 0) ? (dataSize / columnCount) : (dataSize / columnCount + 1);

        // A single page gets an indicator count of 0, and the bottom spacer is shown only when
        // there are several pages.
        this.pageIndex.setCount(pageSize < 2 ? 0 : pageSize);

        if (pageSize >= 2) {
            this.bottomSpace.setVisibility(View.VISIBLE);
        } else {
            this.bottomSpace.setVisibility(View.GONE);
        }

        // Old grids are dropped and detached before new ones are made, so the pager never holds
        // grids from the previous build.
        gridViews.clear();
        viewPager.removeAllViews();
        for (int i = 0; i < pageSize; i++) {
            GridView gridView = createGridView(i);
            gridViews.add(gridView);
        }
        // The copies go on the ends in this order: first page appended, then last page inserted at
        // 0, which shifts every real page one position to the right.
        if (pageSize >= 2) { // 多于1页时，前后多加一个view
            GridView gridView = createGridView(0);
            gridViews.add(gridViews.size(), gridView);// 在末尾追加第一个view
            gridView = createGridView(pageSize - 1);
            gridViews.add(0, gridView);// 在开头追加最后一个view
        }

        adapter.setPageSize(pageSize);
        adapter.notifyDataSetChanged();
        // 定位到当前页对应的view
        if (adapter.getCount() > adapter.getPageSize()) {
            int index = pageIndex.getCurrentIndex() + 1;
            if (index >= adapter.getPageSize()) {
                index = adapter.getPageSize();
            }
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * 创建初始化之后的GridView对象
     *
     * @param pageIndex
     *            grid页面索引，从0开始
     * @return 初始化后的GridView对象
     */
    @NotNull
    private GridView createGridView(int pageIndex) {
        // Each grid shows one slice of the shared dataList through its own StockGridAdapter; a
        // grid made with page 0 and the copy made with page 0 show the same items.
        GridView gridView = new ExpandGridView(getContext());
        StockGridAdapter stockGridAdapter = new StockGridAdapter(dataList, pageIndex, getContext());
        gridView.setNumColumns(3);
        gridView.setAdapter(stockGridAdapter);
        ViewGroup.LayoutParams lp = new ViewPager.LayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        gridView.setLayoutParams(lp);

        gridView.setClipChildren(false);
        gridView.setClickable(true);
        gridView.setFocusable(true);
        gridView.setSelector(com.beldavia.picture.R.color.transparent);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        return gridView;
    }

    /**
     * 将数据组合成列表
     */
    private ArrayList<DataItemModel2> parseJsonList(String strJson) {
        // A null input returns null, and so does JSON that does not parse; the caller then keeps
        // its empty list.
        if (strJson == null) {
            return null;
        }

        ArrayList<DataItemModel2> dataList = new ArrayList<DataItemModel2>();
        try {
            JSONArray jsonArray = new JSONArray(strJson);
            // At most the first 12 array entries are read, and skipped entries still use up that
            // limit.
            int length = Math.min(jsonArray.length(), 12);
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json == null) {
                    continue;
                }

                // An entry is kept only when it has a code and the middleware knows a stock for
                // it; name and market come from that stock, not from the JSON.
                String stockCode = json.optString(DataItemModel2.CODE_KEY, null);
                if (TextUtils.isEmpty(stockCode)) {
                    continue;
                }

                EQBasicStockInfo stockInfo = MiddlewareProxy.getStockInfo(stockCode);
                if (stockInfo == null) {
                    continue;
                }

                DataItemModel2 dataModel = new DataItemModel2();
                dataModel.code = stockCode;
                dataModel.name = stockInfo.getName();
                dataModel.market = stockInfo.getMarket();
                dataList.add(dataModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataList = null;
        }
        return dataList;
    }

    /**
     * 获取需要展示的股票：未登录时取配置数据，已登录时取自选股
     */
    private ArrayList<DataItemModel2> getNeedShowDataItemModels() {
        ArrayList<DataItemModel2> dataList = new ArrayList<DataItemModel2>();
        // Temporary users get the entity's configured JSON; other users get the first 12
        // self-stock entries.
        if (MiddlewareProxy.isUserInfoTemp()) { // 未登录
            FirstpageNodeEntity entity = getFirstpageNodeEnity();
            if (entity != null && !TextUtils.isEmpty(entity.data)) {// 取配置数据
                ArrayList<DataItemModel2> parsedList = parseJsonList(entity.data);
                if (parsedList != null) {
                    dataList = parsedList;
                }
            }
        } else {// 已登录的用户
            Vector<EQBasicStockInfo> stockInfos = MiddlewareProxy.getSelfStockInfoList();
            if (stockInfos != null && !stockInfos.isEmpty()) {
                int length = Math.min(stockInfos.size(), 12);
                for (int i = 0; i < length; i++) {
                    EQBasicStockInfo stockInfo = null;
                    // If get fails, stockInfo stays null and the entry is skipped like a codeless
                    // one.
                    try {
                        stockInfo = stockInfos.get(i);
                    } catch (Exception e) {
                        // ignore
                    }
                    if (stockInfo == null
                            || TextUtils.isEmpty(stockInfo.getCode())) {
                        continue;
                    }
                    DataItemModel2 dataModel = new DataItemModel2();
                    dataModel.name = stockInfo.getName();
                    dataModel.code = stockInfo.getCode();
                    dataModel.market = stockInfo.getMarket();
                    dataList.add(dataModel);
                }
            }
        }
        return dataList;
    }

    /**
     * 向列表中的数据请求最新的实时数据。
     */
    private void requestRealtimeData() {
        List<String> stockCodes = new ArrayList<String>();
        List<String> stockTypes = new ArrayList<String>();

        // Builds parallel code and market lists in display order, skipping the add tile and
        // codeless items; a missing market is sent as "0".
        if (dataList != null && dataList.size() > 0) {
            int dataSize = dataList.size();
            for (int i = 0; i < dataSize; i++) {
                DataItemModel2 itemModel = dataList.get(i);
                if (itemModel == null
                        || TextUtils.isEmpty(itemModel.code)
                        || itemModel.showAddImage) { // 无股票代码/最后的加号
                    continue;
                }
                stockCodes.add(itemModel.code);
                String getMarket = itemModel.market;
                if (TextUtils.isEmpty(getMarket)) {
                    getMarket = "0";
                }
                stockTypes.add(getMarket);
            }
        }

        // When there are no stocks the parameter string is null and no request is sent.
        String param = buildRequestParams(stockCodes, stockTypes);
        if (param != null) {
            MiddlewareProxy.request(2201, 1264, resolveId(), param);
        }
    }

    /**
     * 根据股票代码和市场类型组装请求参数。
     * @param stockCodes
     *            股票代码
     * @param stockTypes
     *            股票市场类型
     * @return 返回组装好的请求参数
     */
    private String buildRequestParams(List<String> stockCodes, List<String> stockTypes) {
        String result = null;
        // Requires both lists to be non-empty and of equal length, or returns null. For codes [A,
        // B] and markets [1, 2] the result starts "stocklist=A|B\r\nmarketlist=1|2\r\n", then the
        // fixed sort and row fields, the column ids each followed by a pipe, and
        // "selfstockcustom=1".
        if (stockCodes != null && stockTypes != null
                && stockCodes.size() == stockTypes.size() && stockCodes.size() != 0) {
            int stuffSize = stockCodes.size();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("stocklist=");
            for (int i = 0; i < stuffSize; i++) {
                stringBuilder.append(stockCodes.get(i));
                if (i != stuffSize - 1) {
                    stringBuilder.append("|");
                }
            }
            stringBuilder.append("\r\n");
            stringBuilder.append("marketlist=");
            for (int i = 0; i < stuffSize; i++) {
                stringBuilder.append(stockTypes.get(i));
                if (i != stuffSize - 1) {
                    stringBuilder.append("|");
                }
            }
            stringBuilder.append("\r\nsortid=-1");
            stringBuilder.append("\r\nsortorder=0");
            stringBuilder.append("\r\nrowcount=25");
            stringBuilder.append("\r\nstartrow=0");
            stringBuilder.append("\r\ncolumnorder=");
            for (int columnId : columnIds) {
                stringBuilder.append(columnId);
                stringBuilder.append("|");
            }
            stringBuilder.append("\r\nselfstockcustom=1");
            result = stringBuilder.toString();
        }
        return result;
    }

    @Override
    public void receive(ResponseData data) {
        // Only table responses are handled; any other response type is ignored.
        if (!(data instanceof StuffTableStruct)) {
            return;
        }
        // Parsing runs on the calling thread; the result goes through the main-looper handler, so
        // lists and views are only touched on the main thread.
        List<HangQingTable.DataItemModel2> dataItemModel2List = parseTable((StuffTableStruct) data);
        if (messageHandler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = dataItemModel2List;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Data loading goes through refreshData and receive, so these base hooks are left empty.
     */
    @Override
    public void request() {
        // do nothing
    }

    @Override
    protected void requestAds(FirstpageNodeEntity entity, NodeDataListener listener) {
        // do nothing
    }

    @Override
    protected void onContentUpdate(Object data) {
        // do nothing
    }

    @Override
    protected void loadContent(FirstpageNodeEntity entity, NodeDataListener listener) {
        // do nothing
    }

    /**
     * Reapplies the indicator colors in case the theme changed, subscribes to self-stock changes
     * and reloads, so onBackground must undo the subscription.
     */
    @Override
    public void onForeground() {
        super.onForeground();
        pageIndex.setCurrentColor(getResources().getColor(R.color.theme_bg_4765c4_3d3d42));
        pageIndex.setDefaultColor(getResources().getColor(R.color.theme_line_dddddd_3d3d42));
        MiddlewareProxy.addSelfStockChangeListener(this);
        refreshData();
    }

    /**
     * Unsubscribes and asks the middleware to stop realtime data while the node is not visible.
     */
    @Override
    public void onBackground() {
        super.onBackground();
        MiddlewareProxy.removeSelfStockChangeListener(this);
        MiddlewareProxy.requestStopRealTimeData(2350);
    }

    /**
     * Releases the instance id and unsubscribes, so no responses or callbacks arrive for a removed
     * node.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        ClientInstanceRegistry.releaseInstanceId(this);
        MiddlewareProxy.removeSelfStockChangeListener(this);
    }

    @Override
    public void selfStockChange(boolean arg0, String arg1) {
    }

    /**
     * The callback is posted to this view's message queue so the refresh runs on the UI thread.
     */
    @Override
    public void syncSelfStockSuccess() {
        post(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
    }

    /**
     * 把收到的指定格式的数据转换成展示用的列表数据
     */
    private List<HangQingTable.DataItemModel2> parseTable(StuffTableStruct data) {
        // Rows come from the response; each column id maps to one array column, in the same order
        // as columnIds.
        String[][] resValues = new String[data.getRow()][columnIds.length];
        int[][] resColors = new int[data.getRow()][columnIds.length];

        for (int j = 0; j < columnIds.length; j++) {
            int columnId = columnIds[j];
            String[] values = data.getData(columnId);
            int[] colors = data.getDataColor(columnId);
            // A column missing from the response is skipped, leaving null text and color 0 in its
            // cells, which getView shows as the placeholder and the default color.
            if (values == null || colors == null) {
                continue;
            }
            for (int k = 0; k < data.getRow(); k++) {
                resValues[k][j] = values[k];
                resColors[k][j] = colors[k];
            }
        }

        // HqDataModel gives access by row and column id, so the lookups below do not depend on the
        // array column order.
        HqDataModel hqData = new HqDataModel();
        hqData.ids = HangQingTable.columnIds;
        hqData.rows = data.getRow();
        hqData.cols = data.getCol();
        hqData.values = resValues;
        hqData.colors = resColors;

        List<HangQingTable.DataItemModel2> dataList = new ArrayList<>();
        for (int i = 0; i < hqData.rows; i++) {
            String name = hqData.getValue(i, 55);
            int nameColor = hqData.getColor(i, 55);

            String price = hqData.getValue(i, 10);
            int priceColor = hqData.getColor(i, 10);

            String riseFail = hqData.getValue(i, 34818);
            int riseFailColor = hqData.getColor(i, 34818);

            String priceRise = hqData.getValue(i, 34821);
            int priceRiseColor = hqData.getColor(i, 34821);

            String code = hqData.getValue(i, 4);

            // New items keep the class defaults for market, add flag and rise flag; rise flags are
            // filled in later by updateRiseFlags.
            HangQingTable.DataItemModel2 dataModel = new HangQingTable.DataItemModel2();
            dataModel.name = name;
            dataModel.nameColor = nameColor;
            dataModel.price = price;
            dataModel.priceColor = priceColor;
            dataModel.riseFail = riseFail;
            dataModel.riseFailColor = riseFailColor;
            dataModel.priceRise = priceRise;
            dataModel.priceRiseColor = priceRiseColor;
            dataModel.code = code;

            dataList.add(dataModel);
        }
        return dataList;
    }

    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                List<HangQingTable.DataItemModel2> newDatas = (ArrayList<HangQingTable.DataItemModel2>) msg.obj;
                // A response whose row count differs from expectedCount is dropped, for example
                // one that arrives after the stock list has changed size.
                if (!(dataList == null || adapter == null || gridViews == null) &&
                        expectedCount == newDatas.size()) {
                    // Rise flags must be computed before dataList is cleared, because they compare
                    // against the prices now on screen.
                    updateRiseFlags(newDatas);
                    // 末尾追加加号项
                    HangQingTable.DataItemModel2 dataModel = new HangQingTable.DataItemModel2();
                    dataModel.showAddImage = true;
                    // The response never contains the add tile, so it is appended again here
                    // before the shared list is refilled.
                    newDatas.add(dataModel);
                    dataList.clear();
                    dataList.addAll(newDatas);
                    // 更新页面中的内容
                    if (gridViews != null && gridViews.size() > currentPage) {
                        // Only grids currently attached to the pager are notified; the others are
                        // refreshed in instantiateItem when the pager adds them again.
                        int childCount = viewPager.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            GridView tmpGrid = (GridView) viewPager.getChildAt(i);
                            StockGridAdapter tmpAdapter = (StockGridAdapter) tmpGrid.getAdapter();
                            tmpAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 比较data和dataList中的数据，将涨跌信息合并到data中。
     *
     * @param newDatas
     *            新的数据列表
     */
    private void updateRiseFlags(List<HangQingTable.DataItemModel2> newDatas) {
        // For each new item the old item with the same code is found by a linear scan. On the
        // first response the old prices are still the "--" default, which is not a decimal, so
        // every flag is 0.
        if (newDatas == null || this.dataList == null) {
            return;
        }
        int oldCount = this.dataList.size();
        int newCount = newDatas.size();
        for (int i = 0; i < newCount; i++) {
            HangQingTable.DataItemModel2 newData = newDatas.get(i);
            String newCode = newData.code;
            // "--" is the default code text, so such rows cannot be matched to an old item.
            if (TextUtils.isEmpty(newCode) || "--".equals(newCode)) {
                // code值无效，直接跳过
                continue;
            }
            for (int j = 0; j < oldCount; j++) {
                HangQingTable.DataItemModel2 oldData = this.dataList.get(j);
                if (oldData == null) {
                    continue;
                }
                String oldCode = oldData.code;
                if (TextUtils.equals(newCode, oldCode)) {
                    // 找到code相同的，设置涨跌标记后跳出循环
                    newData.riseFlag = compareNumbers(newData.price, oldData.price);
                    break;
                }
            }
        }
    }

    /**
     * 比较两个数值的大小，如果数值是有效数字才比较，否则认为相等
     *
     * @param number1
     *            数值1
     * @param number2
     *            数值2
     * @return 0：相等或无效值，正数：前者大，负数：后者大
     */
    private int compareNumbers(String number1, String number2) {
        // Returns Float.compare of the two parsed values when both are decimals, for example
        // "10.5" against "10.2" gives a positive result; any other input gives 0, the "unchanged"
        // flag.
        if (NumberUtils.isDecimal(number1) &&
                NumberUtils.isDecimal(number2)) {
            try {
                float float1 = Float.parseFloat(number1);
                float float2 = Float.parseFloat(number2);
                return Float.compare(float1, float2);
            } catch (NumberFormatException e) {
                AppLog.logThrowable(e);
            }
        }
        return 0;
    }

    /**
     * 行情表格单页的适配器
     */
    class StockGridAdapter extends BaseAdapter {
        /**
         * The shared item list from the outer class; this adapter shows only the slice that starts
         * at page * columnCount.
         */
        private ArrayList<HangQingTable.DataItemModel2> dataList;
        private int page;
        private Context context;

        public StockGridAdapter(ArrayList<HangQingTable.DataItemModel2> dataList, int page, Context context) {
            this.dataList = dataList;
            this.page = page;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns the size of this page's slice: with 8 items and 3 tiles per page, pages 0
            // and 1 get 3, page 2 gets 2, and any later page gets 0.
            int remaining = this.dataList.size() - this.page * HangQingTable.columnCount;
            if (remaining >= HangQingTable.columnCount) { // 满一页
                return HangQingTable.columnCount;
            } else if (remaining > 0 && remaining < HangQingTable.columnCount) { // 不满一页
                return remaining;
            }
            return 0;
        }

        @Override
        public Object getItem(int index) {
            return getDataItem(index);
        }

        /**
         * 根据索引获取数据
         *
         * @param index
         *            位置，从0开始
         * @return 返回对应位置的数据，找不到就返回null
         */
        public HangQingTable.DataItemModel2 getDataItem(int index) {
            if (this.dataList == null) {
                return null;
            }
            // Converts a tile index to an index in the shared list and returns null past its end.
            int dataIndex = this.page * HangQingTable.columnCount + index;
            return dataIndex < this.dataList.size() ? this.dataList.get(dataIndex) : null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup arg2) {
            // Views are inflated once and reused, with their child views kept in an ItemViewHolder
            // tag so rebinding does not search the layout again.
            if (convertView == null) {
                convertView = LayoutInflater.from(HangQingTable.this.getContext())
                        .inflate(R.layout.firstpage_hangqing_gridview_item, null, false);

                ItemViewHolder holder = new ItemViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_typeName);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.riseFailView = (TextView) convertView.findViewById(R.id.tv_rise_fail);
                holder.priceRiseView = (TextView) convertView.findViewById(R.id.tv_price_rise);
                holder.addView = (ImageView) convertView.findViewById(R.id.iv_add);
                holder.overlayView = convertView.findViewById(R.id.overlay);
                convertView.setTag(holder);
            }

            ItemViewHolder tag = (ItemViewHolder) convertView.getTag();
            String defaultNullData = getResources().getString(R.string.firstpage_market_default_string);
            // A color of 0 means "none from the response" and falls back to this default; any
            // other color is adjusted for the day theme.
            int defaultColor = ColorUtils.getColor(getContext(), R.color.color_333333);
            final HangQingTable.DataItemModel2 item = getDataItem(index);
            if (item != null) {
                // Stock tiles show their four text fields, using the placeholder string for nulls,
                // and get the rise or fall overlay.
                if (!item.showAddImage) { // 不是加号页
                    String name = item.name;
                    String price = item.price;
                    String riseFail = item.riseFail;
                    String priceRise = item.priceRise;

                    tag.nameView.setText(name == null ? defaultNullData : name);
                    tag.nameView.setTextColor(item.nameColor == 0 ? defaultColor : HexinUtils.getDayTransformedColor(item.nameColor, context));
                    tag.priceView.setText(price == null ? defaultNullData : price);
                    tag.priceView.setTextColor(item.priceColor == 0 ? defaultColor : HexinUtils.getDayTransformedColor(item.priceColor, context));
                    tag.riseFailView.setText(riseFail == null ? defaultNullData : riseFail);
                    tag.riseFailView.setTextColor(item.riseFailColor == 0 ? defaultColor : HexinUtils.getDayTransformedColor(item.riseFailColor, context));
                    tag.priceRiseView.setText(priceRise == null ? defaultNullData : priceRise);
                    tag.priceRiseView.setTextColor(item.priceRiseColor == 0 ? defaultColor : HexinUtils.getDayTransformedColor(item.priceRiseColor, context));
                    toggleLoadingState(tag, false);
                    applyRiseBackground(item, tag.overlayView);
                } else {
                    // The add tile shows only the plus icon and has no overlay.
                    toggleLoadingState(tag, true);
                    tag.overlayView.setVisibility(View.GONE);
                }
            } else {
                // A position with no item is shown with placeholder text in the default color.
                tag.nameView.setText(defaultNullData);
                tag.nameView.setTextColor(defaultColor);
                tag.priceView.setText(defaultNullData);
                tag.priceView.setTextColor(defaultColor);
                tag.riseFailView.setText(defaultNullData);
                tag.riseFailView.setTextColor(defaultColor);
                tag.priceRiseView.setText(defaultNullData);
                tag.priceRiseView.setTextColor(defaultColor);
                toggleLoadingState(tag, false);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Tapping the add tile sends temporary users to login; other users get a click
                    // record and a page jump.
                    if (item.showAddImage) {// 用户点击的最后一个item是加号
                        if (MiddlewareProxy.isUserInfoTemp()) {
                            MiddlewareProxy.gotoLoginActivity();
                        } else {
                            BehaviorTracker.logRecordWithId("shouye_baojia.tianjia", new CbasJumpPageModel("2205", null, null), false, "1");
                            HexinUtils.pageJump();
                        }
                    } else {
                        EQBasicStockInfo stockInfo = new EQBasicStockInfo(item.name, item.code);
                        // The position saved is the item's index in the whole list, not its index
                        // on this page.
                        saveTitleLabels(page * HangQingTable.columnCount + index, dataList);
                        reportStockClick(stockInfo, page, index);
                        // The stock tap is dispatched as a frame action carrying a PendingAction
                        // with the tapped stock.
                        GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, 2351, (byte) 1, null);
                        action.setParam(new PendingAction(1, stockInfo));
                        MiddlewareProxy.executorAction(action);
                    }
                }
            });
            return convertView;
        }

        protected void reportStockClick(EQBasicStockInfo stockInfo, int page, int index) {
            if (stockInfo == null || stockInfo.getCode() == null) {
                return;
            }
            CbasJumpPageModel pageModel = new CbasJumpPageModel("2205", null, null, stockInfo.getCode());
            // The reported position is 1-based across all pages: page 1, tile 2 with 3 tiles per
            // page gives 3 * 1 + 2 + 1 = 6, so the event id is "shouye_baojia.6".
            int position = columnCount * page + index + 1;
            String eventId = "shouye_baojia" + "." + position;
            BehaviorTracker.logRecordWithId(eventId, pageModel, false, "1");
        }

        /**
         * 功能描述：保存用户选中的标题项，供股票行情界面使用
         *
         * @param index
         *            当前所在股票在自选股中的位置索引
         * @param dataList
         *            当前股票中的所在自选股的列表排列
         */
        public void saveTitleLabels(int index, ArrayList<HangQingTable.DataItemModel2> dataList) {
            // Nothing is saved when the index is past the end of the list.
            if (dataList == null || dataList.size() <= 0 || dataList.size() <= index) {
                return;
            }
            CurveSeries titleLabelList = new CurveSeries();
            LabelList names = new LabelList();
            LabelList codeList = new LabelList();
            // The saved names and codes come from a shallow copy of the list, taken before
            // iterating, and leave out the add tile. Because that tile is always last, the stock
            // indexes still match the saved index.
            ArrayList<HangQingTable.DataItemModel2> tmpList = (ArrayList<HangQingTable.DataItemModel2>) dataList.clone();
            for (HangQingTable.DataItemModel2 tmpData : tmpList) {
                if (tmpData != null && !tmpData.showAddImage) { // 跳过加号项
                    names.add(tmpData.name);
                    codeList.add(tmpData.code);
                }
            }

            titleLabelList.setCount(index);
            titleLabelList.setNames(names);
            titleLabelList.setValues(codeList);
            titleLabelList.setExtras(null);
            titleLabelList.setFlag(false);
            MiddlewareProxy.saveTitleLabelListStruct(titleLabelList);
        }

        /**
         * 切换加号项与行情项的显示
         *
         * @param tag
         *            视图库
         * @param isLoading
         *            是否为加号项，若是则显示加号，其他全隐藏
         */
        private void toggleLoadingState(ItemViewHolder tag, boolean isLoading) {
            // A true flag marks the add tile: the plus icon is shown and the four text fields are
            // hidden; false does the reverse.
            if (tag == null) {
                return;
            }
            if (isLoading) {// 把其他的全隐藏
                tag.nameView.setVisibility(View.GONE);
                tag.priceView.setVisibility(View.GONE);
                tag.riseFailView.setVisibility(View.GONE);
                tag.priceRiseView.setVisibility(View.GONE);
                tag.addView.setVisibility(View.VISIBLE);
            } else {// 把其他的全显示
                tag.nameView.setVisibility(View.VISIBLE);
                tag.priceView.setVisibility(View.VISIBLE);
                tag.riseFailView.setVisibility(View.VISIBLE);
                tag.priceRiseView.setVisibility(View.VISIBLE);
                tag.addView.setVisibility(View.GONE);
            }
        }

        /**
         * 根据当前指数涨跌显示不同的涨跌背景
         *
         * @param dataItemModel2
         *            数据
         * @param overlayView
         *            覆盖view
         */
        private void applyRiseBackground(HangQingTable.DataItemModel2 dataItemModel2, final View overlayView) {
            // A positive flag gives the red overlay and a negative one the green overlay; a zero
            // flag removes any background at once.
            if (dataItemModel2 == null || overlayView == null) {
                return;
            }
            final int riseBgRes = getRiseBackgroundRes(dataItemModel2.riseFlag);
            if (riseBgRes != 0) {
                fadeInBackground(overlayView, riseBgRes);
            } else {
                overlayView.setBackgroundResource(0);
            }
        }

        /**
         * 背景渐显动画
         *
         * @param target
         *            作用目标
         * @param targetBgRes
         *            背景图片资源id
         */
        private void fadeInBackground(final View target, final int targetBgRes) {
            if (target == null) {
                return;
            }
            // The background is set when the fade-in starts, and its end starts the fade-out,
            // which removes the background when it ends; an overlay that flashes is left with no
            // background.
            target.clearAnimation();
            Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.item_selfstock_fade_in);
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    target.setBackgroundResource(targetBgRes);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.clearAnimation();
                    fadeOutBackground(target);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            target.startAnimation(inAnim);
        }

        /**
         * 背景渐隐动画
         *
         * @param target
         *            作用目标
         */
        private void fadeOutBackground(final View target) {
            if (target == null) {
                return;
            }
            // The fade-out's end clears the animation and then the background, so the overlay is
            // left blank.
            Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.item_selfstock_fade_out);
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.clearAnimation();
                    target.setBackgroundResource(0); // 清理掉背景图
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            target.startAnimation(outAnim);
        }

        /**
         * 根据指数值的变化，获取相应的背景图片资源id
         *
         * @param zhangdiefuFlag
         *            涨跌幅值
         * @return 背景图片资源id，图片id不存在时，返回0
         */
        private int getRiseBackgroundRes(int zhangdiefuFlag) {
            // Returns 0 when the price did not change, and applyRiseBackground treats 0 as "no
            // background".
            if (zhangdiefuFlag > 0) {
                return R.drawable.firstpage_hangqing_overlay_bg_red;
            } else if (zhangdiefuFlag < 0) {
                return R.drawable.firstpage_hangqing_overlay_bg_green;
            }
            return 0;
        }

        /**
         * Holds the child views of one inflated tile; it is stored as the view's tag and read back
         * by getView.
         */
        class ItemViewHolder {
            TextView nameView;
            TextView priceView;
            TextView riseFailView;
            TextView priceRiseView;
            ImageView addView; // 加号项
            View overlayView; // 背景高亮项

            private ItemViewHolder() {
            }
        }
    }

    class PagerAdapter extends PagerAdapterBase {

        /**
         * Number of real pages; getCount also includes the two wrapper copies, so count > pageSize
         * means wrap-around mode is on.
         */
        private int pageSize = 0;

        public PagerAdapter(List<GridView> views) {
            // 无事可做
        }

        @Override
        public int getCount() {
            // Reads gridViews from the outer class directly, so the page count follows each
            // rebuild in updatePages.
            return gridViews == null ? 0 : gridViews.size();
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object returned by instantiateItem is the GridView itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions past the current list are ignored, which covers a pager that still holds
            // positions from before a rebuild.
            if (position < gridViews.size()) {
                container.removeView(gridViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object result = null;
            if (position < gridViews.size()) {
                GridView gridView = gridViews.get(position);
                container.addView(gridView);
                StockGridAdapter adapter = (StockGridAdapter) gridView.getAdapter();
                // A grid that is attached again refreshes its adapter so it shows the latest
                // contents of dataList.
                adapter.notifyDataSetChanged();
                result = gridView;
            }
            return result;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is POSITION_NONE, so after each notifyDataSetChanged the ViewPager treats every
            // page as removed and creates the pages again.
            return -2;
        }

        @Override
        public void notifyDataSetChanged() {
            // Also notifies every grid's adapter, including grids that are not attached at the
            // moment.
            super.notifyDataSetChanged();
            if (gridViews != null) {
                for (int i = 0; i < gridViews.size(); i++) {
                    GridView gridView = gridViews.get(i);
                    if (gridView != null && gridView.getAdapter() != null) {
                        StockGridAdapter adapter = (StockGridAdapter) gridView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void notifyThemeChanged() {
        super.notifyThemeChanged();
    }

    /**
     * table数据模型
     */
    static class DataItemModel2 {
        /**
         * JSON field name that parseJsonList reads the stock code from.
         */
        public static String CODE_KEY = "code";

        /**
         * "--" is the placeholder shown until a realtime response fills a field; updateRiseFlags
         * also skips the code value "--".
         */
        String name = "--";
        String price = "--";
        String riseFail = "--";
        String priceRise = "--";
        String code = null;
        /**
         * Market sent in the request; requestRealtimeData also sends "0" when it is empty.
         */
        String market = "0";
        /**
         * A color of 0 means none was received, and getView then uses its default color.
         */
        int nameColor = 0;
        int priceColor = 0;
        int riseFailColor = 0;
        int priceRiseColor = 0;
        boolean showAddImage = false;// 是否是添加项，用于加号图片显示

        /**
         * 涨跌标记：0：不变、正数：上涨、负数：下跌
         */
        int riseFlag = 0;
        /**
         * 和上一次比较价格是否有变化
         */
        boolean priceChanged = false;

        /**
         * The outer class creates these with every field at the defaults above.
         */
        private DataItemModel2() {
        }

        /**
         * Lists every field, including both flags, for logging.
         */
        @Override
        public String toString() {
            return new StringBuilder()
                    .append("DataItemModel{")
                    .append("name='").append(name).append('\'')
                    .append(", price='").append(price).append('\'')
                    .append(", riseFail='").append(riseFail).append('\'')
                    .append(", priceRise='").append(priceRise).append('\'')
                    .append(", code='").append(code).append('\'')
                    .append(", market='").append(market).append('\'')
                    .append(", nameColor=").append(nameColor)
                    .append(", priceColor=").append(priceColor)
                    .append(", riseFailColor=").append(riseFailColor)
                    .append(", priceRiseColor=").append(priceRiseColor)
                    .append(", isShowAddImage=").append(showAddImage)
                    .append(", zhangdiefuFlag=").append(riseFlag)
                    .append(", isPriceChangedCompareToLastTime=").append(priceChanged)
                    .append('}').toString();
        }
    }
}
