/*
 * Shows a column table whose frame id, columns, header names and query key all depend on which of
 * several page ids is current. On each configuration request showConfirmDialog reads the current
 * page from UiManager and fills these fields. For the period-based pages, the key is a prefix plus
 * the runtime period, and header 2 comes from a period-label array. getExtrRequestStr sends the
 * key as "xuangu=<key>". Table responses go to the base class and message responses open a prompt
 * dialog on the UI handler. periodChanged rewrites the header and key and requests the table
 * again, and gotoXuanguPage launches a stock action whose URL is built from a per-page key.
 */
package com.evtanix.android.component.hangqing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.ColumnDragableListView;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.BehaviorTracker;
import unnamed.DialogFactory;
import unnamed.MessageStruct;
import unnamed.PendingAction;
import unnamed.ResourceUrlManager;
import unnamed.ResponseData;
import unnamed.RuntimeDataManager;
import unnamed.StockAction;
import unnamed.TableData;
import unnamed.UiManager;

public class HangQingJieDuanTJTable extends ColumnDragableTable {

    /*
     * 页面ID
     */
    private static final int PAGEID_MACD = 2315;
    private static final int PAGEID_KDJ = 2316;
    private static final int PAGEID_10_ZF = 2317;
    private static final int PAGEID_10_DF = 2318;
    private static final int PAGEID_10_HS = 2319;
    private static final int PAGEID_LAST_NEWHIGH = 2320;
    private static final int PAGEID_BROWN_CROSS = 2321;
    
    private String dialogTitle;
    private String dialogContent;
    
    private String periodPrefix;

    /**
     * getPeriodLabel maps these to label indexes: PERIOD_5_DATE to 0, PERIOD_10_DATE to 1,
     * PERIOD_30_DATE to 2 and PERIOD_60_DATE to 3.
     */
    public static final int PERIOD_30_DATE = 8;// 30日
    public static final int PERIOD_60_DATE = 7;// 60日
    public static final int PERIOD_10_DATE = 9;// 10日
    public static final int PERIOD_5_DATE = 10;// 5日

    int altPeriod = 11;
    int defaultPeriod = 10;
	/*
	 * 列ID
	 */
    private static final int[] commonColumns = {
        55, 10, 34818, 34821, 4
    };
    
    private static final int[] zdfColumns = {
        55, 10, 35292, 35273, 35283, 35277, 34818, 4
    };
    
    private static final int[] hsColumns = {
        55, 10, 35274, 35284, 35294, 35288, 34818, 4
    };

    /**
     * Passed with 2236 to BehaviorTracker.noOpIntPair when the prompt dialog is dismissed.
     */
    private int dismissActionId = 0;
	/*
	 * 其他
	 */
    private String[] tableNames = null;
    /**
     * Defaults that stay in effect when the current page matches none of the page ids; columnIds
     * and tableNames then stay null.
     */
    private String xuanguKey = "fund_hold";
    private int requestId = 1258;
    private int frameId = 4050;
    /**
     * Zero until showConfirmDialog finds a current page.
     */
    private int pageId;
    private int[] columnIds;

    /**
     * Created with the view, so its runnables run on the thread that built the view.
     */
    private Handler uiHandler = new Handler();
    
    private TableAdapter listAdapter;
    private ColumnDragableListView listView2;

    public HangQingJieDuanTJTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public View getFooterView() {
        // Caches the list and adapter that setListState uses, so this must run before
        // setListState; returning null means no footer.
        listView2 = getListView();
        listAdapter = getSimpleListAdapter();
        return null;
    }

    @Override
    public void setListState() {
        super.setListState();
        final TableData model = getModel();
        // For the PAGEID_MACD and PAGEID_KDJ pages only, the list jumps to the top and the
        // sticky-left value is capped at 20, so 35 becomes 20 and 12 stays 12.
        if (pageId == PAGEID_MACD) {
            listView2.setSelection(0);
            model.setStickyLeft(model.getStickyLeft() <= 20 ? model.getStickyLeft() : 20);
            listAdapter.setModel(model);
        }
        else if(pageId == PAGEID_KDJ){
        	listView2.setSelection(0);
            model.setStickyLeft(model.getStickyLeft() <= 20 ? model.getStickyLeft() : 20);
            listAdapter.setModel(model);
        }
    }
    
