/*
 * Shows the user's watchlist quotes in a full-width floating window and routes taps on it into the
 * app. The constructor inflates the layout, registers the auth, screen-state and home-key
 * listeners, and loads the watchlist from SelfStockFloatManager into a list that the ItemAdapter
 * shares. sendRequest subscribes to a real-time quote stream for those codes. receive parses each
 * table reply and posts it to the main-thread handler, which refills the shared list. Each click
 * first hides both floating windows, then starts the Hexin or LandscapeActivity activity or
 * executes a frame action. destroy must be called to undo the subscription and the listener
 * registrations.
 */
package com.evtanix.android.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.futures.R;
import com.evtanix.app.ScreenLockUnlockManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.FloatWindowHomeKeyReceive;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LandscapeActivity;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.BehaviorTracker;
import unnamed.HqDataModel;
import unnamed.SelfStockFloatManager;
import unnamed.FloatWindowManager;
import unnamed.BackgroundToastHelper;
import unnamed.PushManager3;
import unnamed.DataReceiver;
import unnamed.Page;
import unnamed.ToastUtils;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.AuthListener2;
import unnamed.AppLog;
import unnamed.RequestParamsBuilder;
import unnamed.ScreenSizeUtils;
import unnamed.ColorUtils;
import unnamed.Refreshable2;
import androidx.fragment.app.FragmentManager;

/**
 * Acts as its own list click listener, quote data receiver, auth listener and screen-state
 * listener, so every callback runs against the same view state.
 */
