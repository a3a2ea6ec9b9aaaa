/*
 * Runs the fingerprint-login binding flow for the last logged-in trading account. The bind button
 * stays locked until the protocol checkbox is checked. Tapping it checks that a fingerprint is
 * enrolled and the device is secure, then shows a FingerprintAuthController whose success callback
 * starts the binding. Binding either creates an AccountBindingManager holder with this page as
 * listener, or dispatches action 12035 when the account has no seat code; the result callbacks
 * then save the bindings and leave the page, or report the failure. The hardware back key and the
 * title-bar back action both open a close-confirm dialog, and the holder is released when the
 * container is removed.
 */
package com.evtanix.android.weituo.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.TitleBar;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AccountBindingManager;
import unnamed.WeituoAccountManager;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.MessageStruct;
import unnamed.ResponseData;
import unnamed.FingerprintBindingManager;
import unnamed.BrowserEntity;
import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.FingerprintAuthController;
import unnamed.FingerprintCheckListener;
import unnamed.ConfirmClickListener;
import unnamed.FingerprintLoginClient;
import unnamed.AccountBindingInfo;
import unnamed.FingerprintCheckManager;
import unnamed.PageAction;
import unnamed.PageHeaderConfig;
import unnamed.BehaviorTracker;
import unnamed.ResourceUrlManager;
import unnamed.ToastUtils;
import unnamed.WeituoAccount;

/**
 * 指纹绑定 页面
 */
