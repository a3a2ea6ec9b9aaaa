/*
 * Builds the trade settings page: a change-password row, a user-protocol row, and switches backed
 * by stored preferences. Each switch is set from its stored value before its listener is attached,
 * so the initial setChecked does not reach onCheckedChanged. onCheckedChanged sends each switch,
 * by view id, to a handler that saves the new value and logs an event. For the protocol,
 * requestUserProtocol sends a request, handleProtocolResponse checks the reply, and
 * saveProtocolAndOpen puts the fields into UserSession and opens a web page. The request object is
 * released when the container is removed.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpInactiveContract;
import com.evtanix.android.futures.sp.SpUserActionPersistence;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResponseData;
import unnamed.BinaryMessage;
import unnamed.CapitalFunction011Request;
import unnamed.ClientHtmlJump;
import unnamed.ComponentContainer;
import unnamed.ConditionManager;
import unnamed.CommonKt;
import unnamed.PageHeaderConfig;
import unnamed.SharedPrefs;
import unnamed.PriorityStockAction;
import unnamed.BehaviorTracker;
import unnamed.ResourceUrlManager;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;
import unnamed.ClientInstanceRegistry;
import unnamed.UserSession;

public class TradeInfoSetting extends LinearLayout
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        ComponentContainer {
    /**
     * Created on first use and reused; the listener is assigned again before every request. It is
     * released and nulled in onComponentContainerRemove.
     */
    private CapitalFunction011Request userProtocolRequest;

    public TradeInfoSetting(Context context) {
        super(context);
    }

    public TradeInfoSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // Both rows share this class as click listener; onClick tells them apart by id.
        RelativeLayout rl_changePwd = (RelativeLayout) findViewById(R.id.rl_changePwd);
        RelativeLayout rlUserProtocol = (RelativeLayout) findViewById(R.id.rl_user_protocol);
        rl_changePwd.setOnClickListener(this);
        rlUserProtocol.setOnClickListener(this);
        rlUserProtocol.setVisibility(View.GONE); // 客户信息页中再不再显示此条目
        WeituoAccountManager accountManager = WeituoAccountManager.getInstance();
        WeituoAccount currentAccount = accountManager.getLastLoginAccount();
        // The password row is hidden whenever TradeCalcUtil.isAccountOpen is true for the last
        // logged-in account.
        if (TradeCalcUtil.isAccountOpen(currentAccount)) {
            rl_changePwd.setVisibility(View.GONE);
        } else {
            rl_changePwd.setVisibility(View.VISIBLE);
        }
        SwitchCompat switchCompat = (SwitchCompat) this.findViewById(R.id.heyue_warn_switch);
        // The switch shows the inverse of getNonWarning, and onWarnSwitchToggled saves !state, so
        // "on" in the UI means the non-warning flag is false.
        switchCompat.setChecked(!SpInactiveContract.INSTANCE.getNonWarning());
        switchCompat.setOnCheckedChangeListener(this);

        SwitchCompat chicangliSwitch = (SwitchCompat) this.findViewById(R.id.condition_switch);
        // Defaults to on when nothing has been stored (see getChiCangLineState).
        chicangliSwitch.setChecked(getChiCangLineState());
        chicangliSwitch.setOnCheckedChangeListener(this);

        SwitchCompat scSyncHoldSharesToSelf = (SwitchCompat) this.findViewById(R.id.scSyncHoldSharesToSelf);
        scSyncHoldSharesToSelf.setChecked(SpUserActionPersistence.INSTANCE.getSyncToSelf());
        scSyncHoldSharesToSelf.setOnCheckedChangeListener(this);

        View rlConditionConfirm = this.findViewById(R.id.rlConditionConfirm);
        // The confirm row is shown and wired only when ConditionManager permits. Otherwise its
        // switch gets no listener and keeps its layout state.
        if (ConditionManager.getInstance().isPermitted(false)) {
            rlConditionConfirm.setVisibility(View.VISIBLE);
            SwitchCompat scConditionConfirm = (SwitchCompat) this.findViewById(R.id.scConditionConfirm);
            scConditionConfirm.setChecked(SpUserActionPersistence.INSTANCE.getConditionConfirm());
            scConditionConfirm.setOnCheckedChangeListener(this);
        } else {
            rlConditionConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * Reads and writes the same file/key pair as setChiCangLineState, with true as the default
     * when nothing is stored.
     */
    private boolean getChiCangLineState() {
        return SharedPrefs.getBoolean("sp_name_trade_setting",
                "sp_key_chicang_line_state", true);
    }

    private void setChiCangLineState(boolean state) {
        SharedPrefs.putBoolean("sp_name_trade_setting",
                "sp_key_chicang_line_state", state);
    }

    /**
     * Builds the event name from account mode and state; e.g. simulated with state true gives
     * "monijiaoyi_guanli_chicangxian.open".
     */
    private void logChiCangLineToggle(boolean state) {
        String prefix2 = TradeCalcUtil.isCurrentSimulated() ?
                "monijiaoyi_guanli" : "jiaoyi_guanli";
        String postfix2 = state ? "_chicangxian.open" : "_chicangxian.close";
        BehaviorTracker.logPageToggle(prefix2 + postfix2, false);
    }

    /**
     * click event.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_changePwd) {
            logClick("mima");
            openChangePwd();
        } else if (v.getId() == R.id.rl_user_protocol) {
            logClick("zhanghuxieyi");
            requestUserProtocol();
        }
    }

    /**
     * 更新交易账户密码.
     */
    protected void openChangePwd() {
        // Hands a fixed page action to the middleware; the numbers are passed through as given.
        MiddlewareProxy
                .executorAction(new PriorityStockAction(
                        1,
                        12028,
                        12025));
    }

    private void logClick(String actionParam) {
        BehaviorTracker.logStockAction(1,
                actionParam, null, true);
    }

    /**
     * 请求用户协议.
     */
    private void requestUserProtocol() {
        if (userProtocolRequest == null) {
            userProtocolRequest = new CapitalFunction011Request();
        }
        userProtocolRequest.setListener(this::handleProtocolResponse);
        userProtocolRequest.request();
    }

    /**
     * Every rejection path shows the same permission toast. The reply must be a BinaryMessage with
     * data type 4 or 5, carry a non-empty payload, and report error_code "0".
     */
    private void handleProtocolResponse(ResponseData struct) {
        if (!(struct instanceof BinaryMessage)) {
            showPermissionError();
            return;
        }
        BinaryMessage binaryData = (BinaryMessage) struct;
        if (binaryData.getDataType() != 4
                && binaryData.getDataType() != 5) {
            showPermissionError();
            return;
        }
        // Decodes the bytes with the platform default charset.
        String rawPayload = new String(binaryData.getData());
        if (TextUtils.isEmpty(rawPayload)) {
            showPermissionError();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawPayload);
            // optString returns "" for a missing key, so a reply without error_code is rejected
            // like a non-zero code.
            String statusCode = jsonObject.optString("error_code");
            if (!"0".equals(statusCode)) {
                showPermissionError();
                return;
            }
            JSONArray dataArray = jsonObject.getJSONArray("ex_data");
            // An empty or missing ex_data array, or a missing agreement, starttime or jobid,
            // throws JSONException. That exception is caught below, shown as the permission toast,
            // and logged.
            JSONObject item = dataArray.getJSONObject(0);
            String url = item.getString("agreement");
            String startTime = item.getString("starttime");
            String jobId = item.getString("jobid");
            saveProtocolAndOpen(url, startTime, jobId);
        } catch (JSONException e) {
            showPermissionError();
            CommonKt.logException(e);
        }
    }

    /**
     * With no last-login account it returns quietly, with no toast and no page opened.
     */
    private void saveProtocolAndOpen(String url, String startTime, String jobId) {
        WeituoAccount currentAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (currentAccount == null) {
            return;
        }
        UserSession session = UserSession.getInstance();
        // The key is the three account fields joined with no separator; e.g. "123", "45" and "6"
        // give "123456".
        String jsCaVersion = currentAccount.getAccountNo() + currentAccount.getBranchCode() + currentAccount.getClientId();
        session.putValue(jsCaVersion, startTime);
        session.setUserCode(jobId);
        // A null or empty agreement URL is stored as "0".
        String finalUrl = TextUtils.isEmpty(url) ? "0" : url;
        session.setSessionType(finalUrl);
        session.setTradeEnabled(false);
        ClientHtmlJump.openUrl(
                ResourceUrlManager.getInstance().getStringById(R.string.account_analysis_user_url),
                getContext().getString(R.string.trade_setting_user_protocol),
                12033);
    }

    private void showPermissionError() {
        ToastUtils.showToast(R.string.trade_setting_permission_error);
    }

    @Override
    public void onComponentContainerRemove() {
        if (userProtocolRequest != null) {
            ClientInstanceRegistry.releaseInstanceId(userProtocolRequest);
            userProtocolRequest = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ids not matched below fall through to default and are ignored.
        if (buttonView == null) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.heyue_warn_switch:
                onWarnSwitchToggled(isChecked);
                break;
            case R.id.condition_switch:
                onChiCangLineToggled(isChecked);
                break;
            case R.id.scSyncHoldSharesToSelf:
                onSyncHoldToggled(isChecked);
                break;
            // Logs first, then saves the new value; the stored flag is what later reads see.
            case R.id.scConditionConfirm:
                if (isChecked) {
                    BehaviorTracker.logPageToggle("tjdqueren.open", true);
                } else {
                    BehaviorTracker.logPageToggle("tjdqueren.close", true);
                }
                SpUserActionPersistence.INSTANCE.setConditionConfirm(isChecked);
                break;
            default:
                break;
        }
    }

    private void logJiaziXuanToggle(boolean state) {
        // E.g. state true logs ".jiazixuan.on".
        BehaviorTracker.logPageSimple(".jiazixuan." + (state ? "on" : "off"), true, false);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerForeground() {

    }

    private void onChiCangLineToggled(boolean state) {
        logChiCangLineToggle(state);
        setChiCangLineState(state);
    }

    private void onWarnSwitchToggled(boolean state) {
        // Saved inverted, matching the inversion used when the switch was initialised.
        SpInactiveContract.INSTANCE.setNonWarning(!state);
        BehaviorTracker.logPageSimple("_buhuoyue." + (state ? "open" : "close"), true, false);
    }

    private void onSyncHoldToggled(boolean state) {
        SpUserActionPersistence.INSTANCE.setSyncToSelf(state);
        // Set to true on every toggle, on or off, alongside the value itself.
        SpUserActionPersistence.INSTANCE.setHasSyncToSelf(true);
        logJiaziXuanToggle(state);
    }
}
