/*
 * Action buttons for a single instrument's page. bindViews makes this class the click listener of
 * each child it finds, and onClick dispatches by view id to one of several actions. These are the
 * flash order panel, adding the instrument to or removing it from the self-stock list, a bottom
 * "more" dialog, a jump to frame 2104, line drawing, and landscape mode. Every handler reads the
 * stockInfo field, which parseRuntimeParam sets from an EQBasicStockInfo payload before it
 * refreshes which buttons are visible. onForeground registers for self-stock callbacks, onRemove
 * unregisters, and syncSelfStockSuccess reposts the visibility refresh onto the view's queue.
 */
package com.evtanix.android.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.library.DrawableTextView;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.util.HexinUtils;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ComponentLifecycle;
import unnamed.CustomDialog;
import unnamed.DataReceiver;
import unnamed.FlashOrderManager;
import unnamed.LandscapeSwitcher;
import unnamed.MarketDataAction;
import unnamed.MainContractManager;
import unnamed.PendingAction;
import unnamed.ResponseData;
import unnamed.SelfStockListener;
import unnamed.AppLog;
import unnamed.SharedPrefs;
import unnamed.StartActivityAction;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.VersionControl;

public class GGButton extends LinearLayout implements View.OnClickListener, ComponentLifecycle, DataReceiver, SelfStockListener {
    public static final String TAG = "baojia";
    /**
     * Time in milliseconds of the last accepted landscape click; it starts at 0, so the first
     * click always passes the 2000 ms gate.
     */
    private long lastLandscapeClickTime = 0;
    /**
     * The "more" dialog, kept so that a second tap while it shows is ignored, the cancel button
     * can dismiss it and onBackground can close it.
     */
    private Dialog dialog;
    private View xiadanView;
    private View addSelfcodeView;
    private View deleteSelfcodeView;
    private View huaxianView;
    private View moreView;
    private View landscapeView;
    /**
     * Window height, fetched only while still 0 by showMoreDialog.
     */
    private int windowHeight;

    /**
     * 页面的基本信息
     * (该页面展示数据的股票id name market)
     */
    private EQBasicStockInfo stockInfo;

    public GGButton(Context context) {
        super(context);
    }

    public GGButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The code defaults to an empty string so that, with no stockInfo set, the isEmpty checks
        // below skip the add and delete actions.
        String code = "";
        if (stockInfo != null) {
            code = stockInfo.getCode();
            String realName = stockInfo.getName();
        }

