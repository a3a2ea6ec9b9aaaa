/*
 * A login page view that offers password login and SMS check-code login, plus links to quick-login
 * paths. After inflation it binds its child views and listeners, builds the agreement text and
 * sets up the network callbacks; these views must be bound before parseRuntimeParam or
 * onForeground touch them. The login mode (1 for password, 4 for check code) drives the input
 * types and length filters, the saved-name list, the tracking prefix and the validity rule that a
 * text watcher uses to lock or unlock the login button. A countdown listener attached to the
 * shared CheckCodeTimer singleton swaps the get-code button for a timer text. Submitting requires
 * the privacy agreement to be checked, or confirmed in a dialog, and auth results either close the
 * hosting activity or show error and check-code dialogs.
 */
package com.evtanix.android.component.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.common.library.UpDownStateImageView;
import com.evtanix.android.component.BaseLoginAndRegister;
import com.evtanix.android.component.login.view.LoginPrivacyAgreementView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.performancemonitor.utils.SPUtils;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.privacy.CheckPrivacyActivity;
import com.evtanix.util.HexinUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionArgs;
import unnamed.AlertDialog2;
import unnamed.AppLog;
import unnamed.AuthListener;
import unnamed.Base643;
import unnamed.BehaviorTracker;
import unnamed.CheckCodeLoginClient;
import unnamed.CheckCodeResultHandler;
import unnamed.CheckCodeTimer;
import unnamed.ComponentLifecycle;
import unnamed.DeviceSupportUtils;
import unnamed.LoginAuthTask;
import unnamed.QuickLoginManager;
import unnamed.ResourceUrlManager;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.VerifyCodeUtils;

/**
 * The view is its own click and list-item listener, so onClick and onItemClick tell their sources
 * apart by comparing the event's view with the bound fields.
 */
public class Login extends BaseLoginAndRegister implements View.OnClickListener, AdapterView.OnItemClickListener, ComponentLifecycle {

    private EditText userNameEdit;
    private EditText passwordEdit;
    private ImageView showPasswordView; //显示和隐藏登录密码
    private SuperTextView loginButton; // 进行登录或者注册的按钮
    private SuperTextView checkCodeButton; // 点击获取验证码的按钮
    private TextView timerText; //倒计时文本框

    //切换输入框的身份的文本
    private TextView accountNameText;// 账号输入框上面的文案提示部份
    private TextView accountPasswordText;// 密码输入框上面的文案提示部份

    private RelativeLayout checkCodeLayout; //获取验证码的布局

    /**
     * Flipped only by togglePasswordVisible; switchLoginMode and the auth error path read it to
     * decide whether the password field should be masked.
     */
    private boolean passwordVisible = false;// 密码是否可见
    /**
     * Created on first use and then reused, so showAgreementDialog sets its buttons and message
     * again on every call.
     */
    private AlertDialog2.Builder dialogBuilder;
    private TextView thirdLoginText;
    private ImageView loginImage10jqka; //同花顺登录图标
    private ImageView oneKeyLoginImage; // 一键登录图标
    private Space betweenImageSpace;
    /**
     * Filled only from a Bundle runtime param; onForeground treats null the same as "no_support".
     */
    private String supportType;
    private QuickLoginManager oneKeyLoginHelper; // 快速登录时使用此Helper

    private LoginPrivacyAgreementView privacyAgreementView;
    private LoginAndRegisterActivity activity;

