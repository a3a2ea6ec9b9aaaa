/*
 * A base table for trade pages built on ColumnDragableTable. Subclasses deliver a TableData by
 * posting message what=1 to messageHandler on the main looper. The handler notifies the
 * DataReceiveListener, installs the model in the adapter and header, shows either the list or the
 * no-data tip, and then calls the showConfirmDialog hook. ResponseData that is a MessageStruct
 * becomes either a redirect to the unopened-account page (id 3000) or a prompt dialog, both posted
 * to the UI thread. Rows are bound with progress disabled for every column, and the 2946 column is
 * underlined when the row's 3001 column is "1".
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.MessageStruct;
import unnamed.PageHeaderConfig;
import unnamed.ResponseData;
import unnamed.StartActivityAction;
import unnamed.TableData;
import unnamed.TableDataBuilder;
import unnamed.ThreadUtils;
import unnamed.WeituoAccountManager;

/**
 * 
 * 交易模块table基类，数据返回时通过DataReceiveListener通知
 */
public class WeiTuoBaseColumnDragableTable extends ColumnDragableTable implements
        ComponentContainer {
    
    public interface DataReceiveListener{
        public void onDataReceive();
    }

    /**
     * Notified on every what=1 message, before the model is applied and even when msg.obj is not a
     * TableData.
     */
    protected DataReceiveListener dataReceiveListener;
    protected int fixColumnNum = 8;
    protected TextView nodatatips;
    protected String[] headerKeys = null;
    /**
     * The handler is bound to the main looper, so handleMessage updates views on the UI thread
     * whatever thread sends the message.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                requestListFocus();
                if(msg.obj instanceof TableData){
                    model = (TableData)msg.obj;
                    // Without an adapter the model is still stored and the tip still toggled, but
                    // the header and list state are not updated.
                    if(getSimpleListAdapter()!=null){
                        getSimpleListAdapter().setModel(model);
                        setHeaderValues(model.getColumnNames(),model.getSelectedRows());
                        setListState();
                    }
                    // A table with zero rows hides the list and shows getNoDataTipStr(); the base
                    // returns null, so a subclass supplies the text.
                    if(model.getRowCount() < 1){//没有数据时，提示没数据
                        setContentViewVisible(true,getNoDataTipStr());
                    }else{
                        setContentViewVisible(false,getNoDataTipStr());
                    }
                    showConfirmDialog();
                }
            }
        }
        
    };
    
    private void requestListFocus(){
        if(dataReceiveListener != null){
            dataReceiveListener.onDataReceive();
        }
    }
    
    @Override
    public void onRemove() {
        super.onRemove();
        // Drops queued messages and runnables on messageHandler, so a table message sent before
        // removal does not update the removed view.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
    
    public WeiTuoBaseColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiTuoBaseColumnDragableTable(Context context) {
        super(context);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Font type 2 is later passed to every row item in getListItemView.
        this.fontType = 2;
        setHeaderFixColumnVisisble(true);
        nodatatips = (TextView)findViewById(R.id.nodata_tips);
        nodatatips.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_bbbbbb_666666));
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(-1);
    }
    
    @Override
    public void applyTheme() {
        // The colors are reapplied only when the theme has changed since the last call, tracked
        // through themeId.
        if(themeId != ThemeManager.getCurrentTheme()){
            themeId = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(getContext(),R.color.theme_bg_f8f8f8_212125));
            if(listView != null){
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            if(header !=null){
                header.initTheme();
            }
        }
        
    }
    
    public DataReceiveListener getColumnDragableTableRequestCompleteListener() {
        return dataReceiveListener;
    }

    public void setColumnDragableTableRequestCompleteListener(DataReceiveListener dataReceiveListener) {
        this.dataReceiveListener = dataReceiveListener;
    }
    
    /**
     * 设置tips界面信息
     */
    public void setContentViewVisible(boolean visible, String tips){
        
        // The tip text is set only when showing it, and a null tip view is skipped. The list's
        // visibility is always set opposite to the tip's.
        if(visible){
            if(nodatatips != null){
                nodatatips.setText(tips);
                nodatatips.setVisibility(View.VISIBLE);
            }
        }else{
            if(nodatatips != null){
                nodatatips.setVisibility(View.GONE);
            }
        }   
        if(getListView() != null){
            getListView().setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
    
    protected TextView getNoDataTipsView(){
        return this.nodatatips;
    }
    
    /**
     * 找到ids中包含在mapList里的元素，将其下标加入resultIndexList
     */
    protected void collectMatchedIndexes(int[] ids, ArrayList<Integer> mapList,ArrayList<Integer> resultIndexList){
        // Indexes are appended without clearing resultIndexList. Example: ids {5,7,9} with mapList
        // [7,9] adds 1 and 2. A null ids or mapList adds nothing.
        if(ids != null){
            for(int i = 0, length = ids.length; i < length; ++i){
                if(mapList != null && mapList.contains(ids[i])){
                    resultIndexList.add(i);
                }
            }
        }
    }
    
    protected String getNoDataTipStr() {
    	return null;
    }
    
    protected void showConfirmDialog() {
    
    }
    
    public void requestRefreshData(){
        
    }
    
    @Override
    public void onForeground() {
        super.onForeground();
        // Only subclasses that override getNoDataTipStr change the text here; the base null skips
        // it.
        if(nodatatips != null && getNoDataTipStr() != null){
            nodatatips.setText(getNoDataTipStr());
        }
    }
    
    /**
     * Triggers the login or redirect but does not report readiness; isLoginReady runs the same
     * check and returns a result.
     */
    protected void checkLoginBeforeRequest(){
        if (MiddlewareProxy.isUserInfoTemp()) {
            StartActivityAction action = new StartActivityAction(1, 0, false);
            MiddlewareProxy.executorAction(action);
        } else {
            WeituoAccountManager manager = WeituoAccountManager.getInstance();
            if (manager.getLastLoginAccount() == null) {
                MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            }
        }
    }
    
    /**
     * 如果不是临时用户并且没有登录过任何一个模型账户，跳转到未登录界面
     */
    protected boolean isLoginReady(){
        boolean isReady = false;
        if (MiddlewareProxy.isUserInfoTemp())
        {
            isReady = false;
        }
        else
        {
            WeituoAccountManager manager = WeituoAccountManager.getInstance();
            if (manager.getLastLoginAccount() == null)
            {
                MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                isReady = false;
            }
            else
            {
                isReady = true;
            }
        }
        return isReady;
    }
    
    @Override
    public void receive(ResponseData arg0) {
        if (arg0 instanceof MessageStruct) {
            MessageStruct messageStruct = (MessageStruct) arg0;
            // Message id 3000 redirects. Any other MessageStruct shows its title and content in a
            // dialog. Other ResponseData is ignored. Both results are posted to run on the view's
            // UI thread.
            if (messageStruct.getId() == 3000) {
                // 在这里跳转开户拦截页面
                post(new Runnable() {
                    @Override
                    public void run() {
                        MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                    }
                });
            }
            else {
                final String title = messageStruct.getTitle();
                final String content = messageStruct.getContent();
                post(new Runnable() {
                    @Override
                    public void run() {
                        WeiTuoBaseColumnDragableTable.this.showTipsDialog(title, content);
                    }
                });
            }
        }
    }
    
    public void showTipsDialog(String title , String message) {
        // Any dialog already showing is dismissed, so only one prompt is on screen at a time.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message, getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));
        // If the factory returns null, nothing is shown and no click listener is attached.
        if(dialog == null) {
            return ;
        }
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void scrollToItemCompleteShow(final View view) {
        ThreadUtils.postDelayedCompat(new Runnable() {
            @Override
            public void run() {
                // 判断item是否完全显示
                int[] location = new int[2];
                view.getLocationInWindow(location);
                int top = location[1];
                int height = view.getHeight();
                int screenHeight = HexinUtils.getWindowHeight();
                int margin = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
                // The check runs after 300 ms. Example: top 1500, height 200, window 1600, margin
                // 100 gives 1700 > 1500, so the list scrolls by 200 over 100 ms. Rows that already
                // fit are left alone.
                if(top + height > screenHeight - margin) {
                    listView.smoothScrollBy(top + height - (screenHeight - margin), 100);
                }
            }
        }, 300);
    }

    @Override
    public View getFooterView() {
        return null;
    }
    
    @Override
    public View getListItemView(int rowIndex, View contentView, ViewGroup parent,
            TableData data,String[] permitShowFloat,int[] permitShowFloatId) {
        View view = contentView;
        int iStickyTop = data.getStickyTop();
        // Sticky-top rows shift the data index: with 2 sticky rows, list row 5 binds data row 3.
        // An index outside 0..rowCount-1 gets a placeholder row built from loadingText.
        if (iStickyTop > 0) {
            rowIndex -= iStickyTop;
        }
        if (data instanceof TableData) {
            DragableListViewItem item;
            // A recycled view is reused and cast directly, so convert views must be
            // DragableListViewItem instances from this layout.
            if (view == null) {
                view = inflater.inflate(R.layout.column_dragable_list_item, null);
                item = (DragableListViewItem) view;
            } else {
                item = (DragableListViewItem) view;
            }
            item.setFontType(fontType);
            if (rowIndex >= 0 && rowIndex < data.getRowCount()) {
                bindItemValues(item, rowIndex, data);
            } else {
                bindPlaceholderItem(item,rowIndex,data,data.buildPlaceholderRow(loadingText),permitShowFloatId);
            }
        }

        // The background is chosen with the sticky-adjusted index, not the original list position.
        applyRowBackground(view,rowIndex);

        return view;
    }
    
    @Override
    public void bindItemValues(DragableListViewItem item, int rowIndex,
            TableData tableData) {
        final TableData data = tableData;
        if (data == null)
        {
            return;
        }
        final int[] column_ids = data.getColumnIds();
        final String[] rowValues = data.getCells()[rowIndex];
        if (column_ids == null || rowValues == null)
        {
            return;
        }
        // Progress display is disabled for every column by setting a 1 for each.
        byte[] disableProgressArray = new byte[column_ids.length];
        for(int i = 0; i < column_ids.length; ++i){
            disableProgressArray[i] = 1;
        }
        int[] underlineArry = new int[column_ids.length];
        for (int i = 0; i < underlineArry.length; ++i) {
            underlineArry[i] = 0;
            // The 2946 column is underlined only when some 3001 column in the same row holds "1".
            // Example: ids {2946,3001} with row {"A","1"} gives underline {1,0}.
            if (column_ids[i] == 2946) {
                boolean isStockCodeColumnNeedUnderline = false;
                for (int j = 0; j < underlineArry.length; ++j) {
                    if (column_ids[j] == 3001 && "1".equals(rowValues[j])) {
                        isStockCodeColumnNeedUnderline = true;
                    }
                }
                if (isStockCodeColumnNeedUnderline) {
                    underlineArry[i] = 1;
                }
            }
        }
        // Cell colors come from this row of getNumbers(), passed through
        // TableDataBuilder.toOpaqueColors.
        item.setValuesWithOneLine(rowValues, TableDataBuilder.toOpaqueColors(data.getNumbers()[rowIndex]),
                                    mColumnWidth, mColumnFixWidth,null, data.selectedRows, 
                                    disableProgressArray,underlineArry); 
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void requestVisibleRange() {

    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public boolean getBottomVisiable() {
        // This base table reports the bottom bar as hidden, while the other two containers report
        // it as visible.
        return false;
    }

    @Override
    public String getExtrRequestStr(boolean z) {
        return null;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerRemove() {

    }

	@Override
	/**
	 * 获取基础数据采集配置
	 */
	public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
		return null;
	}
}
