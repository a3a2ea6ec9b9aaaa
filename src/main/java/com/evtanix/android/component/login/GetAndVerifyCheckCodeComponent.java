/*
 * A form view that sends a verification code to a typed phone number, checks the code the user
 * enters, and then moves to a page chosen by its verify type. After inflation it binds its child
 * views and builds the result handlers. Text watchers lock or unlock the send and next buttons on
 * every edit. A send result of 0 starts the shared CheckCodeTimer singleton. Its countdown
 * listener, attached in onForeground and detached in onRemove, swaps the countdown text and the
 * send button, so it needs the views bound first. A verify result of 0 shows a toast, refreshes
 * user info and runs submitAction.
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
import com.evtanix.util.HexinUtils;

import unnamed.AppNetOperationManager;
import unnamed.BackKeyAction;
import unnamed.PageTransitionEvent;
import unnamed.BehaviorTracker;
import unnamed.CheckCodeLoginClient;
import unnamed.CheckCodeResultHandler;
import unnamed.CheckCodeTimer;
import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.StockAction;
import unnamed.ToastUtils;
import unnamed.VerifyCodeUtils;

/**
 * 页面组件,用于实现获取验证码和验证验证码.
 * 使用时，使用xml文件中需要声明控件类型为EditText的id为`edt_mobile_input` 和`edt_checkcode_input`, 声明控件类型为SuperTextView的id为`tv_get_checkcode` 和`tv_next` <br>
 */