public class FloatWindowBigView extends LinearLayout implements
        AdapterView.OnItemClickListener, DataReceiver, AuthListener2, ScreenLockUnlockManager.ScreenStateListener {
    /**
     * Keys for the extras Bundle handed to the started activity: FRAMEID, PARAM and PARAM_VALUE
     * are written by openIndustryPage, URL by jumpToUrl and STOCK by startStockActivity.
     */
    public static final String JUMP_DATA_KEY_FRAMEID = "floatwindow_jumpdata_frameid";
    public static final String JUMP_DATA_KEY_PARAM = "floatwindow_jumpdata_params";
    public static final String JUMP_DATA_KEY_PARAM_VALUE = "floatwindow_jumpdata_params_value";
    public static final String JUMP_DATA_KEY_STOCK = "floatwindow_jumpdata_stockinfo";
    public static final String JUMP_DATA_KEY_URL = "floatwindow_jumpdata_url";
    private static final String TAG = FloatWindowBigView.class.getSimpleName();
    /**
     * Field ids requested with each subscription; their array order is the column order of the
     * values and colors arrays in parseRealData, which maps 55 to name, 10 to price, 34818 to
     * rise/fall, 4 to code and 34338 to market.
     */
    private static final int[] FIELD_IDS = new int[] {
            55, 10, 34818, 4, 34338 };

    /**
     * The same receiver instance is registered in registerListeners and unregistered in
     * unregisterListeners, so it must not be replaced in between.
     */
    private FloatWindowHomeKeyReceive mhomeKeyReceiver = new FloatWindowHomeKeyReceive();
    /**
     * Filled once in initView from the layout params after adjustWidth has set the width, then
     * exposed through the getters.
     */
    private int viewWidth;
    private int viewHeight;
    private ListView listView;
    private ItemAdapter adapter;
    /**
     * The ItemAdapter keeps this very list object, so updates must change it in place;
     * setupAdapter swaps in a new list on each reload.
     */
    private ArrayList<DataItemModel> dataItems;
    /**
     * 在主线程刷新列表数据
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message code 1 is the only one sent, by receive, with the parsed row list as obj.
            switch (msg.what) {
                case 1:
                    // Guards against a message arriving with no list set up.
                    if (dataItems == null) {
                        return;
                    }
                    if (msg.obj instanceof List<?>) {
                        @SuppressWarnings("unchecked")
                        List<DataItemModel> list = (List<DataItemModel>) msg.obj;
                        // Clearing and refilling rather than reassigning keeps the adapter's
                        // reference valid, so notifyDataSetChanged sees the new rows.
                        dataItems.clear();
                        dataItems.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * initView must run before setupAdapter because setupAdapter uses listView; the listeners
     * registered here stay registered until destroy is called.
     */
    public FloatWindowBigView(Context context) {
        super(context);
        initView(context);
        registerListeners();
        setupAdapter();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(final Context context) {
        // Inflates directly into this LinearLayout, so the findViewById calls below search the
        // inflated tree.
        LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
        View layout = findViewById(R.id.big_window_layout);
        RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.big_window_top);

        listView = (ListView) findViewById(R.id.floatwindowListview);
        listView.setDivider(null);
        View settingLayout = findViewById(R.id.settingLayout);

        // 顶部栏消费触摸事件
        rlayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return consumeTouch(v, event);
            }
        });
        // 设置
        settingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClick(context, v);
            }
        });
        // logo
        findViewById(R.id.app_logo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoClick(context, view);
            }
        });
        // 标题
        findViewById(R.id.app_title).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTitleClick(context, view);
            }
        });
        // 无自选代码情况下点击添加
        findViewById(R.id.add_self_code).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddSelfCodeClick(context, view);
            }
        });

        // The width is set before it is read back, so viewWidth reflects the screen size, while
        // viewHeight is whatever the inflated layout declares.
        adjustWidth(layout);

        viewWidth = layout.getLayoutParams().width;
        viewHeight = layout.getLayoutParams().height;
    }

    /**
     * Returns true for every event, whatever the view or event.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    // 设置点击
    private void onSettingClick(final Context context, View view) {
        // Hides both windows first, then opens web page 2285 and logs the click under the current
        // app state prefix.
        dismissWindow(context);
        openWebPageById(view, 2285);
        BehaviorTracker.logPageToggle("dingpan.large." + getAppCBASState() + "shezhi", false);
    }

    private void onLogoClick(final Context context, View view) {
        dismissWindow(context);// 关闭浮窗
        // Opens web page 2790 and logs the click under the label "logo".
        openWebPageById(view, 2790);
        BehaviorTracker.logPageToggle("dingpan.large." + getAppCBASState() + "logo", false);
    }

    private void onTitleClick(final Context context, View view) {
        // Opens the same page and logs the same label as onLogoClick.
        dismissWindow(context);// 关闭浮窗
        openWebPageById(view, 2790);
        BehaviorTracker.logPageToggle("dingpan.large." + getAppCBASState() + "logo", false);
    }

    private void onAddSelfCodeClick(final Context context, View view) {
        dismissWindow(context);// 关闭浮窗
        // Opens the page for adding watchlist entries and logs the "jiazixuan" click.
        openIndustryPage(view);
        BehaviorTracker.logPageToggle("dingpan.large." + getAppCBASState() + "jiazixuan", false);
    }

    @NotNull
    private String getAppCBASState() {
        // Yields "out." when the communication service is in active mode, "in." when it is not,
        // and "" when no service exists; for example, a settings click in active mode logs
        // "dingpan.large.out.shezhi".
        String strClick = "";
        if (CommunicationService.getInstance() != null) {
            if (CommunicationService.getInstance().isActiveMode()) {
                strClick = "out.";
            } else {
                strClick = "in.";
            }
        }
        return strClick;
    }

    private void adjustWidth(View layout) {
        // Landscape uses the real screen height and portrait the real screen width; the params
        // object is changed in place, so the new width takes effect at the next layout pass.
        if (FloatWindowManager.isLandscape()) {
            int realScreenHeight = ScreenSizeUtils.getRealScreenHeight(HexinApplication.getHxApplication());
            layout.getLayoutParams().width = realScreenHeight;
        } else {
            int realScreenWidth = ScreenSizeUtils.getRealScreenWidth(HexinApplication.getHxApplication());
            layout.getLayoutParams().width = realScreenWidth;
        }
    }

    private void openWebPageById(View view, int webId) {
        // For example, webId 2285 gives "client.html?action=ymtz^webid=2285", which jumpToUrl
        // places in the Bundle under JUMP_DATA_KEY_URL.
        String url = "client.html?action=ymtz^webid=" + webId;
        jumpToUrl(url, view);
    }

    /**
     * 无自选代码时，打开添加自选的入口页面
     * 
     * @param view
     */
    private void openIndustryPage(View view) {
        // In landscape it shows a toast and stops before any pages are closed.
        if (isLandscapeBlocked(MiddlewareProxy.getCurrentActivity())) {
            return;
        }
        closeAllPages();
        Bundle jumpdata = new Bundle();
        // Frame 2203 with param 73 set to "main_industry", read back by the started Hexin activity
        // through the public keys.
        jumpdata.putInt(JUMP_DATA_KEY_FRAMEID, 2203);
        jumpdata.putInt(JUMP_DATA_KEY_PARAM, 73);
        jumpdata.putString(JUMP_DATA_KEY_PARAM_VALUE, "main_industry");

        startHexinActivity(view.getContext(), jumpdata);
    }

    private void openStockDetail(EQBasicStockInfo stockInfo, final View view) {
        // With the landscape screen resumed, the stock is routed in-process through a hidden frame
        // action; otherwise LandscapeActivity is started with the stock as an extra. The portrait
        // path does the same with Hexin.
        Activity currentActivity = MiddlewareProxy.getCurrentActivity();
        // Runs before the draw-line check, so the fragment stack is unwound even when that check
        // returns early with a toast.
        this.closeAllPages();
        if (currentActivity instanceof LandscapeActivity) {
            if (isDrawLineActive()) {
                ToastUtils.showResId(R.string.dingpan_please_close_drawline_before);
                return;
            }
            LandscapeActivity landscapeActivity = (LandscapeActivity) currentActivity;
            if (landscapeActivity.isLandscapeActivityResume()) {
                sendStockRequest(stockInfo, false);
            } else {
                Intent intent = new Intent(view.getContext(), LandscapeActivity.class);
                startStockActivity(view.getContext(), intent, stockInfo);
            }

        } else {
            if (currentActivity instanceof Hexin && ((Hexin) currentActivity).isHexinResume()) {
                sendStockRequest(stockInfo, true);
            } else {
                Intent intent = new Intent(view.getContext(), Hexin.class);
                startStockActivity(view.getContext(), intent, stockInfo);
            }
        }
    }

    private void sendStockRequest(EQBasicStockInfo stockInfo, boolean isHexin) {
        GotoUnknownFrameAction action;
        if (isHexin) {
            // Hexin targets frame 2351 and is shown; the landscape path targets frame 2354 and is
            // marked hidden below.
            action = new GotoUnknownFrameAction(1, 2351, (byte) 1, null);
        } else {
            action = new GotoUnknownFrameAction(1, 2354, (byte) 1,
                    null);
        }
        // The stock travels inside a PendingAction that is prepared before it is attached to the
        // frame action.
        PendingAction pendingAction = new PendingAction(1, stockInfo);
        pendingAction.prepare();
        action.setData(pendingAction);
        if (!isHexin) {
            action.setHidden(true);
        }
        MiddlewareProxy.executorAction(action);
    }

    private boolean isLandscapeBlocked(Activity currentActivity) {
        // Returns true, after a toast, only when the current activity is LandscapeActivity; in
        // active mode the toast text includes the app name.
        if (currentActivity instanceof LandscapeActivity) {
            if (CommunicationService.getInstance() != null && CommunicationService.getInstance().isActiveMode()) {
                ToastUtils.show(getResources().getString(R.string.notice_enter_app_back_to_portrait,HexinApplication.APP_NAME));
            } else {
                ToastUtils.show(getResources().getString(R.string.notice_back_to_portrait));
            }
            return true;
        }
        return false;
    }

    /**
     * 横屏分时页面是否处于画线状态
     *
     * @return
     */
    private boolean isDrawLineActive() {
        // Walks page, container, surface view and top graph, null-checking each step, and reports
        // false if any step is missing or the container is not a landscape curve container.
        Page stockCurPage = MiddlewareProxy.getCurrentPage();
        boolean drawLineActive = false;
        if (stockCurPage != null && stockCurPage.getContainer() instanceof LandScapeCurvePageContainer) {
            LandScapeCurvePageContainer pageContainer = (LandScapeCurvePageContainer) stockCurPage.getContainer();
            if (pageContainer.getCurveSurfaceView() != null
                    && pageContainer.getCurveSurfaceView().getTopCurveGraph() != null) {
                drawLineActive = pageContainer.getCurveSurfaceView().getTopCurveGraph().isDrawLineMode();
            }
         }
        return drawLineActive;
    }

    private void startStockActivity(Context context, Intent intent, EQBasicStockInfo stockInfo) {
        Bundle jumpdata = new Bundle();
        // putSerializable accepts the stock info directly, so EQBasicStockInfo is Serializable;
        // the receiver reads it under JUMP_DATA_KEY_STOCK.
        jumpdata.putSerializable(JUMP_DATA_KEY_STOCK, stockInfo);
        intent.putExtras(jumpdata);

        startHexinActivity(context, intent);
    }

    private void dismissWindow(Context context) {
        // Both windows are hidden, so no floating window stays over the page that opens.
        FloatWindowManager.hideBigWindow(context);
        FloatWindowManager.hideSmallWindow(context);
    }

    private void jumpToUrl(String url, View view) {
        if(isLandscapeBlocked(MiddlewareProxy.getCurrentActivity())){
            return;
        }
        closeAllPages();
        Bundle jumpdata = new Bundle();
        jumpdata.putString(JUMP_DATA_KEY_URL, url);
        startHexinActivity(view.getContext(), jumpdata);
    }

    private void startHexinActivity(Context context, Bundle jumpdata) {
        // Wraps the Bundle into an Intent aimed at Hexin and delegates to the Intent overload.
        Intent intent = new Intent(context, Hexin.class);
        intent.putExtras(jumpdata);
        startHexinActivity(context, intent);
    }

    private void startHexinActivity(Context context, Intent intent) {
        // A new task is required when starting an activity from a non-Activity context, which a
        // floating window's context can be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed start is only logged; the background toast is scheduled in either case.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        BackgroundToastHelper.scheduleToast();
    }

    private void closeAllPages() {
        // The fragment stack is unwound before the push callback is notified.
        dismissFragmentsToRoot();
        closeCurrentPage();
    }

    private void closeCurrentPage() {
        PushManager3 manager = PushManager3.getInstance();
        PushManager3.PushHandledCallback callback = manager.getHandledCallback();
        // The push callback is skipped when it also implements Refreshable2.
        if (callback != null && !(callback instanceof Refreshable2)) {
            callback.onPushHandled();
        }
    }

    private void dismissFragmentsToRoot() {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getActivity() != null) {
            Activity activity = MiddlewareProxy.getUiManager().getActivity();
            if (activity instanceof FragmentActivity) {
                FragmentActivity hexinActivity = (FragmentActivity) activity;
                FragmentManager fm = hexinActivity.getSupportFragmentManager();
                // Passing flag 0 pops everything above the first entry and keeps that entry; for
                // example, three entries leave one, and a single entry is left untouched.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), 0);
                }
                if (fm.getFragments().size() > 0) {
                    // Resumed Refreshable2 fragments are refreshed after the pop so that they
                    // redraw at the new top of the stack.
                    for (Fragment fragment : fm.getFragments()) {
                        if (fragment instanceof Refreshable2 && fragment.isResumed()) {
                            ((Refreshable2) fragment).refresh();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key closes the window, but the event still goes on to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 返回键关闭浮窗
            dismissWindow(this.getContext());
        }
        return super.dispatchKeyEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击窗口其他地方关闭浮窗
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismissWindow(this.getContext());
        }
        return true;
    }

    /**
     * Left empty; subscriptions are made through sendRequest.
     */
    @Override
    public void request() {
    }

    @Override
    public void receive(ResponseData response) {
        // Replies that are not table structures are ignored.
        if (!(response instanceof StuffTableStruct)) {
            return;
        }
        AppLog.logInfo(TAG, "floatpane real data receive");
        StuffTableStruct table = (StuffTableStruct) response;
        List<DataItemModel> datas = parseRealData(table);
        // Parsing runs on whatever thread calls receive, but the list update is handed to the
        // main-looper handler because the adapter may only be touched on the UI thread.
        if (uiHandler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = datas;
            uiHandler.sendMessage(message);
        }
    }

    private void setupAdapter() {
        // Builds a fresh list on every call, so a reload drops rows received from the previous
        // subscription.
        dataItems = new ArrayList<DataItemModel>();
        // 加载自选数据
        dataItems.addAll(SelfStockFloatManager.getSelfStockModels());
        // 初始化adapter
        if (dataItems.isEmpty()) {
            // With an empty watchlist the placeholder is shown, the list is hidden and the
            // existing adapter field is left as it was.
            findViewById(R.id.no_selfcodes_layout).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            adapter = new ItemAdapter(dataItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.no_selfcodes_layout).setVisibility(View.GONE);
        }
    }

    public void sendRequest() {
        // Entries whose code is empty are skipped, and a missing market becomes "0", so both lists
        // keep equal length for buildQueryString.
        List<String> stockList = new ArrayList<String>();
        List<String> marketList = new ArrayList<String>();
        if (dataItems != null && dataItems.size() > 0) {
            int len = dataItems.size();
            for (int i = 0; i < len; i++) {
                DataItemModel model = dataItems.get(i);
                if (model != null && !TextUtils.isEmpty(model.getCode())) {
                    stockList.add(model.getCode());
                    String market = model.getMarket();
                    if (TextUtils.isEmpty(market)) {
                        market = "0";
                    }
                    marketList.add(market);
                }
            }
        }
        String params = buildQueryString(stockList, marketList);
        // A null result means there are no codes; in that case nothing is unsubscribed or
        // requested.
        if (params != null) {
            // Drops the previous subscription first so that only one stream for this receiver is
            // active.
            unsubscribeRealData();
            AppLog.logInfo(TAG, "floatpane real data request");
            // Sends the FIELD_IDS field set and the code array, with an instance id that the
            // registry allocates for this receiver.
            MiddlewareProxy.subscribeRequest(9001,
                    1206, ClientInstanceRegistry.tryAllocateInstanceId(this), params, true, false,
                    FIELD_IDS, stockList.toArray(new String[] {}), 1);
        }
    }

    private String buildQueryString(List<String> stockList, List<String> marketList) {
        // Returns null on null lists, unequal sizes or zero entries. For example, codes [A, B]
        // with markets [1, 0] give stocklist "A|B", marketlist "1|0", rowcount 2 and newrealtime
        // "1".
        if (stockList == null || marketList == null) {
            return null;
        }
        int sLen = stockList.size();
        int mLen = marketList.size();
        if (sLen != mLen || sLen == 0) {
            return null;
        }
        StringBuilder temp = new StringBuilder();
        RequestParamsBuilder params = new RequestParamsBuilder(false);
        for (int i = 0; i < sLen; ++i) {
            temp.append(stockList.get(i));
            if (i != (sLen - 1)) {
                temp.append("|");
            }
        }
        params.put("stocklist", temp.toString());

        // The builder is emptied and reused for the market list.
        temp.delete(0, temp.length());
        for (int i = 0; i < mLen; ++i) {
            temp.append(marketList.get(i));
            if (i != (mLen - 1)) {
                temp.append("|");
            }
        }
        params.put("marketlist", temp.toString()).put("rowcount", sLen).put("newrealtime", "1");

        return params.build();
    }

    private List<DataItemModel> parseRealData(StuffTableStruct table) {
        // The table is read per field id and transposed into per-row arrays indexed by FIELD_IDS
        // position; a field with no values or colors leaves null strings and zero colors in its
        // column.
        int row = table.getRowCount();
        int col = table.getColumnCount();
        // Sized by FIELD_IDS.length rather than by the column count, which is only copied into
        // hqData.cols.
        String[][] values = new String[row][FIELD_IDS.length];
        int[][] colors = new int[row][FIELD_IDS.length];
        for (int i = 0; i < FIELD_IDS.length; ++i) {
            int id = FIELD_IDS[i];
            String[] rowValues = table.getValues(id);
            int[] rowColors = table.getColors(id);
            if (rowValues == null || rowColors == null) {
                continue;
            }
            // Each field's value and color arrays are read up to the table's row count.
            for (int j = 0; j < row; ++j) {
                values[j][i] = rowValues[j];
                colors[j][i] = rowColors[j];
            }
        }
        HqDataModel hqData = new HqDataModel();
        hqData.ids = FIELD_IDS;
        hqData.rows = row;
        hqData.cols = col;
        hqData.values = values;
        hqData.colors = colors;

        List<DataItemModel> list = new ArrayList<DataItemModel>();
        // Each row becomes one DataItemModel, looked up by field id through HqDataModel.getValue.
        for (int i = 0; i < hqData.rows; ++i) {
            DataItemModel item = new DataItemModel();
            item.setName(hqData.getValue(i, 55));
            item.setPrice(hqData.getValue(i, 10));
            item.setRiseFail(hqData.getValue(i, 34818));
            item.setCode(hqData.getValue(i, 4));
            item.setMarket(hqData.getValue(i, 34338));
            list.add(item);
        }
        return list;
    }

    @Override
    public void onAuthSuccess(boolean success) {
        // Reloads on the main thread whatever the success flag is.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        });
    }

    private void reloadData() {
        // setupAdapter runs first so that sendRequest reads the freshly loaded watchlist.
        setupAdapter();
        sendRequest();
    }

    private void registerListeners() {
        // Each registration here is undone in unregisterListeners, in the same order.
        MiddlewareProxy.addAuthProcessListener(this);
        ScreenLockUnlockManager.getInstance().addListener(this);
        FloatWindowHomeKeyReceive.registerHomeKeyReceiver(mhomeKeyReceiver);
    }

    private void unregisterListeners() {
        MiddlewareProxy.removeAuthProcessListener(this);
        ScreenLockUnlockManager.getInstance().removeListener(this);
        FloatWindowHomeKeyReceive.unregisterHomeKeyReceiver(mhomeKeyReceiver);
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {
        // Screen off stops the quote stream; onUserPresent restarts it.
        unsubscribeRealData();
    }

    @Override
    public void onUserPresent() {
        // Resubscribes only when the communication service exists and SelfStockFloatManager
        // reports a floating window.
        if (CommunicationService.getInstance() == null) {
            return;
        }
        if (SelfStockFloatManager.hasFloatWindow()) {
            sendRequest();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the clicked row, hides both windows, opens its detail with the row's name, code
        // and market, then logs the code.
        if (adapter.getItemAt(position) == null) {
            return;
        }
        DataItemModel model = adapter.getItemAt(position);
        dismissWindow(view.getContext());// 关闭浮窗

        openStockDetail(new EQBasicStockInfo(model.getName(), model.getCode(), model.getMarket()), view);
        logLoginClick(model.getCode());
    }

    private void logLoginClick(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // For example, code ABC while not in active mode logs "dingpan.large.in.ABC.login"; empty
        // codes are not logged.
        BehaviorTracker.logPageToggle("dingpan.large." + getAppCBASState() + code + ".login", false);
    }

    class ItemAdapter extends BaseAdapter {
        /**
         * The list passed in is the view's dataItems, shared by reference, so refills in the
         * handler show up here after notifyDataSetChanged.
         */
        private ArrayList<DataItemModel> items;

        public ItemAdapter(ArrayList<DataItemModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they are not stable across refills.
            return position;
        }

        public DataItemModel getItemAt(int position) {
            // No bounds check is made beyond the list's own.
            return items.get(position);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // View holder reuse: the three TextViews are looked up once per inflated row and
            // recovered from the tag on later binds.
            if (convertView == null) {
                holder = new ItemViewHolder();
                // Inflated with a null parent, which is why the InflateParams lint check is
                // suppressed.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.floatwindow_big_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.heyue_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.heyue_price);
                holder.changeView = (TextView) convertView.findViewById(R.id.heyue_zhangdiefu);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Placeholder text used for a missing row or any empty field.
            String defValue = getResources().getString(R.string.dingpan_floatpane_default_value);
            DataItemModel itemModel = getItemAt(position);
            // Colors are set on every bind because a recycled row can still carry the colors of a
            // previous item.
            holder.nameView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_222222_dddddd_night));

            if (itemModel == null) {
                holder.nameView.setText(defValue);
                holder.priceView.setText(defValue);
                holder.priceView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_666666_dddddd_night));
                holder.changeView.setText(defValue);
                holder.changeView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_666666_dddddd_night));
            } else {
                String name = itemModel.getName();
                String price = itemModel.getPrice();
                String change = itemModel.getRiseFail();
                holder.nameView.setText(TextUtils.isEmpty(name) ? defValue : name);
                holder.priceView.setText(TextUtils.isEmpty(price) ? defValue : price);
                holder.changeView.setText(TextUtils.isEmpty(change) ? defValue : change);
                holder.changeView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_666666_dddddd_night));

                // The rise/fall string is turned into a flag, and its value selects the price and
                // change colors: -1, 1 and 0 each pick their own color resource.
                int zhangdiefuFlag = HexinUtils.getZhangdiefuFlag(itemModel.getRiseFail());
                if (zhangdiefuFlag == -1) {
                    holder.priceView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_0e8936_009b32_night));
                    holder.changeView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_0e8936_009b32_night));
                } else if (zhangdiefuFlag == 1) {
                    holder.priceView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_ff0012_ff2433_night));
                    holder.changeView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_ff0012_ff2433_night));
                } else if (zhangdiefuFlag == 0) {

                    holder.priceView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_666666_dddddd_night));
                    holder.changeView.setTextColor(ColorUtils.getColor(FloatWindowBigView.this.getContext(),R.color.color_666666_dddddd_night));
                }
            }
            return convertView;
        }

        class ItemViewHolder {
            TextView nameView;
            TextView priceView;
            TextView changeView;

            private ItemViewHolder() {
            }
        }
    }

    protected void unsubscribeRealData() {
        // Stops the real-time stream, then removes this receiver's subscription; it is also called
        // before each new subscription.
        MiddlewareProxy.requestStopRealTimeData(9001);
        MiddlewareProxy.unSubscribe(9001, 1206, this);
    }

    public void destroy() {
        // Must be called when the window is removed: it ends the subscription, undoes the listener
        // registrations and drops queued handler messages so that no list update arrives after
        // teardown.
        unsubscribeRealData();
        unregisterListeners();
        uiHandler.removeCallbacksAndMessages(null);
    }

    public int getViewHeight() {
        // Returns the height captured from the layout params in initView.
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }
}
