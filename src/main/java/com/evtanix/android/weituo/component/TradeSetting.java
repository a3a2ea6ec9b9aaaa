/*
 * Builds a trade settings menu. After inflation it wires every row to one click listener and shows
 * or hides rows based on condition-order permissions and on whether TradeCalcUtil treats the
 * last-login account as open. It also sets up a fingerprint-login switch and registers on EventBus
 * until onComponentContainerRemove. Each click logs a behavior key and then opens a page action
 * through MiddlewareProxy, opens a URL through ClientHtmlJump, shows a confirm dialog, or starts
 * one of two network flows. Account analysis reuses one CapitalFunction011Request and stores its
 * JSON reply in UserSession. The margin row sends a ShortcutRequest, shows a wait dialog and races
 * the reply against a 3-second timeout; both outcomes open BeldaviaActivity.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpUserActionPersistence;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountAnalysisVisibleEvent;
import unnamed.BehaviorTracker;
import unnamed.BinaryMessage;
import unnamed.ClientHtmlJump;
import unnamed.ClientInstanceRegistry;
import unnamed.CapitalFunction011Request;
import unnamed.CommonKt;
import unnamed.ComponentContainer;
import unnamed.ConditionManager;
import unnamed.ConfigUtils;
import unnamed.CustomDialog;
import unnamed.DataPacket;
import unnamed.DialogFactory;
import org.greenrobot.eventbus.EventBus;
import unnamed.FeedbackViewHelper;
import unnamed.FingerprintBindingManager;
import unnamed.FingerprintCheckManager;
import org.greenrobot.eventbus.Subscribe;
import unnamed.PageHeaderConfig;
import unnamed.PriorityStockAction;
import unnamed.ProgressDialog2;
import unnamed.Receiver;
import unnamed.ResourceUrlManager;
import unnamed.ResponseData;
import unnamed.ShortcutRequest;
import unnamed.StockAction;
import unnamed.ThreadUtils;
import unnamed.TitleBarLayouts;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.UserSession;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * 交易设置页面，有转账、历史成交、条件单等功能
 * 
 */
