/*
 * Shows the user's self-selected list in a landscape, column-draggable table. Requests are built
 * from a local copy of the self-stock list, and server rows are merged with rows cached per code,
 * so entries can show before fresh data arrives. getBaseDataCollect fixes page type, request id
 * and sort state from the current frame. getExtrRequestStr then encodes column order, stock list
 * and market list into the request text. Received tables feed the timeshare controller, the
 * per-code cache and a snapshot that onBackground and onRemove write to the mobile data cache.
 * Timeshare series merge into the shared TimeShareDataCache and trigger an adapter refresh on the
 * UI thread.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.hangqing.preview.EventTracks;
import com.evtanix.android.component.hangqing.preview.TimeShareStatus;
import com.evtanix.android.component.hangqing.qihuo.SelfSelectionColumnDragableTable;
import com.evtanix.android.component.hangqing.tab.ZhuLiQihuoListPage;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.ColumnDragableListView;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.MarketTypeUtils;
import unnamed.SortStateData;
import unnamed.FuturesDataListener;
import unnamed.TimeShareItemBinder;
import unnamed.TimeShareController;
import unnamed.TimeShareDataCache;
import unnamed.DataSeries;
import unnamed.StockColumnConfigs;
import unnamed.TableData;
import unnamed.UiManager;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import unnamed.CurveSeries;
import unnamed.ResponseData;
import unnamed.SelfStockListener;
import unnamed.ThreadPool;
import unnamed.AppLog;
import unnamed.LabelList;

/**
 * 横向自选代码表
 */
