/*
 * Lets the user enter and confirm a new password once a verification code has been passed in, then
 * submits a modify-account request. A result with status code 0 signs the user out and reopens the
 * login screen. parseRuntimeParam stores the code from action 75. A shared text watcher keeps the
 * finish button locked until both trimmed fields hold at least 8 characters. An input filter
 * rejects any insertion containing anything but ASCII digits or letters. Tapping finish checks
 * that the entries match, the length is 8 to 20 and the character types are mixed before starting
 * ModifyAccountTask.
 */
package com.evtanix.android.component.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.AuthListener;
import unnamed.CheckCodeResultHandler;
import unnamed.ComponentLifecycle;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.LoginRequest;
import unnamed.ModifyAccountTask;
import unnamed.BehaviorTracker;
import unnamed.ToastUtils;
import unnamed.ActionArgs;

/**
 * 修改密码 重置新密码界面
 *
 */
public class SetNewPSDView extends RelativeLayout implements View.OnClickListener, ComponentLifecycle {

    private EditText newPsdEdit;
    private EditText confirmPsdEdit;
    private SuperTextView finishButton;

    //验证码
    String checkCode = "";
    /**
     * Handles the modify result: statusCode 0 shows the verify-success toast and runs relogin; any
     * other code does nothing here.
     */
    CheckCodeResultHandler.CompleteCallback checkCodeListener;
    /**
     * Built around checkCodeListener in initCheckCodeListener and passed to every
     * ModifyAccountTask, so it must exist before the first submit.
     */
    CheckCodeResultHandler.ResultCallback checkCodeRequest;