public class GetAndVerifyCheckCodeComponent extends RelativeLayout implements View.OnClickListener,
        ComponentLifecycle {
    /** 验证类型-修改密码需要验证码  */
    public static final int VERIFY_TYPE_MODIFY_PSD = 0;

    /** 验证类型-修改手机需要验证码  */
    public static final int VERIFY_TYPE_MODIFY_BIND_MODILE = 2;

    /** 验证类型-绑定手机需要验证码  */
    public static final int VERIFY_TYPE_FIRST_BIND_MODILE = 1;

    /** label part for mobile input, modile */
    TextView labelMobile;

    /** 显示60s倒计时信息  */
    TextView timerView;

    /** bottom: 获取验证码控件  */
    SuperTextView getCodeView;

    /** 下一步 */
    SuperTextView nextView;

    /** 手机号输入框  */
    EditText mobileInput;

    /** 验证码输入框  */
    EditText checkCodeInput;

    RelativeLayout checkCodeLayout;

    /** 验证码type  */
    int verifyType;

    /** 获取验证码类型的ResultHandler  */
    CheckCodeResultHandler.ResultCallback sendCodeHandle;

    /** 验证验证码类型的ResultHandler  */
    CheckCodeResultHandler.ResultCallback verifyHandle;

    /** 获取验证码结果监听器 */
    CheckCodeResultHandler.CompleteCallback sendCodeListener;

    /** 验证验证码结果监听器  */
    CheckCodeResultHandler.CompleteCallback verifyListener;

    /**
     * 验证码倒计时监听
     */
    CheckCodeTimer.CountdownListener timerListener = new CheckCodeTimer.CountdownListener() {
        // Shows the remaining seconds on each tick.
        @Override
        public void onTick(int time) {
            updateTimerText(time);
        }

        // Gets the remaining seconds, clears any typed code, and shows the countdown in place of
        // the send button.
        @Override
        public void onRestored(int remain) {
            checkCodeInput.setText("");
            timerView.setVisibility(VISIBLE);
            getCodeView.setVisibility(GONE);
            updateTimerText(remain);
        }

        // Hides the countdown and shows the send button again, so the user can ask for a new code.
        @Override
        public void onExpired() {
            timerView.setVisibility(GONE);
            getCodeView.setVisibility(VISIBLE);
        }

        // Every instance reports the same MODIFY_ACTIVE_INFO_STATE as the countdown it follows.
        @Override
        public CheckCodeTimer.CountdownState getCountdown() {
            return CheckCodeTimer.MODIFY_ACTIVE_INFO_STATE;
        }
    };



    /** 手机号输入变化  */
    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both watchers refresh both buttons, because the next button depends on both fields.
            refreshButtons();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /** 验证码输入变化  */
    private TextWatcher checkCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshButtons();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * This constructor skips readAttributes, so verifyType keeps the int default 0, which is
     * VERIFY_TYPE_MODIFY_PSD and not the XML default of 1.
     */
    public GetAndVerifyCheckCodeComponent(Context context) {
        super(context);
    }

    public GetAndVerifyCheckCodeComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public GetAndVerifyCheckCodeComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onForeground() {
        // Attaches the listener on each return to the foreground; it writes to views that
        // bindViews must already have set.
        CheckCodeTimer.getInstance().attachListener(timerListener);
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {
        // Detaches the same instance, so the singleton no longer calls into a removed view.
        CheckCodeTimer.getInstance().detachListener(timerListener);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, the views and callbacks stay null.
        if (isInEditMode() ) {
            return;
        }

        bindViews();
        initCallbacks();
    }

    private void initCallbacks( ) {

        sendCodeListener = new CheckCodeResultHandler.CompleteCallback() {
            @Override
            public void onComplete(int verifyType, int result) {

                //返回成功:0
                if(result == 0 ) {
                    // Despite the method name, this starts the shared countdown after a successful
                    // send.
                    cancelTimer();
                }
            }
        };

        verifyListener = new CheckCodeResultHandler.CompleteCallback() {
            @Override
            public void onComplete(int verifyType, int result) {
                // Only a result of 0 goes on; any other result returns with no toast, refresh or
                // navigation.
                if(result != 0) {
                    return;
                }

                ToastUtils.showWithContext(getContext(),getContext().getString(R.string.ths_login_checkcode_verify_suc));

                //更新用户信息 + 刷新信息
                AppNetOperationManager.getInstance().refreshUserInfo();

                submitAction();
            }
        };

        // The handlers capture the listeners assigned above; built before them, they would receive
        // null.
        sendCodeHandle = CheckCodeResultHandler.createResultHandler(
                getContext(), sendCodeListener );
        verifyHandle = CheckCodeResultHandler.createModifyResultHandler(
                getContext(), verifyListener);
    }

    private void submitAction( ) {
        // Stays null for an unknown verifyType, so nothing is executed.
        PageTransitionEvent action = null;
        switch(verifyType) {

            case VERIFY_TYPE_FIRST_BIND_MODILE:
                //绑定成功返回上一页
                action = new BackKeyAction(1);
                break;

            case VERIFY_TYPE_MODIFY_PSD:
                // For a password change, the trimmed code is read again from the input when the
                // result arrives and passed on under argument key 75.
                action = new StockAction(1,2802);

                //传入输入的验证码
                String checkCode = checkCodeInput.getText().toString().trim();
                action.setData(new ActionArgs(75, checkCode));
                break;

            case VERIFY_TYPE_MODIFY_BIND_MODILE:
                action =new StockAction(1,2790);
                break;

            default:
                break;

        }

        if(action != null ) {
            MiddlewareProxy.executorAction(action);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // 初始化类型
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GetAndVerifyCheckCodeComponent);
        // Reads the first attribute of the styleable; when the attribute is absent, the view falls
        // back to 1 (VERIFY_TYPE_FIRST_BIND_MODILE).
        verifyType = typedArray.getInt(0, VERIFY_TYPE_FIRST_BIND_MODILE);
        // Recycling returns the TypedArray once the single value has been copied into verifyType.
        typedArray.recycle();
    }

    private void bindViews( ) {
        labelMobile = (TextView) findViewById(R.id.tv_label_mobile);
        timerView = (TextView) findViewById(R.id.tv_timer);
        getCodeView = (SuperTextView) findViewById(R.id.tv_get_checkcode);
        nextView = (SuperTextView) findViewById(R.id.tv_next);

        mobileInput = (EditText) findViewById(R.id.edt_mobile_input);
        checkCodeInput = (EditText) findViewById(R.id.edt_checkcode_input);

        //输入监听
        mobileInput.addTextChangedListener(mobileWatcher);
        checkCodeInput.addTextChangedListener(checkCodeWatcher);

        checkCodeLayout = (RelativeLayout) findViewById(R.id.get_checkcode_layout);

        getCodeView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        // Both buttons start locked and unlock only after a text change triggers refreshButtons.
        nextView.lock();
        getCodeView.lock(); //获取验证码默认不可点击
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_checkcode:
                getCheckCode();
                break;

            case R.id.tv_next:
                onNextClicked();
                break;
        }
    }

    private void cancelTimer() {
        CheckCodeTimer timer = CheckCodeTimer.getInstance();
        // The timer's callbacks reach the views through timerListener.
        timer.startTimer();
    }

    private void updateTimerText(int time) {
        String text = VerifyCodeUtils.getResendSecondsText(time) ;
        timerView.setText(text);
    }


    private void getCheckCode() {
        // The send request type is 4 when changing a bound phone and 1 for the other two verify
        // types.
        if(verifyType == VERIFY_TYPE_MODIFY_BIND_MODILE) {
            requestCheckCode(4);
        }else {
            requestCheckCode(1);
        }

        BehaviorTracker.logPageToggle("yzm2",true);
    }

    private void requestCheckCode( int type ) {
        String mobileNumber = mobileInput.getText().toString().trim();
        // An empty number sends nothing and fails silently.
        if(TextUtils.isEmpty(mobileNumber)) {
            return;
        }

        CheckCodeLoginClient loginClient = new CheckCodeLoginClient(type, mobileNumber, sendCodeHandle );
        loginClient.request();
    }

    private void onNextClicked( ) {
        //不同界面发送不同类型验证码
        if(verifyType == VERIFY_TYPE_MODIFY_BIND_MODILE) {
            // The verify request type is 8 when changing a bound phone and 6 otherwise, matching
            // the pairing in getCheckCode.
            submitVerify(8);
        }else {
            submitVerify(6);
        }
        BehaviorTracker.logPageToggle("queren",true);
    }

    private void submitVerify(int type) {
        String phoneNumber = mobileInput.getText().toString().trim();
        String checkCode = checkCodeInput.getText().toString().trim();
        // Either field empty means no request; the locked next button normally blocks this case
        // before the click.
        if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(checkCode) ) {
            return;
        }

        CheckCodeLoginClient client = new CheckCodeLoginClient(type, phoneNumber, checkCode, verifyHandle );
        client.request();
    }

    private void refreshButtons( ) {
        // Next unlocks only for a valid phone plus a six-digit code; for example, a five-digit
        // code keeps it locked.
        if(isInputValid()) {
            nextView.unlock();
        }else {
            nextView.lock();
        }
        refreshGetCodeButton();
    }

    private boolean isInputValid() {
        return isMobileValid(mobileInput.getText().toString())
                && VerifyCodeUtils.isSixDigitCode(checkCodeInput.getText().toString());
    }

    private void refreshGetCodeButton() {

        // The send button depends only on the phone number, so it can unlock before any code is
        // typed.
        if (isMobileValid(mobileInput.getText().toString())) {
            getCodeView.unlock();
        } else {
            getCodeView.lock();
        }
    }

    private boolean isMobileValid(String Input) {
        return HexinUtils.checkMobilePhonenumber(Input);
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg) {

    }

    @Override
    public void onActivity() {

    }

    /**
     * Always returns 0 and ignores data.
     */
    public int OnNotifyProcess(String data) {
        return 0;
    }

    /**
     * The ComponentLifecycle lock and unlock hooks do nothing here; refreshButtons controls the
     * buttons' locked state instead.
     */
    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

}
