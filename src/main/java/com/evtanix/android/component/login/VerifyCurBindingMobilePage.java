/*
 * Verifies the currently bound mobile number with an SMS code, before either a password change or
 * a rebind. verifyType, read from layout attributes, selects which of the two flows runs. Clicking
 * get-code sends a code request. On success the shared CheckCodeTimer starts, and its listener
 * mTick, attached in onForeground and detached in onRemove, swaps the get-code button for
 * countdown text. Next unlocks only for a six-digit entry. Its verification request, on success,
 * shows a toast and opens the page for the chosen flow.
 */
package com.evtanix.android.component.login;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.PageTransitionEvent;
import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.CheckCodeLoginClient;
import unnamed.CheckCodeResultHandler;
import unnamed.CheckCodeTimer;
import unnamed.ComponentLifecycle;
import unnamed.PendingAction;
import unnamed.ResourceUrlManager;
import unnamed.StockAction;
import unnamed.ToastUtils;
import unnamed.UserInfoManager2;
import unnamed.VerifyCodeUtils;

/**
 * 原手机号验证页面
 */
public class VerifyCurBindingMobilePage extends RelativeLayout
        implements View.OnClickListener, ComponentLifecycle {

    /**
     * 验证类型，由布局属性读取
     */
    int verifyType;

    /**
     * 修改密码
     */
    public static final int VERIFY_TYPE_MODIFY_PSD = 0;

    /**
     * 修改绑定手机号
     */
    public static final int VERIFY_TYPE_MODIFY_BIND = 1;

    /**验证码长度*/
    public static final int CHECK_CODE_LENGTH = 6;

    /**
     * 校验验证码的结果回调
     */
    CheckCodeResultHandler.CompleteCallback newMobileVerifyCallback;

    /**
     * 获取验证码的结果处理器
     */
    CheckCodeResultHandler.ResultCallback oldVerifyHandler;

    /**
     * 校验验证码的结果处理器
     */
    CheckCodeResultHandler.ResultCallback verifyHandler;

    /**
     * 当前绑定的手机号
     */
    String mTvMobile;

    /**
     * 显示当前绑定手机号
     */
    TextView currentMobileText;

    TextView checkCodeText;

    /**
     * 倒计时显示
     */
    TextView timerText;

    /**
     * 收不到短信
     */
    TextView cannotReceiveSmsText;

    /**
     * 下一步
     */
    SuperTextView nextBottom;

    /**
     * 获取验证码
     */
    SuperTextView getCodeButton;

    /**
     * 验证码输入框
     */
    EditText checkCodeInput;

    /**
     * 获取验证码的结果回调
     */
    CheckCodeResultHandler.CompleteCallback completeCallback;

    /**
     * This constructor reads no attributes, so verifyType keeps its default of 0,
     * VERIFY_TYPE_MODIFY_PSD.
     */
    public VerifyCurBindingMobilePage(Context context) {
        super(context);
    }

    public VerifyCurBindingMobilePage(Context context, AttributeSet attrs) {
        super(context, attrs);

        readStyleAttributes(context, attrs);
    }

    public VerifyCurBindingMobilePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readStyleAttributes(context, attrs);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {

        // Reads index 0 of the styleable and defaults to password mode. recycle returns the
        // TypedArray and must come after the read.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.VerifyCurBindingMobilePage);
        verifyType = array.getInt(0, VERIFY_TYPE_MODIFY_PSD);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inside the layout editor the page stops here, so user info and the request handlers are
        // never touched.
        if (isInEditMode()) {
            return;
        }

        initViews();
        initData();
    }

    private void initViews() {

        currentMobileText = (TextView) findViewById(R.id.tv_current_bind_mobile);
        checkCodeText = (TextView) findViewById(R.id.tv_checkcode);
        timerText = (TextView) findViewById(R.id.tv_timer);
        getCodeButton = (SuperTextView) findViewById(R.id.tv_get_checkcode);
        nextBottom = (SuperTextView) findViewById(R.id.tv_next);
        checkCodeInput = (EditText) findViewById(R.id.edt_checkcode_input);
        checkCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Next unlocks only while VerifyCodeUtils accepts the text as a six-digit code.
                // With five digits, or after a sixth digit is deleted, it locks again.
                String checkCode = checkCodeInput.getText().toString();
                if (VerifyCodeUtils.isSixDigitCode(checkCode)) {
                    nextBottom.unlock();
                } else {
                    nextBottom.lock();
                }
            }
        });

        getCodeButton.setOnClickListener(this);
        nextBottom.setOnClickListener(this);
        // 未输入验证码前禁用下一步
        nextBottom.lock();

        cannotReceiveSmsText = (TextView) findViewById(R.id.tv_cannot_rev_sms);
        cannotReceiveSmsText.setOnClickListener(this);

        // With no user info, mTvMobile stays null and the label keeps its layout text.
        // getCheckCode and submitCheckCode then return early.
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        if (userInfoManager != null) {
            mTvMobile = userInfoManager.getMobileNumber();
            currentMobileText.setText(buildMobileText(mTvMobile));
        }
    }

    private String buildMobileText(String mobileNum) {

        // For a null or empty number only the label is shown. Otherwise the number is appended
        // directly, with no separator.
        String mobileText = getResources().getString(R.string.current_bind_mobile);
        if (TextUtils.isEmpty(mobileNum)) {
            return mobileText;
        } else {
            return mobileText + mobileNum;
        }
    }


    private void initData() {
        completeCallback = new CheckCodeResultHandler.CompleteCallback() {

            @Override
            public void onComplete(int action, int result) {
                // Result 0 means the code was sent. cancelCountdown then starts the shared timer,
                // which drives mTick and so the resend countdown. Other results are not handled
                // here.
                switch (result) {
                    // 验证码发送成功
                    case 0:
                        cancelCountdown();
                        break;

                    default:
                        break;
                }
            }
        };

        // oldVerifyHandler serves the send-code request, and verifyHandler, built with the modify
        // variant, serves the check-code request.
        oldVerifyHandler = CheckCodeResultHandler.createResultHandler(
                getContext(), completeCallback);

        newMobileVerifyCallback = new CheckCodeResultHandler.CompleteCallback() {

            @Override
            public void onComplete(int action, int result) {
                switch (result) {

                    // 验证成功
                    case 0:
                        // Only result 0 shows the success toast and moves on to the next page.
                        ToastUtils.showWithContext(getContext(), getContext().getString(R.string.ths_login_checkcode_verify_suc));
                        submitVerifyResult();
                        break;
                    default:
                        break;
                }
            }

        };

        verifyHandler = CheckCodeResultHandler.createModifyResultHandler(getContext(),
                newMobileVerifyCallback);
    }

    /**
     * 获取验证码
     */
    private void getCheckCode() {

        // With no bound number, the request is logged and dropped without any feedback to the
        // user.
        if (TextUtils.isEmpty(mTvMobile)) {
            AppLog.logError("ModifyMobileVerifyOldMobilePage", "TextUtils.isEmpty(mTvMobile)");
            return;
        }

        BehaviorTracker.logPageToggle("yzm1", true);

        // Password mode sends subtype 5 and rebind mode sends 3. The check step below uses 9 and 7
        // for the same two modes.
        int subType = VERIFY_TYPE_MODIFY_PSD == verifyType ? 5 : 3;

        CheckCodeLoginClient loginClient = new CheckCodeLoginClient(subType, mTvMobile,
                oldVerifyHandler);
        loginClient.request();
    }


    /**
     * 输入验证码后点击下一步，发送校验请求
     */
    private void submitCheckCode() {

        // The code is trimmed before sending, and a missing number or an empty code sends nothing.
        String checkCode = checkCodeInput.getText().toString().trim();

        if (TextUtils.isEmpty(mTvMobile) || TextUtils.isEmpty(checkCode)) {
            return;
        }

        BehaviorTracker.logPageToggle("xiayibu", true);

        int subType = VERIFY_TYPE_MODIFY_PSD == verifyType ? 9 : 7;

        CheckCodeLoginClient loginClient = new CheckCodeLoginClient(subType, mTvMobile,
                checkCode, verifyHandler);
        loginClient.request();
    }

    private void cancelCountdown() {
        CheckCodeTimer.getInstance().startTimer();
    }

    private void showCountdown(int second) {
        String ui = VerifyCodeUtils.getResendSecondsText(second);
        timerText.setText(ui);
    }

    /**
     * onTick only refreshes the seconds text. onRestored handles a countdown that is already
     * running: it clears the input, shows the timer and hides the get-code button. onExpired swaps
     * the two back.
     */
    CheckCodeTimer.CountdownListener mTick = new CheckCodeTimer.CountdownListener() {

        @Override
        public void onTick(int second) {
            showCountdown(second);
        }

        @Override
        public void onRestored(int second) {
            checkCodeInput.setText("");
            timerText.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.GONE);
            showCountdown(second);
        }

        @Override
        public void onExpired() {
            timerText.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public CheckCodeTimer.CountdownState getCountdown() {
            // Derives the same 9 or 7 subtype as submitCheckCode and maps it back. Password mode
            // uses SIGNCODE_SEND_STATE and rebind mode uses MODIFY_ACTIVE_INFO_STATE, so each flow
            // keeps its own countdown state.
            int subtype = VERIFY_TYPE_MODIFY_PSD == verifyType ? 9 : 7;
            return subtype == 9 ? CheckCodeTimer.SIGNCODE_SEND_STATE
                    : CheckCodeTimer.MODIFY_ACTIVE_INFO_STATE;
        }

    };

    @Override
    public void onClick(View view) {

        // Compares by identity against the views stored in initViews.
        if (view == getCodeButton) {
            getCheckCode();
        } else if (view == nextBottom) {
            submitCheckCode();
        } else if (view == cannotReceiveSmsText) {
            contactService();
        }
    }

    /**
     * 客服
     */
    private void contactService() {
        BehaviorTracker.logPageToggle("kefu", true);

        // Builds a page action whose pending step carries a browser entity with the service title
        // and the feedback URL. It is marked hidden before being passed to MiddlewareProxy.
        StockAction action = new StockAction(1, 2804);

        String cusServiceTitle = getContext().getResources().getString(R.string.zhineng_kefu);
        String cusServiceUrl = ResourceUrlManager.getFeedbackUrl();
        action.setPendingAction(new PendingAction(19,
                BrowserEntity.create(cusServiceTitle, cusServiceUrl, "no")));
        action.setHidden(true);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 原手机号验证成功，跳转到下一步页面
     */
    private void submitVerifyResult() {
        PageTransitionEvent action;
        // Password mode forwards the trimmed code as ActionArgs id 75 to page 2802. Rebind mode
        // opens page 2798 with no data.
        if (VERIFY_TYPE_MODIFY_PSD == verifyType) {
            action = new StockAction(1, 2802);
            action.setData(new ActionArgs(75, checkCodeInput.getText().toString().trim()));
        } else {
            action = new StockAction(1, 2798);
        }
        MiddlewareProxy.executorAction(action);
    }

    @Override
    public void onForeground() {
        // Attaching here and detaching in onRemove keeps the shared timer from updating this page
        // once it is removed.
        CheckCodeTimer.getInstance().attachListener(mTick);
    }

    @Override
    public void onRemove() {
        CheckCodeTimer.getInstance().detachListener(mTick);
    }

    @Override
    public void parseRuntimeParam(ActionArgs tag) {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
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

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

}