    public SetNewPSDView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SetNewPSDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetNewPSDView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, binding is skipped, so no lookups or listener setup run at
        // design time.
        if (isInEditMode()) {
            return;
        }
        bindViews();
        initCheckCodeListener();
    }

    private void bindViews() {
        newPsdEdit = (EditText) findViewById(R.id.edt_newpsd_input);
        confirmPsdEdit = (EditText) findViewById(R.id.edt_confirmpsd_input);
        finishButton = (SuperTextView) findViewById(R.id.tv_finish);
        finishButton.setOnClickListener(this);
        // Starts locked; only updateFinishButton unlocks it.
        finishButton.lock();
        newPsdEdit.addTextChangedListener(textWatcher);
        confirmPsdEdit.addTextChangedListener(textWatcher);

        //只允许输入数字和字母
        addPasswordFilter(confirmPsdEdit);
        addPasswordFilter(newPsdEdit);
    }

    private void addPasswordFilter(EditText edt) {
        //只允许输入数字和字母
        InputFilter[] originalFilters = edt.getFilters();
        // Copies the field's existing filters and appends the character filter, so earlier filters
        // still apply.
        InputFilter[] filters = new InputFilter[originalFilters.length + 1];
        System.arraycopy(originalFilters, 0, filters, 0, originalFilters.length);
        // Rejects the whole inserted chunk if any character has type 2. Pasting "ab1!" inserts
        // nothing, while "ab12" is returned unchanged and accepted.
        filters[filters.length - 1] = new InputFilter() {
            @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                                 int dend) {
                for (char ch : source.toString().toCharArray()) {
                    if (charType(ch) == 2) {
                        return "";
                    }
                }
                return source;
            }
        };
        edt.setFilters(filters);
    }

    private void initCheckCodeListener() {
        checkCodeListener = new CheckCodeResultHandler.CompleteCallback() {
            @Override public void onComplete(int status, int statusCode) {
                switch (statusCode) {
                    case 0:
                        ToastUtils.showWithContext(getContext(),
                                getContext().getString(R.string.ths_login_checkcode_verify_suc));
                        relogin();
                        break;
                    default:
                        break;
                }
            }
        };

        checkCodeRequest = CheckCodeResultHandler.createModifyResultHandler(getContext(),
                checkCodeListener);
    }

    /**
     * 重新登录
     */
    private void relogin() {
        // 认证成功后跳转到登录页面
        LoginRequest request = new LoginRequest(new AuthListener() {
            @Override
            public void onAuthSuccess() {
                Hexin hexin = MiddlewareProxy.getHexin();
                if (hexin != null) {
                    Intent intent = new Intent(hexin, LoginAndRegisterActivity.class);
                    intent.putExtra("relogin_notice", getResources().getString(R.string.password_modify_success));
                    hexin.startActivityForResult(intent, 2);
                }
            }

            @Override
            public void onAuthError(int status, int errorCode, String msg) {
                AppLog.logError(SetNewPSDView.class.getSimpleName(), "exitAccount--> onAuthError()");
            }
        });
        // The auth request is handed to the middleware first; the StockAction that signs out
        // follows.
        MiddlewareProxy.submitAuthNetWorkClientTask(request);

        // 退出登录
        MiddlewareProxy.executorAction(new StockAction(1, 2790));
    }

    /**
     * Shared by both fields, so editing either one re-reads both texts and rechecks the finish
     * button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //两个输入都不少于8位时完成按钮才可点击
            String newPsd = newPsdEdit.getText().toString().trim();
            String confPsd = confirmPsdEdit.getText().toString().trim();
            updateFinishButton(newPsd, confPsd);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void updateFinishButton(String newPsd, String confPsd) {
        if (newPsd == null || confPsd == null) {
            return;
        }
        // Only the minimum length gates the button. Two different 8-character entries unlock it
        // and are then rejected as mismatched in submitNewPsd.
        if (newPsd.length() >= 8
                && confPsd.length() >= 8) {
            finishButton.unlock();
        } else {
            finishButton.lock();
        }
    }

    private void submitNewPsd() {
        if (TextUtils.isEmpty(checkCode)) {
            AppLog.logError(SetNewPSDView.class.getSimpleName(), "setNewPSD()--> TextUtils.isEmpty(mCheckCode)");
            return;
        }
        String newPsd = newPsdEdit.getText().toString().trim();
        String confirmPsd = confirmPsdEdit.getText().toString().trim();
        // The mismatch check runs before the format check, so unequal entries get the mismatch
        // toast even if one is also malformed.
        if (!TextUtils.equals(newPsd, confirmPsd)) {
            ToastUtils.showWithContextDurationGravity(getContext(), "两次密码输入不一致", 2000, 3);
            return;
        }
        if (!isValidNewPsd(newPsd, confirmPsd)) {
            ToastUtils.showWithContextDurationGravity(getContext(), "密码格式不正确", 2000, 3);
            return;
        }

        // The tracking event is logged before the request starts, even if the request later fails.
        BehaviorTracker.logPageToggle("queren", true);
        // The result comes back through checkCodeRequest, which was built around
        // checkCodeListener.
        ModifyAccountTask task = new ModifyAccountTask(checkCode, newPsd, checkCodeRequest);
        task.request();
    }

    /**
     * 判断新密码是否为合法密码
     */
    private boolean isValidNewPsd(String newPsd, String psdConf) {
        if ((TextUtils.isEmpty(newPsd)) || (TextUtils.isEmpty(psdConf))) {
            AppLog.logError(SetNewPSDView.class.getSimpleName(), "checkNewPSDValid()--> TextUtils.isEmpty(newPSD) || TextUtils.isEmpty(confirmPSD)");
            return false;
        }

        // Inclusive range: 8 and 20 characters pass, 7 and 21 fail.
        if (newPsd.length() < 8
                || newPsd.length() > 20) {
            AppLog.logError(SetNewPSDView.class.getSimpleName(), "checkNewPSDValid()--> newPSD.length() < MIN_LENGTH || newPSD.length() > MAX_LENGTH");
            return false;
        }

        if (!isMixedString(newPsd)) {
            AppLog.logError(SetNewPSDView.class.getSimpleName(), "checkNewPSDValid()--> !isMixString(newPSD)");
            return false;
        }

        return true;
    }

    /**
     * Mixed means at least one character differs in type from the first. Since the filter admits
     * only digits and letters, "abc12345" is mixed while "abcdefgh" and "12345678" are not.
     */
    private boolean isMixedString(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        char[] chs = str.toCharArray();
        // The emptiness check above guarantees that index 0 exists.
        int factType = charType(chs[0]);
        boolean isMix = false;
        for (char ch : chs) {
            if (charType(ch) != factType) {
                isMix = true;
                break;
            }
        }
        return isMix;
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs param) {
        // The payload is cast without a check, so a non-String throws ClassCastException. A null
        // payload sets checkCode to null, which TextUtils.isEmpty treats as empty.
        if (param != null && param.getActionId() == 75) {
            Object obj = param.getPayload();
            checkCode = (String) obj;
        }
    }

    public int OnNotifyProcess(String action) {
        return 0;
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击完成
            case R.id.tv_finish:
                submitNewPsd();
                break;
        }
    }

    /**
     * Classifies ASCII only: 0 for digits, 1 for Latin letters and 2 for anything else, including
     * spaces and non-ASCII letters or digits.
     */
    private int charType(char ch) {
        if (ch >= '0' && ch <= '9') {
            return 0;
        } else if (('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z')) {
            return 1;
        } else {
            return 2;
        }
    }

}
