/*
 * Shows the current account's untriggered ZhiYingZhiSun sheets in a column-draggable table and
 * lets the user remove, modify or add one. sendQueryRequest posts a query whose BinaryMessage
 * reply arrives in receive, which filters, sorts and turns the items into a TableData for
 * messageHandler while also refilling displayList in the same order. Tapping a row stores it in
 * currentItem and selectedPosition, which getListItemView uses to show that row's edit buttons.
 * Removing goes through two server calls chained by handler: CancelRequest first, then
 * DeleteRequest with the saved cancelSheetId, then a fresh query. The add button in the title bar
 * depends on the holdings list that ChiCangRequest loads on each onForeground.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.TitleBarTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.TableDataParser;
import unnamed.TableData;
import unnamed.ClientInstanceRegistry;
import unnamed.DataRequester;
import unnamed.PageHeaderConfig;
import unnamed.ToastUtils;
import unnamed.StockListUtil;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;
import unnamed.ZhiYingZhiSunManager;
import unnamed.ZhiYingZhiSunManager.ZhiYingZhiSunResult;
import unnamed.DialogFactory;
import unnamed.CustomDialog;
import unnamed.ChiCangItem;
import unnamed.ZhiYingZhiSunItem;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.ActionParam;
import unnamed.ActionArgs;
import unnamed.ResponseData;
import unnamed.BinaryMessage;
import unnamed.MessageStruct;
import unnamed.LogUtil;
import unnamed.BehaviorTracker;

/**
 * Row state lives in three fields that must agree: displayList holds the items in table row order,
 * selectedPosition marks the row whose edit layout is open, and currentItem is the item all edit
 * buttons act on.
 */
