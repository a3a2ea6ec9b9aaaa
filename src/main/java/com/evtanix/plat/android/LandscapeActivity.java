/*
 * Hosts the app's landscape pages and hands control back to a portrait screen when the device is
 * turned upright. onCreate checks that the shared scene's data is ready, reads a frame id and
 * stock fields from the intent, and builds a TradeUiManager that it registers on the shared
 * AppState. The manager drives the screen by posting messages to MessageHandler, which swaps
 * content views, shows dialogs, toasts and progress boxes, and sets orientation or brightness.
 * When a portrait configuration arrives and the current page is not a landscape curve page, the
 * landscape page id is mapped to a portrait id. The activity then saves page state, returns result
 * 1 with that id and finishes.
 */
package com.evtanix.plat.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.HexinLandBaseLayout;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AppLog;
import unnamed.AppState;
import unnamed.BaseTabPage;
import unnamed.BehaviorTracker;
import unnamed.BundleUtils;
import unnamed.ClientHtmlJump;
import unnamed.CurveUiHelper;
import unnamed.CustomDialog;
import unnamed.DialogComponent;
import unnamed.DialogFactory;
import unnamed.FloatWindowManager;
import unnamed.GotoUnknownFrameAction;
import unnamed.IntentUtils;
import unnamed.ManagerRegistry;
import unnamed.PageNavigator;
import unnamed.PendingAction;
import unnamed.PushManager3;
import unnamed.ScreenOrientationManager;
import unnamed.SharedPrefs;
import unnamed.StockAction;
import unnamed.StockInfoHolder;
import unnamed.Page;
import unnamed.ToastUtils;
import unnamed.TradeUiManager;

/**
 * 横屏下的activity.
 *
 */

public class LandscapeActivity extends ParentActivity implements PageNavigator {

    /**
     * Inflated frame that showPageView fills with the current page's content view; its children
     * are removed in onDestroy.
     */
    public HexinLandBaseLayout rootView;

    /**
     * Created in initUiManager and shared with TradeUiManager, so every UI change the manager
     * requests runs through MessageHandler on the thread that ran onCreate.
     */
    private Handler handler;

    /**
     * 跳转的菜单id.
     */
    private int menuPageId = 0;

    /**
     * 启动时传入的横屏页面id.
     */
    private int landscapeFrameId = 0;

    /**
     * Read from the intent extras; each stays null when the extras or the key are missing, and a
     * non-null stockCode makes them the manager's initial action.
     */
    private String stockCode;
    private String stockName;
    private String stockMarket;

    /**
     * Also set as the shared scene's manager, and set to null in onDestroy, so code reached after
     * destruction sees no manager.
     */
    public TradeUiManager uiManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logInfo("LandscapeActivity", "onCreate");
        // 进入到此Activity前必须要求已经获取正常运行必须数据
        if (!((AppState) ManagerRegistry.getScene()).isDataReady()) {
            redirectToLogo();
            return;
        }