    /**
     * 获取验证码登录状态，注册状态时监听
     */
    CheckCodeTimer.CountdownListener loginStatusListener = new CheckCodeTimer.CountdownListener() {
        @Override
        public void onTick(int secondsRemaining) {
            updateCountdownText(secondsRemaining);
        }

        @Override
        public void onRestored(int secondsRemaining) {
            // When an already running countdown is reattached, any typed code is cleared and the
            // timer text replaces the button right away, before the next tick arrives.
            passwordEdit.setText("");
            timerText.setVisibility(View.VISIBLE);
            checkCodeButton.setVisibility(View.GONE);
            updateCountdownText(secondsRemaining);
        }

        @Override
        public void onExpired() {
            timerText.setVisibility(View.GONE);
            checkCodeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public CheckCodeTimer.CountdownState getCountdown() {
            return CheckCodeTimer.MODIFY_THSREG_STATE;
        }

        private void updateCountdownText(int secondsRemaining) {
            // The text comes from VerifyCodeUtils for the remaining seconds, so each tick rewrites
            // the whole label.
            String displayText = VerifyCodeUtils.getResendText(secondsRemaining);
            timerText.setText(displayText);
        }
    };

    /**
     * Returns the id it is given and does not use the context, so callers get exactly the drawable
     * id they passed.
     */
    public static int getDrawableRes(Context context, int r) {
        return r;
    }

    /**
     * The only other mode used in this class is the literal 4, which the class's own comments mark
     * as check-code login.
     */
    static final int PASSWORD_LOGIN_MODE = 1;// 默认登录模式：账号密码登录,1
    /**
     * Read by the saved-name lookup, the length filters, the tracking prefix, the validity check
     * and submitLogin, so it must be updated before any of these run.
     */
    private int loginMode = PASSWORD_LOGIN_MODE;// 每次进入设置密码登录
    private ListView accountListView;
    private View backView;
    private AuthListener authCallback; //登录和获取验证码时网络请求回调接口
    private AccountNameAdapter accountAdapter;
    private TextView changeModeText;
    private UpDownStateImageView userNameExpand;// 下方的箭头展开图片

    /**
     * Passed to CheckCodeLoginClient in getCheckCode; its completion callback starts the shared
     * countdown.
     */
    private CheckCodeResultHandler.ResultCallback oneKeyAuthSession;

    /**
     * Replaced on every submitLogin call and kept so that onRemove can act on the latest task.
     */
    private LoginAuthTask loginAuthTask;

    public Login(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Login(Context context) {
        super(context);
    }

    @Override
    public void onBackground() {
        // Both edit fields lose focus when the page goes to the background, and again when it
        // returns.
        clearInputFocus();
    }

    @SuppressLint("BundleSecurity")
    @Override
    public void parseRuntimeParam(ActionArgs param) {
        // The payload can be an Integer that holds the mode, or a Bundle that holds both the mode
        // and the support type. With any other payload, or with null, the mode is left as it is,
        // but the page toggle is still logged.
        if (param != null && param.getPayload() instanceof Integer) {
            int loginMode = (int) param.getPayload();
            switchLoginMode(loginMode);
        } else if (param != null && param.getPayload() instanceof Bundle) {
            Bundle parsBundle = (Bundle) param.getPayload();
            supportType = parsBundle.getString("support_type_key");
            int loginMode = parsBundle.getInt("login_mode_key");
            switchLoginMode(loginMode);
        }
        // This runs after switchLoginMode, so the logged page tag already reflects the new mode.
        BehaviorTracker.logPageToggle(getPageCbas(), false);
    }

    private void clearInputFocus() {
        // Posting defers the clear until the view's message queue runs it, after the current
        // lifecycle callback has returned.
        post(new Runnable() {
            @Override
            public void run() {
                userNameEdit.clearFocus();
                passwordEdit.clearFocus();
            }
        });
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onForeground() {
        clearInputFocus();
        // The listener is attached again on every return to the foreground, so a countdown that is
        // still running restores its timer text through onRestored.
        CheckCodeTimer.getInstance().attachListener(loginStatusListener);
        // Cancels any one-key auth still pending from an earlier visit before the icons are set up
        // again.
        if (oneKeyLoginHelper != null) {
            oneKeyLoginHelper.cancelAuth();
        }

        // With "no_support" or null, both icons are hidden and the label is made INVISIBLE, so it
        // still keeps its space. "only_show_one_key" hides the other icon and the spacer only when
        // the device lacks quick-login support. The last two values each hide one icon and the
        // spacer. Any other value leaves everything visible.
        if (supportType == null || supportType.equals("no_support")) {
            // 不支持
            oneKeyLoginImage.setVisibility(View.GONE);
            loginImage10jqka.setVisibility(View.GONE);
            thirdLoginText.setVisibility(View.INVISIBLE);
        } else if (supportType.equals("only_show_one_key")) {
            // 仅显示在线支持的一键登录
            if (!DeviceSupportUtils.isQuickLoginSupported(getContext())) {
                loginImage10jqka.setVisibility(View.GONE);
                betweenImageSpace.setVisibility(View.GONE);
            }
        } else if (supportType.equals("only_support_quick")) {
            // 本机支持的快速登录
            oneKeyLoginImage.setVisibility(View.GONE);
            betweenImageSpace.setVisibility(View.GONE);
        } else if (supportType.equals("only_support_one_key")) {
            // 在线支持的一键登录
            loginImage10jqka.setVisibility(View.GONE);
            betweenImageSpace.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onRemove() {
        // Teardown acts on the pending login task and its callback, then on the one-key helper,
        // detaches the countdown listener and drops the activity reference. After this,
        // openAgreementPage has to resolve the activity from the context again.
        if (loginAuthTask != null) {
            loginAuthTask.request();
            loginAuthTask.clearCallback();
        }
        if (oneKeyLoginHelper != null) {
            oneKeyLoginHelper.sendRequest();
        }
        CheckCodeTimer.getInstance().detachListener(loginStatusListener);
        activity = null;
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When the view is rendered by the layout editor, all binding is skipped.
        if (isInEditMode()) {
            return;
        }
        // bindViews must run first, because every later step uses the fields it sets.
        bindViews();
        bindListeners();
        initAccountList();
        setupAgreementText();
        initAuthHelper();
    }

    private void bindViews() {
        userNameEdit = (EditText) findViewById(R.id.user_name_input);
        passwordEdit = (EditText) findViewById(R.id.password_input);
        showPasswordView = findViewById(R.id.show_passwd);
        loginButton = (SuperTextView) findViewById(R.id.btn_login);
        checkCodeButton = (SuperTextView) findViewById(R.id.tv_get_checkcode);
        timerText = (TextView) findViewById(R.id.tv_timer);
        backView = findViewById(R.id.back); // 直接关闭页面
        userNameExpand = (UpDownStateImageView) findViewById(R.id.user_name_expand);
        accountListView = (ListView) findViewById(R.id.account_list);
        changeModeText = (TextView) findViewById(R.id.tv_change_mode);
        checkCodeLayout = (RelativeLayout) findViewById(R.id.get_checkcode_layout);
        accountNameText = (TextView) findViewById(R.id.account_name);
        accountPasswordText = (TextView) findViewById(R.id.account_password);
        loginImage10jqka = (ImageView) findViewById(R.id.login_image_10jqka);
        oneKeyLoginImage = (ImageView) findViewById(R.id.login_image_one_key);
        thirdLoginText = (TextView) findViewById(R.id.tv_third_login);
        betweenImageSpace = (Space) findViewById(R.id.between_image_space);
        privacyAgreementView = (LoginPrivacyAgreementView) findViewById(R.id.protocol_ll);
    }

    private void bindListeners() {
        userNameEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        accountListView.setOnItemClickListener(this);
        loginButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        changeModeText.setOnClickListener(this);
        backView.setOnClickListener(this);
        userNameExpand.setOnClickListener(this);
        showPasswordView.setOnClickListener(this);
        loginImage10jqka.setOnClickListener(this);
        oneKeyLoginImage.setOnClickListener(this);
    }

    private void initAccountList() {
        accountAdapter = new AccountNameAdapter();
        accountListView.setAdapter(accountAdapter);
        // The login button starts locked; only inputWatcher unlocks it, once isInputValid passes.
        loginButton.lock();
    }

    private void setupAgreementText() {
        CharSequence agreementText = buildAgreementText(false);
        privacyAgreementView.setAgreementText(agreementText);
    }

    /**
     * Builds the lead-in text, the privacy link, a joining string and the user-policy link. Each
     * span covers exactly the text just appended, because its start is taken from the builder's
     * length before the append. For example, a lead-in of 10 chars and a privacy string of 6 chars
     * give a span of [10, 16). isDialog only picks a different lead-in string.
     */
    private CharSequence buildAgreementText(boolean isDialog) {
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        String head = HexinApplication.getResString(isDialog ? R.string.logo_privacy_dialog_tips1 : R.string.logo_privacy_tips1);
        spanStr.append(head);
        int privacyStart = spanStr.length();
        String privacyStr = HexinApplication.getResString(R.string.privacy_policy_spacial);
        spanStr.append(privacyStr);
        spanStr.setSpan(new PrivacyLinkSpan(this, "privacy",
                                            R.string.privacy_policy,
                                            R.string.privacy_protocol_url), privacyStart, privacyStart + privacyStr.length(), 33);
        spanStr.append(HexinApplication.getResString(R.string.policy_join));
        String userPolicyStr = HexinApplication.getResString(R.string.user_policy_spacial);
        int start = spanStr.length();
        int end = start + userPolicyStr.length();
        spanStr.append(userPolicyStr);
        spanStr.setSpan(new PrivacyLinkSpan(this, "yhxy",
                                            R.string.user_policy,
                                            R.string.user_protocol_url), start, end, 33);
        return spanStr;
    }

    @Override
    public void onClick(View v) {
        try {
            // 账号密码登录
            if (v == loginButton) {
                onLoginClick();
            } else if (v == checkCodeButton) {
                // 获取验证码
                getCheckCode();
            } else if (v == userNameExpand) {
                toggleAccountList(userNameExpand.isDown());
            } else if (v == backView) {//关闭当前页面
                activity.close(false);
            } else if (v == changeModeText) {
                // From mode 4 the page switches to password mode; from any other mode it switches
                // to 4. The tracking tag names the mode being switched to.
                int newLoginMode = loginMode == 4 ? PASSWORD_LOGIN_MODE : 4;
                if (newLoginMode == PASSWORD_LOGIN_MODE) {
                    trackClick("zhmmdenglu");
                } else {
                    trackClick("yzmdenglu");
                }
                switchLoginMode(newLoginMode);
            } else if (v == showPasswordView) {
                // Passes the current state, and togglePasswordVisible inverts it.
                togglePasswordVisible(passwordVisible);
            } else if (v.getId() == R.id.login_image_10jqka) {
                loginWithOneKey();
            } else if (v == oneKeyLoginImage) {
                trackClick("yjdenglu");
                // The target page receives the same "only_show_one_key" string that onForeground
                // uses as a support type.
                activity.gotoPageWithParam(R.layout.page_ths_quick_login, new ActionArgs(
                        61, "only_show_one_key"), 0);
            }
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
    }

    private void loginWithOneKey() {
        // 点击一键登录
        if (isAgreementChecked()) {
            trackClick("ksdenglu");
            startOneKeyAuth();
        } else {
            showAgreementDialog(true);
        }
    }


    private void onLoginClick() {
        if (isAgreementChecked()) {
            submitLogin();
        } else {
            showAgreementDialog(false);
        }
    }

    private boolean isAgreementChecked() {
        // If there is no agreement view, the agreement counts as accepted.
        return privacyAgreementView != null ? privacyAgreementView.isChecked() : true;
    }

    private void showAgreementDialog(boolean isOneKey) {
        if (dialogBuilder == null) {
            dialogBuilder = AlertDialog2.newBuilder(getContext());
        }
        // The listeners are set again on each call because the builder is shared; the positive
        // lambda captures this call's isOneKey.
        dialogBuilder.setNegativeButton(R.string.button_cancel, (dialog, which) -> onAgreementCancelled(dialog, which));
        // The positive listener is cast to NoAutoDismissListener, and onAgreementConfirmed then
        // dismisses the dialog itself before continuing.
        dialogBuilder.setPositiveButton(R.string.confirm_button, (AlertDialog2.NoAutoDismissListener) (dialog, which) -> onAgreementConfirmed(isOneKey, dialog, which));

        dialogBuilder.setMessageGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The dialog uses its own lead-in text but the same two link spans as the inline
        // agreement.
        dialogBuilder.setMessage(buildAgreementText(true));
        // Gives the link highlight in the dialog message a transparent color.
        dialogBuilder.setMessageHighlightColor(getResources().getColor(com.beldavia.picture.R.color.transparent));
        dialogBuilder.setCanceledOnTouchOutside2(false);
        dialogBuilder.createAndShow();
    }

    private static void onAgreementCancelled(DialogInterface dialog, int which) {
        AppLog.logInfo("Login", "user cancel agreement policyAgreement");
    }

    private void onAgreementConfirmed(boolean isOneKey, DialogInterface dialog, int which) {
        // The box is marked checked first, so the method called next passes isAgreementChecked.
        privacyAgreementView.setChecked(true);
        dialogBuilder.create().dismiss();
        if (isOneKey) {
            loginWithOneKey();
        } else {
            submitLogin();
        }
    }

    private void trackClick(String tag) {
        // Prefixes the tag with the mode's page name; in password mode, for example, "denglu" is
        // logged as "usercenter_zhmmdenglu.denglu".
        BehaviorTracker.logPageToggle(getPageCbas() + "." + tag, false);
    }


    /**
     * Holds the Login view only through a WeakReference, so the spanned text does not keep the
     * view reachable; a tap after the view has been collected does nothing.
     */
    static class PrivacyLinkSpan extends ClickableSpan {
        String pageKey;

        int titleResId;
        int urlResId;

        private WeakReference<Login> loginRef;

        public PrivacyLinkSpan(Login loginTextSpan, String privacyPolicy, int title, int url) {
            this.loginRef = new WeakReference<>(loginTextSpan);
            pageKey = privacyPolicy;
            titleResId = title;
            urlResId = url;
        }

        @Override
        public void onClick(View view) {
            Login target = loginRef.get();
            if (target == null) {
                return;
            }
            target.trackClick(pageKey);
            String channelId = MiddlewareProxy.getHangqingConfigManager().getConfigProperty("channelid");
            // The URL resource is used as a format pattern, with the configured channel id as its
            // only argument.
            String url = String.format(ResourceUrlManager.getStringByIdStatic(urlResId), channelId);
            target.openAgreementPage(HexinApplication.getResString(titleResId), url);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Link text is drawn in a fixed color resource, without an underline.
            ds.setColor(HexinApplication.getResColor(R.color.new_color_4765c4));
            ds.setUnderlineText(false);
        }
    }

    private void openAgreementPage(String title, String tempUrl) {
        // The activity field may be null after onRemove, so it is resolved again from the context.
        // If the context is not a LoginAndRegisterActivity, no page is opened.
        if (activity == null) {
            Context context = getContext();
            if (context instanceof LoginAndRegisterActivity) {
                this.activity = (LoginAndRegisterActivity) context;
            }
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CheckPrivacyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", tempUrl);
        activity.startActivity(intent);
    }

    /**
     * 填入上一次登录的用户名
     */
    private void fillLastUserName() {
        // The saved names depend on the current loginMode, so this has to run after saveLoginMode.
        String[] lastUserNames = getLastUserNames();

        // The first saved name fills the field with the cursor at its end. The expand arrow is
        // shown only when there is more than one name, because the list would have nothing else to
        // offer.
        if (lastUserNames != null && lastUserNames.length > 0) {
            userNameEdit.setText(lastUserNames[0]);
            Selection.setSelection(userNameEdit.getText(), userNameEdit.getText().length());
            if (lastUserNames.length > 1) {
                userNameExpand.setVisibility(View.VISIBLE);
            } else {
                userNameExpand.setVisibility(View.GONE);
            }
        } else {
            userNameExpand.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化登录请求回调接口
     */
    private void initAuthHelper() {
        // The activity is set only when the context is a LoginAndRegisterActivity; otherwise it
        // stays null, and each use of it that checks for null skips its work.
        if (getContext() instanceof LoginAndRegisterActivity) {
            activity = (LoginAndRegisterActivity) getContext();
        }

        initAuthCallback();

        oneKeyAuthSession = CheckCodeResultHandler.createResultHandler(getContext(), new CheckCodeResultHandler.CompleteCallback() {
            @Override
            public void onComplete(int stateType, int errorCode) {

                // The countdown starts only when errorCode is 0, so a failed send leaves the
                // get-code button available.
                if (errorCode == 0) {
                    // 发送成功后再开始计时
                    resetLoginStatus();
                }
            }
        });
    }

    private void initAuthCallback() {
        // 登录和获取验证码请求的回调
        authCallback = new AuthListener() {

            @Override
            public void onAuthSuccess() {
                AppLog.logDebug("Login", " AuthNetWorkCallBack onAuthSuccess  ");
                // The page closes with true only while the activity is present and not finishing.
                if (activity != null && !activity.isFinishing()) {
                    activity.close(true);
                }
            }

            @Override
            public void onAuthError(int requestType, final int resultCode, final String msg) {
                AppLog.logDebug("Login", " AuthNetWorkCallBack onAuthError requestType " + requestType + " resultCode: " + resultCode
                        + "  msg: " + msg);
                // Errors with requestType 4 only show a tip. With requestType 1, codes 1002 and
                // 1003 open the check-code dialog on the UI thread, and other codes show a tip and
                // make the password visible. Any other requestType is only logged.
                if (requestType == 4) { // 验证码
                    showErrorTip(msg);
                } else if (requestType == 1) {
                    if (resultCode == 1003 || resultCode == 1002) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCheckCodeDialog(resultCode, msg);
                            }
                        });
                    } else {
                        showErrorTip(msg);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Called with false, the method shows the password; the guard
                                // leaves a password that is already visible unchanged.
                                if (!passwordVisible) {
                                    togglePasswordVisible(false);
                                }
                            }
                        });
                    }
                }
            }

            private void showErrorTip(String msg) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.showTipDialog(msg);
            }
        };
    }

    /**
     * 弹出输入验证码的对话框
     */
    private void showCheckCodeDialog(int errorCode, String msg) {
        // The inflated view is both the dialog content and the positive-button listener, and it
        // gets the dialog through setmDialog afterwards.
        LoginCheckCodeDialogView checkCodeDialog = (LoginCheckCodeDialogView) LayoutInflater.from(getContext()).inflate(
                R.layout.login_checkcode_dialog_layout, null);
        checkCodeDialog.setActivity(activity);
        checkCodeDialog.setmType(errorCode);
        String realMobileNum; //实际请求时的手机号，请求登录接口时需要进行rsa加密
        String displayMobileNum;//需要显示部分手机号信息
        // 是展示不同设备登陆验证
        if (errorCode == 1002) {
            TextView dialogTitle = (TextView) checkCodeDialog.findViewById(R.id.tv_title);
            dialogTitle.setText(getResources().getString(R.string.ths_login_checkcode_for_diff_dev));
            JSONObject jsonObject = null;
            try {
                String decodeStr = new String(Base643.decode(msg, 0));
                jsonObject = new JSONObject(decodeStr);
            } catch (JSONException e) {
                AppLog.logThrowable(e);
                return;
            }
            realMobileNum = jsonObject.optString("rsa_mobile");
            displayMobileNum = jsonObject.optString("mobile");
        } else {
            // For other codes, the trimmed user name serves as both the displayed number and the
            // requested number.
            realMobileNum = userNameEdit.getText().toString().trim();
            displayMobileNum = realMobileNum;
        }
        checkCodeDialog.setDisplayMobileNum(displayMobileNum);
        checkCodeDialog.setRequestMobileNum(realMobileNum);
        AlertDialog2 dialog = AlertDialog2.newBuilder(getContext())
                .setContentView2(checkCodeDialog).
                        setCancelable2(false).
                        setCanceledOnTouchOutside2(false).setNegativeButton(R.string.cancel, null).
                        setPositiveButton(com.beldavia.app.sjkh.R.string.button_ok, checkCodeDialog).create();
        checkCodeDialog.setmDialog(dialog);
        dialog.show();
    }

    /**
     * @Description: 设置点击获取验证码是否可以点击
     * @param: loginModeNum 当前登录模式
     */
    private void setmGetCheckCodeAttr(int loginModeNum) {
        // The button state is changed only in mode 4; in password mode the code layout is hidden
        // and left untouched.
        if (loginModeNum == 4) { // 验证码登陆
            if (isMobilePhoneNumber(userNameEdit.getText().toString())) {
                checkCodeButton.unlock();
            } else {
                checkCodeButton.lock();
            }
        }
    }

    /********************
     *  一键登录和快速登录需要使用
     */
    private void startOneKeyAuth() {
        // The manager is created once, on the first one-key attempt, and reused afterwards. The
        // context is cast to Activity, so the view must be hosted by one. Success closes the
        // LoginAndRegisterActivity; errors appear as a toast.
        if (oneKeyLoginHelper == null) {
            oneKeyLoginHelper = new QuickLoginManager((Activity) getContext(), new AuthListener() {
                @Override
                public void onAuthSuccess() {
                    ((LoginAndRegisterActivity) getContext()).close(true);
                }

                @Override
                public void onAuthError(int requestType, int resultCode, String msg) {
                    ToastUtils.show(msg);
                }
            });
        }
        oneKeyLoginHelper.startLogin();
    }

    /**
     * 设置密码是否可见
     *
     * @param visible 当前是否可见
     */
    private void togglePasswordVisible(boolean visible) {
        // With false, the text is shown in plain form with the open-eye icon; with true, it is
        // masked with the closed-eye icon. The stored flag becomes the opposite of the argument.
        if (!visible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPasswordView.setImageResource(getDrawableRes(getContext(), R.drawable.eye));
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPasswordView.setImageResource(getDrawableRes(getContext(), R.drawable.eye_close));
        }
        passwordVisible = !visible;

        // Focus and the cursor move to the end of the password, so the user can keep typing after
        // the toggle.
        passwordEdit.requestFocus();
        if (passwordEdit.getText() != null) {
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    }

    /**
     * 获取验证码
     */
    private void getCheckCode() {
        String account = userNameEdit.getText().toString().trim();
        // A trimmed empty account sends no request and logs no tracking event.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        trackClick("yzm");
        new CheckCodeLoginClient(0,account, oneKeyAuthSession).request();
    }

    private String getPageCbas() {
        // Any mode other than 1 uses the check-code prefix.
        if (loginMode == PASSWORD_LOGIN_MODE) { //密码登录模式
            return "usercenter_zhmmdenglu";
        } else {
            return "usercenter_yzmdenglu";
        }
    }

    /**
     * 提交登录信息，启动登录
     */
    private void submitLogin() {
        String userName = userNameEdit.getText().toString();
        // Each empty field shows a tip dialog and stops the submit; otherwise a task is built with
        // the current mode and submitted, and its outcome arrives at authCallback.
        if (TextUtils.isEmpty(userName)) {
            activity.showTipDialog(R.string.revise_notice, R.string.alert_username_str);
            return;
        }

        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            activity.showTipDialog(R.string.revise_notice, R.string.alert_password_str);
            return;
        }
        trackClick("denglu");
        loginAuthTask = new LoginAuthTask(userName, password, authCallback, loginMode);
        MiddlewareProxy.submitAuthNetWorkClientTask(loginAuthTask);
    }

    /**
     * 根据当前状态执行用户名列表的展开和收起
     *
     * @param shrink 需要执行的操作，为true时执行展开操作，为false时执行收起操作
     */
    private void toggleAccountList(boolean shrink) {
        // The list is always hidden first. Only when shrink is true and there are two or more
        // saved names is it shown again, with rows = min(count, 4) and height = rows × 50dp +
        // (rows − 1) dividers. For example, with 6 names, 50dp = 150px and a 1px divider, 4 rows
        // give 603px, and a space 500px tall caps that at 500px.
        accountListView.setVisibility(View.GONE);
        if (shrink) {
            String[] userNames = getLastUserNames();
            if (userNames != null) {
                if (userNames.length > 1) {
                    accountListView.setVisibility(View.VISIBLE);
                    int rows = userNames.length > 4 ? 4 : userNames.length;
                    int listHeight = rows * getResources().getDimensionPixelSize(R.dimen.dimen_50dp) + (rows - 1) * getResources().getDimensionPixelSize(R.dimen.line_width_1px);
                    int realHeight = Math.min(findViewById(R.id.space).getHeight(), listHeight);
                    accountListView.getLayoutParams().height = realHeight;
                    accountAdapter.setUserNames(userNames);
                }
            }
        }
        // The arrow always ends in the opposite state to shrink, so the next onClick, which passes
        // isDown(), reverses this action.
        userNameExpand.setDown(!shrink);
    }

    private String[] getLastUserNames() {
        return HexinUtils.getTHSLastUserNames(getContext(), loginMode);
    }

    private void switchLoginMode(int newLoginMode) {
        // The mode is saved first, because the filters, the saved-name list and
        // setmGetCheckCodeAttr all read loginMode.
        saveLoginMode(newLoginMode);
        updateInputFilters();
        toggleAccountList(false);
        // The arrow is hidden here; in password mode fillLastUserName may show it again.
        userNameExpand.setVisibility(View.GONE); //默认是不展开，直到点击展开按钮后条件满足时显示
        if (newLoginMode == PASSWORD_LOGIN_MODE) {

            changeModeText.setText(R.string.login_change_mode);
            userNameEdit.setHint(getContext().getString(R.string.ths_username_login_hint));
            // setInputType is called before the transformation, so the stored passwordVisible
            // choice decides the final masking.
            userNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            passwordEdit.setHint(getContext().getString(R.string.ths_password_login_hint));
            passwordEdit.setText("");
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            if (passwordVisible) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            accountNameText.setText(R.string.ths_username_login_hint2);
            loginButton.setText(R.string.login);
            accountPasswordText.setText(R.string.ths_password_login_hint2);
            checkCodeLayout.setVisibility(View.GONE);
            showPasswordView.setVisibility(View.VISIBLE);
            fillLastUserName();
        } else {

            changeModeText.setText(R.string.ths_login_mode_account_psd);
            userNameEdit.setHint(getContext().getString(R.string.ths_username_login_checkcode_hint));
            userNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Clearing the fields fires inputWatcher, which locks the login button again until
            // valid input is entered.
            userNameEdit.setText("");
            passwordEdit.setHint(getContext().getString(R.string.ths_password_login_checkcode_hint));
            passwordEdit.setText("");
            passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            accountNameText.setText(R.string.ths_username_login_checkcode_hint2);
            loginButton.setText(R.string.login_register);
            accountPasswordText.setText(R.string.ths_password_login_checkcode_hint2);
            checkCodeLayout.setVisibility(View.VISIBLE);
            setmGetCheckCodeAttr(loginMode);

            // Attaching here restores the countdown display if a code was requested before the
            // switch.
            CheckCodeTimer.getInstance().attachListener(loginStatusListener);

            showPasswordView.setVisibility(View.GONE);
        }
    }

    private void saveLoginMode(int newLoginMode) {
        loginMode = newLoginMode;
        // The mode is also stored under "sp_name_newlogin" / "sp_key_last_loginmode".
        SPUtils.saveIntSPValue(getContext(), "sp_name_newlogin", "sp_key_last_loginmode", newLoginMode);
    }

    /**
     * Shared by both fields, so an edit in either one rechecks the whole form. The lock state and
     * background drawable always change together, and the get-code button is refreshed as well.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isInputValid()) {
                loginButton.unlock();
                loginButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_one_key_login_release));
            } else {
                loginButton.lock();
                loginButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_one_key_login_lock));
            }
            setmGetCheckCodeAttr(loginMode);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 验证用户输入的是否有效
     */
    private boolean isInputValid() {
        // Password mode only needs both fields to be non-empty. Otherwise the user name must pass
        // the mobile-number check, and the code must pass VerifyCodeUtils.isSixDigitCode.
        if (loginMode == PASSWORD_LOGIN_MODE) {
            //密码登录
            if (!TextUtils.isEmpty(userNameEdit.getText().toString())
                && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
                return true;
            }
        } else {
            // 手机号和验证码都合法才能按下登录键
            if (isMobilePhoneNumber(userNameEdit.getText().toString())
                    && VerifyCodeUtils.isSixDigitCode(passwordEdit.getText().toString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否是手机号
     */
    private boolean isMobilePhoneNumber(String phone) {
        return HexinUtils.checkMobilePhonenumber(phone);
    }

    /**
     * 更新输入的限制，验证码模式下密码框限为6位、用户名限为11位，其他模式均为200位
     */
    private void updateInputFilters() {
        // Mode 4 limits the code to 6 chars and the phone number to 11 chars, and every other mode
        // allows 200 chars in each field. Each call replaces the whole filter array.
        int maxLength = loginMode == 4 ? 6 : 200; // 6位验证码
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        int userNameMaxLength = loginMode == 4 ? 11 : 200; // 11位手机号
        userNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(userNameMaxLength)});
    }

    private void resetLoginStatus() {
        // Starts the shared countdown; the listener attached to the timer receives the ticks.
        CheckCodeTimer.getInstance().startTimer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a saved name fills the field, moves the cursor to the end and collapses the
        // list.
        userNameEdit.setText((String) accountAdapter.getItem(position));
        Selection.setSelection(userNameEdit.getText(), userNameEdit.getText().length());
        toggleAccountList(false);
    }

    /**
     * Ignores its argument and always returns 0.
     */
    public int OnNotifyProcess(String result) {
        return 0;
    }

    /**
     * Shows the names array last given through setUserNames; it counts 0 items until that array is
     * set.
     */
    class AccountNameAdapter extends BaseAdapter {

        private AccountNameAdapter() {
        }

        private String[] userNames;

        public void setUserNames(String[] users) {
            userNames = users;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return userNames == null ? 0 : userNames.length;
        }

        @Override
        public Object getItem(int position) {
            return userNames[position]; // 获取的是已经设置的用户的名字
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View temp = convertView;
            if (temp == null) {
                // A new row is inflated only when there is no convertView to reuse.
                temp = LayoutInflater.from(getContext()).inflate(R.layout.view_login_name, null);
            }
            ((TextView) temp.findViewById(R.id.account_tv)).setText(userNames[position]);
            return temp;
        }
    }


}