public class TradeSetting extends FrameLayout implements Receiver<ResponseData>,
        View.OnClickListener, ComponentContainer {

    /**
     * Shown by startPermissionFlow. Both receive and onProtocolTimeout dismiss it, and its dismiss
     * listener does the cleanup.
     */
    private ProgressDialog2 waitDialog;
    /**
     * Stays null when the finger-login row exists but login is unavailable, because
     * initFingerLogin returns before assigning it. Every later use checks for null.
     */
    private SwitchCompat fingerLoginSwitch;
    /**
     * Kept so the button handlers can dismiss it and so the foreground refresh can tell that an
     * unbind decision is still pending.
     */
    private CustomDialog fingerDialog;
    private RelativeLayout fingerLoginLayout;
    private RelativeLayout accountAnalysisLayout;
    /**
     * Created on the first analysis tap, reused for later taps, and released in
     * onComponentContainerRemove.
     */
    private CapitalFunction011Request analysisRequest;
    /**
     * Cleared once the wait dialog is dismissed. onProtocolTimeout checks it before unregistering.
     */
    private ShortcutRequest protocolRequest;
    /**
     * 请求超时未返回时执行
     * 具体的执行在onProtocolTimeout
     */
    private final Runnable timeoutTask = () -> onProtocolTimeout();
    /**
     * Filled only when receive gets a DataPacket. On timeout, or for any other reply type,
     * BeldaviaActivity receives whatever value is already here, which is empty at first.
     */
    private String tradeParams = "";

    public TradeSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeSetting(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // Must be balanced by the unregister in onComponentContainerRemove, otherwise EventBus
        // keeps holding this view.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        RelativeLayout transfer = (RelativeLayout) findViewById(R.id.rl_transfer);
        transfer.setOnClickListener(this);
        RelativeLayout tradeQuery = (RelativeLayout) findViewById(R.id.rl_trade_query);
        accountAnalysisLayout = (RelativeLayout) findViewById(R.id.rl_account_analysis);
        accountAnalysisLayout.setOnClickListener(this);
        tradeQuery.setOnClickListener(this);
        RelativeLayout moniTradeQuery = (RelativeLayout) findViewById(R.id.rl_moni_trade_query);
        RelativeLayout queryHistoryBill = (RelativeLayout) findViewById(R.id.rlQueryHistoryBill);
        moniTradeQuery.setOnClickListener(this);
        queryHistoryBill.setOnClickListener(this);
        RelativeLayout moniAccountInfo = (RelativeLayout) findViewById(R.id.rl_moni_trade_AcountInfo);
        moniAccountInfo.setOnClickListener(this);
        RelativeLayout tradeSetting = (RelativeLayout) findViewById(R.id.rl_tradeInfoSetting);
        tradeSetting.setOnClickListener(this);
        findViewById(R.id.exitTextView).setOnClickListener(this);
        RelativeLayout futuresNoticeView = (RelativeLayout) findViewById(R.id.futuresNotice);
        futuresNoticeView.setOnClickListener(this);
        RelativeLayout baoZhengJinView = (RelativeLayout) findViewById(R.id.baoZhengJin);
        baoZhengJinView.setOnClickListener(this);
        findViewById(R.id.rl_tradeBusiness).setOnClickListener(this);
        // Visibility of the business row comes from the show_trade_business boolean resource, not
        // from the account.
        findViewById(R.id.rl_tradeBusiness).setVisibility(getResources().getBoolean(R.bool.show_trade_business) ? VISIBLE : GONE);
        // initFingerLogin must run before updateItemVisibility, because the open-account branch
        // hides fingerLoginLayout and needs that field assigned.
        initFingerLogin();
        updateItemVisibility(transfer, tradeQuery, futuresNoticeView, baoZhengJinView, queryHistoryBill, moniAccountInfo);
    }

    private void updateItemVisibility(View transfer, View tradeQuery, View futuresNoticeView, View baoZhengJinView, View queryHistoryBill, View moniAccountInfo) {
        RelativeLayout conditionEntry = (RelativeLayout) findViewById(R.id.rl_condition);
        TextView conditionTitle = (TextView) findViewById(R.id.conditionTextView);
        conditionEntry.setOnClickListener(this);
        RelativeLayout profitLossEntry = (RelativeLayout) findViewById(R.id.rl_profit_loss);
        profitLossEntry.setOnClickListener(this);
        // The profit/loss row is gated by isAllowed and the condition row by isPermitted, each
        // called with false.
        if (ConditionManager.Companion.getInstance().isAllowed(false)) {
            profitLossEntry.setVisibility(VISIBLE);
        } else {
            profitLossEntry.setVisibility(GONE);
        }
        if (ConditionManager.Companion.getInstance().isPermitted(false)) {
            conditionEntry.setVisibility(VISIBLE);
        } else {
            conditionEntry.setVisibility(GONE);
        }
        ImageView conditionTip = (ImageView) findViewById(R.id.ivTipCondition);
        TextView profitLossTitle = (TextView) findViewById(R.id.profit_lossTextView);
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        // When isAccountOpen is true, trade query, notice, margin and finger-login rows are hidden
        // and history bill and account info are shown. Transfer is hidden for the simulated-game account.
        // In the other branch transfer is always shown.
        if (TradeCalcUtil.isAccountOpen(account)) {
            FeedbackViewHelper.setFeedbackTitle(findViewById(R.id.help_and_feedback), R.id.component_help_and_feedback);
            conditionTitle.setText(R.string.condition_title2);
            profitLossTitle.setText(R.string.profit_loss_title2);
            // Each account kind keeps its own "tip still pending" flag, and hideConditionTip
            // clears the matching one.
            if (!SpUserActionPersistence.INSTANCE.getConditionMoniTip()) {
                conditionTip.setVisibility(GONE);
            } else {
                conditionTip.setImageResource(ThemeManager.getDrawableRes(R.drawable.trade_setting_condition_tip2));
            }
            tradeQuery.setVisibility(GONE);
            futuresNoticeView.setVisibility(GONE);
            baoZhengJinView.setVisibility(GONE);
            if (fingerLoginLayout != null) {
                fingerLoginLayout.setVisibility(GONE);
            }
            queryHistoryBill.setVisibility(VISIBLE);
            moniAccountInfo.setVisibility(VISIBLE);
            // The account is dereferenced here, in the branch where isAccountOpen accepted it.
            if (account.isDefaultBranch()) {
                transfer.setVisibility(GONE);
            } else {
                transfer.setVisibility(VISIBLE);
            }
        } else {
            conditionTitle.setText(R.string.condition_title);
            profitLossTitle.setText(R.string.profit_loss_title);
            if (!SpUserActionPersistence.INSTANCE.getConditionTip()) {
                conditionTip.setVisibility(GONE);
            } else {
                conditionTip.setImageResource(ThemeManager.getDrawableRes(R.drawable.trade_setting_condition_tip));
            }
            transfer.setVisibility(VISIBLE);
            tradeQuery.setVisibility(VISIBLE);
            futuresNoticeView.setVisibility(VISIBLE);
            baoZhengJinView.setVisibility(VISIBLE);
            queryHistoryBill.setVisibility(GONE);
            moniAccountInfo.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Runs before every dispatched touch, so the first tap anywhere also dismisses the tip.
        // The touch is still delivered normally.
        hideConditionTip();
        return super.dispatchTouchEvent(motionEvent);
    }

    private void hideConditionTip() {
        ImageView conditionTip = (ImageView) findViewById(R.id.ivTipCondition);
        // isShown is also false when an ancestor is hidden. The early return keeps the persisted
        // flag from being written on every later touch.
        if (!conditionTip.isShown()) {
            return;
        }
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        conditionTip.setVisibility(View.GONE);
        if (TradeCalcUtil.isAccountOpen(account)) {
            SpUserActionPersistence.INSTANCE.setConditionMoniTip(false);
        } else {
            SpUserActionPersistence.INSTANCE.setConditionTip(false);
        }
    }

    /**
     * The account analysis entry is shown on every foreground unless the account is a branch
     * (YYB-flagged) one, as the trade menu's item has it.
     */
    private void hideAccountAnalysisEntry() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        // A null last-login account also leaves the entry visible.
        accountAnalysisLayout.setVisibility(account == null || !account.isYYBFlagged() ? VISIBLE : GONE);
    }

    private void initFingerLogin() {
        fingerLoginLayout = (RelativeLayout) findViewById(R.id.finger_login);
        if (fingerLoginLayout != null) {
            // With no account, an invalid client id, or no fingerprint support, the row is hidden
            // and the switch is never wired.
            if (!isFingerLoginAvailable()) {
                fingerLoginLayout.setVisibility(View.GONE);
                return;
            }
        }
        fingerLoginSwitch = (SwitchCompat) findViewById(R.id.finger_login_checkout_btn);
        if (fingerLoginSwitch != null) {
            // The initial state is set before the listener is attached, so setting it does not
            // trigger onFingerLoginChanged.
            boolean fingerLogin = FingerprintBindingManager.getInstance().isCurrentAccountBound();
            fingerLoginSwitch.setChecked(fingerLogin);
            fingerLoginSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onFingerLoginChanged(buttonView, isChecked);
                }
            );
        }
    }

    private void onFingerLoginChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the switch for an account that is already bound does nothing. For an unbound
        // account it opens the enable page when a fingerprint is enrolled and the device is
        // secure. Otherwise a dialog appears whose callback always turns the switch back off,
        // whatever the user chose.
        if (isChecked) {
            if (!FingerprintBindingManager.getInstance().isCurrentAccountBound()) {
                BehaviorTracker.logStockAction(1, "zwdenglukai", null, true);
                if (FingerprintCheckManager.getInstance().hasEnrolledFingerprint() && FingerprintCheckManager.getInstance().isDeviceSecure()) {
                    openFingerLoginEnable();
                } else {
                    String msg = getResources().getString(R.string.revise_notice);
                    String okText = getResources().getString(R.string.ok_str);
                    String gotoText = getResources().getString(R.string.finger_fuc_not_start);
                    FingerprintCheckManager.getInstance().showConfirmDialog(getContext(), msg, null, okText, gotoText,
                            confirmed -> resetFingerSwitch(confirmed));
                }
            }
        } else {
            // Unchecking a bound account only asks for confirmation. The dialog's buttons decide
            // the final switch state and whether the binding is removed.
            if (FingerprintBindingManager.getInstance().isCurrentAccountBound()) {
                showFingerUnbindDialog();
                BehaviorTracker.logStockAction(1, "zwdengluguan", null, true);
            }
        }
    }

    private void resetFingerSwitch(boolean confirmed) {
        // setChecked(false) calls onFingerLoginChanged again with false. The account is still
        // unbound, so that branch does nothing.
        fingerLoginSwitch.setChecked(false);
        BehaviorTracker.logStockAction(1, "jiaoyi_guanli_zhiwenweikaiqi.queren", null, false);
    }

    private boolean isFingerLoginAvailable() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account == null) {
            return false;
        }
        String clientId = account.getClientId();
        // The ConfigUtils client-id check comes before asking about device fingerprint support.
        if (!ConfigUtils.isValidClientId(clientId)) {
            return false;
        }
        return FingerprintCheckManager.getInstance().isFingerprintSupported();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_transfer) {
            logAction("zhuanzhang");
            openTransfer();
        } else if (v.getId() == R.id.rl_account_analysis) {
            logAction("zhanghufx");
            requestAccountAnalysis();
        } else if (v.getId() == R.id.rl_trade_query) {
            logAction("zhangdancx");
            openTradeQuery();
        } else if (v.getId() == R.id.rl_moni_trade_query) {
            logAction("lscjjl");
            openSimulatedQuery();
        } else if (v.getId() == R.id.rl_moni_trade_AcountInfo) {
            logAction("zhxq");
            ClientHtmlJump.openUrl(
                    ResourceUrlManager.getInstance().getStringById(R.string.imitate_trade_url_account_info),
                    getContext().getString(R.string.trade_setting_moni_account_info), 2998);
        } else if (v.getId() == R.id.rl_tradeInfoSetting) {
            logAction("shezhi");
            openTradeSettings();
        } else if (v.getId() == R.id.exitTextView) {
            logAction("tuichu");
            confirmExit();
        } else if (v.getId() == R.id.baoZhengJin) {
            logAction("bzjjkzx");
            startPermissionFlow();
        } else if (v.getId() == R.id.futuresNotice) {
            logAction("tongzhi");
            WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
            // The notice URL needs an account number, so the click is dropped without one. The URL
            // template is filled with the broker id first and the account number second.
            if (account == null || TextUtils.isEmpty(account.getAccountNo())) {
                return;
            }
            ClientHtmlJump.openUrl(String.format(ResourceUrlManager.getInstance().getStringById(R.string.futures_notice), account.getAccountInfo().getBrokerId(), account.getAccountNo()),
                    getContext().getString(R.string.trade_setting_futures_notice), 12033);
        } else if (v.getId() == R.id.rl_condition) {
            logAction("tiaojiandan");
            // The same entry point serves both rows: true opens condition orders and false opens
            // profit/loss.
            ConditionManager.getInstance().prepareAndStart(null, true);
        } else if (v.getId() == R.id.rl_profit_loss) {
            logAction("zhiyingzhisun");
            ConditionManager.getInstance().prepareAndStart(null, false);
        } else if (v.getId() == R.id.rlQueryHistoryBill) {
            logAction("lszdcx");
            openBillHistory();
        } else if (v.getId() == R.id.rl_tradeBusiness) {
            ClientHtmlJump.openUrl(ResourceUrlManager.getInstance().getStringById(R.string.trade_business),
                getContext().getString(R.string.trade_business_info), 2998);
        }
    }

    /**
     * Every row click is recorded with action type 1 and the trailing flag set to true.
     */
    private void logAction(String str) {
        BehaviorTracker.logStockAction(1, str, null, true);
    }

    private void recordExit() {
        BehaviorTracker.logPageToggle("tuichu", true);
    }

    /**
     * 跳转至转账页
     */
    protected void openTransfer() {
        PriorityStockAction action = new PriorityStockAction(1, 12020, 12021);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 跳转至查询页
     */
    protected void openQueryPage() {
        StockAction action = new StockAction(1, 12040);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 跳转至账单查询页
     */
    protected void openTradeQuery() {
        // Any exception from building or running this action is logged and swallowed, so the tap
        // does nothing visible.
        try {
            PriorityStockAction action = new PriorityStockAction(1,
                    12009, 12027);
            MiddlewareProxy.executorAction(action);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TradeSetting", e.getStackTrace().toString());
        }
    }

    /**
     * 跳转至历史对帐单页
     */
    private void openBillHistory() {
        StockAction action = new StockAction(1, 12039);
        MiddlewareProxy.executorAction(action);
    }
    
    /**
     * 跳转至模拟交易查询页
     */
    protected void openSimulatedQuery() {
        StockAction action = new StockAction(1, 12036);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 跳转至功能设置页
     */
    private void openTradeSettings() {
        StockAction action = new StockAction(1, 10003);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 登录设置
     */
    private void openFingerLoginEnable() {
        StockAction action = new StockAction(1, 12034);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * The factory takes the cancel text before the ok text. If it returns null, nothing is shown
     * and the user stays logged in.
     */
    private void confirmExit() {
        String title = this.getContext().getResources().getString(R.string.notice);
        String msg = this.getContext().getResources().getString(R.string.trade_exit_confirm);
        String okText = this.getContext().getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        String cancelText = this.getContext().getResources().getString(R.string.button_cancel);
        Dialog dialog = DialogFactory.createWeituoConfirmDialog(this.getContext(), title, msg, cancelText, okText);
        if (dialog == null) {
            return;
        }
        Button ok = (Button) dialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(view -> onExitConfirmed(dialog, view));
        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(view -> onExitCancelled(dialog, view));
        dialog.show();
    }

    /**
     * The exit is recorded before logout runs.
     */
    private void onExitConfirmed(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        recordExit();
        WeituoAccountManager.getInstance().logout();
    }

    /**
     * Static because it only needs the dialog passed in.
     */
    private static void onExitCancelled(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showFingerUnbindDialog() {
        String title = this.getContext().getResources().getString(R.string.revise_notice);
        String msg = this.getContext().getResources().getString(R.string.finger_unbind);
        String okText = this.getContext().getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        String cancelText = this.getContext().getResources().getString(R.string.button_cancel);
        fingerDialog = DialogFactory.createWeituoConfirmDialog(this.getContext(), title, msg, cancelText, okText);
        if (fingerDialog == null) {
            return;
        }
        Button ok = (Button) fingerDialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(view -> onFingerUnbindConfirmed(view));
        Button cancel = (Button) fingerDialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(view -> onFingerUnbindCancelled(view));
        // Not cancelable, because a back-key dismissal would run neither handler and would leave
        // the switch off while the binding remains.
        fingerDialog.setCancelable(false);
        fingerDialog.show();
    }

    private void onFingerUnbindConfirmed(View view) {
        if (fingerDialog != null) {
            fingerDialog.dismiss();
        }
        if (fingerLoginSwitch != null) {
            // The user has already unchecked the switch, so this setChecked makes no change and
            // fires no listener. The binding is then removed for the current user and last-login
            // account.
            fingerLoginSwitch.setChecked(false);
        }
        FingerprintBindingManager.getInstance().removeBinding(MiddlewareProxy.getUserId(),
                WeituoAccountManager.getInstance().getLastLoginAccount());
        BehaviorTracker.logStockAction(1, "jiaoyi_guanli_zhiwenguanbi.queren", null, false);
    }

    private void onFingerUnbindCancelled(View view) {
        if (fingerDialog != null) {
            fingerDialog.dismiss();
        }
        if (fingerLoginSwitch != null) {
            // Re-checking the switch calls onFingerLoginChanged with true. The account is still
            // bound, so nothing more happens.
            fingerLoginSwitch.setChecked(true);
        }
        BehaviorTracker.logStockAction(1, "jiaoyi_guanli_zhiwenguanbi.quxiao", null, false);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
		// Only a simulated account gets a custom centered title, tagged "1001". Every other
		// account returns null.
		if (TradeCalcUtil.isCurrentSimulated()) {
			PageHeaderConfig res = new PageHeaderConfig();
			String txt = getResources().getString(R.string.moni_future_moni_trade_setting_title);
			TextView middle = (TextView) TitleBarLayouts.createMiddleTitle(getContext(), txt);
			middle.setTag("1001");
			middle.setContentDescription(txt);
			res.setCenterView(middle);
			return res;
		} else {
			return null;
		}
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
        hideAccountAnalysisEntry();
        // Syncing is skipped while the unbind dialog is open, so the switch keeps the off state
        // the user is deciding about.
        if (fingerDialog == null || !fingerDialog.isShowing()) {
            if (fingerLoginSwitch != null && fingerLoginSwitch.getVisibility() == View.VISIBLE) {
                boolean fingerLogin = FingerprintBindingManager.getInstance().isCurrentAccountBound();
                fingerLoginSwitch.setChecked(fingerLogin);
            }
        }
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {
        // The analysis request's instance id is released before the tip is hidden and the EventBus
        // registration is removed.
        if (analysisRequest != null) {
            ClientInstanceRegistry.releaseInstanceId(analysisRequest);
            analysisRequest = null;
        }
        hideConditionTip();
        EventBus.getDefault().unregister(this);
    }
    

    @Override
    public boolean onMenuItemSelected(MenuItem arg0) {
        return false;
    }

    private void requestAccountAnalysis() {
        if (analysisRequest == null) {
            analysisRequest = new CapitalFunction011Request();
        }
        // The listener is reset on every tap before the request is sent, so each reply goes to
        // onProtocolResponse.
        analysisRequest.setListener(data -> onProtocolResponse(data));
        analysisRequest.request();
    }

    private void onProtocolResponse(final ResponseData data) {
        if (!(data instanceof BinaryMessage)) {
            showPermissionError();
            return;
        }
        BinaryMessage msg = (BinaryMessage) data;
        // Only types 4 and 5 are accepted; anything else shows the permission error.
        if (msg.getType() != 4
                && msg.getType() != 5) {
            showPermissionError();
            return;
        }
        // The bytes are decoded with the platform default charset. An empty result is treated as a
        // permission error.
        String jsonStr = new String(msg.getData());
        if (TextUtils.isEmpty(jsonStr)) {
            showPermissionError();
        } else {
            try {
                JSONObject jObject = new JSONObject(jsonStr);
                // optString returns an empty string when error_code is missing, so a missing code
                // also fails the "0" check.
                String errorCode = jObject.optString("error_code");
                if (!"0".equals(errorCode)) {
                    showPermissionError();
                    return;
                }
                JSONArray exData = jObject.getJSONArray("ex_data");
                // Only the first ex_data element is read. An empty array or a missing key throws
                // JSONException, which the catch turns into the error toast. For example,
                // error_code "0" with agreement "1" ends in openQueryPage.
                JSONObject obj = exData.getJSONObject(0);
                String agreement = obj.getString("agreement");
                String starttime = obj.getString("starttime");
                String jobId = obj.getString("jobid");
                saveProtocolInfo(agreement, starttime, jobId);
            } catch (JSONException e) {
                showPermissionError();
                CommonKt.logException(e);
            }
        }
    }
    
	private void showPermissionError() {
        ToastUtils.showResId(R.string.trade_setting_permission_error);
    }

    /**
     * A request is sent, a wait dialog is shown, and a 3000 ms timeout is started. Either receive
     * or onProtocolTimeout then dismisses the dialog and opens BeldaviaActivity.
     */
    private void startPermissionFlow() {
        // This view is the Receiver, so the reply arrives in receive.
        protocolRequest = new ShortcutRequest(this);
        protocolRequest.request();
        waitDialog = new ProgressDialog2(getContext(), R.style.HXNoMessageDialogStyle);
        waitDialog.setOnDismissListener(dialog -> onWaitDismissed(dialog));
        waitDialog.show();
        // If no reply arrives within 3000 ms, timeoutTask runs onProtocolTimeout.
        ThreadUtils.postDelayed(timeoutTask, 3000L);
    }

    private void onWaitDismissed(DialogInterface dialog) {
        // Runs on both the reply path and the timeout path, because both dismiss the wait dialog.
        // It cancels any pending timeout and releases the request's instance id.
        ThreadUtils.removeCallbacks(timeoutTask);
        ClientInstanceRegistry.releaseInstanceId(protocolRequest);
        protocolRequest = null;
    }

    private void onProtocolTimeout() {
        waitDialog.dismiss();
        // If the request is still held, it is unregistered and dropped before the activity opens.
        if (protocolRequest != null) {
            protocolRequest.unregister();
            protocolRequest = null;
        }
        openBeldaviaActivity();
    }

    private void openBeldaviaActivity() {
        Intent intent = new Intent(getContext(), BeldaviaActivity.class);
        intent.putExtra("param", tradeParams);
        getContext().startActivity(intent);
    }

    @Override
    public void receive(ResponseData response) {
        // The timeout is cancelled first, so it cannot also fire and open the activity a second
        // time.
        ThreadUtils.removeCallbacks(timeoutTask);
        if (response instanceof DataPacket) {
            DataPacket dataPacket = (DataPacket) response;
            String mUserId = dataPacket.getFieldValue(2295);
            String companyID = dataPacket.getFieldValue(2305);
            String keyid = dataPacket.getFieldValue(2306); 
            String passwd = dataPacket.getFieldValue(2307);
            // The four packet fields are joined as companyID=…&userid=…&keyid=…&passwd=… in that
            // order, and the activity receives that string as its "param" extra.
            tradeParams = "companyID=" + companyID + "&userid=" + mUserId + "&keyid="
                    + keyid + "&passwd=" + passwd;
        }
        waitDialog.dismiss();
        openBeldaviaActivity();
    }
    
    /**
     * 保存协议请求返回的内容
     * @param session 协议状态，为空时按"0"处理
     * @param endTime 协议时间
     * @param jobId 返回的jobid
     */
    private void saveProtocolInfo(String session, String endTime, String jobId) {
        // endTime is stored under the current account key, jobId becomes the user code, and
        // session becomes the session type. Session "0" enables trading and opens the user guide
        // URL, "1" opens the query page, and any other value is only stored.
        if (TextUtils.isEmpty(session)) {
            session = "0";
        }
        String acckey = UserSession.getInstance().getAccountKey();
        UserSession.getInstance().putValue(acckey, endTime);
        UserSession.getInstance().setUserCode(jobId);
        UserSession.getInstance().setSessionType(session); 
        if ("0".equals(session)) {
            UserSession.getInstance().setTradeEnabled(true);
            ClientHtmlJump.openUrl(
                    ResourceUrlManager.getInstance().getStringById(
                            R.string.account_analysis_user_guide),getContext().getString(R.string.trade_setting_user_protocol),
                    12033);
        } else if ("1".equals(session)) {
            openQueryPage();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAccountAnalysisVisible(AccountAnalysisVisibleEvent event) {
    }

}
