/*
 * Drives a pull-to-refresh account card that shows equity, available funds, a fee value, two
 * profit figures, their colours and two promo banners. Each refresh asks for the asset summary,
 * the holdings list and the day's trade rows. Background callbacks hand the results to the
 * handler, which stores them in shared fields; once both the holdings flag and the trade flag are
 * set, it subscribes to quotes for every code involved. Each quote table recomputes the floating
 * and daily profit strings. The first table after a refresh ends the pull animation and starts a
 * five-second redraw loop, and removal cancels pending work and frees request ids.
 */
package com.evtanix.android.weituo.mycapital;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.component.ChiCangColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import unnamed.AccountDialogUtil;
import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.ChiCangListModel;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentContainer;
import unnamed.DataPacket;
import unnamed.DataReceiver;
import unnamed.DialogFactory;
import unnamed.CacheStorage;
import unnamed.MessageStruct;
import unnamed.NumberUtils;
import unnamed.PageHeaderConfig;
import unnamed.PositionRequester;
import unnamed.PriorityStockAction;
import unnamed.Receiver;
import unnamed.ResourceUrlManager;
import unnamed.ResponseData;
import unnamed.StockAction;
import unnamed.StructReceiver;
import unnamed.ThreadPool;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.TradeConfigManager;
import unnamed.TradeRequest;
import unnamed.TradeServiceFacade;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * Implements Receiver so that the PositionRequester created in requestChiCang reports back through
 * receive. The container callbacks start and stop all refresh work as the page comes and goes, and
 * the view is its own pull listener.
 */
