/*
 * Shows the page where the user enters a trading password to bind a trade account to fingerprint
 * login. parseRuntimeParam takes the account from the action payload and fills the header. A text
 * watcher keeps the bind button locked while the field is empty. A click sends the account and
 * password to AccountBindingManager, which answers through the BindingListener callbacks. On
 * success the seat code and bindings are saved and another action is fired. On failure the field
 * is cleared, and onRemove releases the holder from the last click.
 */
package com.evtanix.android.weituo.fingerprint;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AccountBindingManager;
import unnamed.StockAction;
import unnamed.ResponseData;
import unnamed.ComponentLifecycle;
import unnamed.FingerprintBindingManager;
import unnamed.FingerprintLoginClient;
import unnamed.ThreadUtils;
import unnamed.AccountBindingInfo;
import unnamed.ActionArgs;
import unnamed.ResourceCodecUtil;
import unnamed.BehaviorTracker;
import unnamed.ToastUtils;
import unnamed.WeituoAccount;

/**
 * 指纹登录绑定输入交易密码界面
 */
public class FingerBindingPwdInputPage extends LinearLayout
        implements View.OnClickListener, ComponentLifecycle,
        AccountBindingManager.BindingListener {

    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    private EditText pwdInput;
    private SuperTextView bindButton;

    /**
     * Set only by parseRuntimeParam; while null, clicks start no binding and the header stays
     * blank.
     */
    private WeituoAccount account;
    /**
     * Holder returned by the last click, kept so onRemove can release it; each click overwrites
     * it.
     */
    private FingerprintLoginClient bindRequest;

    public FingerBindingPwdInputPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FingerBindingPwdInputPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lets the page itself take focus in touch mode once inflated.
        setFocusableInTouchMode(true);
        initViews();
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.qs_icon);
        nameView = (TextView) findViewById(R.id.qs_name);
        countView = (TextView) findViewById(R.id.qs_count);
        pwdInput = (EditText) findViewById(R.id.pwd_input_editview);
        bindButton = (SuperTextView) findViewById(R.id.btn_bind);
        // Starts locked because the field is empty after inflation; the watcher below toggles it
        // from then on.
        bindButton.lock();
        bindButton.setOnClickListener(this);
        pwdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only length is checked, so a password of spaces still unlocks the button.
                if (TextUtils.isEmpty(pwdInput.getText().toString())) {
                    if (bindButton != null) {
                        bindButton.lock();
                    }
                } else {
                    if (bindButton != null) {
                        bindButton.unlock();
                    }
                }
            }
        });
    }

    /**
     * 刷新背景色
     */
    private void applyThemeBackground() {
        int backgroundColor = ThemeManager.getColor(R.color.theme_bg_f8f8f8_212125);
        setBackgroundColor(backgroundColor);
    }

    /**
     * 刷新账号信息
     */
    private void refreshAccountInfo() {
        // Needs the account and all three header views; if any is missing the header keeps its
        // current content.
        if (account != null && countView != null && nameView != null && iconView != null) {
            // Shows the string resource label followed by the account number as returned by
            // maskAccountNo.
            String title = getResources().getString(R.string.finger_account)
                    + WeituoAccount.maskAccountNo(account.getAccountNo());
            countView.setText(title);
            nameView.setText(account.getAccountInfo().getDisplayName());
            // The icon is picked from the account type in the account info.
            int resId = ResourceCodecUtil.getDrawableIdOrDefault(account.getAccountInfo().getType());
            iconView.setImageResource(resId);
        }
    }

    @Override
    public void onClick(View v) {
        if (account != null && pwdInput != null) {
            String pwd = pwdInput.getText().toString();
            startBinding(account, pwd);
        }
        // Logged on every click, whether or not binding started.
        BehaviorTracker.logStockAction(1, "kaitong", null, true);
    }

    private void startBinding(WeituoAccount account, String password) {
        if (account != null) {
            AccountBindingInfo params = new AccountBindingInfo(account, password, 0);
            // The manager is given this page as the listener, so the result arrives in
            // onWeituoBindingSuccess or onWeituoBindingFaild.
            bindRequest = AccountBindingManager.getInstance().createHolder(this, params);
        }
    }

    @Override
    public void onWeituoBindingSuccess(AccountBindingInfo params) {
        if (account != null) {
            // The seat code is copied from the title of the returned binding info.
            account.setSeatCode(params.getTitle());
        }
        // Bindings are stored under the current middleware user id.
        FingerprintBindingManager.getInstance().saveBindings(MiddlewareProxy.getUserId());
        ToastUtils.show(getContext().getResources().getString(R.string.finger_bind_success));
        MiddlewareProxy.executorAction(new StockAction(1, 10002));
    }

    @Override
    public void onWeituoBindingFaild(ResponseData response, AccountBindingInfo params) {
        // Posted through ThreadUtils.runOnUiThread so the EditText is changed on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pwdInput != null) {
                    pwdInput.setText("");
                }
            }
        });
        ToastUtils.show(getResources().getString(R.string.finger_bind_fail_by_password));
    }

    @Override
    public void onForeground() {
        applyThemeBackground();
    }

    @Override
    public void onRemove() {
        // Releases only the holder from the most recent click; bindRequest is still null if the
        // button was never pressed.
        AccountBindingManager.getInstance().releaseHolder(bindRequest);
    }

    @Override
    public void parseRuntimeParam(ActionArgs param) {
        // The account is replaced only for action id 18 with a WeituoAccount payload; otherwise it
        // keeps its old value, but the header is refreshed either way.
        if (param != null && param.getActionId() == 18 && param.getPayload() instanceof WeituoAccount) {
            account = (WeituoAccount) param.getPayload();
        }
        refreshAccountInfo();
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {

    }

    public int OnNotifyProcess(String moduleName) {
        return 0;
    }

    @Override
    public void handleReceiveData(ResponseData baseStruct, AccountBindingInfo params) {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }
}