        switch (viewId) {
            case R.id.xiadan:
                placeOrder(v);
                break;
            case R.id.addselfcode:
                // A temporary user is redirected through a StartActivityAction instead of changing
                // the list; the delete branch has the same guard.
                if (MiddlewareProxy.isUserInfoTemp()) {
                    MiddlewareProxy.executorAction(new StartActivityAction(1, 0, false));
                    return;
                }
                if (!TextUtils.isEmpty(code)) {
                    BehaviorTracker.logStockClick(1, "fenshi.jiazixuan", stockInfo);
                    // The list is capped: with 600 or more entries a toast reports the limit and
                    // nothing is added; otherwise the code is added and the buttons swap so only
                    // delete shows.
                    if (MiddlewareProxy.getSelfStockInfoSize() >= 600) {
                        ToastUtils.showResId(R.string.selfcode_reach_max);
                    } else {
                        MiddlewareProxy.addSelfcode(stockInfo);
                        addSelfcodeView.setVisibility(View.GONE);
                        deleteSelfcodeView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.deleteselfcode:
                if (MiddlewareProxy.isUserInfoTemp()) {
                    MiddlewareProxy.executorAction(new StartActivityAction(1, 0, false));
                    return;
                }
                // Unlike the add branch, this tracking event is logged before the empty-code
                // check, so it fires even when no stockInfo is set.
                BehaviorTracker.logStockAction(1, "fenshi.shanzixuan", stockInfo, true);
                if (!TextUtils.isEmpty(code)) {
                    MiddlewareProxy.deleteSelfcode(code);
                    addSelfcodeView.setVisibility(View.VISIBLE);
                    deleteSelfcodeView.setVisibility(View.GONE);
                }
                break;
            case R.id.more:
                // Records in shared preferences, under this file name and key, that the more
                // button has been tapped.
                SharedPrefs.putBoolean("sp_name_ggbutton_more_red_tip_gone",
                        "sp_key_ggbutton_more_red_tip_gone", true);
                BehaviorTracker.logPageToggle("gengduo", true);
                showMoreDialog(code);
                break;
            case R.id.ggbutton_prewarning:
                sendPrewarning(false);
                break;
            case R.id.ggbutton_cancel:
                // The field stays assigned after dismissal; showMoreDialog decides by isShowing,
                // not by null, whether to build a new dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }
                BehaviorTracker.logPageToggle("gengduo.quxiao", true);
                break;

            case R.id.huaxian_rukou: // 划线
                // 进入划线
                BehaviorTracker.logStockAction(1, "fenshi.huaxian", stockInfo, false);
                // The landscape curve page enters drawing mode once on this flag (its onForeground).
                MiddlewareProxy.getmRuntimeDataManager().setFirstLoad(true);

                Hexin hexin = MiddlewareProxy.getHexin();
                // Without the Hexin instance or its tabUIManager the orientation change is
                // skipped, but the first-load flag set above stays true.
                if (hexin == null || Hexin.tabUIManager == null) {
                    break;
                }
                hexin.onChangeToLandscape();
                break;
            case R.id.landscape:
                // ignore repeated clicks within 2 seconds
                if (System.currentTimeMillis() - lastLandscapeClickTime > 2000) {
                    enterLandscape(v);
                    // The time is taken after enterLandscape returns, so the 2-second window
                    // starts from the end of the switch request.
                    lastLandscapeClickTime = System.currentTimeMillis();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Both manual-landscape flags are set before LandscapeSwitcher is asked to rotate with the
     * current stock, so they are already true when the switch runs.
     */
    private void enterLandscape(View v) {
        BehaviorTracker.logStockNamed("fenshi.quanping", stockInfo, false);
        MiddlewareProxy.setEnterLandscapeByManual(true);

        MiddlewareProxy.setInLandscapeByManual(true);
        LandscapeSwitcher.switchOrientation(true, stockInfo);


    }

    /**
     * The tracking event is logged even when stockInfo is null; only after that does the method
     * return without showing the flash order panel, which receives this view as its listener
     * argument.
     */
    private void placeOrder(View v) {

        BehaviorTracker.logStockNamed("fenshi.xiadan", stockInfo, false);
        if (stockInfo == null)
            return;
        FlashOrderManager manager = FlashOrderManager.getInstance();
        manager.showFlashOrder(getContext(), stockInfo, this);
    }

    /**
     * Builds a full-width dialog anchored to the bottom that holds the more panel, and returns
     * early if one is already showing. A BadTokenException from show, raised when the window token
     * is no longer valid, is printed instead of crashing.
     */
    private void showMoreDialog(String code) {
        if (windowHeight == 0) {
            windowHeight = HexinUtils.getWindowHeight();
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        View morePageView = createMoreView(code);
        // create dialog...
        dialog = new CustomDialog(getContext(), R.style.JiaoYiDialog);
        dialog.setContentView(morePageView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // set the layout...
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // set the animation...
        lp.windowAnimations = android.R.style.Animation_Dialog;
        // in order to make view occupies the full screen....
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Applies the edited width, height, gravity and animation to the dialog window before it
        // is shown.
        window.setAttributes(lp);
        // show the dialog...
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the more panel without a parent and routes its pre-warning and cancel taps back to
     * onClick, which handles them by id.
     */
    private View createMoreView(String code) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_ggbutton_more, null);
        DrawableTextView prewarningView = (DrawableTextView) view.findViewById(R.id.ggbutton_prewarning);
        TextView cancelView = (TextView) view.findViewById(R.id.ggbutton_cancel);
        cancelView.setOnClickListener(this);
        prewarningView.setOnClickListener(this);
        return view;
    }

    /**
     * Does nothing without stockInfo or with an empty code. isDirectly only picks which tracking
     * event name and flag are sent, and the one call in this class passes false.
     */
    private void sendPrewarning(boolean isDirectly) {
        if (stockInfo == null) {
            return;
        }
        String stockcode = stockInfo.getCode();
        String stockName = stockInfo.getName();
        if (TextUtils.isEmpty(stockcode)) {
            return;
        }
        // The market that the middleware reports for the code wins; the stock's own market is the
        // fallback when that value is null or empty.
        String marketId = MiddlewareProxy.getStockMarket(stockcode);
        if (marketId == null || "".equals(marketId)) {
            marketId = stockInfo.getMarket();
        }
        if (isDirectly) {
            BehaviorTracker.sendEvent(1, "fenshi_tixing.yujing", false, null, stockInfo, new CbasJumpPageModel(
                    String.valueOf(2104)));
        } else {
            BehaviorTracker.sendEvent(1, "fenshi.yujing", true, null, stockInfo, new CbasJumpPageModel(
                    String.valueOf(2104)));
        }
        // The pending parameter is attached before execution, so the target frame receives a fresh
        // EQBasicStockInfo with the resolved market.
        MarketDataAction action = new MarketDataAction(1, 2104, (byte) 1, 0);
        EQBasicStockInfo info = new EQBasicStockInfo(stockName, stockcode, marketId);

        action.setParam(new PendingAction(21, info));
        MiddlewareProxy.executorAction(action);
    }

    /**
     * Children exist only once inflation has finished, so the lookups run here rather than in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Each optional button is looked up by id and given this class as listener only when present,
     * so a layout may leave some out.
     */
    private void bindViews() {
        xiadanView = findViewById(R.id.xiadan);
        if (xiadanView != null) {
            xiadanView.setOnClickListener(this);
        }
        addSelfcodeView = findViewById(R.id.addselfcode);
        if (addSelfcodeView != null) {
            addSelfcodeView.setOnClickListener(this);
        }
        deleteSelfcodeView = findViewById(R.id.deleteselfcode);
        if (deleteSelfcodeView != null) {
            deleteSelfcodeView.setOnClickListener(this);
        }
        huaxianView = findViewById(R.id.huaxian_rukou);
        if (huaxianView != null) {
            huaxianView.setOnClickListener(this);
        }

        moreView = findViewById(R.id.more);
        if (moreView != null) {
            moreView.setOnClickListener(this);
        }
        landscapeView = findViewById(R.id.landscape);
        if (landscapeView != null) {
            landscapeView.setOnClickListener(this);
        }
        findViewById(R.id.ggbutton_prewarning).setOnClickListener(this);
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    /**
     * onRemove unregisters and onBackground does not, so syncSelfStockSuccess callbacks keep
     * arriving while the page is in the background.
     */
    @Override
    public void onForeground() {
        MiddlewareProxy.addSelfStockChangeListener(this);
    }

    /**
     * Closes the more dialog and the shared flash order panel when the page leaves the foreground,
     * so neither stays open after a page switch.
     */
    @Override
    public void onBackground() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppLog.logDebug("FlashOrderManager", " onBackground");
        FlashOrderManager manager = FlashOrderManager.getInstance();
        manager.dismiss();
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onRemove() {
        MiddlewareProxy.removeSelfStockChangeListener(this);
    }

    /**
     * Payloads other than EQBasicStockInfo are ignored and leave stockInfo and the buttons
     * unchanged.
     */
    @Override
    public void parseRuntimeParam(ActionArgs data) {

        Object obj = data.getPayload();
        if (obj instanceof EQBasicStockInfo) {
            stockInfo = (EQBasicStockInfo) obj;
            initGGButtonView();
        }
    }

    @Override
    public void request() {
    }

    /**
     * The order button shows only when three things hold. A stock is set, its market and code pass
     * either the trade-code check or the main-contract check, and isSourceIdAllowed returns false.
     * Add and delete are exclusive: a user who is not temporary and whose list holds the code sees
     * delete only, and everyone else sees add only.
     */
    public void initGGButtonView() {
        boolean showXiaDan = false;
        if (stockInfo != null
                && (TradeCalcUtil.isValidTradeCode(stockInfo.getMarket(), stockInfo.getCode()) || MainContractManager
                .isMainContractStock(stockInfo.getCode(), stockInfo.getMarket())) && !VersionControl.isSourceIdAllowed()) {
            showXiaDan = true;

        }
        if (xiadanView != null) {
            xiadanView.setVisibility(showXiaDan ? View.VISIBLE : View.GONE);
        }

        boolean selfStock = false;
        if (!MiddlewareProxy.isUserInfoTemp() && MiddlewareProxy.isSelfStock(stockInfo.getCode())) { //处于登录状态并且是自选股
            selfStock = true;
        }
        addSelfcodeView.setVisibility(selfStock ? View.GONE : View.VISIBLE);
        deleteSelfcodeView.setVisibility(selfStock ? View.VISIBLE : View.GONE);

    }

    @Override
    public void selfStockChange(boolean success, String message) {
    }

    /**
     * The refresh is posted to this view's queue so the visibility changes run on the UI thread,
     * and it is skipped while no stock is set.
     */
    @Override
    public void syncSelfStockSuccess() {
        if (stockInfo != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    initGGButtonView();
                }
            });
        }
    }

    @Override
    public void receive(ResponseData nd) {

    }

    /**
     * Back is offered to the flash order panel first; when handleKeyDown returns true the key is
     * consumed, and otherwise normal view handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FlashOrderManager manager = FlashOrderManager.getInstance();
            if (manager.handleKeyDown(keyCode))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public int OnNotifyProcess(String selfStock) {
        return 0;
    }
}
