/*
 * Login screen that offers one-key login with a fetched phone number, quick login and third-party
 * login, choosing which entries to show from a mode string. parseRuntimeParam stores the mode, and
 * onFinishInflate wires the views and starts the number fetch with this view as listener.
 * getNumberSuccess and getNumberFailed adjust the mode and re-render it through applyLoginMode on
 * the UI thread, and onForeground re-renders it with a spinner while no number is known. The three
 * login entries run only once the privacy box is ticked; otherwise a dialog asks first, and on
 * confirm it ticks the box and continues. onRemove stops the timers and detaches the bind task.
 */
package com.evtanix.android.component.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.evtanix.android.component.login.view.LoginPrivacyAgreementView;
import com.evtanix.android.futures.R;

import unnamed.ActionArgs;
import unnamed.AlertDialog2;
import unnamed.AppLog;
import unnamed.AuthListener;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.DeviceSupportUtils;
import unnamed.LoadingAnimator;
import unnamed.NumberFetchListener;
import unnamed.OneKeyLoginManager;
import unnamed.PhoneBindTask;
import unnamed.QuickLoginManager;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;

/**
 * 快捷登录页面，根据登录模式展示一键登录、快捷登录及第三方登录入口
 */
public class ThsQuickLogin extends RelativeLayout
        implements NumberFetchListener, AuthListener, LoadingAnimator, View.OnClickListener, ComponentLifecycle {

    /**
     * 运营商类型
     */
    private int currentOperator = -1;

    private TextView loginPhoneText; // 验证码登录

    private TextView loginPwdText; // 密码登录

    /**
     * 快捷登录按钮布局
     */
    private LinearLayout quickLoginLayout;

    private LinearLayout oneKeyLoginLayout; // 一键登录布局

    private View backBtn; // 返回按钮

    private QuickLoginManager quickLoginMgr; // 快捷登录工具类

    private LoginPrivacyAgreementView privacyAgreementView; // 隐私协议控件

    /**隐私协议二次弹窗*/
    private AlertDialog2.Builder mAccountVerifyPrivacyAgreementDialog;

    private String oneKeyLoginState; // 登录模式

    private TextView operatorText; // 手机号显示

    private TextView screeningTipText; // 运营商显示

    private TextView thirdPartyLoginText; // 第三方登录文本

    private ImageView thirdPartyImg; // 第三方登录图片

    private OneKeyLoginManager oneKeyLoginManager; // 一键登录的助手类

    private ImageView logoImage; // logo

    private ImageView rotateImg; // 旋转图片
    private ImageView oneKeyLoginImage; // 一键登录图标

    private TextView oneKeyLoginText; // 一键登录按钮

    private ViewStub oneKeyLoginLayoutStub; // 一键登录布局

    private PhoneBindTask numberPresenter; // 获取号码并发起一键登录的代理类

    /**授权成功*/
    @Override
    public void onAuthSuccess() {
        ((LoginAndRegisterActivity) getContext()).close(true);
    }

    /**
     * 授权失败
     *
     * @param operator   a current operator
     * @param errorCode  a error code
     * @param errorTest1 a error message
     */
    @Override
    public void onAuthError(int operator, int errorCode, String errorTest1) {
        ToastUtils.show(errorTest1);
    }

    /**
     * 获取号码成功
     */
    @Override
    public void getNumberSuccess() {
        // Once a number is available, a quick-only mode is upgraded to "support_both" so the
        // one-key entry appears beside quick login. Every other mode is kept as it is.
        if ("only_support_quick".equals(oneKeyLoginState)) {
            oneKeyLoginState = "support_both";
        }
        // The view work is posted with ThreadUtils.runOnUiThread, so it runs on the UI thread
        // whichever thread delivers this callback. Passing false makes applyLoginMode fill in the
        // number and provider instead of restarting the spinner.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopWaitingAnim();
                applyLoginMode(oneKeyLoginState, false);
            }
        });
    }

    /**
     * 获取号码失败
     */
    @Override
    public void getNumberFailed() {
        // Without a number, "support_both" falls back to "only_support_quick". The two
        // one-key-only modes have no fallback on this page, so the activity is sent to login type
        // 1 with "no_support", and the early return skips re-rendering.
        if ("support_both".equals(oneKeyLoginState)) {
            oneKeyLoginState = "only_support_quick";
        } else if ("only_support_one_key".equals(oneKeyLoginState) || "only_show_one_key".equals(oneKeyLoginState)) {
            ThreadUtils.runOnUiThread(() -> ((LoginAndRegisterActivity) getContext()).gotoLogin(1, "no_support"));
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopWaitingAnim();
                applyLoginMode(oneKeyLoginState, false);
            }
        });
    }

    /**
     * 控制加载图片的转动，每次旋转后延时再次执行
     */
    private Runnable rotateImgRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run turns the image matrix 20 degrees about the view's centre and reposts
            // itself after 90 ms. That is about 11 steps and 222 degrees a second, one full turn
            // every 18 steps. It runs until stopWaitingAnim removes the callback or rotateImg is
            // null.
            if (rotateImg != null) {
                rotateImg.getImageMatrix().postRotate(20, (1.0f * rotateImg.getWidth()) / 2,
                        (1.0f * rotateImg.getHeight()) / 2);
                rotateImg.invalidate();
                // 加载时的转动动画，发送定时任务
                ThreadUtils.postDelayed(rotateImgRunnable, 90);
            }
        }
    };

    /**
     * All setup happens in onFinishInflate, so this view must be inflated from XML. Its Context
     * must be a LoginAndRegisterActivity, because several methods cast to it.
     */
    public ThsQuickLogin(Context context) {
        super(context);
    }

    public ThsQuickLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThsQuickLogin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
        // Unposts the pending number-fetch timeout while the page is in the background.
        // numberPresenter is created in initEvent and set to null in onRemove, so this path relies
        // on running between the two.
        if (numberPresenter.getTimeoutRunnable() != null) {
            ThreadUtils.removeCallbacks(numberPresenter.getTimeoutRunnable());
        }
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    public int OnNotifyProcess(String s) {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initEvent only needs the context, so it can run before findViews. applyClickEvent must
        // follow findViews because it dereferences the views found there. The fetch is started
        // last so that its callbacks find every field set.
        initEvent();
        findViews();
        applyClickEvent();
        OneKeyLoginManager.reportKsLogin("", false);
        oneKeyLoginManager = OneKeyLoginManager.getInstance();
        // The activity is also passed as this view's callback target for the fetch. Its results
        // come back through getNumberSuccess and getNumberFailed.
        oneKeyLoginManager.startOneKeyLogin((LoginAndRegisterActivity) getContext(), this);
    }

    /**
     * find view
     */
    private void findViews() {
        // The number and provider text views are not looked up here. applyLoginMode finds them
        // after the one-key ViewStub has been set visible, which inflates the stub's layout on the
        // first call.
        logoImage = findViewById(R.id.img_login_logo);
        loginPhoneText = findViewById(R.id.tv_login_phone);
        loginPwdText = findViewById(R.id.tv_login_pwd);
        quickLoginLayout = findViewById(R.id.login_ths_quick);
        oneKeyLoginLayout = findViewById(R.id.login_one_key);
        backBtn = findViewById(R.id.back);
        oneKeyLoginLayoutStub = findViewById(R.id.one_key_view_stub);
        thirdPartyLoginText = findViewById(R.id.tv_third_login);
        thirdPartyImg = findViewById(R.id.img_third_login);
        rotateImg = findViewById(R.id.img_login_loading);
        oneKeyLoginText = findViewById(R.id.login_one_key_text);
        oneKeyLoginImage = findViewById(R.id.login_one_key_icon);
        privacyAgreementView = findViewById(R.id.protocol_ll);
    }

    /**
     * 根据登录模式来设置不同的UI
     *
     * @param loginMode          登录模式
     * @param showScreeningLogin 号码未获取到时是否显示加载动画
     */
    private void applyLoginMode(String loginMode, boolean showScreeningLogin) {
        // If the mode is null because no runtime parameter arrived, the inflated layout is left
        // untouched and the agreement text is not refreshed.
        if (loginMode == null) {
            return;
        }
        // Without operator support, every mode is drawn as quick-only, even the one-key-only ones.
        // Only the local copy changes; oneKeyLoginState keeps the requested mode.
        if (!OneKeyLoginManager.getInstance().isOperatorSupported()) {
            loginMode = "only_support_quick";
        }

        Space spaceBetweenLoginWays = findViewById(R.id.space_between_login_buttons);
        // An unknown mode string changes no visibility here. It still reaches the number display
        // and the agreement refresh below.
        switch (loginMode) {
            case "support_both":
                logoImage.setImageResource(R.drawable.login_top_logo_futures);
                oneKeyLoginLayoutStub.setVisibility(View.VISIBLE);
                oneKeyLoginLayout.setVisibility(View.VISIBLE);
                break;
            // This mode differs from "only_support_one_key" only in showing the third-party entry.
            // That entry appears, and gets its click listener, only on devices that
            // DeviceSupportUtils reports as supported.
            case "only_show_one_key":
                logoImage.setImageResource(R.drawable.login_top_logo_futures);
                oneKeyLoginLayoutStub.setVisibility(View.VISIBLE);
                quickLoginLayout.setVisibility(View.GONE);
                spaceBetweenLoginWays.setVisibility(View.GONE);
                // 是否可以显示第三方登录
                if (DeviceSupportUtils.supportsThirdLogin(getContext())) {
                    // 第三方登录文本显示
                    thirdPartyLoginText.setVisibility(View.VISIBLE);
                    thirdPartyImg.setVisibility(View.VISIBLE);
                    // 第三方登录按钮点击
                    thirdPartyImg.setOnClickListener(this);
                }
                break;
            case "only_support_one_key":
                logoImage.setImageResource(R.drawable.login_top_logo_futures);
                oneKeyLoginLayoutStub.setVisibility(View.VISIBLE);
                quickLoginLayout.setVisibility(View.GONE);
                spaceBetweenLoginWays.setVisibility(View.GONE);
                break;
            case "only_support_quick":
                // Quick-only mode uses a different logo and hides both the one-key layout and its
                // stub.
                logoImage.setImageResource(R.drawable.login_top_logo_10jqka);
                oneKeyLoginLayout.setVisibility(View.GONE);
                oneKeyLoginLayoutStub.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // In every mode except quick-only, an onForeground call with no number yet shows the
        // spinner and leaves the labels alone. Any other call stops the spinner and copies the
        // operator, number and provider name from the manager.
        if (!"only_support_quick".equals(loginMode)) {
            // 号码还未获取到时显示加载动画
            if (showScreeningLogin && oneKeyLoginManager.getPhoneNumber() == null) {
                showLoadingAnim();
            } else {
                stopWaitingAnim();
                // startOneKeyLogin passes currentOperator to the bind task. It stays -1 until this
                // branch has run at least once.
                currentOperator = oneKeyLoginManager.getOperatorType();
                operatorText = findViewById(R.id.tv_phone_number);
                operatorText.setText(oneKeyLoginManager.getPhoneNumber());
                screeningTipText = findViewById(R.id.tv_login_service_provider);
                screeningTipText.setText(OneKeyLoginManager.getProviderNameRes());
            }
        }
        // This runs after all the visibility changes because refreshAgreementText reads the final
        // visibility of the one-key layout.
        refreshAgreementText();
    }

    /**
     * 设置点击监听事件
     */
    private void applyClickEvent() {
        // The third-party image is not wired here. applyLoginMode attaches its listener only in
        // the "only_show_one_key" mode.
        loginPhoneText.setOnClickListener(this);
        loginPwdText.setOnClickListener(this);
        quickLoginLayout.setOnClickListener(this);
        oneKeyLoginLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * 初始化事件相关的对象
     */
    private void initEvent() {
        // The cast requires an Activity context. Both helpers receive this view as their callback
        // target.
        quickLoginMgr = new QuickLoginManager((Activity) getContext(), this);
        numberPresenter = new PhoneBindTask(this);
    }

    /**
     * 隐私协议文本信息更新
     */
    private void refreshAgreementText() {
        // The policy flag follows the visibility of the one-key layout, so in quick-only mode it
        // is false and the agreement text matches the entries on screen.
        oneKeyLoginManager.setShowPolicy(oneKeyLoginLayout.getVisibility() == VISIBLE);
        CharSequence text = oneKeyLoginManager.buildPrivacyText(false, false, false);
        privacyAgreementView.setAgreementText(text);
    }

    @Override
    public void onForeground() {
        // Any pending quick-login authorisation is cancelled before the UI is rebuilt. Passing
        // true lets applyLoginMode show the spinner while the number is still being fetched.
        if (quickLoginMgr != null) {
            quickLoginMgr.cancelAuth();
        }
        applyLoginMode(oneKeyLoginState, true);
    }

    @Override
    public void onRemove() {
        // The teardown runs in this order: notify the helpers, stop the spinner, unpost the bind
        // task's timeout, then clear its listeners and release its registry entry so it no longer
        // refers back to this view.
        if (quickLoginMgr != null) {
            quickLoginMgr.sendRequest();
        }
        if (oneKeyLoginManager != null) {
            oneKeyLoginManager.cancelTimeout();
        }
        stopWaitingAnim();
        if (numberPresenter != null) {
            if (numberPresenter.getTimeoutRunnable() != null) {
                ThreadUtils.removeCallbacks(numberPresenter.getTimeoutRunnable());
            }
            ClientInstanceRegistry.releaseInstanceId(numberPresenter);
            numberPresenter.setAuthListener(null);
            numberPresenter.setLoadingAnim(null);
            // After this, startOneKeyLogin skips the bind because of its null check.
            numberPresenter = null;
        }
    }

    /**
     * 解析数据（由前一个页面传入登录模式）
     *
     * @param args data args data from parent actions
     */
    @Override
    public void parseRuntimeParam(ActionArgs args) {
        // Only a nested payload is accepted: an outer id 26 whose payload is an ActionArgs with id
        // 61 and a String payload. For example, an inner payload of "support_both" sets that mode.
        // Any other shape leaves oneKeyLoginState unchanged.
        if (args != null && args.getActionId() == 26 && args.getPayload() instanceof ActionArgs) {
            ActionArgs data = (ActionArgs) args.getPayload();
            if (data.getActionId() == 61 && data.getPayload() instanceof String) {
                oneKeyLoginState = (String) data.getPayload();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The lint suppression is needed because switching on R.id values is flagged where
        // resource ids are not constant. Only the three login entries are gated on the agreement;
        // password, SMS and back always act at once.
        switch (v.getId()) {
            case R.id.tv_login_phone:
                gotoSmsLogin();
                break;
            case R.id.tv_login_pwd:
                gotoPasswordLogin();
                break;
            case R.id.login_one_key:
            case R.id.login_ths_quick:
            case R.id.img_third_login:
                if (isAgreementChecked()) {
                    handleLoginClick(v);
                } else {
                    showAgreementDialog(v);
                }
                break;
            case R.id.back:
                ((LoginAndRegisterActivity) getContext()).back();
                break;
            default:
                break;
        }
    }

    private void handleLoginClick(View v) {
        switch (v.getId()) {
            // The quick-login layout and the third-party image both start the same quick
            // authorisation flow.
            case R.id.login_one_key:
                startOneKeyLogin();
                break;
            case R.id.login_ths_quick:
            case R.id.img_third_login:
                startQuickAuth();
                break;
            default:
                break;
        }
    }

    /**
     * If the layout has no agreement view, logins are never blocked.
     */
    private boolean isAgreementChecked() {
        if (privacyAgreementView != null) {
            return privacyAgreementView.isChecked();
        } else {
            return true;
        }
    }

    /**
     * 未勾选隐私协议时弹窗确认
     *
     * @param v View
     */
    private void showAgreementDialog(View v) {
        // The builder is reused across clicks, but its buttons and message are set again on each
        // call. The positive button therefore always continues the login for the view v just
        // clicked.
        if (mAccountVerifyPrivacyAgreementDialog == null) {
            mAccountVerifyPrivacyAgreementDialog = AlertDialog2.newBuilder(getContext());
        }
        mAccountVerifyPrivacyAgreementDialog.setNegativeButton(R.string.button_cancel, ThsQuickLogin::onAgreementCancel);
        mAccountVerifyPrivacyAgreementDialog.setPositiveButton(R.string.confirm_button,
                (dialog, which) -> onAgreementConfirm(v, dialog, which));
        mAccountVerifyPrivacyAgreementDialog.setMessageGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The third argument is true for the quick and third-party entries, so the dialog text can
        // differ from the one shown for one-key login.
        mAccountVerifyPrivacyAgreementDialog.setMessage(oneKeyLoginManager.buildPrivacyText(false, true,
                v.getId() == R.id.login_ths_quick || v.getId() == R.id.img_third_login));
        mAccountVerifyPrivacyAgreementDialog.setMessageHighlightColor(
                getResources().getColor(com.beldavia.picture.R.color.transparent));
        mAccountVerifyPrivacyAgreementDialog.setCanceledOnTouchOutside2(false);
        mAccountVerifyPrivacyAgreementDialog.createAndShow();
    }

    private static void onAgreementCancel(DialogInterface dialog, int which) {
        AppLog.logInfo("ThsQuickLogin", "user cancel agreement policyAgreement");
    }

    private void onAgreementConfirm(View v, DialogInterface dialog, int which) {
        // Ticking the box first means later clicks skip this dialog. The same login the user
        // clicked then continues through handleLoginClick.
        privacyAgreementView.setChecked(true);
        mAccountVerifyPrivacyAgreementDialog.create().dismiss();
        handleLoginClick(v);
    }

    /**
     * 跳转到密码登录界面
     */
    private void gotoPasswordLogin() {
        // 点击密码登录：zhmmdenglu
        OneKeyLoginManager.reportKsLogin("zhmmdenglu", true);
        ((LoginAndRegisterActivity) getContext()).gotoLogin(1, oneKeyLoginState);
    }

    /**
     * 跳转到验证码登录界面
     */
    private void gotoSmsLogin() {
        // 点击验证码登录：yzmdenglu
        OneKeyLoginManager.reportKsLogin("yzmdenglu", true);
        ((LoginAndRegisterActivity) getContext()).gotoLogin(4, oneKeyLoginState);
    }

    private void startOneKeyLogin() {
        // 点击一键登录：yjdenglu
        OneKeyLoginManager.reportKsLogin("yjdenglu", true);
        // Starts the bind with currentOperator and this view as listener. The value is -1 if
        // applyLoginMode never filled in the number.
        if (numberPresenter != null) {
            numberPresenter.startBind(currentOperator, this);
        }
    }

    private void startQuickAuth() {
        // 点击快捷登录：ksdenglu
        OneKeyLoginManager.reportKsLogin("ksdenglu", true);
        if (quickLoginMgr != null) {
            quickLoginMgr.startLogin();
        }
    }

    /**
     * 加载动画
     */
    private void showLoadingAnim() {
        // 隐藏一键登录按钮内容，显示旋转图片
        oneKeyLoginText.setVisibility(View.GONE);
        oneKeyLoginImage.setVisibility(GONE);
        // The first rotation step runs 90 ms later, and each step then reposts itself.
        if (null != rotateImg) {
            rotateImg.setVisibility(View.VISIBLE);
            ThreadUtils.postDelayed(rotateImgRunnable, 90);
        }
        // 加载过程中禁止点击一键登录区域
        if (oneKeyLoginLayout != null) {
            oneKeyLoginLayout.setClickable(false);
        }
    }

    /**
     * 停止加载动画
     */
    public void stopWaitingAnim() {
        // Removing the callback stops the self-reposting rotation. The labels come back only when
        // the spinner view exists, but the click lock is lifted whenever the layout exists.
        if (null != rotateImg) {
            ThreadUtils.removeCallbacks(rotateImgRunnable);
            rotateImg.setVisibility(View.GONE);
            oneKeyLoginText.setVisibility(View.VISIBLE);
            oneKeyLoginImage.setVisibility(View.VISIBLE);
        }
        if (oneKeyLoginLayout != null) {
            oneKeyLoginLayout.setClickable(true);
        }
    }

    /**
     * 开始获取号码
     */
    @Override
    public void startFetchNumber() {
        // Posted with runOnUiThread so that the views are changed on the UI thread.
        ThreadUtils.runOnUiThread(() -> showLoadingAnim());
    }

    /**
     * 获取号码超时
     */
    @Override
    public void fetchNumberTimeOut() {
        stopWaitingAnim();
    }

    @Override
    public void startAnim() {
        // These LoadingAnimator calls post the same show and stop helpers to the UI thread.
        ThreadUtils.runOnUiThread(() -> showLoadingAnim());
    }

    @Override
    public void stopAnim() {
        ThreadUtils.runOnUiThread(this::stopWaitingAnim);
    }
}