public class FingerBindingPage extends RelativeLayout implements View.OnClickListener, ComponentContainer,
        AccountBindingManager.BindingListener, FingerprintCheckListener, TitleBar.OnBackActionListener {

    /**
     * Holder returned by AccountBindingManager.createHolder and released in
     * onComponentContainerRemove. It is left unchanged when binding falls back to action 12035.
     */
    private FingerprintLoginClient bindingTask;
    private CheckBox agreeCheckBox;
    protected SuperTextView bindButton;

    public FingerBindingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FingerBindingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFocusableInTouchMode(true);
        initViews();
    }

    private void initViews() {
        this.setBackgroundColor(ThemeManager.getColor(R.color.theme_bg_f8f8f8_212125));
        agreeCheckBox = (CheckBox) this.findViewById(R.id.check_finger_bind_protocol_box);
        bindButton = (SuperTextView) this.findViewById(R.id.finger_bind_btn);
        // Starts locked; only the checkbox listener below unlocks it.
        bindButton.lock();
        TextView protocolText = (TextView) this.findViewById(R.id.check_finger_bind_protocol_tv);

        String agreementText = this.getContext().getResources().getString(R.string.finger_bind_protocol);
        SpannableString protocolSpan = new SpannableString(agreementText);
        // The clickable span covers the text from index 2 to the end. Tapping it opens the
        // protocol in a browser through action 2804, marked hidden, with a URL built from a
        // resource template and the "channelid" config property.
        protocolSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActionRequest req = new StockAction(1, 2804);
                String title = getContext().getResources().getString(R.string.finger_login_protocol_title);
                String url = String.format(ResourceUrlManager.getStringByIdStatic(R.string.webview_finger_protocol_url), getChannelId());
                req.setParam(new ActionParam(19, BrowserEntity.create(title, url, "no")));
                req.setHidden(true);
                MiddlewareProxy.executorAction(req);
                BehaviorTracker.logStockAction(1, "jiaoyi_guanli_zwbangding.xieyi", null, false);
            }

            // Sets only the color and does not call super, so the link is drawn in the theme main
            // color without the default underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                int color = getContext().getResources().getColor(R.color.theme_main_color);
                ds.setColor(color);
            }
        }, 2, protocolSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(protocolSpan);
        protocolText.setOnClickListener(this);


        // Taps on the surrounding row and on the text itself both toggle the checkbox through
        // onClick. The checkbox in turn locks or unlocks the bind button.
        findViewById(R.id.finger_protocol_ll).setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bindButton.unlock();
                } else {
                    bindButton.lock();
                }
            }
        });
        bindButton.setOnClickListener(this);
    }

    private String getChannelId() {
        return MiddlewareProxy.getHangqingConfigManager().getConfigProperty("channelid");
    }

    private void toggleAgreement() {
        agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.finger_bind_btn: {
                BehaviorTracker.logStockAction(1, "kaitong", null, true);
                // Needs both an enrolled fingerprint and a secured device. Otherwise only a notice
                // dialog appears, and its callback logs the confirmation without starting
                // anything.
                if (FingerprintCheckManager.getInstance().hasEnrolledFingerprint() && FingerprintCheckManager.getInstance().isDeviceSecure()) {
                    this.showCheckFingerDialog();
                } else {
                    String revise = this.getResources().getString(R.string.revise_notice);
                    String sure = this.getResources().getString(R.string.ok_str);
                    String cancel = this.getResources().getString(R.string.finger_fuc_not_start);
                    FingerprintCheckManager.getInstance().showConfirmDialog(this.getContext(), revise, null, sure, cancel, new ConfirmClickListener() {
                        @Override
                        public void onClick(boolean isCancel) {
                            BehaviorTracker.logStockAction(1, "jiaoyi_guanli_zhiwenweikaiqi.queren", null, false);
                        }
                    });
                }
                break;
            }

            case R.id.check_finger_bind_protocol_tv:
            case R.id.finger_protocol_ll: {
                toggleAgreement();
                break;
            }
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
        // Registers for the title bar's back action only when both the UI manager and its title
        // bar exist. Requesting focus lets dispatchKeyEvent see the back key.
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(this);
        }
        setFocusable(true);
        requestFocus();
        setFocusableInTouchMode(true);
    }

    @Override
    public void onComponentContainerBackground() {
        // Unregisters the title-bar back listener that onComponentContainerForeground set.
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
    }

    @Override
    public void onComponentContainerRemove() {
        // Releases the binding holder; bindingTask may still be null if binding never started.
        AccountBindingManager.getInstance().releaseHolder(bindingTask);
    }

    @Override
    public void onBackAction() {
        showCloseFingerBindDialog();
    }

    @Override
    public void handleReceiveData(ResponseData baseStruct, AccountBindingInfo params) {

    }

    public void showCloseFingerBindDialog() {
        String sure = this.getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        String cancel = this.getResources().getString(R.string.button_cancel);
        String revise = this.getResources().getString(R.string.revise_notice);
        String content = this.getResources().getString(R.string.finger_bind_close);
        final Dialog confirmDialog = DialogFactory.createWeituoConfirmDialog(this.getContext(), revise, content, cancel, sure);
        ((Button) confirmDialog.findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming dispatches action 10002 and then dismisses the dialog; cancel only
                // dismisses and logs.
                MiddlewareProxy.executorAction(new StockAction(1, 10002));
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                BehaviorTracker.logStockAction(1, "jiaoyi_guanli_zwbangding_tuichu.queren", null, false);
            }
        });
        ((Button) confirmDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                BehaviorTracker.logStockAction(1, "jiaoyi_guanli_zwbangding_tuichu.quxiao", null, false);
            }
        });
        confirmDialog.show();
    }

    public void showCheckFingerDialog() {
        // The dialog cannot be cancelled, so it ends only through the FingerprintCheckListener
        // callbacks that this page implements.
        FingerprintAuthController dialog = new FingerprintAuthController(getContext());
        dialog.setListener(this);
        dialog.setCancelable(false);
        dialog.startAuthentication();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only the down event of the back key is consumed and opens the close dialog. The up event
        // and all other keys go to the default handling.
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.showCloseFingerBindDialog();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void startFingerprintBinding() {
        // Does nothing when there is no last-login account.
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account != null) {
            if (!TextUtils.isEmpty(account.getSeatCode())) {
                // With a seat code, the holder is created from an AccountBindingInfo whose third
                // argument is 0. Without one, action 12035 is dispatched with the account instead.
                AccountBindingInfo loginParams = new AccountBindingInfo(account, account.getSeatCode(), 0);
                bindingTask = AccountBindingManager.getInstance().createHolder(FingerBindingPage.this, loginParams);
            } else {
                this.requestBindAccount(account);
            }
        }
    }

    @Override
    public void onFingerprintCheckSuccess(FingerprintAuthController dialog) {
        this.startFingerprintBinding();
    }

    @Override
    public void onFingerprintCheckFailed(FingerprintAuthController dialog, boolean tooManyTimes) {

    }

    @Override
    public void onFingerprintCheckError(Context context, int code, CharSequence errString) {
        // 7: too many failed attempts, fingerprint locked out
        if (code == 7) {
            // Error codes other than 7 show nothing.
            ToastUtils.show(getContext().getString(R.string.finger_bind_failed_too_times));
        }
    }

    @Override
    public void onFingerprintDismiss() {

    }

    @Override
    public void onWeituoBindingSuccess(AccountBindingInfo params) {
        // Saves the bindings under the current user id before showing the success toast and
        // dispatching PageAction(0).
        FingerprintBindingManager.getInstance().saveBindings(MiddlewareProxy.getUserId());
        ToastUtils.show(getContext().getResources().getString(R.string.finger_bind_success));
        MiddlewareProxy.executorAction(new PageAction(0));
    }

    @Override
    public void onWeituoBindingFaild(ResponseData struct, AccountBindingInfo params) {
        if (struct instanceof MessageStruct) {
            MessageStruct actionResult = (MessageStruct) struct;
            int retcode = actionResult.getCode();
            WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
            // Failure code 2009 with a last-login account retries by dispatching action 12035 for
            // that account instead of showing an error.
            if (retcode == 2009 && lastLoginAccount != null) {
                this.requestBindAccount(lastLoginAccount);
                return;
            }

            String errorMsg = actionResult.getMessage();
            // Falls back to the generic failure string when the response message is empty.
            if (TextUtils.isEmpty(errorMsg)){
                errorMsg = getResources().getString(R.string.finger_bind_fail);
            }
            ToastUtils.show(errorMsg);
        } else {
            ToastUtils.show(getResources().getString(R.string.finger_bind_fail));
        }
    }

    private void requestBindAccount(WeituoAccount account) {
        ActionRequest req = new StockAction(1, 12035);
        // Wraps the account in ActionParam type 18 for action 12035.
        req.setParam(new ActionParam(18, account));
        MiddlewareProxy.executorAction(req);
    }
}