        rootView = (HexinLandBaseLayout) this.getLayoutInflater()
                .inflate(R.layout.hexin_landlayout_frame, null);
        setContentView(rootView);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = IntentUtils.getExtras(intent);
            if (bundle != null) {
                // A missing key yields 0, which is also the field's default.
                landscapeFrameId = BundleUtils.getIntOrZero(bundle, "landscapeFrameId");
                stockCode = BundleUtils.getStringOrNull(bundle, "stockCode");
                stockName = BundleUtils.getStringOrNull(bundle, "stockName");
                stockMarket = BundleUtils.getStringOrNull(bundle, "stockMarket");
            }
        }

        // Must come after the extras are read, because the manager is built from landscapeFrameId
        // and stockCode; it also creates the handler that the next statement uses.
        initUiManager();

        // 设置屏幕亮度
        handler.sendEmptyMessage(23);
    }

    public TradeUiManager getUiManager() {
        return uiManager;
    }

    @Override
    public void onStart() {
        AppLog.logInfo("LandscapeActivity", "LandScapeActivity -> onStart()");
        // Paired with onUserLeaveHint, which sets the mode back to true when the user leaves the
        // screen.
        CommunicationService.updateCommunicationMode(false);
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets setTransparentBackground read the new extras through
        // getIntent.
        setIntent(intent);
        setTransparentBackground();
    }

    /**
     * 处理悬浮窗带来的跳转数据
     */
    private void setTransparentBackground() {
        // The URL jump and the stock jump are independent, so one intent can trigger both, either
        // one, or neither.
        if (getIntent() == null || IntentUtils.getExtras(getIntent()) == null) {
            return;
        }
        String jumpDataUrl = IntentUtils.getStringExtra(getIntent(), "floatwindow_jumpdata_url");
        if (!TextUtils.isEmpty(jumpDataUrl)) {
            ClientHtmlJump.openUrl(jumpDataUrl, "", 2804);
        }

        EQBasicStockInfo stockInfo = (EQBasicStockInfo) BundleUtils.getSerializable(
                IntentUtils.getExtras(getIntent()), "floatwindow_jumpdata_stockinfo");
        if (stockInfo != null) {
            // The stock info travels as a prepared PendingAction on a goto action with fixed ids,
            // and needRefresh asks the target page to reload.
            GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, 2354, (byte) 1, null);
            PendingAction pendingAction = new PendingAction(1, stockInfo);
            pendingAction.prepare();
            action.setParam(pendingAction);
            action.setNeedRefresh(true);
            MiddlewareProxy.executorAction(action);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    private void initUiManager() {
        // USER orientation lets the device rotate freely; turning it upright reaches
        // onConfigurationChanged and may leave this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        AppState appState = (AppState) ManagerRegistry.getScene();
        PendingAction pending = null;
        handler = new MessageHandler();
        // The handler must exist before this call, since the manager keeps it for posting
        // messages.
        uiManager = new TradeUiManager(this, handler, landscapeFrameId, stockCode);
        uiManager.setOnPageActionListener(this);
        appState.setUiManager(uiManager);
        if (stockCode != null) {
            EQBasicStockInfo stockInfo = new EQBasicStockInfo(stockName, stockCode, stockMarket);
            pending = new PendingAction(1, stockInfo);
        }
        // With no stock code the initial action is null.
        uiManager.setInitAction(pending);
    }

    private void showRootView(ViewGroup viewGroup) {
        setContentView(viewGroup);
    }

    public void onChangeToPortrait() {
        AppLog.logInfoWithCaller("LandscapeActivity", "onChangeToPortrait()");
        FloatWindowManager.refreshWindows();
        // Both the manager and this scene object are required; if either is missing, the method
        // returns without switching.
        ScreenOrientationManager orientationManager = ManagerRegistry.getScene().getPageManager();
        if (uiManager == null || orientationManager == null) {
            return;
        }
        Page page = uiManager.getCurrentStockPage();
        if (page == null) {
            return;
        }
        int landPageId = page.getPageId();
        int portraitPageId = 0;
        View view = page.getContentView();
        // 横屏曲线容器以其当前显示的页面id为准
        if (view != null && view instanceof LandScapeCurvePageContainer) {
            // A curve container can show several frames, so its current frame id replaces the
            // page's own id.
            landPageId = ((LandScapeCurvePageContainer) view).getCurFrameid();
        }
        // Example: if the landscape id maps to 0 and the id is in the fixed list, the portrait id
        // becomes that same id; if it is not listed, it stays 0 and the activity remains in
        // landscape.
        portraitPageId = ScreenOrientationManager.mapPageId(landPageId, 1);
        AppLog.logVerbose("sendlog", "LandscapeActivity onChangeToPortrait landPageId=" + landPageId
                + ",portraitPageId=" + portraitPageId);
        //如果返回的竖屏pageid=0而当前页面pageid又在竖屏固定页面名单内的话，就取当前页面
        if (portraitPageId == 0 && orientationManager.isInFixedList(landPageId)) {
            portraitPageId = landPageId;
        }
        if (portraitPageId != 0) {
            // Runs before gotoPortrait so the title bar and page states are saved while the page
            // still exists.
            handleBeforeSwitchEvent();
            gotoPortrait(landPageId, portraitPageId, -1, -1);
        }
    }

    /**
     * 处理切换到竖屏之前的预处理事件
     */
    public void handleBeforeSwitchEvent() {
        if (uiManager == null) {
            return;
        }
        BaseTabPage baseTabPage = uiManager.getCurrentPage();
        if (baseTabPage instanceof DialogComponent) {
            ((DialogComponent) baseTabPage).updateTitleBar();
        }
        if (baseTabPage instanceof Page) {
            ((Page) baseTabPage).saveAllPageStates();
        }
    	// 将手动设置变为false
        if (MiddlewareProxy.isInLandscapeByManual()) {
        	MiddlewareProxy.setInLandscapeByManual(false);
        }
    }

    public void gotoPortrait(int landPageId, int portrainPageId, int targetScreenOrientation,
            int sensorOrientation) {
        AppLog.logInfoWithCaller("LandscapeActivity", "gotoPortrait()");
        // 在finish之前，将UiManager提供的参数放到HexinApplication中
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("portraitFrameId", portrainPageId);
        // The switch parameter is stored on the application before finish, so the portrait side
        // can read it after this activity is gone.
        HexinApplication.getHxApplication().setParam(uiManager.getSwitchParam(landPageId));
        intent.putExtras(bundle);
        // Result code 1 with portraitFrameId tells the caller which portrait frame to open.
        setResult(1, intent);
        finish();
        // Requested after finish to put the window back in portrait during the exit.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops queued content swaps, dialogs and brightness messages so none of them run
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }

        if (uiManager != null) {
            // The shared scene drops this manager unless the portrait screen has set its own again.
            if (MiddlewareProxy.getUiManager() == uiManager) {
                ((AppState) ManagerRegistry.getScene()).setUiManager(null);
            }
            // Destroyed only after it has been removed from the scene.
            uiManager.destroy();
            uiManager = null;
        }
        if (rootView != null) {
            // Detaches the page content views from this activity's frame.
            rootView.removeAllViews();
        }

        super.onDestroy();
        AppLog.logInfo("LandscapeActivity", "onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After gotoPortrait has finished the activity, a portrait change must not start a second
        // switch.
        if (isFinishing()) {
            // finish之后就不再处理
            return;
        }
        AppLog.logInfoWithCaller("LandscapeActivity", "onConfigurationChanged(), newConfig.orientation=" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时不处理
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            boolean needToPortrait = isNeedChangeToPortrait();// 如果当前显示页面不允许当前页面是横屏页面
            AppLog.logInfoWithCaller("LandscapeActivity", "isNeedChangeToPortrait=" + needToPortrait);
            if (needToPortrait) {
                onChangeToPortrait();
            }
        }
    }

    @Override
    public boolean onKeyDown(int e, KeyEvent event) {
        // Back is consumed and handed to the manager, so the framework's default back handling,
        // which would finish the activity, is skipped.
        if (e == KeyEvent.KEYCODE_BACK) { // <-- back key
            BehaviorTracker.noOpInt(4);
            uiManager.onBackKeyDown();
            return true;
        }
        else if (e == KeyEvent.KEYCODE_SEARCH) {
            // Search and menu are only tracked, then passed on to the framework.
            BehaviorTracker.noOpInt(3);
        }
        else if (e == KeyEvent.KEYCODE_MENU)
        {
            BehaviorTracker.noOpInt(5);
        }

        return super.onKeyDown(e, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.logInfo("LandscapeActivity", "onPause");
        // Clears the push host, stops the page and stops real-time data while the screen is
        // hidden; onResume restores the host.
        PushManager3.getInstance().clearHostContext();
        uiManager.pause();
        MiddlewareProxy.requestStopRealTimeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logInfo("LandscapeActivity", "onResume(), orientation="
                + getResources().getConfiguration().orientation);
        //进入到此Activity前必须要求已经获取正常运行必须数据
        if(!((AppState) ManagerRegistry.getScene()).isDataReady()){
            redirectToLogo();
            return;
        }

        PushManager3.getInstance().setHostContext(LandscapeActivity.this);
        Configuration configuration = this.getResources().getConfiguration();
        // Any one of these three conditions refreshes the page, even in portrait; only when all
        // three fail does a portrait screen with a non-curve page switch away.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                || CurveUiHelper.isRuntimeDataReady()
                || MiddlewareProxy.isEnterLandscapeByManual()) {
            uiManager.refreshPage((StockInfoHolder) null);
        }
        else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && isNeedChangeToPortrait()) {
            onChangeToPortrait();
        }
    }

    /**
     * 当前请求跳转到的页面是否能允许其现实在竖屏下，若不允许，则需将该页面转向竖屏
     */
    private boolean isNeedChangeToPortrait() {
        // True when the current page is not a landscape curve page.
        return !CurveUiHelper.isLandscapeCurvePage();
    }

    /**
     * 引导到启动页
     */
    private void redirectToLogo(){
        Intent intent = new Intent(LandscapeActivity.this, AndroidLogoActivity.class);
        // The activity finishes after starting the logo screen, so it leaves the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        AppLog.logError("LandscapeActivity", "Hexin -> onUserLeaveHint==================");
        CommunicationService.updateCommunicationMode(true);
        super.onUserLeaveHint();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.logInfo("LandscapeActivity", "onStop");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.logInfo("LandscapeActivity", "onRestart");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears the push host when state is saved, the same as onPause.
        PushManager3.getInstance().clearHostContext();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(MiddlewareProxy.getUserBehaviorInstance()!=null){
            MiddlewareProxy.getUserBehaviorInstance().recordPageClick(item.getItemId());
        }
        // The selection is always reported as handled.
        uiManager.onMenuItemSelected(menuPageId, item);
        return true;
    }

    /**
     * Runs the UI commands posted by TradeUiManager, keyed by msg.what; progressDialog is shared
     * by the show (13), cancel (15) and dismiss (14) cases.
     */
    class MessageHandler extends Handler {
        public CustomDialog progressDialog = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // toast
                    String body = BundleUtils.getStringOrNull((Bundle) msg.obj, "toastBody");
                    // A missing or empty body shows no toast.
                    if (body != null && !body.equals("")) {
                        ToastUtils.showWithContextDurationGravity(LandscapeActivity.this, body, 4000, 0);
                    }
                    break;
                case 1: { // 切换内容视图
                    ViewGroup view = (ViewGroup) msg.obj;
                    showRootView(view);
                    view.requestFocus();
                    break;
                }
                case 5: // 按id显示对话框
                    // msg.obj must be an Integer dialog id for the activity's showDialog(int).
                    showDialog((Integer) msg.obj);
                    break;
                case 11: // 修改屏幕方向
                    Bundle data = msg.getData();
                    // A missing key yields 0, which Android reads as SCREEN_ORIENTATION_LANDSCAPE.
                    int screenOrientation = BundleUtils.getIntOrZero(data, "screenOrientation");
                    setRequestedOrientation(screenOrientation);
                    break;
                case 23: { // 屏幕亮度
                    int brighten = SharedPrefs.getInt(
                            "electric_setting.dat", "brighten", -1);

                    // The stored value runs from 0 to 255 and is scaled to the window's 0 to 1
                    // range, so 128 gives about 0.50; -1 means no setting, and the window keeps
                    // its default.
                    if (brighten != -1) {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.screenBrightness = ((float) brighten) / 255.0f;
                        getWindow().setAttributes(lp);
                    }
                    break;
                }
                case 8: {
                    StockAction reqData = (StockAction) msg.obj;
                    if (uiManager != null) {
                        uiManager.handleStockAction(reqData);
                    }
                    break;
                }
                case 13: {
                    DialogInterface.OnCancelListener cancelListener = null;
                    // 显示进度框
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        cancelListener = (DialogInterface.OnCancelListener) msg.obj;
                        Bundle locData = msg.getData();
                        String progressDialigBody = BundleUtils.getStringOrNull(
                                locData, "progressDialigBody");
                        progressDialog = DialogFactory.createProgressDialog(LandscapeActivity.this, progressDialigBody);
                        progressDialog.show();
                    }
                    // A listener is attached only to a dialog that was just created.
                    if (cancelListener != null) {
                        progressDialog.setOnCancelListener(cancelListener);
                    }
                    break;
                }
                case 15: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // cancel() also fires the OnCancelListener set in case 13, which dismiss()
                        // in case 14 does not.
                        progressDialog.cancel();
                    }
                    break;
                }
                case 14: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                }
                case 16: {
                    ViewGroup view = (ViewGroup) msg.obj;
                    // Like case 1 but without requesting focus for the new view.
                    setContentView(view);
                    break;
                }
                case 6: {
                    ((Dialog) msg.obj).show();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void showDialog(final BaseTabPage page) {
        // Posted to the handler so the dialog opens from the message queue; page must be a
        // DialogComponent, since it is cast when the runnable runs.
        handler.post(new Runnable() {

            @Override
            public void run() {
                DialogComponent dlg = (DialogComponent) page;
                dlg.recordPageStat().show();
            }
        });
    }

    @Override
    public void showUIController(final BaseTabPage page, int cha) {
        // A null page leaves the current view unchanged.
        if (page == null) {
            return;
        }

        showPageView(page);
    }

    public boolean isLandscapeActivityResume() {
        // Compares the status of the inherited mActivityState with 6.
        return mActivityState.status == 6;
    }

    private void showPageView(BaseTabPage page) {
        final View currView = page.getContentView();
        // A page with no content view leaves the current frame contents in place.
        if (currView == null) {
            return;
        }
        if (rootView != null) {
            rootView.removeAllViews();
            // FILL_PARENT on both axes makes the page fill the whole frame.
            rootView.addView(currView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    @Override
    public boolean isSetStatusTranslucent() {
        // Always reports false to the base activity.
        return false;
    }
}