    @Override
    public void receive(ResponseData data){
    	// A null response is ignored, as is any type other than the two handled below.
    	if(data == null){
    		return ;
    	}
        if (data instanceof StuffTableStruct) {
            super.receive(data);
        } else if (data instanceof MessageStruct) {
            MessageStruct ms = (MessageStruct) data;
            // The content and title are also kept in fields, which later messages overwrite.
            dialogContent = ms.getContent();
            dialogTitle = ms.getTitle();
            final String title = dialogTitle;
            final String content = dialogContent;

            // The handler was created with the view, so the dialog is built on that thread. Title
            // and content are taken when the message arrived, not when the runnable runs.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Dialog promptDialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content, "确定");
                    View okBtn = promptDialog.findViewById(R.id.ok_btn);
                    okBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing through this button still fires the dismiss listener, so
                            // the tracking call happens however the dialog is closed.
                            promptDialog.dismiss();
                        }
                    });
                    promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            BehaviorTracker.noOpIntPair(2236, dismissActionId);
                        }
                    });
                    promptDialog.show();
                }
            });
        }
    }

    /**
     * 跳转到选股页面
     */
    public void gotoXuanguPage() {
        // The local xuanguKey hides the field, which this method leaves unchanged; for pages other
        // than PAGEID_MACD and PAGEID_KDJ both key and role name stay empty.
        String xuanguKey = "";
        String url = ResourceUrlManager.getStringByIdStatic(R.string.xuangu_tech_url);
        String roleName = "";
        if (pageId == PAGEID_MACD) {
            xuanguKey = "macd";
            roleName = "MACD云参数";
        } else if (pageId == PAGEID_KDJ) {
            xuanguKey = "kdj";
            roleName = "KDJ云参数";
        }
        StockAction stockAction = new StockAction(1, 2400);
        PendingAction pendingAction = new PendingAction(35, null);
        // url is used as a format pattern that takes the key as its argument; the formatted URL
        // and role name become the pending action's values.
        String[] argus = {
                String.format(url, xuanguKey), roleName
        };
        pendingAction.setValue(argus);
        stockAction.setPendingAction(pendingAction);
        MiddlewareProxy.executorAction(stockAction);
    }

    public void periodChanged(int defaultPeriod) {
        // The label is read from the runtime period, not from the parameter; the key below uses
        // the parameter, so for PAGEID_10_ZF a parameter of 8 gives "ytop50_8".
        if (pageId == PAGEID_10_DF) {
            tableNames[2] = this.getPeriodLabel(R.array.select_stock_df_peroid);
        } else if (pageId == PAGEID_10_ZF) {
            tableNames[2] = this.getPeriodLabel(R.array.select_stock_zf_peroid);
        } else if (pageId == PAGEID_10_HS) {
            tableNames[2] = this.getPeriodLabel(R.array.select_stock_hs_peroid);
        }
        setHeaderValues(tableNames);
        xuanguKey = this.periodPrefix + defaultPeriod;
        // The list position is reset before the table is requested again from its start.
        reductionListPosition();
        MiddlewareProxy.request(this.pageId, requestId, getInstanceId(), this.createRequestStr(0, 20, "", false));
    }

    private String getPeriodLabel(int resId) {
        // With no runtime manager the period defaults to 10, which is PERIOD_5_DATE and picks
        // label index 0; an unmatched period gives "". The array needs at least four entries.
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        int currenPeriod = runtimeDataManager == null ? 10 : runtimeDataManager.getPeriod();
        
        String period = "";
        String[] periodCounts = this.getContext().getResources().getStringArray(resId);
        switch (currenPeriod) {
            case PERIOD_10_DATE:
                period = periodCounts[1];
                break;
            case PERIOD_30_DATE:
                period = periodCounts[2];
                break;
            case PERIOD_60_DATE:
                period = periodCounts[3];
                break;
            case PERIOD_5_DATE:
                period = periodCounts[0];
                break;
            default:
                break;
        }
        return period;
    }

    /** 在创建表头时设置不可点击 **/
    private void showConfirmDialog() {
        // Sorting by header is turned off before the columns are chosen.
        setHeaderSortAble(false);

        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        int period = runtimeDataManager == null ? 10 : runtimeDataManager.getPeriod();
        // 根据不同的模块初始化table
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (null != uiManager && null != uiManager.getCurrentPage()) {
            int reqPageId = uiManager.getCurrentPage().getPageId();
            pageId = reqPageId;
            switch (reqPageId) {
                // MACD
                case PAGEID_MACD:
                    frameId = 4083;
                    this.xuanguKey = "macd";
                    this.columnIds = commonColumns;
                    this.tableNames = this.getContext().getResources().getStringArray(R.array.select_stock_incommon_tablenames);
                    break;
                // KDJ
                case PAGEID_KDJ:
                    frameId = 4084;
                    this.xuanguKey = "kdj";
                    this.columnIds = commonColumns;
                    this.tableNames = this.getContext().getResources().getStringArray(R.array.select_stock_incommon_tablenames);
                    break;
                // 涨幅
                case PAGEID_10_ZF:
                    frameId = 4085;
                    this.periodPrefix = "ytop50_";
                    // For example, with a runtime period of 9 this gives the key "ytop50_9" and
                    // takes header 2 from index 1 of the rise-period array.
                    this.xuanguKey = this.periodPrefix + period;
                    this.tableNames = this.getContext().getResources().getStringArray(R.array.select_stock_zdf_tablenames);
                    tableNames[2] = this.getPeriodLabel(R.array.select_stock_zf_peroid);
                    this.columnIds = zdfColumns;
                    break;
                // 跌幅
                case PAGEID_10_DF:
                    frameId = 4086;
                    this.periodPrefix = "ybottom50_";
                    this.xuanguKey = this.periodPrefix + period;
                    this.tableNames = this.getContext().getResources().getStringArray(R.array.select_stock_zdf_tablenames);
                    tableNames[2] = this.getPeriodLabel(R.array.select_stock_df_peroid); 
                    this.columnIds = zdfColumns;
                    break;
                // 换手
                case PAGEID_10_HS:
                    frameId = 4087;
                    this.periodPrefix = "mexchange50_";
                    this.xuanguKey = this.periodPrefix + period;
                    this.tableNames = this.getContext().getResources().getStringArray(R.array.select_stock_zdf_tablenames);
                    tableNames[2] = this.getPeriodLabel(R.array.select_stock_hs_peroid); 
                    this.columnIds = hsColumns;
                    break;
                // 创新高
                case PAGEID_LAST_NEWHIGH:
                    frameId = 4088;
                    this.periodPrefix = "ynewhigh_";
                    this.xuanguKey = this.periodPrefix + period;
                    this.columnIds = commonColumns;
                    this.tableNames = this.getContext().getResources().getStringArray(R.array.select_stock_incommon_tablenames);
                    break;
                case PAGEID_BROWN_CROSS:
                    frameId = 4092;
                    this.xuanguKey = "brown";
                    this.columnIds = commonColumns;
                    this.tableNames = this.getContext().getResources().getStringArray(R.array.select_stock_incommon_tablenames);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public String getExtrRequestStr(boolean firstRequest) {
        StringBuffer request = new StringBuffer();
        // For the PAGEID_MACD page this gives "xuangu=macd".
        request.append("xuangu").append("=").append(this.xuanguKey);
        return request.toString();
    }

    @Override
    public ColumnTableConfig getBaseDataCollect() {
        // Re-reads the current page on every call, so the config matches the page on screen; the
        // page type is always 4 and the extra text is empty.
        this.showConfirmDialog();
        return new ColumnTableConfig(frameId, requestId, pageId, 4, columnIds, tableNames, "");
    }
}