public class HangQingSelfcodeTableLandscape extends SelfSelectionColumnDragableTable
            implements FuturesDataListener,SelfStockListener
{
    public static final String TAG = "HangQingSelfcodeTableLandscape";
    /** 默认构造函数 */
    public HangQingSelfcodeTableLandscape(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The controller gets every parsed snapshot in receive and is reset in onBackground.
        dataHandler = new TimeShareController(this);
        // Paired with the removal in onRemove. Callbacks may arrive off the main thread and are
        // routed through refreshSelfStockOnUiThread.
        MiddlewareProxy.addSelfStockChangeListener(this);
        inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Field initializers such as tableConfig and numericColumnIndexes have already run here,
        // because Java runs them right after super returns.
        columnTypes = tableConfig.getColumnTypes();
        idList = new ArrayList<Integer>();
        // Each position whose column type is 4, 5, 34393 or 34338 is recorded. For example,
        // columnTypes {55, 4, 10, 34338} yields indexes {1, 3}, which are passed to item views
        // when rows are built from local data.
        idList.add(4);
        idList.add(5);
        idList.add(34393);
        idList.add(34338);
        if (columnTypes != null)
        {
            for (int i = 0, length = columnTypes.length; i < length; i++)
            {
                if (idList.contains(columnTypes[i]))
                {
                    numericColumnIndexes.add(i);
                }
            }
        }
        overlayEnabled = true;
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();
        setLongClickable(true);
        setHeaderFixColumnVisisble(true);
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(-1);
        header.setmFixedColumnGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        header.setmContentColumnGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        header.setHeaderType(2);
        setOnSelfPage(true);
    }
    
    /**调整每一列显示的宽度*/
	@Override
	public void adjustColumnWidths(){
		setTotalColumnCountsPortrait(4);
		this.computeColumnWidths();
	}

    @Override
    public void setHeaderFixColumnVisisble(boolean visible)
    {
        super.setHeaderFixColumnVisisble(visible);
    }
    
    /**
     * Reused buffer that showConfirmDialog rebuilds before each request.
     */
    private StringBuilder columnOrderText =new StringBuilder();
    /**
     * Writes each column type followed by "|": {55, 4, 10} becomes "55|4|10|". If columnTypes is
     * null or empty, the buffer keeps its previous content.
     */
    private void showConfirmDialog()
    {

        if(columnTypes !=null && columnTypes.length > 0){
            columnOrderText.delete(0, columnOrderText.length());
            for(int i = 0; i < columnTypes.length; i ++){
                columnOrderText.append(columnTypes[i]).append("|");
            }
            
        }
    }

    /**
     * Returns true, and turns custom item views off, only when the stored sort state for this
     * control id sorts on a column other than sortColumnIndex. Otherwise custom views are switched
     * on and it returns false. Every call has this side effect on needCustomItemView.
     */
    private boolean requestListFocus()
    {
        setNeedCustomItemView(true);
        if(getSortStateData(tableConfig.getCtrlId()) != null)
        {
            if (getSortStateData(tableConfig.getCtrlId()).getSortColumn() != sortColumnIndex)
            {
                setNeedCustomItemView(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Request id and page type are overwritten from the current frame by updateColumnConfig.
     */
    private ColumnTableConfig tableConfig = StockColumnConfigs.createDefault();

    /**
     * Stays -1 in this class. It serves both as the column in the default sort state and as the
     * baseline that requestListFocus compares against.
     */
    private int sortColumnIndex = -1;

    /**
     * With no UI manager or frame, the config keeps its earlier values.
     */
    private void updateColumnConfig() {
        UiManager manager = MiddlewareProxy.getUiManager();
        if (manager == null || manager.getCurrentFrame() == null)
        {
            return;
        }
        int currentFrameId = manager.getCurrentFrame().getPageId();
        int wjh_zixuan =  1;
        // Frame 2238 gives page type 3. Frame 2201 and every other frame keep 1.
        if(currentFrameId != 2201)
        {
            if(currentFrameId == 2238)
            {
                wjh_zixuan = 3;
            }
        }
        tableConfig.setRequestId(currentFrameId);
        tableConfig.setPageType(wjh_zixuan);
    }
    
    /**
     * Adds the default "sortid=-1" state only when none exists for this control id, so a sort the
     * user chose is not replaced.
     */
    private void ensureSortState()
    {
        if (getSortStateData(tableConfig.getCtrlId()) == null)
        {
            SortStateData sortStateData = new SortStateData(0, sortColumnIndex, null, "sortid=-1\nsortorder=0");
            addFrameSortData(tableConfig.getCtrlId(), sortStateData);
        }
    }
    
    /**
     * 按当前页面更新并返回表格列配置。
     */
    @Override
    public ColumnTableConfig getBaseDataCollect()
    {
        // The edit button is shown on frame 2201, hidden on 2238, and left as is on other frames.
        // The config and sort state are refreshed before returning, so the caller gets values for
        // the frame now shown.
        setNeedHeaderrestoreButton(true);
        UiManager manager = MiddlewareProxy.getUiManager();
        if(manager != null && manager.getCurrentFrame()!= null){
            int currentFrameId = manager.getCurrentFrame().getPageId();
            switch(currentFrameId){
                case 2201:
                    setEditButtonVisibility(true);
                    break;
                case 2238:
                    setEditButtonVisibility(false);
                    break;
            }
        }
         
        updateColumnConfig();
        ensureSortState();
        return tableConfig;
    }

    @Override
    public void selfStockChange(boolean changed, String code)
    {
        refreshSelfStockOnUiThread();
    }

    @Override
    public void syncSelfStockSuccess()
    {
        refreshSelfStockOnUiThread();
    }

    /**
     * On the main thread the reload runs at once. Otherwise it is posted to the UI handler, and if
     * there is no handler the change is dropped.
     */
    private void refreshSelfStockOnUiThread()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            reloadSelfStocks();
        }
        else if (getUIHandler() != null)
        {
            getUIHandler().post(this::reloadSelfStocks);
        }
    }

    /**
     * The list is loaded first so stockListText and marketListText are current. The flag is set
     * before subscribing so the next text from getExtrRequestStr carries update=1.
     */
    private void reloadSelfStocks()
    {
        loadSelfStockList();
        needUpdateRequest = true;
        subscribeRealTimeData();
    }
    
    @Override
    public String getExtrRequestStr(boolean isDBClick)
    {
        // Builds CRLF-separated fields. For columns {55, 4}, codes A and B, markets "" and 1, with
        // no sort it gives
        // "columnorder=55|4|\r\nnewrealtime=1\r\nselfstockcustom=1\r\nstocklist=A|B\r\nmarketlist=0|1\r\n".
        StringBuffer buffer = new StringBuffer();
        showConfirmDialog();
        buffer.append("columnorder=");
        buffer.append(columnOrderText);
        buffer.append("\r\n");
        if(!requestListFocus()){ // 未按其他列排序时只请求增量数据
            buffer.append("newrealtime=1\r\n"); 
        }
        buffer.append("selfstockcustom=1\r\n");
        buffer.append("stocklist=" + stockListText +"\r\n");
        buffer.append("marketlist="+marketListText+"\r\n");
        // One-shot: cleared here, so update=1 goes out in a single request. It is appended without
        // a trailing CRLF.
        if (needUpdateRequest){
            buffer.append("update=1")  ;
            needUpdateRequest = false; 
        }
        return buffer.toString();
    }
    
    
    /**
     * 更新点击处理事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int id, long rowId)
    {
        // Requires a model and a config. Clicks are ignored when the view carries no stock info or
        // its code is missing from stockInfoMap, meaning no row data has been cached for it. Page
        // type 1 jumps with request 2351 and the cached market code, type 3 uses
        // performOnItemClickGG with 2354, and other types do nothing.
        if(getModel() != null && getBaseBaseDataCollect() != null)
        {
            if(view instanceof DragableListViewItem)
            {
                EQBasicStockInfo info = ((DragableListViewItem) view).getStockInfo();
                if(info == null)
                {
                    return;
                }
                if(stockInfoMap.get(info.getCode()) == null)
                {
                    return;
                }
                switch (tableConfig.getPageType())
                {
                    case 1:
                        perforOnItemClick(id, 2351, view, info,stockInfoMap.get(info.getCode()).marketCode);
                        break;
                    case 3:
                        performOnItemClickGG(id, 2354, view, info);
                        break;
                }
            }
        }
    }
    
    /**
     * Saves the current list through saveStockListStruct before dispatching. It then sends a
     * GotoUnknownFrameAction whose pending action carries the clicked stock and its market.
     */
    public void perforOnItemClick(int id, int requestId, View view, EQBasicStockInfo info,String newmarket)
    {
        if(info == null)
        {
            return;
        }
        saveStockListStruct(id, getModel());
        byte jumtype = (byte) 1;
        GotoUnknownFrameAction gotoFrameAction = new GotoUnknownFrameAction(1, requestId, jumtype,newmarket);
        PendingAction myAction = new PendingAction(1, info);
        myAction.markDirty();
        gotoFrameAction.setPendingAction(myAction);
        MiddlewareProxy.executorAction(gotoFrameAction);
    }
    
    /**
     * Positions of column types 4 and 55 in columnTypes, found in onForeground. While either is
     * -1, findMatchingValue returns "--".
     */
    private int codeColumnIndex = -1;
    private int marketColumnIndex = -1;
    
    /**
     * Returns the column-55 cell of the first row that has a full column count and whose column-4
     * cell equals codes. With columnTypes {55, 4} and row {"X", "A"}, code "A" gives "X". Null or
     * empty data, a null code, unknown indexes or no match give "--".
     */
    private String findMatchingValue(TableData data, String codes)
    {
        String result = "--";
        if (data == null || data.getCells() == null || data.getCells().length == 0 || codes == null || codeColumnIndex == -1 || marketColumnIndex == -1)
        {
            return result;
        }
        for (String[] row : data.getCells())
        {
            if (row.length == columnTypes.length)
            {
                if (codes.equals(row[codeColumnIndex]))
                {
                    result = row[marketColumnIndex];
                    break;
                }
            }
        }
        return result;
    }
    
    @Override
    public void saveStockListStruct(int id, TableData adata)
    {
        // When the table is sorted on another column, or the local list is empty, the server's
        // order is saved by the superclass. Otherwise the saved list follows the local self-stock
        // order.
        if(requestListFocus() || selfStockInfos.size() <=0){
            super.saveStockListStruct(id, adata);
            return;
        }
        LabelList names = new LabelList();
        LabelList values = new LabelList();
        LabelList externValues = new LabelList();
        int len = selfStockInfos.size();
        EQBasicStockInfo info;
        for (int i = 0; i < len; i++)
        {
            info = selfStockInfos.get(i);
            if (info != null)
            {
                String result = findMatchingValue(adata, info.getCode());
                // When the local name is empty, "--" or "null", the matched value is used even if
                // it is itself "--".
                if(TextUtils.isEmpty(info.getName()) || "--".equals(info.getName()) || "null".equals(info.getName())){
                    names.add(result);// 本地无名称时使用返回结果中的名称
                }
                else
                {
                    // A usable matched value that differs from the local name wins, and the global
                    // stock info for that code is renamed to match.
                    if (!TextUtils.equals(info.getName(), result) && !TextUtils.isEmpty(result) && !"null".equals(result) && !"--".equals(result))
                    {
                        EQBasicStockInfo stockInfoByCode = MiddlewareProxy.getStockInfo(info.getCode());
                        if (stockInfoByCode != null)
                        {
                            stockInfoByCode.setName(result);
                        }
                        names.add(result);
                    }
                    else
                    {
                        names.add(info.getName());
                    }
                }
                values.add(info.getCode());
                // The market comes from the local entry, then from a lookup by code, and finally
                // falls back to "".
                if(TextUtils.isEmpty(info.getMarket())){
                    String market = MiddlewareProxy.getStockMarket(info.getCode());
                    if(market==null){
                        market = "";
                    }
                    externValues.add(market);
                }else{
                    externValues.add(info.getMarket());
                }
            }
        }
        CurveSeries struct = new CurveSeries();
        // The id passed in is stored as the struct's count, and names, codes and markets are saved
        // as three parallel lists.
        struct.setCount(id);
        struct.setNames(names);
        struct.setValues(values);
        struct.setExtras(externValues);
        struct.setFlag(false);
        MiddlewareProxy.saveTitleLabelListStruct(struct);
        
    }

    @Override
    public void onForeground()
    {
        // Restores the footer to its sync/login text and icon before deciding whether it is shown.
        loginButton.setText(getResources().getString(R.string.selfcode_login_btm));
        ((ImageView)footerView.findViewById(com.evtanix.android.futures.R.id.image)).setImageResource(R.drawable.self_code_tongbu);
        // When isUserInfoTemp is false the footer is removed. Otherwise it is re-added if hidden,
        // and the adapter model is cleared.
        if (!MiddlewareProxy.isUserInfoTemp())
        {
            footerView.setVisibility(View.GONE);
            listView3.removeFooterView(footerView);
            listView3.setFooterDividersEnabled(true);
        }
        else
        {
            if(footerView.getVisibility() == View.GONE){
                footerView.setVisibility(View.VISIBLE);
                listView3.addFooterView(footerView);
                listView3.setFooterDividersEnabled(false);
            }
            if(getSimpleListAdapter() != null){
                getSimpleListAdapter().clearModel();
            }
        }
        // A static flag set through setNeedRestore and shared by all instances. It is consumed
        // once here.
        if (needRestore)
        {
            if (listView != null)
            {
                listView.scrollXRestore();
            }
            needRestore = false;
        }
        // 找到代码，名称。列位置
        if (columnTypes != null)
        {
            // Must run before saveStockListStruct or findMatchingValue can match rows. If a type
            // appears more than once, its last position wins.
            for (int i = 0; i < columnTypes.length; i++)
            {
                if (columnTypes[i] == 55)
                {
                    marketColumnIndex = i;
                }
                else if (columnTypes[i] == 4)
                {
                    codeColumnIndex = i;
                }
            }
        }
        super.onForeground();
        // For non-temp users the list is reloaded. When unsorted, on the first foreground of this
        // instance only, stockInfoMap is seeded from the cached self-stock table so rows show
        // values before the network replies.
        if (!MiddlewareProxy.isUserInfoTemp())
        {
            loadSelfStockList();
            if (!requestListFocus())
            {
                if (MiddlewareProxy.getMobileDataCache() != null)
                {
                    if(needLoadSelfStock)
                    {
                        needLoadSelfStock =false;
                        StuffTableStruct data = MiddlewareProxy.getMobileDataCache().getSelfStockTable();
                        TableData cached = data != null ? parseReceiveData(data) : null;
                        if (cached != null)
                        {
                            cacheStockInfo(cached);
                        }
                    }
                }
            }
        }
        else
        {
            // Temp users send empty stocklist and marketlist values.
            stockListText.setLength(0);
            marketListText.setLength(0);
        }
        updateHeaderScroll();
        bindDispatchListener();
    }

    /**
     * Only for non-temp users who have not opened timeshare: if the header's scrollable part is at
     * 0 and has a timeshare header, it scrolls right by three column widths. A width of 120 gives
     * scrollX 360. If timeshare was already opened, a SHOW event is tracked instead.
     */
    private void updateHeaderScroll()
    {
        if(header == null)
        {
            return;
        }
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
        if(MiddlewareProxy.isUserInfoTemp())
        {
            return;
        }
        if(TimeShareStatus.getHasOpenedTimeShare2())
        {
            EventTracks.trackEvent(EventTracks.CbasType.SHOW);
            return;
        }
        View contentView = header.getScrollableView();
        if(contentView == null){
            return;
        }
        View timeShareHeader = contentView.findViewById(R.id.timeShareHeader);
        // 尚未滑动时默认向右滚动三列
        if(contentView.getScrollX() == 0 && timeShareHeader != null)
        {
            contentView.scrollTo(getColumnWidth() * 3, getScrollY());
        }
    }

    /**
     * 显示行情本地分时引导界面  
     */
    private void showTimeShareGuide()
    {
        // Called on every timeshare data batch, but the guide shows only while timeshare is
        // unopened and first-show is set. Clearing first-show at once keeps it to a single
        // showing.
        final LinearLayout timeSharing_container = (LinearLayout) findViewById(R.id.ll_animator_timesharingview);
        if(!TimeShareStatus.getHasOpenedTimeShare2() && TimeShareStatus.isFirstShow2())
        {
            timeSharing_container.setVisibility(View.VISIBLE);
            EventTracks.trackEvent(EventTracks.CbasType.GUIDE);
            TimeShareStatus.setFirstShow(false);
            final ImageView iv = (ImageView) findViewById(R.id.animator_iv);
            final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_timeshare_guide);
            iv.startAnimation(animation);
            // The animation plays at 0 ms and again at 2000 ms, and the guide is hidden at 4000
            // ms.
            postDelayed(new Runnable()
            {
                        public void run()
                        {
                            iv.startAnimation(animation);
                        }
                    }
                    , 2000);
            postDelayed(new Runnable()
            {
                        public void run()
                        {
                            timeSharing_container.setVisibility(View.GONE);
                        }
                    }
                    , 4000);
        }
    }

    /**
     * 隐藏行情本地分时引导界面  
     */
    private void hideGuideIfShown()
    {
        // Used when going to background, so a guide whose hide has not yet run is not left
        // visible.
        final LinearLayout timeShareGuide = (LinearLayout) findViewById(R.id.ll_animator_timesharingview);
        if(timeShareGuide != null)
        {
            if(timeShareGuide.getVisibility() == View.VISIBLE)
            {
                timeShareGuide.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void defaultRequest()
    {
        if(listView == null){
            return;
        }
        // Without an adapter nothing is reset or subscribed. Otherwise the list returns to the
        // first row and horizontal start before subscribing again.
        if (adapter != null)
        {
                listView.setAdapter(adapter);
                listView.setSelection(0);
                listView.scrollXRestore();
                subscribeRealTimeData();
        }
    }
    
    @Override
    public void dataSetChanged(int changeCount)
    {
        // The subscription is dropped before the superclass handles the change.
        MiddlewareProxy.unSubscribe(tableConfig.getRequestId(), tableConfig.getRequestType(), this);
        super.dataSetChanged(changeCount);
    }

    /**
     * 重写移除方法，移除注册的自选股变化回调
     */
    @Override
    public void onRemove()
    {
        // Unregisters the listener added in the constructor and writes the last snapshot to the
        // cache. The per-code cache is cleared only when not in landscape.
        super.onRemove();
        MiddlewareProxy.removeSelfStockChangeListener(this);
        saveMobileDataCache();
        if (!HexinUtils.isLandscape()){
            stockInfoMap.clear();
        }
    }

    private void saveMobileDataCache(){
        if (MiddlewareProxy.getMobileDataCache() != null)
        {
            // The field is read into a local before the task is queued, so a later receive that
            // replaces lastStuffData does not change what gets saved. A null snapshot saves
            // nothing.
            final StuffTableStruct snapshot = lastStuffData;
            ThreadPool.getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (snapshot !=null){
                        MiddlewareProxy.getMobileDataCache().saveSelfStockTable(snapshot.cacheBuffer);
                    }
                }});
        }
    }
    
    /**
     * 重写以自定义每个item的显示样式。
     */
    @Override
    public View getCustomItemView(int index, View convertView, ViewGroup parent, TableData row, String[] rowValues,
            int[] columnTypes)
    {
        int stickyTop = 0;
        // Sticky rows shift the data index: with stickyTop 2, index 5 reads model row 3.
        int position = index;
        if (row != null)
        {
           // 去掉置顶行后的数据行位置
           stickyTop = row.getStickyTop();
           if (stickyTop <= 0){
               position = index;
           }else{
               position = index -stickyTop;
           }
        }
        DragableListViewItem dragableItem = null;
        // Reuses convertView when given. Otherwise it inflates without a parent, creating the
        // inflater if needed.
        if (convertView == null)
        {
            if (inflater2 == null)
            {
                inflater2 = LayoutInflater.from(getContext());
            }
            dragableItem = (DragableListViewItem) inflater2.inflate(R.layout.column_dragable_list_item, null);
        }
        else
        {
            dragableItem = (DragableListViewItem) convertView;
        }
        // Font type is set on every bind because views are reused.
        dragableItem.setFontType(fontType);
        String code = null;
        // A valid model row is drawn from server data. Otherwise the local list at index supplies
        // the row: a null entry gives an empty row, a cached code gives its cached values and
        // color flag, and any other entry gives its name with "--" cells.
        if(isValidRow(row, position))
        {
            code = row.getCell(position, 4);
            String market = getFallbackMarket(index, row, position);
            AppLog.logInfo("AM_REALDATA","tit():stockcode="+code);
            dragableItem.setValues(row.getCells()[position], row.getNumbers()[position], code, ColumnDragableTable.getColumnWidth(), ColumnDragableTable .getFixColumnWidth(),
                    row.getSelectedRows(), getStockType(row, position),market);
        }
        else
        {
            if (selfStockInfos != null && selfStockInfos.size() > index)
            {
                if(selfStockInfos.get(index)==null){
                    dragableItem.setValues(rowValues, columnTypes, null, ColumnDragableTable.getColumnWidth(), ColumnDragableTable
                            .getFixColumnWidth(), numericColumnIndexes, 0, null);
                }else{
                    code = selfStockInfos.get(index).getCode();
                    String[] selfValues = fillRowValues(rowValues, selfStockInfos.get(index).getName());
                    if(stockInfoMap.get(code)!=null){
                        StockRowInfo stockRowInfo = stockInfoMap.get(code);
                        String[] values = stockRowInfo.values;
                        int[]  types = stockRowInfo.types;
                        int flag = stockRowInfo.flag;
                        dragableItem.setValues(values, types, code, ColumnDragableTable.getColumnWidth(), ColumnDragableTable.getFixColumnWidth(), numericColumnIndexes, flag,null);
                    }else{
                        dragableItem.setValues(selfValues, columnTypes, code, ColumnDragableTable.getColumnWidth(), ColumnDragableTable.getFixColumnWidth(), numericColumnIndexes, 0,null);
                    }
                     
                }
               
            }
        }
        applyRowBackground(dragableItem, index);
        // 绑定分时曲线数据
        if (row != null
            && position >= 0
            && position < row.getNumbers().length
            && position < row.getCells().length) {
            // Curve data is bound only when position is within both the numbers and cells arrays.
            // Otherwise the curve is cleared, so a reused view does not show the old stock's
            // curve.
            TimeShareItemBinder.bindCurveItem(getContext(), dragableItem, position, row, code,
                    getColumnWidth());
        } else {
            TimeShareItemBinder.clearCurveItem(getContext(), dragableItem, getColumnWidth());
        }
        return dragableItem;
    }

    @Override
    public int getStockType(TableData model, int position)
    {
        // Page 2203 always gets -1.
        if (MiddlewareProxy.getCurrentPageId() == 2203)
        {
            return -1;
        }
        if (model != null)
        {
            int[] columnIds = model.getColumnIds();
            String[][] nums = model.getCells();
            if (position >= nums.length)
            {
                return -1;
            }
            String code = "-1";
            // Columns are checked in order. Column 4 sets the code, so the 34338 check sees that
            // code only if column 4 comes earlier; otherwise it sees "-1". A 34393 cell equal to
            // "1048576" returns 10 at once.
            for (int j = 0; j < columnIds.length; j++)
            {
                if (columnIds[j] == 4)
                {
                    code = nums[position][j];
                }
                if (columnIds[j] == 34393)
                {
                    String mark = nums[position][j];
                    if (TextUtils.equals(String.valueOf(1048576L), mark))
                    {
                        return 10;
                    }
                }
                if (columnIds[j] == 34338)
                {
                    String mark = nums[position][j];
                    if (MarketTypeUtils.isOptionOrSpreadPair(mark, code))
                    {
                        return 11;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Reads column 34338 of the model row. If it is empty, the market of the local entry at index
     * is used. A null entry returns the empty value as it is.
     */
    private String getFallbackMarket(int index, TableData row, int columnNum)
    {
        String market = row.getCell(columnNum, 34338);
        if (TextUtils.isEmpty(market) && index < selfStockInfos.size())
        {
            EQBasicStockInfo stock = selfStockInfos.get(index);
            if (stock == null)
            {
                return market;
            }
            market = stock.getMarket();
        }
        return market;
    }

    private boolean isValidRow(TableData row, int columnNum)
    {
        // Also requires equal cell and number array lengths, since setValues takes both arrays for
        // the same position.
        return row != null
            && columnNum >= 0
            && columnNum < row.getRowCount()
            && row.getCells() != null
            && row.getNumbers() != null
            && row.getCells().length == row.getNumbers().length;
    }

    /**
     * A non-empty array is changed in place, with only its first cell replaced. Otherwise a new
     * array is made: for 3 columns it is {name, "--", "--"}.
     */
    private String[] fillRowValues(String[] rowValues, String name)
    {
        if (rowValues != null && rowValues.length > 0)
        {
            rowValues[0] = name;
        }
        else
        {
            rowValues = new String[columnTypes.length];
            for (int i = 0; i < columnTypes.length; i++)
            {
                if (i == 0)
                {
                    rowValues[i] = name;
                }
                else
                {
                    rowValues[i] = "--";
                }
            }
        }
        return rowValues;
    }
    
    @Override
    public void request()
    {
        subscribeRequestToBuffer();
    }

    private void subscribeRealTimeData()
    {
        // Subscribes only while this table's request id is the current page, so a table whose page
        // is not shown does not subscribe.
        if (MiddlewareProxy.getCurrentPageId() == tableConfig.getRequestId())
        {
            String request = getRequestText(false);
            MiddlewareProxy.subscribeRequest(tableConfig.getRequestId(), tableConfig.getRequestType(), getInstanceId(),
                    request, true, false, columnTypes, null, 1);
        }
    }
    
    public void subscribeRequestToBuffer()
    {
        if (MiddlewareProxy.getCurrentPageId() == tableConfig.getRequestId())
        {
                MiddlewareProxy.subscribeRequestToBuff(tableConfig.getRequestId(), tableConfig.getRequestType(),
                        getInstanceId(), getRequestText(false), columnTypes, null, 1);
        }
    }
    

    /**
     * Filled once in the constructor from columnTypes.
     */
    private ArrayList<Integer> numericColumnIndexes = new ArrayList<Integer>();

    @Override
    public void receive(ResponseData data)
    {
        // The superclass handles the response first; the parsed table then goes to the timeshare
        // controller.
        super.receive(data);
        dataHandler.onSnapshot(parseReceiveData(data));
    }
    
    private final TimeShareController dataHandler;

    @Override
    public void doAfterReceiveData(ResponseData data)
    {
        super.doAfterReceiveData(data);
        // The snapshot kept for saving is taken only when the model has no sticky rows. The
        // per-code cache is rebuilt on every receive.
        if(model!=null){
            if (model.getStickyTop() == 0)
            {
                lastStuffData = (StuffTableStruct)data;
            }
            cacheStockInfo(model);
        }
    }
    
    private LayoutInflater inflater2;

    private volatile boolean needUpdateRequest = false;

    private static boolean needRestore = false;

    public static void setNeedRestore(boolean needRestore)
    {
        HangQingSelfcodeTableLandscape.needRestore = needRestore;
    }

    /**
     * Keyed by the column-4 cell. It is read when clicking and when drawing rows without model
     * data.
     */
    private Map<String, StockRowInfo> stockInfoMap = new HashMap<String, StockRowInfo>();

    private StuffTableStruct lastStuffData;
    /**
     * The cached row values, value types, trend color index and column-34338 market for one code.
     */
    class StockRowInfo
    {
        public int[] types;
        public String[] values;
        public int flag;
        public String marketCode;

        private StockRowInfo()
        {
        }
    }



    /**
     * A local copy of the self-stock list. Its order drives saveStockListStruct and the fallback
     * rows.
     */
    private Vector<EQBasicStockInfo> selfStockInfos = new Vector<EQBasicStockInfo>();

    private boolean needLoadSelfStock = true;
    
    private void cacheStockInfo(TableData adata)
    {
        // Rebuilt whole on each call. Rows without a code are skipped, and for a duplicate code
        // the later row wins.
        stockInfoMap.clear();
        for (int i = 0; i < adata.getRowCount(); i++)
        {
            String code = adata.getCell(i, 4);
            if (code != null)
            {
                StockRowInfo data = new StockRowInfo();
                data.values = adata.getCells()[i];
                data.types = adata.getNumbers()[i];
                data.flag = adata.getTrendColorIndex(i);
                data.marketCode = adata.getCell(i, 34338);
                stockInfoMap.put(code, data);
            }
        }
    }
    
    private void loadSelfStockList()
    {
        Vector<EQBasicStockInfo> selfStockInfoList = MiddlewareProxy.getSelfStockInfoList();
        if (selfStockInfoList != null)
        {
            // Copies and rebuilds the request texts while holding the source vector's lock, so the
            // copy and the texts describe the same list. A null source leaves the previous state.
            synchronized (selfStockInfoList)
            {
                selfStockInfos.clear();
                selfStockInfos.addAll(selfStockInfoList);
                updateStockCodeText(selfStockInfoList);
                updateLoginFooter();
            }
        }
    }

    private boolean dispatchEnabled;
    
    private void bindDispatchListener()
    {
        // The flag is captured now, but the listener reads the field, so a later call updates what
        // it returns.
        dispatchEnabled = !MiddlewareProxy.isUserInfoTemp();
        listView.setDispatchListener(() -> isDispatchEnabled());
    }
    
    private boolean isDispatchEnabled()
    {
        return dispatchEnabled;
    }

    /**
     * Joins codes and markets with "|", using "0" for an empty market. Codes A and B with markets
     * "" and 1 give "A|B" and "0|1". A null or empty list leaves both texts empty.
     */
    private void updateStockCodeText(Vector<EQBasicStockInfo> infos)
    {
        int count = 0;
        stockListText.setLength(0);
        marketListText.setLength(0);
        if (!(infos == null || infos.size() <= 0))
        {
            count = infos.size();
            for (int i = 0; i < count; i++)
            {
                String stockCode = infos.get(i).getCode();
                String market = infos.get(i).getMarket();
                if (TextUtils.isEmpty(market)){
                    market = "0";
                }
                stockListText.append(stockCode).append("|");
                marketListText.append(market).append("|");
            }
            if (count > 0)
            {
                stockListText.deleteCharAt(stockListText.length() - 1);
                marketListText.deleteCharAt(marketListText.length() - 1);
            }
        }
    }

    private StringBuilder stockListText = new StringBuilder();
    private StringBuilder marketListText = new StringBuilder();


    private int[] columnTypes;

    private View footerView;
    private TextView loginButton;

    private ColumnDragableListView listView3;

    private void updateLoginFooter()
    {
        // Temp users are left as they are. For others, an empty list on request 2201 shows the add
        // entry; in any other case the footer is removed. footerView must already exist from
        // getFooterView.
        if (!MiddlewareProxy.isUserInfoTemp())
        {
            // 自选股为空时显示添加入口
            if (marketListText.length()==0 && stockListText.length()==0 && tableConfig.getRequestId() == 2201)
            {
                loginButton = (TextView) footerView.findViewById(R.id.login_button);
                if(loginButton != null)
                {
                    loginButton.setText(getResources().getString(R.string.selfcode_login_add));
                    ((ImageView)footerView.findViewById(com.evtanix.android.futures.R.id.image)).setImageResource(R.drawable.self_page_add);
                    if(footerView.getVisibility() == View.GONE)
                    {
                        footerView.setVisibility(View.VISIBLE);
                        listView3.addFooterView(footerView);
                        listView3.setFooterDividersEnabled(false);
                    }
                }
            }
            else
            {
                footerView.setVisibility(View.GONE);
                listView3.removeFooterView(footerView);
                listView3.setFooterDividersEnabled(true);
            }
        }
    }

    /**
     * 创建登录/添加自选的底部视图。
     */
    @Override
    public View getFooterView()
    {
        // Also sets a transparent selector and cache color on the list before creating the footer.
        listView3 = getListView();
        listView3.setSelector(getResources().getDrawable(com.beldavia.picture.R.color.transparent));
        listView3.setCacheColorHint(getResources().getColor(com.beldavia.picture.R.color.transparent));
        footerView = inflate(getContext(), R.layout.selfcode_login_view, null);
        loginButton = (TextView) footerView.findViewById(R.id.login_button);
        footerView.findViewById(com.evtanix.android.futures.R.id.content).setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Acts on ACTION_DOWN. With the add label, temp users go to login and others are
                // logged and sent to ZhuLiQihuoListPage. With any other label, a "tongbu" record
                // is logged before going to login.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    final String content = loginButton.getText().toString();
                    final String selfcode_add = getResources().getString(R.string.selfcode_login_add);
                    if(selfcode_add.equals(content))
                    {
                        if (MiddlewareProxy.isUserInfoTemp())
                        {
                            MiddlewareProxy.gotoLoginActivity();
                        }
                        else
                        {
                            BehaviorTracker.logStockAction(1, "tianjia", null, true);
                            ZhuLiQihuoListPage.jump();
                        }
                    }
                    else
                    {
                        requestSyncFromServer();
                        MiddlewareProxy.gotoLoginActivity();
                    }
                }
                // Every touch event is consumed, including those that are not ACTION_DOWN.
                return true;
            }
        });
        listView3.setFooterDividersEnabled(false);
        return footerView;
    }
    private void requestSyncFromServer()
    {
        BehaviorTracker.logRecordFlag("tongbu", (CbasJumpPageModel) null, true);
    }

    @Override
    public void onBackground()
    {
        super.onBackground();
        // Stops the subscription and real-time data, resets the controller, saves the snapshot,
        // releases row animations and hides the guide.
        MiddlewareProxy.unSubscribe(tableConfig.getRequestId(), tableConfig.getRequestType(), this);
         MiddlewareProxy.requestStopRealTimeData(tableConfig.getRequestId());
        dataHandler.reset();
        saveMobileDataCache();
        ColumnDragableTable.TableAdapter adapter = getSimpleListAdapter();
        if (adapter != null)
        {
            adapter.releaseAnimations();
        }
        hideGuideIfShown();
    }

    @Override
    public void receiveData(Map<String, DataSeries> data)
    {
        // A null batch is ignored. Otherwise it is cached and a guide check is posted to the UI
        // thread.
        if(data == null) return;

        // 将分时数据存入全局cache中
        pushStockDataToCache(data);

        // 显示分时引导
        post(this::showTimeShareGuide);
    }

    private void pushStockDataToCache(Map<String, DataSeries> data)
    {
        // 将数据存入cache中
        TimeShareDataCache cache = TimeShareDataCache.getInstance();
        // Merges into the shared singleton cache, then posts the redraw to the UI thread.
        cache.mergeData(data);

        // 请求列表重新渲染
        post(this::refreshAdapterData);
    }

    private void refreshAdapterData()
    {
        TimeShareDataCache cache = TimeShareDataCache.getInstance();
        // The adapter receives all cached series, not just the latest batch. Without an adapter,
        // nothing is drawn.
        Map<String, DataSeries> src = cache.getAll();
        if (adapter == null) return;
        adapter.onDataUpdated(src);
    }

}