public class ZhiYingZhiSunWeiChuFaColumnDragableTable extends
        WeiTuoBaseColumnDragableTable {
    
    private TextView noDataText;
    /**
     * Set only by performOnItemClickFunctionView. The delete and modify buttons on every row read
     * this field, not their own row, so they act on the last tapped item.
     */
    private ZhiYingZhiSunItem currentItem;
    /**
     * Eight column ids, one for each cell that receive writes (temp[0] to temp[7]). Its length
     * sets the column count of every built table.
     */
    private static final int[] columnIndexes = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
    /**
     * Rows per page handed to the table config in getBaseDataCollect.
     */
    private int pageSize = 10;
    private CancelRequest cancelRequest;//cancel request
    /**
     * Written by sendCancelRequest before the cancel goes out, then read by handler, so the delete
     * that follows a successful cancel targets the same sheet.
     */
    private String cancelSheetId;//sheet id of the last cancel request
    private DeleteRequest deleteRequest;//delete request
    private ChiCangRequest chiCangRequest;
    
    /**
     * The two what codes of handler. deleteWhat carries the cancel result, and deleteResultWhat
     * carries the delete result.
     */
    private final int deleteWhat = 1;//delete request code
    private final int deleteResultWhat = 2;//delete result code
    /**
     * Bound to the main looper, so both result stages, the toasts and the reload run on the UI
     * thread whatever thread the requesters receive on. It also runs the holdings list update
     * posted by ChiCangRequest.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case deleteWhat:
                // send delete request
                if (msg.obj instanceof ZhiYingZhiSunResult
                        && ((ZhiYingZhiSunResult) msg.obj).resultCode == ZhiYingZhiSunResult.RESULT_OK) {
                    // The sheet id is the one the cancel request was sent for. Only a successful
                    // cancel result starts the delete; a failed or null result starts nothing.
                    sendDeleteRequest("delete",cancelSheetId);
                }
                break;
            // Final stage of removal. On success it logs the delete and reloads the list. On
            // failure it shows the server's message when there is one.
            case deleteResultWhat:
                if(msg.obj instanceof ZhiYingZhiSunResult){
                    ZhiYingZhiSunResult results = (ZhiYingZhiSunResult)msg.obj;
                    if(results.resultCode == ZhiYingZhiSunResult.RESULT_OK){
                        ToastUtils.showToast(getContext(),getResources().getString(R.string.zhiyingzhisun_delete_successful));
                        reportDelete();
                        // The reload only happens when the direct parent is a
                        // ZhiYingZhiSunWeiChuFa, and it reuses that parent's start and end times.
                        // Under any other parent the old rows stay on screen after a delete.
                        View parent = (View) getParent();
                        if(parent instanceof ZhiYingZhiSunWeiChuFa){
                            ZhiYingZhiSunWeiChuFa fragment = (ZhiYingZhiSunWeiChuFa)parent;
                            String begin = fragment.getStartTime();
                            String end = fragment.getEndTime();
                            sendQueryRequest(begin,end);
                        }
                    }else{
                        // Example: an errorMessage of "  busy " produces the toast "busy". A null
                        // or empty message falls back to the zhiyingzhisun_delete_fail string.
                        String tips = getResources().getString(R.string.zhiyingzhisun_delete_fail);
                        String msgStr = results.errorMessage;
                        if (!TextUtils.isEmpty(msgStr)) {
                            tips = msgStr.trim();
                        }
                        ToastUtils.showToast(getContext(),tips);
                    }
                }
                break;
            }
        }
    };
    
    
    /**
     * Both constructors call initColumns after super, so headerKeys are loaded before
     * getBaseDataCollect can hand them to the table.
     */
    public ZhiYingZhiSunWeiChuFaColumnDragableTable(Context context) {
        super(context);
        initColumns();
    }
    
    public ZhiYingZhiSunWeiChuFaColumnDragableTable(Context context, AttributeSet attrs){
        super(context, attrs);
        initColumns();
    }
    
    /**
     * noDataText is looked up here, so applyTheme can only recolor it once inflation has finished.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        noDataText = (TextView)findViewById(R.id.nodataTextView);
    }
    
    
    private void initColumns(){
        // The sort column list is cleared in both constructors, so collectMatchedIndexes starts from
        // no sorted columns.
        idList.clear();
        headerKeys = getResources().getStringArray(R.array.trade_zhiyingzhisun_weichufa);
    }
    
    /**
     * The theme is reapplied only when ThemeManager's current theme differs from the cached
     * themeId, so repeated calls with no theme change cost nothing. List dividers are removed on
     * each reapply.
     */
    @Override
    public void applyTheme() {
        if (themeId == ThemeManager.getCurrentTheme()) {
            //do nothing
        } else {
            themeId = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(R.color.color_f5f5f5_212125));
            if (listView != null) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            if (header != null) {
                header.initTheme();
            }
            noDataText.setTextColor(ThemeManager.getColor(R.color.textcolor_dark_333333_dddddd));
        }
    }

    /**
     * Handles the runtime argument of value type 18, the same type code this class puts on the
     * ActionParam it sends. A ChiCangItem shows a one-button prompt in place of any earlier
     * dialog. Null data or any other value does nothing.
     */
    @Override
    public void parseRuntimeParam(ActionArgs data) {
        if(data == null){
            return;
        }
        if(data.getValueType() == 18&&data.getValue() instanceof ChiCangItem){
            ChiCangItem chiCangItem = (ChiCangItem)data.getValue();
            if(dialog != null){
                dialog.dismiss();
            }
            String title = getResources().getString(R.string.notice);
            // The format string gets three arguments in this order: stock code, stock name,
            // available count.
            String msg = String.format(getResources().getString(R.string.zhiyingzhisun_max_can_set), chiCangItem.getStockCode(),chiCangItem.getStockName(),chiCangItem.getAvailableCount());
            String ok_button = getResources().getString(R.string.chicang_zhidaole);
            dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) msg, ok_button);
            dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            
        }
    }

    /**
     * Sends nothing here. The list query starts through sendQueryRequest, and holdings load in
     * onForeground.
     */
    @Override
    public void request() {
    }
    
    /**
     * Header sorting is turned off before the config is built. The config uses request type 1101,
     * the current page id, pageSize and the eight column ids.
     */
    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        setHeaderSortAble(false);
        return new ColumnDragableTable.ColumnTableConfig(0, 1101, MiddlewareProxy.getCurrentPageId(),
                pageSize, columnIndexes, headerKeys, null);
    }
    
    /**
     * The login check runs before the base class foreground work. The holdings are requested again
     * on every foreground, which also resets the add button's loaded state.
     */
    @Override
    public void onForeground() {
        checkLoginBeforeRequest();
        super.onForeground();
        requestChiCang();
    }
    /**
     * Clearing selectedPosition first means no row's edit layout is open after the reload.
     */
    public void sendQueryRequest(String begin,String end){
        selectedPosition = -1;
        WeituoAccount accountInfo=WeituoAccountManager.getInstance().getCurrentAccount();
        String khbh = "";
        String zjzh = null;
        if (accountInfo!=null) {
            khbh = accountInfo.getClientId();
            // When the account has no client number, the user id of its broker entry is used. With
            // no current account, the client number is "" and the fund account is null.
            if (TextUtils.isEmpty(khbh)) {
                if(accountInfo.getAccountInfo() != null){
                    khbh = accountInfo.getAccountInfo().getUserId();
                }
            }
            zjzh = accountInfo.getAccountNo();
        }
        // Argument order is operation "query", fund account, the manager's sheet code, begin, end,
        // then client number. The fund account goes in queryZhiYingZhiSun's servertype slot.
        queryZhiYingZhiSun("query", zjzh, ZhiYingZhiSunManager.getInstance().getSheetCode(), begin, end, khbh);

    }
    /**
     * Both fields are reset by requestChiCang and set by ChiCangRequest.receive. The add button
     * reads them to decide what to do.
     */
    private String chiCangErrorTip;
    private boolean chiCangLoaded = false;
    /**
     * The requester is created once and reused, so it keeps the instance id it was given until
     * onRemove releases it.
     */
    private void requestChiCang(){
        if(chiCangRequest == null){
            chiCangRequest = new ChiCangRequest();
        }
        chiCangErrorTip = null;
        chiCangLoaded = false;
        chiCangRequest.request();
    }

    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.zhiyingzhisun_nodata);
    }

    /**
     * When b is true, the no-data layout is shown and the list is hidden; when false, the reverse.
     * The text argument is not used here.
     */
    @Override
    public void setContentViewVisible(boolean b, String str) {
        ViewGroup noDataLayout = (ViewGroup) findViewById(R.id.noDataLayout);
        noDataLayout.setVisibility(b ? View.VISIBLE : View.GONE);
        if (getListView() != null) {
            getListView().setVisibility(!b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Query replies come as a BinaryMessage with GBK text and are parsed by ZhiYingZhiSunManager.
     * A MessageStruct goes to the base class, and any other response type is ignored.
     */
    @Override
    public void receive(ResponseData stuffBase) {
        if(stuffBase instanceof BinaryMessage){
            BinaryMessage textStruct = (BinaryMessage)stuffBase;
            String detail=null;
            try {
                detail =new String(textStruct.getData(),"GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If parsing gives null, the method returns and the table and displayList keep their
            // old contents.
            final ZhiYingZhiSunResult resultModel = ZhiYingZhiSunManager.parseResult(detail);
            if(resultModel==null){
                return;
            }
            if(resultModel.resultCode == ZhiYingZhiSunResult.RESULT_OK){
                ArrayList<ZhiYingZhiSunItem> items = resultModel.items;
                LogUtil.debug("ZhiYingZhiSunManager", "resultModel.zyzsDanList="+ items);
                // Only items whose isUntriggered is true are kept. Both the table rows and
                // displayList come from this one filtered list.
                final ArrayList<ZhiYingZhiSunItem> finalZyzsList = new ArrayList<ZhiYingZhiSunItem>();
                for (int i = 0; i < items.size(); i++) {
                    ZhiYingZhiSunItem item = items.get(i);
                    if(item.isUntriggered()){
                        finalZyzsList.add(item);
                    }
                }
                // Sorting before both uses keeps displayList.get(position) and table row position
                // pointing at the same item.
                Collections.sort(finalZyzsList, comparator);
                LogUtil.debug("ZhiYingZhiSunManager", "finalZyzsList="+ finalZyzsList);
                // displayList is replaced in a runnable on messageHandler rather than here, so the
                // list changes on that handler's thread.
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        displayList.clear();
                        displayList.addAll(finalZyzsList);
                    }
                });
                int[] columnIndexes = ZhiYingZhiSunWeiChuFaColumnDragableTable.columnIndexes;
                final int rowNum = finalZyzsList.size();
                final int colunmNum = columnIndexes.length;
                final String[][] colValue = new String[rowNum][colunmNum];
                final int[][] colColor = new int[rowNum][colunmNum];
                ArrayList<Integer> sortPosition =  new ArrayList<Integer>();
                collectMatchedIndexes(columnIndexes,idList,sortPosition);
                final int[] realCols = columnIndexes;
                final String[] realColumNames = this.headerKeys;
                // Two colors for column 1 only: the transformed red for buy items and the
                // transformed green for the others. Every other cell keeps color 0 from the new
                // int array.
                int keshu = HexinUtils.getTransformedColor(Color.RED,  getContext());
                int kemai = HexinUtils.getTransformedColor(Color.GREEN,  getContext());
                for(int row = 0;row < rowNum;row++){
                    final ZhiYingZhiSunItem zyzsItem = finalZyzsList.get(row);
                    String[] temp= new String[colunmNum];
                    int[] tempColor= new int[colunmNum];
                    temp[0] = ZhiYingZhiSunManager.formatValue(zyzsItem.getStockName());
                    temp[1] = ZhiYingZhiSunManager.formatValue(zyzsItem.getDirectionName());
                    // Example: for an item where isBuy is true, row r gets colColor[r][1] = keshu;
                    // otherwise it gets kemai.
                    tempColor[1] = zyzsItem.isBuy() ? keshu : kemai;
                    temp[2] = ZhiYingZhiSunManager.formatValue(zyzsItem.getTriggerCondition());
                    temp[3] = ZhiYingZhiSunManager.formatValue(zyzsItem.getEntrustPrice());
                    temp[4] = ZhiYingZhiSunManager.formatValue(zyzsItem.getEntrustAmount());
                    temp[5] = ZhiYingZhiSunManager.formatValue(zyzsItem.getValidDays()+"");
                    temp[6] = ZhiYingZhiSunManager.formatValue(zyzsItem.getCreateTime());
                    temp[7] = ZhiYingZhiSunManager.formatValue(zyzsItem.getExpireTime());
                    colValue[row] = temp;
                    colColor[row] = tempColor;
                }
                // Assembles the full table: eight ids, the column names from headerKeys, the texts
                // and colors, and the sort positions from collectMatchedIndexes.
                TableData tableData = new TableData(-1);
                tableData.setColumnIds(realCols);
                tableData.setRowCount(rowNum);
                tableData.setColCount(colunmNum);
                tableData.setCells(colValue);
                tableData.setNumbers(colColor);
                tableData.setStickyLeft(rowNum );
                tableData.setColumnNames(realColumNames);
                // A sticky top of 0 makes getListItemView use the list index directly as the row
                // index.
                tableData.setStickyTop(0);
                tableData.setSelectedRows(sortPosition);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = tableData;
                // what = 1 hands the TableData to messageHandler for display.
                messageHandler.sendMessage(message);
            }else{
                // A non-OK result still sends a table, with zero rows and zero columns, so the
                // view shows no rows for this query.
                TableData tableData = new TableData(-1);
                tableData.setColumnIds(columnIndexes);
                tableData.setRowCount(0);
                tableData.setColCount(0);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = tableData;
                messageHandler.sendMessage(message);
            }
        }else if(stuffBase instanceof MessageStruct){
            super.receive(stuffBase);
        }
        
    }
    
    @Override
    public void showTipsDialog(String title,String msg){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.createPromptDialog(getContext(), title,
                (CharSequence) msg, getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));
        if (dialog == null) {
            return;
        }
        dialog.findViewById(R.id.ok_btn)
        .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    dialog.show();
    }

    @Override
    public void performOnItemClickUserDefined(AdapterView<?> arg0, View arg1,
            int position, long arg3, EQBasicStockInfo info) {
        //to do nothing
    }
    /*
     * 撤单等功能的窗口
     */
    @Override
    public void performOnItemClickFunctionView(AdapterView<?> arg0, View arg1,
            int position, long arg3, EQBasicStockInfo info) {
        if(position < 0||position >= displayList.size()){
            return;
        }
        currentItem = displayList.get(position);
        if(currentItem == null){
            return;
        }
        // Copies the stock market into the market id before the item can be passed to the modify
        // page.
        currentItem.setMarketId(currentItem.getStockMarket());
        // Example: tap row 2 and selectedPosition becomes 2, which refreshes the list. Tap row 2
        // again and it becomes -1 while that view's visible edit layout is hidden. Because of the
        // -1, later rebinds also keep it hidden.
        if(selectedPosition == position){
            selectedPosition = -1;
            RelativeLayout editLayout = (RelativeLayout)arg1.findViewById(R.id.editLayout);
            int visible = editLayout.getVisibility();
            if(visible == View.VISIBLE){
                editLayout.setVisibility(View.GONE);
            }else{
                editLayout.setVisibility(View.VISIBLE);
            }
        } else {
            selectedPosition = position;
            if(getSimpleListAdapter()!=null){
                getSimpleListAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Items in the same order as the table rows. It is written only through the runnable posted in
     * receive.
     */
    private ArrayList<ZhiYingZhiSunItem> displayList = new ArrayList<ZhiYingZhiSunItem>();
    /**
     * Holdings from the last successful ChiCangRequest. The add button reads its size to choose
     * its action.
     */
    private List<ChiCangItem> chiCangList = new ArrayList<ChiCangItem>();
    /**
     * Row with the open edit layout, or -1 for none. Reset by every query.
     */
    private int selectedPosition = -1;
    /**
     * 查询止盈止损委托
     */
    public void queryZhiYingZhiSun(String optype,String servertype ,String sheetcode,String startDate,String endDate,String clientid){
        String params = "Host=quant_instruction\r\n";
        String content ="Url="+ZhiYingZhiSunManager.buildQueryUrl(optype,servertype,sheetcode,startDate,endDate,clientid);
        String flag = "\r\nflag=post";
        // Example: with a built url U, resultParam is
        // "Host=quant_instruction\r\nUrl=U\r\nflag=post".
        String resultParam = params + content + flag;
        //send request
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 1101, getInstanceId(), resultParam);
    }
    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig titleStruct = new PageHeaderConfig();
        titleStruct.setRightView(getRightView());
        return titleStruct;
    }

    /**
     * The button does nothing useful until the holdings reply has arrived. With holdings loaded,
     * it picks an action from how many holdings there are.
     */
    private View getRightView(){
        TitleBarTextView titleBarTextView = (TitleBarTextView)LayoutInflater.from(getContext()).inflate(R.layout.view_title_left, null);
        titleBarTextView.setText(getResources().getString(R.string.zhiyingzhisun_add));
        titleBarTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With holdings not yet loaded, the tap only shows the
                // zhiyingzhisun_querying_chicang toast. With no holdings, it shows the holdings
                // error text if one was received, else the nochicang string.
                if (chiCangLoaded) {
                    if(chiCangList == null || chiCangList.size() == 0){
                        if(!TextUtils.isEmpty(chiCangErrorTip)){
                            ToastUtils.showToastMessage(chiCangErrorTip);
                        }else{
                            String cc_empty_tip = getResources().getString(R.string.nochicang);
                            ToastUtils.showToastMessage(cc_empty_tip);
                        }
                    }else{
                        // One holding opens action 4301 with a new item filled from that holding.
                        // Two or more open action 4306 with the whole list.
                        if(chiCangList.size() == 1){
                            ChiCangItem chiCangItem = chiCangList.get(0);
                            ActionRequest request = new StockAction(1, 4301);
                            ZhiYingZhiSunItem currentItem = new ZhiYingZhiSunItem();
                            currentItem.setMarketId(chiCangItem.getMarketId());
                            currentItem.setStockCode(chiCangItem.getStockCode());
                            currentItem.setAvailableCount(chiCangItem.getAvailableCount());
                            currentItem.setStockName(chiCangItem.getStockName());
                            currentItem.setAccount(chiCangItem.getAccount());
                            ActionParam requestParam = new ActionParam(18,currentItem);
                            request.setParam(requestParam);
                            MiddlewareProxy.executorAction(request);
                        }else{
                            ActionRequest request = new StockAction(1, 4306);
                            ActionParam requestParam = new ActionParam(18, chiCangList);
                            request.setParam(requestParam);
                            MiddlewareProxy.executorAction(request);
                        }
                    }
                }else{
                    String zyzs_querying_chicang_error_tip = getResources().getString(R.string.zhiyingzhisun_querying_chicang);
                    ToastUtils.showToastMessage(zyzs_querying_chicang_error_tip);
                }
            }
        });
        return titleBarTextView;
    }
    
    /**
     * Rows are inflated from the zyzs weichufa layout, whose root must be a DragableListViewItem.
     * Recycled views are reused.
     */
    @Override
    public View getListItemView(int index, View currentView, ViewGroup parent,
            TableData stuffTableStruct, String[] values, int[] colors) {
        int head = stuffTableStruct.getStickyTop();
        // With a sticky top of 0, as receive sets, itemViewIndex equals index. With a sticky top
        // of 2, list index 5 would bind data row 3.
        final int itemViewIndex = head <=0 ? index : index - head;
        if(stuffTableStruct instanceof TableData){
            DragableListViewItem itemView = null;
            if(currentView == null){
                currentView = inflater.inflate(R.layout.column_dragable_list_item_zyzs_weichufa, null);
                itemView = (DragableListViewItem)currentView;
            }else{
                itemView = (DragableListViewItem)currentView;
            }
            RelativeLayout editLayout = (RelativeLayout)itemView.findViewById(R.id.editLayout);
            TextView deleteTextView = (TextView)currentView.findViewById(R.id.deleteTextView);
            TextView modifyTextView = (TextView)currentView.findViewById(R.id.modifyTextView);
            deleteTextView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.shape_weichufa_btn));
            modifyTextView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.shape_weichufa_btn));
            // The listeners are set again on every bind. Both act on currentItem, so they work on
            // the tapped row because only that row's edit layout is visible.
            deleteTextView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showCancelConfirmDialog();
                }
            });
            
            modifyTextView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The modify action is logged before the check, so it is logged even when
                    // isModifyForbidden blocks the change and only a toast is shown.
                    reportModify();
                    //不能修改
                    if(currentItem.isModifyForbidden()){
                        String tips = getResources().getString(R.string.zhiyingzhisun_cannot_modify);
                        ToastUtils.showToastMessage(tips);
                    }else{
                        openModifyPage();
                    }
                }
            });
            
            // Only the row at selectedPosition shows its edit layout. Recycled views are reset to
            // GONE for every other row.
            if(selectedPosition == index){
                editLayout.setVisibility(View.VISIBLE);
            }else{
                editLayout.setVisibility(View.GONE);
            }
            itemView.setFontType(fontType);
            // Indexes outside 0 to row count minus 1 get a placeholder row built with loadingText
            // instead of data.
            if (itemViewIndex >= 0 && itemViewIndex < stuffTableStruct.getRowCount()) {
                bindItemValues(itemView, itemViewIndex, stuffTableStruct);
            } else {
                bindPlaceholderItem(itemView, itemViewIndex, stuffTableStruct, stuffTableStruct.buildPlaceholderRow(loadingText), colors);
            }
        }
        return currentView;
    }
    
    /**
     * The dialog is built on the UI manager's activity and returns early if there is none.
     * Confirming is the only way to start the cancel-then-delete chain.
     */
    private void showCancelConfirmDialog(){
        if(MiddlewareProxy.getUiManager() == null ||  MiddlewareProxy.getUiManager().getActivity() == null){
            return;
        }
        final Context context = MiddlewareProxy.getUiManager().getActivity();
        String btnCancelText = context.getResources().getString(R.string.button_cancel);
        String btnOkText = context.getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        final String clickTipMessage = context.getResources().getString(R.string.dialog_tip_zhiyingzhisun_msg);
        final CustomDialog confirmDialog = DialogFactory.createWeituoConfirmDialog(context,
                context.getString(R.string.revise_notice), clickTipMessage, btnCancelText, btnOkText);
        if(confirmDialog == null){
            return;
        }
        Button ok = (Button) confirmDialog
                .findViewById(R.id.ok_btn);
        // OK dismisses the dialog, then sends the cancel for currentItem's sheet id. That id is
        // kept in cancelSheetId for the delete stage.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(confirmDialog != null){
                    confirmDialog.dismiss();
                }
                //send cancel ZhiYingZhiSun request
                sendCancelRequest("cancel",currentItem.getSheetId());
            }
        });
        
        Button cancel = (Button) confirmDialog.findViewById(com.evtanix.android.futures.R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(confirmDialog != null){
                    confirmDialog.dismiss();
                }
            }
        });
        // The dialog is shown only while the activity has not finished.
        if(!HexinUtils.isHexinActivityFinished()){
            confirmDialog.show();
        }
    }
    
    private void reportModify(){
        BehaviorTracker.logPageToggle("xiugai", true);
    }
    private void reportDelete(){
        BehaviorTracker.logPageToggle("shanchu", true);
    }

    @Override
    protected void applyRowBackground(View view, int i) {
        super.applyRowBackground(view, i);
    }
    /**
     * Opens action 4301 with currentItem as a type 18 param. This is the same action the add
     * button uses for a single holding, here with the existing sheet.
     */
    private void openModifyPage(){
        ActionRequest request = new StockAction(1, 4301);
        ActionParam requestParam = new ActionParam(18,currentItem);
        request.setParam(requestParam);
        MiddlewareProxy.executorAction(request);
    }
    
    /**
     * Orders items by entrust id, largest first, when both ids are numeric. Otherwise it returns
     * 0, and since Collections.sort is stable, those items keep their received order.
     */
    private Comparator<ZhiYingZhiSunItem> comparator = new Comparator<ZhiYingZhiSunItem>() {

        @Override
        public int compare(ZhiYingZhiSunItem lhs, ZhiYingZhiSunItem rhs) {
            return compareItems(lhs,rhs);
        }
        public int compareItems(ZhiYingZhiSunItem zhiyingzhisun1, ZhiYingZhiSunItem zhiyingzhisun2) {

            int n = 0;
            String id1 = zhiyingzhisun1.getEntrustId();
            String id2 = zhiyingzhisun2.getEntrustId();
            // Example: ids "105" and "98" give -1, so 105 comes before 98. Ids "105" and "abc"
            // give 0.
            if (HexinUtils.isNumerical(id1,id2)) {
                long weituoid1 = Long.parseLong(id1);
                long weituoid2 = Long.parseLong(id2);
                if(weituoid1<weituoid2){
                    n = 1;
                }else if(weituoid1 == weituoid2){
                    n = 0;
                }else if(weituoid1 > weituoid2){
                    n = -1;
                }
            }
            return n;
        }
    };
    /**
     * The three requesters are created on first use, so any this page never used are still null
     * here.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        // Releases the instance ids of the request objects used for the cancel,
        // delete and holdings requests.
        ClientInstanceRegistry.releaseInstanceId(cancelRequest);
        ClientInstanceRegistry.releaseInstanceId(deleteRequest);
        ClientInstanceRegistry.releaseInstanceId(chiCangRequest);
    }
    
    /**
     * 撤单请求
     */
    private void sendCancelRequest(String operaction,String sheetcode){
        String params = "Host=quant_instruction\r\n";
        String content ="Url="+ZhiYingZhiSunManager.buildOperateUrl(operaction,sheetcode);
        String flag = "\r\nflag=post";
        // The sheet id is stored before the request is sent, so handler can delete that same sheet
        // once the cancel succeeds. The request text has the same three-line form as the query,
        // with the operation url.
        String resultParam = params + content + flag;
        //send cancel request
        cancelSheetId = sheetcode;
        if(cancelRequest == null){
            cancelRequest = new CancelRequest();
        }
        cancelRequest.setRequestParam(resultParam);
        cancelRequest.request();
    }
    /**
     * 删除请求
     */
    private void sendDeleteRequest(String operaction,String sheetcode){
        // Same request text form as the cancel, with operation "delete". It is sent only from
        // handler after a successful cancel.
        String params = "Host=quant_instruction\r\n";
        String content ="Url="+ZhiYingZhiSunManager.buildOperateUrl(operaction,sheetcode);
        String flag = "\r\nflag=post";
        String resultParam = params + content + flag;
        //send delete request
        if(deleteRequest == null){
            deleteRequest = new DeleteRequest();
        }
        deleteRequest.setRequestParam(resultParam);
        deleteRequest.request();
    }
    
    /**
     * 取消止盈止损委托请求
     *
     */
    class CancelRequest implements DataRequester{
        
        /**
         * Full request text set by sendCancelRequest before each request call.
         */
        private String requestParam;
        
        private CancelRequest() {
        }
        
        public void setRequestParam(String requestParam) {
            this.requestParam = requestParam;
        }

        @Override
        public void request() {
            // Sent under page id 4307 with an instance id allocated for this requester, so the
            // reply comes to this object's receive.
            MiddlewareProxy.request(4307, 1101, ClientInstanceRegistry.tryAllocateInstanceId(this), requestParam);
        }

        @Override
        public void receive(ResponseData stuffBase) {
            if(stuffBase instanceof BinaryMessage){
                BinaryMessage textStruct = (BinaryMessage)stuffBase;
                String detail=null;
                try {
                    detail =new String(textStruct.getData(),"GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The parsed result is passed to handler even when it is null. There the
                // instanceof check drops null, so an unparsable reply ends the chain quietly.
                final ZhiYingZhiSunResult resultModel = ZhiYingZhiSunManager.parseResult(detail);
                Message message = Message.obtain();
                message.what = deleteWhat;
                message.obj = resultModel;
                handler.sendMessage(message);
            }
        }
    }
    /**
     * 删除止盈止损委托请求
     */
    class DeleteRequest implements DataRequester{
        
        /**
         * Full request text set by sendDeleteRequest before each request call.
         */
        private String requestParam;
        
        private DeleteRequest() {
        }
        
        /**
         * @param requestParam the requestParam to set
         */
        public void setRequestParam(String requestParam) {
            this.requestParam = requestParam;
        }

        @Override
        public void request() {
            // Unlike the cancel, this uses the current page id. The reply is routed to this
            // requester by its own instance id.
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 1101, ClientInstanceRegistry.tryAllocateInstanceId(this), requestParam);
        }

        @Override
        public void receive(ResponseData stuffBase) {
            if(stuffBase instanceof BinaryMessage){
                BinaryMessage textStruct = (BinaryMessage)stuffBase;
                String detail=null;
                try {
                    detail =new String(textStruct.getData(),"GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The result goes to handler as deleteResultWhat, where success triggers the
                // reload and anything else shows a toast.
                final ZhiYingZhiSunResult resultModel = ZhiYingZhiSunManager.parseResult(detail);
                Message message = Message.obtain();
                message.what = deleteResultWhat;
                message.obj = resultModel;
                handler.sendMessage(message);
            }
        }
    }
    
    /**
     * 持仓 请求类
     */
    class ChiCangRequest implements DataRequester{

        /**
         * Built once in requestChiCang and reused on every foreground.
         */
        private ChiCangRequest() {
        }

        @Override
        public void request() {
            // Holdings are requested with ids 12006 and 22309 and an empty parameter string.
            MiddlewareProxy.request(12006, 22309, ClientInstanceRegistry.tryAllocateInstanceId(this),"");
        }

        @Override
        public void receive(ResponseData stuffBase) {
            // Any reply, including an error, marks the holdings as loaded, so the add button stops
            // showing its still-loading toast.
            chiCangLoaded = true;
            if(stuffBase instanceof StuffTableStruct){
                final List<ChiCangItem> chiCangArray = TableDataParser.parseChiCangList(stuffBase);
                // If parsing returns null, chiCangList keeps whatever it held before.
                if(chiCangArray == null){
                    return;
                }
                // The list is swapped and saved to StockListUtil on the main looper handler.
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        chiCangList.clear();
                        chiCangList.addAll(chiCangArray);
                        StockListUtil.saveChiCangList(chiCangArray);
                        
                    }
                });
            }else if(stuffBase instanceof MessageStruct){
                // The error text is kept so the add button can show it when no holdings are
                // available.
                MessageStruct stuffError = (MessageStruct)stuffBase;
                chiCangErrorTip  = (stuffError).getContent();
            }
        }
    } 
}