public class MyCapital extends PullToRefreshScrollView implements Receiver<ResponseData>, View.OnClickListener, ComponentContainer,
        PullToRefreshBase.OnRefreshListener, TopYunYingView.YunYingViewCloseListener {

    /**
     * Serves as both the local cache key and the name of the bundled asset under the trade folder
     * that loadYunYingData falls back to.
     */
    private static final String YUNYING_DATA_FILENAME = "mycapital_yunying_data.txt";
    private final static String TAG = "MyCapital";

    /**
     * The three colours are resolved while the instance is being constructed. Red is used for a
     * daily profit of zero or more, blue for a negative one, and gray when the value is not a
     * decimal.
     */
    private final int redColor = getResources().getColor(R.color.mycapital_red);
    private final int blueColor = getResources().getColor(R.color.mycapital_blue);
    private final int grayColor = getResources().getColor(R.color.color_aaaaaa_aaaaaa);
    /**
     * Milliseconds between runs of refreshRunnable.
     */
    private final int refreshInterval = 5000;
    /**
     * Milliseconds after a pull refresh at which the pull indicator is ended, even if no quote
     * table has arrived.
     */
    private final int refreshTimeout = 10000;

    private View overlayView;
    private RelativeLayout yingKuiQuanYiContainer;
    private View jinRiYingKuiDescLayout;
    private TextView jinRiYingKuiTextView;
    private TextView quanYiTextView;
    private TextView jinRiYingKuiPercentTextView;
    private TextView fuDongYingKuiTextView;
    private TextView fuDongYingKuiTipTextView;
    private TextView diYanFeiTextView;
    private TextView keYongTextView;
    private TextView ruJinTextView;
    private TopYunYingView topYunYingView;
    private SecondYunYingView secondYunYingView;
    /**
     * Holdings models read from holdingsSource on handler message 2. Code lookups, both profit
     * sums and the margin part of the percent calculation all read this list.
     */
    private List<ChiCangListModel> chiCangList = new ArrayList<ChiCangListModel>();
    /**
     * Per-code trade totals. buildSummaries clears and refills this list in place, so the field
     * keeps the same list object.
     */
    private List<PositionSummary> positionSummaries = new ArrayList<PositionSummary>();
    /**
     * Rows parsed from the latest trade-list response. The field is null when that response was
     * not a table or its columns failed validation.
     */
    private List<PositionRow> stuffRows;
    /**
     * Readiness flags. reloadAll clears both, messages 3 and 2 set them, and tryRequestHangQing
     * sends a quote request only when both are true.
     */
    private boolean chengJiaoReady = false;
    private boolean chiCangReady = false;
    /**
     * Gate for onFirstDataReady. refreshAll sets it, so only the first quote table after each
     * refresh ends the pull and restarts the redraw loop.
     */
    private boolean needFirstRefresh = true;
    /**
     * Computed profit strings. They stay null until a quote table is parsed, and they become null
     * again when parsing fails. The daily value can also be "--" when a code has no known trade
     * unit.
     */
    private String jinRiYingKuiValue = null;
    private String fuDongYingKuiValue = null;
    /**
     * Repeating redraw. It reads the daily text still on screen before updateJinRiYingKuiText
     * replaces it, so updateBackgroundByProfit can compare the old sign with the new one. It
     * reposts itself each time and keeps running until the callbacks are removed.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The shown text is the rounded value. For example, a shown "0" followed by a new
            // value of -0.3 counts as a change from red to blue.
            String lastJinRiYingKui = jinRiYingKuiTextView.getText().toString();
            updateBackgroundByProfit(lastJinRiYingKui, jinRiYingKuiValue);
            updateJinRiYingKuiText();
            updateJinRiYingKuiPercent();
            updateFuDongYingKuiText();
            handler.postDelayed(this, refreshInterval);
        }
    };
    /**
     * Posted by onRefresh with refreshTimeout, so the pull indicator stops even when no quote
     * table arrives.
     */
    Runnable refreshCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            onRefreshComplete();
        }
    };
    /**
     * A Handler built without a looper argument is bound to the looper of the thread that
     * constructs the view. Because every shared field is written here, their updates stay on that
     * thread. The message codes are 1 for an asset packet, 2 for holdings ready, 3 for trade rows,
     * 4 for promo JSON and 5 for fee JSON.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DataPacket packet = (DataPacket) msg.obj;
                    riYingKuiData = parseRiYingKui(packet);
                    if (null != riYingKuiData) {
                        // Both strings must be numeric before anything is shown. Otherwise the two
                        // views keep their previous text; a "--" from a missing field also leaves
                        // them unchanged.
                        if (NumberUtils.areAllNumeric(new String[]{riYingKuiData.jinRiYingKui, riYingKuiData.fuDongYingKui})) {
                            double jinriyingkui = Double.parseDouble(riYingKuiData.jinRiYingKui);
                            double keyong = Double.parseDouble(riYingKuiData.fuDongYingKui);
                            // Each value is formatted with two fraction digits by
                            // NumberUtils.formatFixed before it is placed in the equity and
                            // available views.
                            updateQuanYiAndKeYong(NumberUtils.formatFixed(jinriyingkui, 2), NumberUtils.formatFixed(keyong, 2));
                        }
                    }
                    break;
                case 2:
                    chiCangReady = true;
                    // Message 2 carries no object, so the holdings are read back from the
                    // requester itself.
                    chiCangList = holdingsSource.getPositions();
                    tryRequestHangQing();
                    break;
                case 3:
                    chengJiaoReady = true;
                    // The rows may be null. In that case buildSummaries keeps the previous
                    // summaries, and the quote code list is built from holdings only.
                    stuffRows = (List<PositionRow>) msg.obj;
                    buildSummaries();
                    tryRequestHangQing();
                    break;
                case 4:
                    String jsonData = (String) msg.obj;
                    // Only a non-empty response is cached and shown, so a failed fetch leaves the
                    // data loaded earlier from the cache or the assets on screen.
                    if (!TextUtils.isEmpty(jsonData)) {
                        CacheStorage.writeCacheString(YUNYING_DATA_FILENAME, jsonData);
                        topYunYingView.setYungYingData(jsonData);
                        secondYunYingView.setYungYingData(jsonData);
                    }
                    break;
                case 5:
                    String dyfJsonData = (String) msg.obj;
                    // An empty parse result leaves the previous fee text. A numeric value is
                    // formatted to two places, and any other value is passed through as
                    // formatIfNumeric returns it.
                    String diYanFei = AccountDialogUtil.parseDyfValue(dyfJsonData);
                    AppLog.logInfoWithCaller(TAG,"diYanFeiJsonData=" +dyfJsonData +"  ,diYanFei=" +diYanFei);
                    if ( !TextUtils.isEmpty(diYanFei)) {
                        String formatstr = NumberUtils.formatIfNumeric(diYanFei, 2);
                        setDiYanFeiText(formatstr);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public MyCapital(Context paramContext) {
        super(paramContext);
    }

    public MyCapital(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    /**
     * Must run after inflation, because every view is found by id. adjustMarginsTop and
     * disableBrowserFocus rely on views found here.
     */
    private void initViews() {
        this.topYunYingView = (TopYunYingView) findViewById(R.id.topYunYingView);
        this.topYunYingView.setOnYunYingViewCloseListener(this);

        this.secondYunYingView = (SecondYunYingView) findViewById(R.id.yunYingView);
        this.yingKuiQuanYiContainer = (RelativeLayout) findViewById(R.id.yingkuiQuanYiContainer);
        this.overlayView = findViewById(R.id.overlay);
        this.jinRiYingKuiDescLayout = findViewById(R.id.jinriyingkuiDescLayout);
        this.jinRiYingKuiTextView = (TextView) findViewById(R.id.jinRiYingKuiTextView);
        this.jinRiYingKuiPercentTextView = (TextView) findViewById(R.id.jinriyingkuiPercentTextView);
        this.quanYiTextView = (TextView) findViewById(R.id.quanyiTextView);
        this.fuDongYingKuiTextView = (TextView) findViewById(R.id.fuDongYingKuiTextView);
        this.diYanFeiTextView = (TextView) findViewById(R.id.diYanFeiTextView);
        this.keYongTextView = (TextView) findViewById(R.id.keYongTextView);
        this.ruJinTextView = (TextView) findViewById(R.id.ruJinTextView);
        this.fuDongYingKuiTipTextView = (TextView) findViewById(R.id.fuDongYingKuiTipTextView);
        this.ruJinTextView.setOnClickListener(this);
        this.jinRiYingKuiDescLayout.setOnClickListener(this);
        // The view acts as its own refresh listener, scrolling stays enabled during a refresh, and
        // the content stays visible while refreshing.
        setOnRefreshListener(this);
        setScrollingWhileRefreshingEnabled(true);
        setShowViewWhileRefreshing(true);
        adjustMarginsTop();
        disableBrowserFocus();
    }

    /**
     * The label is chosen by comparing the last login account's branch code with "8890". Without
     * an account, or before the tip view exists, nothing is changed.
     */
    private void updateTipText(){
        WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (null != lastLoginAccount) {
            if (null != fuDongYingKuiTipTextView) {
                if(TextUtils.equals(lastLoginAccount.getBranchCode(), "8890")){
                    fuDongYingKuiTipTextView.setText(getResources().getString(R.string.mycapital_chicangyingkui));
                }else{
                    fuDongYingKuiTipTextView.setText(getResources().getString(R.string.mycapital_fudongyingkui));
                }
            }
        }
    }

    private void disableBrowserFocus() {
        Browser browser = (Browser) findViewById(R.id.browser);
        browser.setFocusable(false);
        browser.setFocusableInTouchMode(false);
    }

    /**
     * Pulls both daily-profit text views up by 4dp through a negative top margin. The cast
     * requires both views to sit directly in a RelativeLayout.
     */
    private void adjustMarginsTop() {
        int negative4dp = -getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)jinRiYingKuiTextView.getLayoutParams();
        params1.setMargins(0, negative4dp, 0, 0);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)jinRiYingKuiPercentTextView.getLayoutParams();
        params2.setMargins(0, negative4dp, 0, 0);
    }

    /**
     * The views are found first, because loadYunYingData uses the banners. Cached or bundled promo
     * data is shown at once, and requestYunYingData replaces it later through message 4.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        setBackgroundGray();
        loadYunYingData();
        requestYunYingData();
    }

    /**
     * Reads the cache first and falls back to the asset file only when the cache is empty.
     * Whatever results, even an empty string, is passed to both banners.
     */
    private void loadYunYingData() {
        String yunYingData = CacheStorage.readCacheString(YUNYING_DATA_FILENAME);
        if (TextUtils.isEmpty(yunYingData)) {
            String assetsPath = "trade" + File.separator + YUNYING_DATA_FILENAME;
            yunYingData = HexinUtils.readStringFromAssets(HexinApplication.getHxApplication().getAssets(), assetsPath);
        }

        topYunYingView.setYungYingData(yunYingData);
        secondYunYingView.setYungYingData(yunYingData);
    }

    private void setBackgroundGray() {
        setBackgroundColor(this.getResources().getColor(R.color.color_e5e5e5));
    }

    /**
     * Any earlier timeout is removed before a new one is posted. Repeated pulls therefore keep a
     * single timer, restarted at ten seconds. When offline, a toast is shown and the pull ends at
     * once.
     */
    public void onRefresh(PullToRefreshBase paramPullToRefreshBase) {
        if (HexinUtils.isNetWorkConnected(getContext())) {
            refreshAll();
            handler.removeCallbacks(this.refreshCompleteRunnable);
            handler.postDelayed(this.refreshCompleteRunnable, refreshTimeout);
        } else {
            String networkNotAvaliable = getResources().getString(R.string.network_not_avaliable);
            ToastUtils.show(networkNotAvaliable);
            onRefreshComplete();
        }
    }

    /**
     * The fetch runs on a pool thread. The result, possibly null or empty, is sent to the handler
     * as message 4, where the empty check happens.
     */
    private void requestYunYingData() {
        final String url = ResourceUrlManager.getStringByIdStatic(R.string.mycapital_yunying);
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                String resultString = HexinUtils.requestJsonString(url);
                AppLog.logInfoWithCaller(TAG, "yunYingData=" + resultString);
                Message message = Message.obtain();
                message.what = 4;
                message.obj = resultString;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Keeps the first-seen order and skips repeats; the contains check makes the cost quadratic in
     * the row count. For example, rows with codes AUTD, AGTD, AUTD give [AUTD, AGTD]. Null or
     * empty input gives an empty list.
     */
    private ArrayList<String> distinctStockCodes(List<PositionRow> rows) {
        ArrayList<String> stocklist = new ArrayList<String>();
        if (rows == null || rows.size() == 0) {
            return stocklist;
        }
        int count = rows.size();

        for (int i = 0; i < count; i++) {
            PositionRow row = rows.get(i);
            if (stocklist.contains(row.stockCode)) {
                continue;
            }
            stocklist.add(row.stockCode);
        }
        return stocklist;
    }

    /**
     * Trade-row codes come first, and holdings codes not yet present are appended. For example,
     * trades [AUTD] and holdings [AGTD, AUTD] give [AUTD, AGTD].
     */
    private ArrayList<String> getCodesFromDangRiChengJiaoAndChiCang() {
        ArrayList<String> stocklist = distinctStockCodes(stuffRows);
        if (chiCangList != null && chiCangList.size() > 0) {
            for (int i = 0; i < chiCangList.size(); i++) {
                ChiCangListModel data = chiCangList.get(i);
                String code = data.getCode();

                if (stocklist.contains(code)) {
                    continue;
                }
                stocklist.add(code);
            }
        }
        return stocklist;
    }

    /**
     * The click is always tracked first. The description layout is matched by identity and the
     * deposit view by id, and any other view only gets tracked.
     */
    public void onClick(View paramView) {
        trackClick(paramView);
        if (paramView == this.jinRiYingKuiDescLayout) {
            showYingKuiDescDialog();
        } else if (paramView.getId() == R.id.ruJinTextView) {
            openDepositPage();
        }
    }

    private void trackClick(View view) {
        if(view == jinRiYingKuiDescLayout){
            BehaviorTracker.logPageToggle("yingkuishuoming", true);
        }else if (view.getId() == R.id.ruJinTextView) {
            BehaviorTracker.logPageToggle("rujin", true);
        }
    }

    /**
     * Shrinks the card by 25dp when the top banner closes. The next updateCardColors sets an
     * absolute height of 210dp or 238dp, which replaces this reduced value.
     */
    public void onYunYingViewClose() {
        int height = getResources().getDimensionPixelSize(R.dimen.dimen_25dp);
        ViewGroup.LayoutParams params = yingKuiQuanYiContainer.getLayoutParams();
        params.height = params.height - height;
        yingKuiQuanYiContainer.setLayoutParams(params);

    }

    /**
     * The action is marked as processing before it is handed to the middleware executor. Its three
     * numeric arguments are passed as they stand.
     */
    protected void openDepositPage() {
        StockAction stockAction = new PriorityStockAction(1, 12020, 12021);
        stockAction.setProcessing(true);
        MiddlewareProxy.executorAction(stockAction);
    }

    /**
     * Builds a single-button dialog with an empty title. It then fills two title and description
     * text pairs in its layout with the daily-profit and percent explanations.
     */
    private void showYingKuiDescDialog() {
        String btnOk = getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        final Dialog dialog = DialogFactory.createSingleButtonDialog(getContext(), "", btnOk);
        TextView jinriyingkui = (TextView) dialog.findViewById(R.id.tv_kaicangjunjia);
        TextView jinriyingkuiDes = (TextView) dialog.findViewById(R.id.tv_kaicangjunjia_description);
        jinriyingkui.setText(getResources().getString(R.string.mycapital_jinriyingkui));
        jinriyingkuiDes.setText(getResources().getString(R.string.mycapital_jinriyingkui_desc));
        TextView percent = (TextView) dialog.findViewById(R.id.tv_fudongyingkui);
        TextView percentDesc = (TextView) dialog.findViewById(R.id.tv_fudongyingkui_description);
        percent.setText(getResources().getString(R.string.mycapital_jinriyingkui_percent));
        percentDesc.setText(getResources().getString(R.string.mycapital_jinriyingkui_percent_desc));

        View ok = dialog.findViewById(R.id.ok_btn);
        // The OK button only dismisses the dialog. The captured dialog reference is final and is
        // assigned before this listener exists.
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Tells the container to hide the bottom bar for this page.
     */
    public boolean getBottomVisiable() {
        return false;
    }

    /**
     * The display name and the account number are joined with no separator. With no logged-in
     * account, the title is an empty string.
     */
    public PageHeaderConfig getTitleStruct() {
        String accountNo = "";
        String accountName = "";
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (null != account) {
            accountName = account.getAccountInfo().getDisplayName();
            accountNo = account.getAccountNo();
        }
        String title = accountName + accountNo;
        PageHeaderConfig config = new PageHeaderConfig();
        config.setTitleText(title);
        return config;
    }

    /**
     * Without a last login account, the user is sent to switch accounts and nothing is loaded.
     * Otherwise a full refresh runs and the profit label is chosen.
     */
    public void onComponentContainerForeground() {
        if (null == WeituoAccountManager.getInstance().getLastLoginAccount()) {
            AccountDialogUtil.switchAccount();
        } else {
            refreshAll();
            updateTipText();
        }
    }

    /**
     * The gate is set before any request goes out, so whichever quote table this refresh produces
     * first ends the pull and restarts the loop.
     */
    private void refreshAll() {
        needFirstRefresh = true;
        requestAccount();
        reloadAll();
        requestDiYanFei();
        loadBrowserUrl();
    }

    private void loadBrowserUrl() {
        Browser browser = (Browser) findViewById(R.id.browser);
        String url = ResourceUrlManager.getStringByIdStatic(R.string.mycapital_web_url);
        browser.loadCustomerUrl(url);
    }

    /**
     * Nothing is requested when the signed parameter is empty. The parameter is substituted into
     * the URL template with String.format, so the template must hold a matching format specifier.
     */
    private void requestDiYanFei() {
        final String param = AccountDialogUtil.buildSignedParam();
        if (TextUtils.isEmpty(param)) {
            return;
        }
        // The result, possibly empty, reaches the handler as message 5 from the pool thread.
        final String finalUrl = String.format(ResourceUrlManager.getStringByIdStatic(R.string.mycapital_zuojiediyanfei), param);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String resultString = HexinUtils.requestJsonStringWithUA(finalUrl);
                AppLog.logInfoWithCaller(TAG, "result=" + resultString);
                Message message = Message.obtain();
                message.what = 5;
                message.obj = resultString;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Both flags are cleared before the two requests go out. A ready flag left over from an
     * earlier refresh therefore cannot trigger a quote request alongside only half of the new
     * data.
     */
    private void reloadAll() {
        chiCangReady = false;
        chengJiaoReady = false;
        requestChiCang();
        requestPositionList();
    }

    /**
     * Stops the quote push for page 2250 and the redraw loop. Other pending handler work, such as
     * the refresh timeout, is left in place.
     */
    public void onComponentContainerBackground() {
        stopRealTimeData();
        handler.removeCallbacks(refreshRunnable);
    }

    private void stopRealTimeData() {
        MiddlewareProxy.requestStopRealTimeData(2250);
    }

    /**
     * Clears every pending callback and message and aborts an in-flight asset query. It then
     * releases the instance ids of all four request holders; the holdings requester is also
     * released itself.
     */
    public void onComponentContainerRemove() {
        handler.removeCallbacksAndMessages(null);
        if (null != jsonRequest) {
            jsonRequest.abort();
        }

        ClientInstanceRegistry.releaseInstanceId(accountRequest);
        ClientInstanceRegistry.releaseInstanceId(holdingsSource);
        ClientInstanceRegistry.releaseInstanceId(chiCangRequest);
        ClientInstanceRegistry.releaseInstanceId(hangQingRequest);
        if (null != holdingsSource) {
            holdingsSource.release();
        }
    }

    public boolean onMenuItemSelected(MenuItem paramMenuItem) {
        return false;
    }

    private void updateQuanYiAndKeYong(String quanyi, String keyong) {
        quanYiTextView.setText(quanyi);
        keYongTextView.setText(keyong);
    }

    private void setJinRiYingKuiText(String jinRiYingKui) {
        AppLog.logInfoWithCaller(TAG, "setJinRiYingKuiText(), jinRiYingKui=" + jinRiYingKui);
        jinRiYingKuiTextView.setText(jinRiYingKui);
    }

    /**
     * A value that is not a decimal, including null and "--", shows "--". Otherwise the value is
     * rounded with Math.round, so 12.5 shows 13 and -12.5 shows -12.
     */
    private void updateJinRiYingKuiText() {
        if (!NumberUtils.isDecimal(jinRiYingKuiValue)) {
            setJinRiYingKuiText("--");
            return;
        }
        double doubleJinRiYingKui = Double.parseDouble(jinRiYingKuiValue);

        //四舍五入
        long longJinRiYingkui = Math.round(doubleJinRiYingKui);
        setJinRiYingKuiText(String.valueOf(longJinRiYingkui));
    }

    private void setJinRiYingKuiPercentText(String jinRiYingKuiPercent) {
        AppLog.logInfoWithCaller(TAG, "setJinRiYingKuiPercentText(), jinRiYingKuiPercent=" + jinRiYingKuiPercent);
        jinRiYingKuiPercentTextView.setText(jinRiYingKuiPercent);
    }

    private void setFuDongYingKuiText(String fuDongYingKui) {
        fuDongYingKuiTextView.setText(fuDongYingKui);
    }

    /**
     * Unlike the daily value, this value is truncated toward zero by the long cast. For example,
     * 12.9 shows 12 and -12.9 shows -12.
     */
    private void updateFuDongYingKuiText() {
        if (!NumberUtils.isDecimal(fuDongYingKuiValue)) {
            setFuDongYingKuiText("--");
            return;
        }

        double fuDongYingKuiDouble = Double.parseDouble(fuDongYingKuiValue);
        long longFuDongYingKui = (long) fuDongYingKuiDouble;
        setFuDongYingKuiText(String.valueOf(longFuDongYingKui));
    }

    private void setDiYanFeiText(String diyanFei) {
        diYanFeiTextView.setText(diyanFei);
    }

    /**
     * Runs its body once per refreshAll. It ends the pull, redraws the three texts, applies
     * colours and heights, and restarts the five-second loop from now.
     */
    private void onFirstDataReady() {
        if (needFirstRefresh) {
            needFirstRefresh = false;
            onRefreshComplete();
            updateJinRiYingKuiText();
            updateJinRiYingKuiPercent();
            updateFuDongYingKuiText();
            updateCardColors();
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, refreshInterval);
        }
    }

    /**
     * A value that is not a decimal gives gray with a 210dp card. Zero or more gives red with a
     * 210dp card, and a negative value gives blue with a 238dp card. The second banner is shown
     * only in the blue case.
     */
    private void updateCardColors() {
        int height = getResources().getDimensionPixelSize(R.dimen.dimen_210dp);
        int height2 = getResources().getDimensionPixelSize(R.dimen.dimen_238dp);

        if (!NumberUtils.isDecimal(jinRiYingKuiValue)) {
            this.overlayView.setBackgroundColor(grayColor);
            yingKuiQuanYiContainer.setBackgroundColor(grayColor);
            ViewGroup.LayoutParams params = yingKuiQuanYiContainer.getLayoutParams();
            params.height = height;
            yingKuiQuanYiContainer.setLayoutParams(params);
            secondYunYingView.setVisibility(View.GONE);
        } else {
            double v = Double.parseDouble(jinRiYingKuiValue);
            if (v >= 0) {
                this.overlayView.setBackgroundColor(redColor);
                yingKuiQuanYiContainer.setBackgroundColor(redColor);
                ViewGroup.LayoutParams params = yingKuiQuanYiContainer.getLayoutParams();
                params.height = height;
                yingKuiQuanYiContainer.setLayoutParams(params);
                secondYunYingView.setVisibility(View.GONE);

            } else if (v < 0) {
                this.overlayView.setBackgroundColor(blueColor);
                yingKuiQuanYiContainer.setBackgroundColor(blueColor);
                ViewGroup.LayoutParams params = yingKuiQuanYiContainer.getLayoutParams();
                params.height = height2;
                yingKuiQuanYiContainer.setLayoutParams(params);
                secondYunYingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The current value decides everything first: when it is not a decimal, both views go gray.
     * When the previous text is not a decimal, for example "--" on the first pass, both views take
     * the new colour directly.
     */
    private void updateBackgroundByProfit(String lastJinRiYingKui, String currJinRiYingKui) {
        if (!NumberUtils.isDecimal(currJinRiYingKui)) {
            yingKuiQuanYiContainer.setBackgroundColor(grayColor);
            this.overlayView.setBackgroundColor(grayColor);
            return;
        }
        if (!(NumberUtils.isDecimal(currJinRiYingKui))) {
            return;
        }

        if (!NumberUtils.isDecimal(lastJinRiYingKui)) {
            double curProfit = Double.parseDouble(currJinRiYingKui);
            if (curProfit >= 0) {
                yingKuiQuanYiContainer.setBackgroundColor(redColor);
                this.overlayView.setBackgroundColor(redColor);
            } else {
                yingKuiQuanYiContainer.setBackgroundColor(blueColor);
                this.overlayView.setBackgroundColor(blueColor);
            }
            return;
        }

        // When both values are numbers, the container colour is set directly. The overlay animates
        // only when the sign flips; otherwise it keeps whatever background it has.
        if (NumberUtils.isDecimal(lastJinRiYingKui)) {
            double lastJinRiYingKuiDouble = Double.parseDouble(lastJinRiYingKui);
            double curJinRiYingKuiDouble = Double.parseDouble(currJinRiYingKui);
            if (curJinRiYingKuiDouble >= 0) {
                yingKuiQuanYiContainer.setBackgroundColor(redColor);
            } else {
                yingKuiQuanYiContainer.setBackgroundColor(blueColor);
            }
            //从红色变成蓝色时
            if (lastJinRiYingKuiDouble >= 0 && curJinRiYingKuiDouble < 0) {
                fadeOutThenIn(overlayView, redColor, blueColor);
            } else if (lastJinRiYingKuiDouble < 0 && curJinRiYingKuiDouble >= 0) {//从蓝色变成红色时
                AppLog.logInfoWithCaller(TAG, "lastJinRiYingKui=" + lastJinRiYingKuiDouble + " ,curJinRiYingKui=" + curJinRiYingKuiDouble);
                fadeOutThenIn(overlayView, blueColor, redColor);
            }
        }
    }

    /**
     * The before colour is applied when the fade-out starts, so it begins from the old colour.
     * When the fade-out ends, it chains fadeIn with the after colour.
     */
    private void fadeOutThenIn(final View target, final int beforeColor, final int afterColor) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.item_selfstock_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                target.setBackgroundColor(beforeColor);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                target.clearAnimation();
                fadeIn(target, afterColor);
            }
        });
        target.startAnimation(anim);
    }

    /**
     * The new colour is applied as the fade-in starts. When the fade-in ends, the background
     * resource is set to 0, which removes the overlay's background.
     */
    private void fadeIn(final View target, final int color) {
        if (target == null) {
            return;
        }
        target.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.item_selfstock_fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                target.setBackgroundColor(color);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                target.clearAnimation();
                target.setBackgroundResource(0);
            }
        });
        target.startAnimation(anim);
    }

    /**
     * Posted to the handler so the dialog or toast calls run on its thread. Code 3000 triggers a
     * logout, and every other code shows the message text.
     */
    private void showError(final MessageStruct messageStruct) {
        if (null == messageStruct) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                int code = messageStruct.getCode();
                if (code == 3000) {
                    AccountDialogUtil.exitLogin();
                } else {
                    ToastUtils.show(messageStruct.getMessage());
                }
            }
        });
    }

    /**
     * Created on first use by requestAccount and reused after that. Removal releases its instance
     * id.
     */
    private AccountRequest accountRequest;

    private void requestAccount() {
        if (null == accountRequest) {
            accountRequest = new AccountRequest();
        }
        accountRequest.request();
    }

    /**
     * Set only while a facade asset query is in flight. It is cleared when the result arrives and
     * aborted on removal.
     */
    private TradeRequest.ResultDispatcher<JSONObject> jsonRequest;

    /**
     * Asks for the asset summary in one of two ways. When TradeServiceFacade reports a login, the
     * facade query is used; otherwise a middleware request is sent. Both paths end in
     * dispatchResponse.
     */
    class AccountRequest implements DataReceiver {
        public void request() {
            boolean isJaveMode = TradeServiceFacade.INSTANCE.isLoggedIn();
            if (isJaveMode) {
                jsonRequest = TradeServiceFacade.INSTANCE.queryAsset(new StructReceiver() {
                    @Override
                    public void receiveStruct(@NotNull ResponseData data) {
                        dispatchResponse(data);
                        jsonRequest = null;
                    }
                });
            } else {
                MiddlewareProxy.request(12006, 22812, resolveId(), "");
            }
        }

        /**
         * Middleware reply path. The instance id is released after every response.
         */
        public void receive(ResponseData responseData) {
            dispatchResponse(responseData);
            ClientInstanceRegistry.releaseInstanceId(accountRequest);
        }
    }

    private RiYingKuiData riYingKuiData;

    /**
     * Filled by parseRiYingKui. A field holds "--" when the packet lacked it, and stays null when
     * the packet itself was null.
     */
    class RiYingKuiData {
        private String jinRiYingKui;
        private String jinRiYingKuiPercent;
        private String fuDongYingKui;
        private String fuDongYingKuiPercent;
        private String keYong;
    }

    /**
     * A null packet yields an object whose fields are all null. The daily pair becomes "--" when
     * either of its two fields is empty. The floating pair becomes "--" only when the value is
     * empty, so an empty percent alone is kept. The available value becomes "--" when empty.
     */
    private RiYingKuiData parseRiYingKui(DataPacket packet) {
        RiYingKuiData riYingKuiData = new RiYingKuiData();
        if (null == packet) {
            return riYingKuiData;
        }

        String jinRiYingKui = packet.getValue(2262);
        String jinRiYingKuiPercent = packet.getValue(2275);
        if (TextUtils.isEmpty(jinRiYingKuiPercent)
                || TextUtils.isEmpty(jinRiYingKui)) {
            jinRiYingKui = "--";
            jinRiYingKuiPercent = "--";
        }

        String fuDongYingKui = packet.getValue(2263);
        String fuDongYingKuiPercent = packet.getValue(2274);
        if (TextUtils.isEmpty(fuDongYingKui)) {
            fuDongYingKui = "--";
            fuDongYingKuiPercent = "--";
        }

        String keYong = packet.getValue(2264);
        if (TextUtils.isEmpty(keYong)) {
            keYong = "--";
        }

        riYingKuiData.jinRiYingKui = jinRiYingKui;
        riYingKuiData.jinRiYingKuiPercent = jinRiYingKuiPercent;
        riYingKuiData.fuDongYingKui = fuDongYingKui;
        riYingKuiData.fuDongYingKuiPercent = fuDongYingKuiPercent;
        riYingKuiData.keYong = keYong;
        return riYingKuiData;
    }

    /**
     * The requester is created once, with this view as listener, so its results arrive through
     * receive.
     */
    public void requestChiCang() {
        if (null == holdingsSource) {
            holdingsSource = new PositionRequester();
            holdingsSource.setListener(this);
        }
        holdingsSource.request();
    }

    private void requestPositionList() {
        if (null == chiCangRequest) {
            chiCangRequest = new ChiCangRequest();
        }
        chiCangRequest.request();
    }

    /**
     * Returns null when the response is not a table or its four columns fail isDataValid.
     * Otherwise it returns one row per table row, with every value kept as the raw string.
     */
    private List<PositionRow> parsePositionRows(ResponseData rdata) {
        if (!(rdata instanceof StuffTableStruct)) {
            return null;
        }

        StuffTableStruct stuffTableStruct = (StuffTableStruct) rdata;
        int length = stuffTableStruct.getRowCount();
        String[] stockCodeArr = stuffTableStruct.getData(2102);
        String[] caozuoFangxianArr = stuffTableStruct.getData(4056);
        String[] depositAmountArr = stuffTableStruct.getData(2128);
        String[] averagePriceArr = stuffTableStruct.getData(2129);

        boolean isValid = ChiCangColumnDragableTable.isDataValid(length, stockCodeArr, caozuoFangxianArr,
                depositAmountArr, averagePriceArr);
        if (!isValid) {
            return null;
        }

        List<PositionRow> list = new ArrayList<PositionRow>();
        for (int i = 0; i < length; ++i) {
            PositionRow row = new PositionRow();
            row.stockCode = stockCodeArr[i];
            row.direction = caozuoFangxianArr[i];
            row.volume = depositAmountArr[i];
            row.price = averagePriceArr[i];
            list.add(row);
        }
        return list;
    }

    /**
     * The direction constants are compared with equals in buildSummaries. A row with any other
     * direction adds nothing to the totals.
     */
    public static class PositionRow {
        public static String openLong = "开多";
        public static String closeLong = "平多";
        public static String openShort = "开空";
        public static String closeShort = "平空";
        String stockCode;
        String direction;
        String volume;
        String price;
    }

    /**
     * Per-code counts and volume-weighted average prices for the four trade kinds. A kind with no
     * trades has a count of 0 and an average of 0.
     */
    public class PositionSummary {
        String code;
        int openLongCount;
        double openLongAvgPrice;
        int closeLongCount;
        double closeLongAvgPrice;
        int openShortCount;
        double openShortAvgPrice;
        int closeShortCount;
        double closeShortAvgPrice;
    }

    /**
     * Long side: held lots times (new price minus reference price), plus today's opens times
     * (reference minus open price), plus today's closes times (close price minus reference), each
     * scaled by the unit. For example, 2 held lots at new price 310 against 300 with a unit of
     * 1000 give 20000.
     */
    private double calculateProfit(double newPrice, double closePrice,
                                   int chiCangDuo, int chiCangKong,
                                   int kaiDuoVolume, double kaiDuoCost,
                                   int pingDuoVolume, double pingDuoCost,
                                   int kaiKongVolume, double kaiKongCost,
                                   int pingKongVolume, double pingKongCost,
                                   int tradeUnit){
        double chiCangProfit = (chiCangDuo * (newPrice - closePrice) * tradeUnit);

        double kaiDuoProfit = kaiDuoVolume * (closePrice - kaiDuoCost) * tradeUnit;
        double pingDuoProfit = pingDuoVolume * (pingDuoCost - closePrice) * tradeUnit;

        // 开空卖出的仓位，投资者期望的是期货价格下跌，所以，价格下跌，盈利就是正数
        double kongProfit = -(chiCangKong * (newPrice - closePrice) * tradeUnit
                + kaiKongVolume * (closePrice - kaiKongCost) * tradeUnit
                + pingKongVolume * (pingKongCost - closePrice) * tradeUnit);

        return chiCangProfit + kaiDuoProfit + pingDuoProfit + kongProfit;
    }

    /**
     * The constructor is private, so only this class creates instances.
     */
    class ChiCangRequest implements DataReceiver {
        private ChiCangRequest() {
        }

        public void request() {
            MiddlewareProxy.request(12008, 22806, resolveId(), "");
        }

        /**
         * Parsing runs on the callback thread, and the rows, possibly null, are handed to the
         * handler as message 3.
         */
        public void receive(ResponseData response) {
            Message message = Message.obtain();
            List<PositionRow> chicang = parsePositionRows(response);
            message.what = 3;
            message.obj = chicang;
            handler.sendMessage(message);
        }
    }

    private PositionRequester holdingsSource;

    private ChiCangRequest chiCangRequest;
    private HangQingRequest hangQingRequest;

    /**
     * Whichever of messages 2 and 3 arrives second triggers the quote request.
     */
    private void tryRequestHangQing() {
        if (chiCangReady && chengJiaoReady) {
            requestHangQing();
        }
    }

    /**
     * An empty request text ends the pull here. request() then returns without sending anything.
     */
    private void requestHangQing() {
        String requestText = getRequestHangqingText();
        AppLog.logInfoWithCaller(TAG, "requestText=" + requestText);
        if (TextUtils.isEmpty(requestText)) {
            onRefreshComplete();
        }
        if (hangQingRequest == null) {
            hangQingRequest = new HangQingRequest();
        }
        hangQingRequest.requestText = requestText;
        hangQingRequest.request();
    }

    /**
     * De-duplicates the combined code list once more and joins it after "stocklist=" with '|',
     * dropping the trailing separator. For example, [AUTD, AGTD] gives "stocklist=AUTD|AGTD", and
     * no codes give an empty string.
     */
    private String getRequestHangqingText() {
        ArrayList<String> codesFromDayCJAndChiCang = getCodesFromDangRiChengJiaoAndChiCang();
        List<String> stocks = new ArrayList<String>();
        int len = codesFromDayCJAndChiCang.size();
        for (int i = 0; i < len; i++) {
            String stockCode = codesFromDayCJAndChiCang.get(i);
            if (!stocks.contains(stockCode)) {
                stocks.add(stockCode);
            }
        }

        int size = stocks.size();
        StringBuffer sb = new StringBuffer();
        if (size > 0) {
            sb.append("stocklist=");
            for (int i = 0; i < size; i++) {
                sb.append(stocks.get(i));
                sb.append("|");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    class HangQingRequest implements DataReceiver {
        public String requestText = "";

        /**
         * An instance id is allocated on every call. The request is registered in the real-time
         * buffer before it is sent, on page 2250, the same page that stopRealTimeData stops.
         */
        public void request() {
            if (TextUtils.isEmpty(requestText)) {
                return;
            }
            int instanceId = ClientInstanceRegistry.tryAllocateInstanceId(this);
            MiddlewareProxy.justAddRequestToBufferForRealdata(2250, 1307, instanceId, requestText);
            MiddlewareProxy.request(2250, 1307, instanceId, requestText, false, false);
        }

        /**
         * Only table responses are handled. They are posted to the view's own message queue before
         * the profits are computed.
         */
        public void receive(final ResponseData response) {
            if (response instanceof StuffTableStruct) {
                MyCapital.this.post(new Runnable() {
                    @Override
                    public void run() {
                        onHangQingTable((StuffTableStruct) response);
                    }
                });
            }
        }
    }

    /**
     * Both values are replaced from the same quote table before the once-per-refresh handling
     * runs.
     */
    private void onHangQingTable(StuffTableStruct stuffTableStruct) {
        AppLog.logInfoWithCaller(TAG, "parseHangQingTableStruct()");
        fuDongYingKuiValue = computeFloatingProfit(stuffTableStruct);
        jinRiYingKuiValue = computeDailyProfit(stuffTableStruct);
        onFirstDataReady();
    }

    /**
     * Needs all five columns to be valid and at least one holding, and returns null otherwise.
     * Each quote row's price updates every holding with the same code through calculateNewYingKui.
     */
    private String computeFloatingProfit(StuffTableStruct stuffTableStruct) {
        if (stuffTableStruct == null) {
            return null;
        }
        int length = stuffTableStruct.getRowCount();
        String[] codeArrs = stuffTableStruct.getData(4);
        String[] newPriceArrs = stuffTableStruct.getData(10);
        String[] zuiXinYingKuiArrs = stuffTableStruct.getData(6);
        String[] zhuBiYingKuiArrs = stuffTableStruct.getData(34338);
        String[] zuoJieArrs = stuffTableStruct.getData(66);

        boolean isValid = ChiCangColumnDragableTable.isDataValid(length, codeArrs, newPriceArrs,
                zuiXinYingKuiArrs, zhuBiYingKuiArrs, zuoJieArrs);
        if (!isValid) {
            return null;
        }

        if (chiCangList == null || chiCangList.size() == 0) {
            return null;
        }

        //compute floating profit
        for (int i = 0; i < length; i++) {
            String stock = codeArrs[i];
            String newPrice = newPriceArrs[i];
            for (ChiCangListModel hold : chiCangList) {
                if (null != hold) {
                    String stockCode = hold.getCode();
                    if (stockCode != null && TextUtils.equals(stock, stockCode)) {
                        ChiCangColumnDragableTable.calculateNewYingKui(hold, newPrice);
                    }
                }
            }
        }
        // Sums the updated per-holding profit over all holdings and returns null if any of them is
        // not a decimal. For example, 1200.0 and -300.5 give "899.5".
        double floatingProfit = 0;
        for (int i = 0; i < chiCangList.size(); i++) {
            String zhisuiyingkui = chiCangList.get(i).getNewZhuBiYingKui();
            if (!(NumberUtils.isDecimal(zhisuiyingkui))) {
                return null;
            }
            double zhisuiyingkuiDouble = Double.parseDouble(zhisuiyingkui);
            floatingProfit += zhisuiyingkuiDouble;
        }

        return String.valueOf(floatingProfit);
    }

    //计算当日盈亏
    private String computeDailyProfit(StuffTableStruct stuffTableStruct) {
        if (stuffTableStruct == null) {
            return null;
        }
        int length = stuffTableStruct.getRowCount();
        String[] codeArrs = stuffTableStruct.getData(4);
        String[] newPriceArrs = stuffTableStruct.getData(10);
        String[] zuiXinYingKuiArrs = stuffTableStruct.getData(6);
        String[] zhuBiYingKuiArrs = stuffTableStruct.getData(34338);
        String[] zuoJieArrs = stuffTableStruct.getData(66);

        boolean isValid = ChiCangColumnDragableTable.isDataValid(length, codeArrs, newPriceArrs,
                zuiXinYingKuiArrs, zhuBiYingKuiArrs, zuoJieArrs);
        if (!isValid) {
            return null;
        }
        double dailyProfit = 0;
        for (int i = 0; i < length; i++) {
            String stock = codeArrs[i];
            String zuiXinJia = newPriceArrs[i];
            //昨结
            String zuoJie = zuoJieArrs[i];
            AppLog.logInfoWithCaller(TAG, "zuiXinJia=" +zuiXinJia +" ,zuoJie=" +zuoJie);
            double zuiXinJiaDouble = 0;
            if (NumberUtils.isDecimal(zuiXinJia)) {
                zuiXinJiaDouble = Double.parseDouble(zuiXinJia);
            } else {
                return null;
            }
            double zuoJieDouble = 0;
            if (NumberUtils.isDecimal(zuoJie)) {
                zuoJieDouble = Double.parseDouble(zuoJie);
            } else {
                return null;
            }

            //从持仓中取出该合约对应的多空持仓数量
            int chiCangKong = 0, chicangDuo = 0;
            // When several holdings on the same side share a code, a later one replaces the
            // earlier lot count instead of adding to it. Lot counts that are not digits stay 0.
            ArrayList<ChiCangListModel> chiCangBeans = findPositionsByCode(stock);
            if (null != chiCangBeans) {
                for (int j = 0; j < chiCangBeans.size(); j++) {
                    ChiCangListModel xiaoHongNiuChiChang = chiCangBeans.get(j);
                    if (xiaoHongNiuChiChang.isDuo()) {
                        if (NumberUtils.isDigits(xiaoHongNiuChiChang.getZongCang())) {
                            chicangDuo = Integer.parseInt(xiaoHongNiuChiChang.getZongCang());
                        }
                    } else if (xiaoHongNiuChiChang.isKong()) {
                        if (NumberUtils.isDigits(xiaoHongNiuChiChang.getZongCang())) {
                            chiCangKong = Integer.parseInt(xiaoHongNiuChiChang.getZongCang());
                        }
                    }
                }
            }
            //从当日成交汇总中取出该合约多空开仓平仓信息
            //开多手数
            int kaiDuoShoushu = 0;
            //平多手数
            int pingDuoShouShu = 0;
            //开空手数
            int kaiKongShouShu = 0;
            //平空手数
            int pingKongShouShu = 0;

            //开多均价
            double kaiDuoJunJia = 0;
            //平多均价
            double pingDuoJunJia = 0;
            //开空均价
            double kaiKongJunJia = 0;
            //平空均价
            double pingKongJunJia = 0;
            // When no trade summary exists for the code, every trade count and average stays 0, so
            // only the held lots contribute.
            PositionSummary localPositionSummary = findSummaryByCode(stock);
            if (null != localPositionSummary) {
                kaiDuoShoushu = localPositionSummary.openLongCount;
                kaiDuoJunJia = localPositionSummary.openLongAvgPrice;

                pingDuoShouShu = localPositionSummary.closeLongCount;
                pingDuoJunJia = localPositionSummary.closeLongAvgPrice;

                kaiKongShouShu = localPositionSummary.openShortCount;
                kaiKongJunJia = localPositionSummary.openShortAvgPrice;

                pingKongShouShu = localPositionSummary.closeShortCount;
                pingKongJunJia = localPositionSummary.closeShortAvgPrice;
            }

            // Only the three codes known to getStockTradeUnit have a unit. Any other code makes
            // the whole daily value "--", which the display code treats as not numeric.
            int tradeUnit = getStockTradeUnit(stock);
            if (tradeUnit == -1) {
                return "--";
            }
            AppLog.logInfoWithCaller(TAG, "zuiXinJiaDouble=" + zuiXinJiaDouble + " ,zuoJieDouble=" + zuoJieDouble
                    + ",tradeUnit=" + tradeUnit);
            //计算盈亏结果
            double totalProfit = calculateProfit(zuiXinJiaDouble, zuoJieDouble, chicangDuo, chiCangKong,
                    kaiDuoShoushu, kaiDuoJunJia, pingDuoShouShu, pingDuoJunJia,
                    kaiKongShouShu, kaiKongJunJia, pingKongShouShu, pingKongJunJia, tradeUnit);
            dailyProfit += totalProfit;
        }
        return dailyProfit + "";
    }

    /**
     * The percent is the daily profit divided by the summed margin of the holdings, valued at
     * their open average price, plus the margin of today's close trades, all times 100. For
     * example, a profit of 500 against a margin of 20000 shows "2.50%". A zero margin sum shows
     * "--". A last login account must exist, because its branch code is read directly.
     */
    private void updateJinRiYingKuiPercent() {
        if (!(NumberUtils.isDecimal(jinRiYingKuiValue))) {
            setJinRiYingKuiPercentText("--");
            return;
        }
        double jinRiYingKuiDouble = Double.parseDouble(jinRiYingKuiValue);

        String branchCode = WeituoAccountManager.getInstance().getLastLoginAccount().getBranchCode();
        double chiCangBaoZhengJinSum = 0;
        if (chiCangList != null) {
            for (int j = 0; j < chiCangList.size(); j++) {
                String tradeAmount = "";
                ChiCangListModel xiaoHongNiuChiChang = chiCangList.get(j);
                //开仓均价
                String avgPriceValue = xiaoHongNiuChiChang.getKaiCangJunJia();
                //总仓
                String chiCangValue = xiaoHongNiuChiChang.getZongCang();

                String stockCode = xiaoHongNiuChiChang.getCode();
                TradeConfigManager.TradeUnitInfo dataRow = TradeConfigManager.getInstance().getTradeUnitInfo(branchCode, stockCode);
                // A holding without trade-unit info, or whose computed amount is not a decimal,
                // adds nothing to the margin sum.
                if (dataRow != null) {
                    String baozhengjinrate = dataRow.getBaoZhengJinRate();
                    String tradeUnit = dataRow.getTradeUnit();
                    String quotationUnit = dataRow.getQuotePriceUnit();

                    tradeAmount = TradeCalcUtil.calcTradeAmount(baozhengjinrate, tradeUnit, quotationUnit, avgPriceValue, chiCangValue);

                    if (NumberUtils.isDecimal(tradeAmount)) {
                        chiCangBaoZhengJinSum += Double.parseDouble(tradeAmount);
                    }
                }
            }
        }

        // Only the close-long and close-short pairs of each summary contribute to this second
        // margin sum. Their averages and counts are passed as strings built by concatenation.
        String tradeAmount = "";
        double pingCangBaoZhengJinSum = 0;
        if (positionSummaries != null) {
            for (int j = 0; j < positionSummaries.size(); j++) {
                PositionSummary summary = positionSummaries.get(j);
                String stockCode = summary.code;
                TradeConfigManager.TradeUnitInfo dataRow = TradeConfigManager.getInstance().getTradeUnitInfo(branchCode, stockCode);
                if (dataRow != null) {
                    String baozhengjinrate = dataRow.getBaoZhengJinRate();
                    String tradeUnit = dataRow.getTradeUnit();
                    String quotationUnit = dataRow.getQuotePriceUnit();

                    tradeAmount = TradeCalcUtil.calcTradeAmount(baozhengjinrate, tradeUnit,
                            quotationUnit, summary.closeLongAvgPrice + "",
                            summary.closeLongCount + "");
                    if (NumberUtils.isDecimal(tradeAmount)) {
                        pingCangBaoZhengJinSum += Double.parseDouble(tradeAmount);
                    }

                    tradeAmount = TradeCalcUtil.calcTradeAmount(baozhengjinrate, tradeUnit,
                            quotationUnit, summary.closeShortAvgPrice + "",
                            summary.closeShortCount + "");
                    if (NumberUtils.isDecimal(tradeAmount)) {
                        pingCangBaoZhengJinSum += Double.parseDouble(tradeAmount);
                    }
                }
            }
        }

        double baozhenjinSum = chiCangBaoZhengJinSum + pingCangBaoZhengJinSum;
        if (baozhenjinSum == 0) {
            setJinRiYingKuiPercentText("--");
            return;
        }
        double percent = jinRiYingKuiDouble / baozhenjinSum * 100;
        AppLog.logInfoWithCaller(TAG, "jinRiYingKui=" + jinRiYingKuiDouble + " ,chiCangBaoZhengJinSum=" + chiCangBaoZhengJinSum + " ,pingCangBaoZhengJinSum=" + pingCangBaoZhengJinSum +
                " ,percent=" + percent);
        setJinRiYingKuiPercentText(NumberUtils.formatFixed(percent, 2) + "%");
    }

    /**
     * Returns null when there are no holdings or the code is empty. Otherwise it returns every
     * holding with an equal code, which may be an empty list.
     */
    private ArrayList<ChiCangListModel> findPositionsByCode(String stockCode) {
        if (chiCangList == null || chiCangList.size() == 0) {
            return null;
        }
        ArrayList<ChiCangListModel> list = new ArrayList<ChiCangListModel>();
        if (TextUtils.isEmpty(stockCode)) {
            return null;
        }

        for (int i = 0; i < chiCangList.size(); i++) {
            ChiCangListModel xiaoHongNiuChiChang = chiCangList.get(i);
            if (stockCode.equals(xiaoHongNiuChiChang.getCode())) {
                list.add(xiaoHongNiuChiChang);
            }
        }
        return list;
    }

    /**
     * Returns the first summary with an equal code, or null when there is none, the list is empty,
     * or the code is empty.
     */
    private PositionSummary findSummaryByCode(String stockCode) {
        if (positionSummaries == null || positionSummaries.size() == 0) {
            return null;
        }
        if (TextUtils.isEmpty(stockCode)) {
            return null;
        }

        for (int i = 0; i < positionSummaries.size(); i++) {
            PositionSummary xiaoHongSummary = positionSummaries.get(i);
            if (stockCode.equals(xiaoHongSummary.code)) {
                return xiaoHongSummary;
            }
        }

        return null;
    }

    /**
     * Null rows keep the previous summaries. Otherwise the list is rebuilt with one entry per
     * distinct code, in first-seen order.
     */
    private void buildSummaries() {
        if (stuffRows == null) {
            return;
        }
        int rowCount = stuffRows.size();
        int stockCount = 0;
        positionSummaries.clear();
        ArrayList<String> listStockCode = distinctStockCodes(stuffRows);
        stockCount = listStockCode.size();

        for (int i = 0; i < stockCount; i++) {
            String stockCode = listStockCode.get(i);
            int kaiDuoCount = 0;
            int pingDuoCount = 0;
            int kaiKongCount = 0;
            int pingKongCount = 0;
            double kaiDuoAvgCost = 0;
            double pingDuoAvgCost = 0;
            double kaiKongAvgCost = 0;
            double pingKongAvgCost = 0;

            double totalKaiDuoCost = 0;
            double totalPingDuoCost = 0;
            double totalKaiKongCost = 0;
            double totalPingKongCost = 0;

            for (int j = 0; j < rowCount; j++) {
                PositionRow row = stuffRows.get(j);
                if (TextUtils.equals(stockCode, row.stockCode)) {
                    // A volume that is not digits counts as 0 lots, and a price that is not a
                    // decimal counts as 0. For example, AUTD open-long rows of 2 at 300 and 1 at
                    // 303 give a count of 3 and an average of (600 + 303) / 3 = 301.
                    int quantity = 0;
                    if (NumberUtils.isDigits(row.volume)) {
                        quantity = Integer.parseInt(row.volume);
                    }
                    double cost = 0;
                    if (NumberUtils.isDecimal(row.price)) {
                        cost = Double.parseDouble(row.price);
                    }

                    if (PositionRow.openLong.equals(row.direction)) {
                        kaiDuoCount += quantity;
                        totalKaiDuoCost += quantity * cost;
                    }

                    if (PositionRow.closeLong.equals(row.direction)) {
                        pingDuoCount += quantity;
                        totalPingDuoCost += quantity * cost;
                    }

                    if (PositionRow.openShort.equals(row.direction)) {
                        kaiKongCount += quantity;
                        totalKaiKongCost += quantity * cost;
                    }

                    if (PositionRow.closeShort.equals(row.direction)) {
                        pingKongCount += quantity;
                        totalPingKongCost += quantity * cost;
                    }
                }
            }

            // Each average is divided only when its count is nonzero, so a kind with no trades
            // keeps 0 instead of NaN.
            if (kaiDuoCount != 0) {
                kaiDuoAvgCost = totalKaiDuoCost / kaiDuoCount;
            }
            if (pingDuoCount != 0) {
                pingDuoAvgCost = totalPingDuoCost / pingDuoCount;
            }
            if (kaiKongCount != 0) {
                kaiKongAvgCost = totalKaiKongCost / kaiKongCount;
            }
            if (pingKongCount != 0) {
                pingKongAvgCost = totalPingKongCost / pingKongCount;
            }

            PositionSummary d = new PositionSummary();
            d.code = stockCode;
            d.openLongCount = kaiDuoCount;
            d.openLongAvgPrice = kaiDuoAvgCost;
            d.closeLongCount = pingDuoCount;
            d.closeLongAvgPrice = pingDuoAvgCost;
            d.openShortCount = kaiKongCount;
            d.openShortAvgPrice = kaiKongAvgCost;
            d.closeShortCount = pingKongCount;
            d.closeShortAvgPrice = pingKongAvgCost;

            positionSummaries.add(d);
        }
    }

    /**
     * A packet goes to the handler as message 1, and an error struct goes to showError. Any other
     * response type is ignored.
     */
    private void dispatchResponse(ResponseData responseData) {
        if (responseData instanceof DataPacket) {
            DataPacket packet = (DataPacket) responseData;
            Message message = new Message();
            message.what = 1;
            message.obj = packet;
            if (null != handler) {
                handler.sendMessage(message);
            }
        } else if (responseData instanceof MessageStruct) {
            showError((MessageStruct) responseData);
        }
    }

    @Override
    public void receive(ResponseData paramResponseData) {
        if (paramResponseData instanceof StuffTableStruct) {
            Message message = Message.obtain();
            message.what = 2;
            handler.sendMessage(message);
        } else if (paramResponseData instanceof MessageStruct) {
            //结束刷新效果
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRefreshComplete();
                }
            });
            MessageStruct errorMessage = (MessageStruct) paramResponseData;
            showError(errorMessage);
        }
    }

    /**
     * Fixed lot multipliers for three codes, matched exactly and case-sensitively. Every other
     * code gets -1, which computeDailyProfit turns into "--".
     */
    private int getStockTradeUnit(String stockCode) {
        int tradeUnit = -1;
        if (TextUtils.equals("mAUTD", stockCode)) {
            tradeUnit = 100;
        } else if (TextUtils.equals("AUTD", stockCode)) {
            tradeUnit = 1000;
        } else if (TextUtils.equals("AGTD", stockCode)) {
            tradeUnit = 1;
        }
        return tradeUnit;
    }

}
