/*
 * A screen for binding a mobile number: the user types a number and a six-digit check code, and
 * the buttons unlock only when both look valid. Tapping get-code sends the number through
 * CheckCodeLoginClient, and the result reaches mobileCallback through mobileHandle. A status of 0
 * starts the countdown on the shared CheckCodeTimer. Tapping next submits the number and the code,
 * and the result reaches bindCallback through bindHandle. A status of 0 refreshes user info, then
 * asks ConditionBindManager for the bind condition, and finishBind runs when that answer is true.
 * statusListener follows the MODIFY_ACTIVE_INFO_STATE countdown only between onForeground and
 * onRemove.
 */
package com.evtanix.android.component.condition;

import android.content.Context;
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
import com.evtanix.util.HexinUtils;

import unnamed.Receiver;
import unnamed.ConditionBindManager;
import unnamed.CheckCodeLoginClient;
import unnamed.CheckCodeResultHandler;
import unnamed.CheckCodeTimer;
import unnamed.VerifyCodeUtils;
import unnamed.ComponentLifecycle;
import unnamed.AppNetOperationManager;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;

/**
 * 绑定手机号界面
 */
public class ConditionBindMobile extends RelativeLayout implements ComponentLifecycle, View.OnClickListener {
    /**
     * Bound in bindViews during onFinishInflate, so they stay null until inflation ends and are
     * never set in edit-mode previews.
     */
    TextView tvLabelMobile;
    TextView tvTimer;
    SuperTextView tvGetCheckcode;
    SuperTextView tvNext;
    EditText edtMobileInput;
    EditText edtCheckcodeInput;
    RelativeLayout getCheckcodeLayout;

    /**
     * Built in initHandlers: each handle wraps the CompleteCallback below it, and request results
     * are passed on through these handles.
     */
    CheckCodeResultHandler.ResultCallback mobileHandle;
    CheckCodeResultHandler.ResultCallback bindHandle;
    CheckCodeResultHandler.CompleteCallback mobileCallback;
    CheckCodeResultHandler.CompleteCallback bindCallback;

    public ConditionBindMobile(Context context) {
        super(context);
    }

    public ConditionBindMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionBindMobile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void parseRuntimeParam(ActionArgs rp) {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onRemove() {
        // Undoes the attach in onForeground, so the timer no longer drives this screen's views
        // after removal.
        CheckCodeTimer.getInstance().detachListener(statusListener);
    }

    @Override
    public void onForeground() {
        // Once attached, CheckCodeTimer updates tvTimer and the get-code button through
        // statusListener, which follows MODIFY_ACTIVE_INFO_STATE.
        CheckCodeTimer.getInstance().attachListener(statusListener);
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In a layout editor preview, view lookup and handler creation are skipped.
        if (isInEditMode()) return;
        // Both steps finish before the view can take input, so mobileHandle and bindHandle exist
        // by the time a click reaches requestCheckCode or submitBind.
        bindViews();
        initHandlers();
    }

    private void initHandlers() {
        mobileCallback = new CheckCodeResultHandler.CompleteCallback() {
            @Override
            public void onComplete(int seq, int status) {
                // Status 0 counts as success and tells CheckCodeTimer that a code was sent. Any
                // other status changes nothing on this screen.
                if (status == 0) {
                    // stopTimer calls CheckCodeTimer.startTimer, so a successful send begins the
                    // resend countdown.
                    stopTimer();
                    return;
                }

            }
        };

        bindCallback = new CheckCodeResultHandler.CompleteCallback() {
            @Override
            public void onComplete(int reqCode, int status) {
                // A failed bind leaves the screen as it is: no user-info refresh and no
                // bind-condition request.
                if (status != 0)
                    return;

                // User info is refreshed before the bind condition is requested again through
                // rebindCondition.
                AppNetOperationManager.getInstance().refreshUserInfo();
                // rebind condition
                rebindCondition();
            }

        };

        // The two handlers come from different factory methods: createResultHandler for sending
        // the code and createModifyResultHandler for submitting the bind.
        mobileHandle = CheckCodeResultHandler.createResultHandler(getContext(), mobileCallback);
        bindHandle = CheckCodeResultHandler.createModifyResultHandler(getContext(), bindCallback);
    }

    private void rebindCondition() {
        bindCondition();
    }

    /**
     * 请求绑定条件，成功后完成绑定流程
     */
    public void bindCondition() {
        // The answer arrives through Receiver as an Object and is cast to Boolean. Only true leads
        // to finishBind, and false does nothing here.
        ConditionBindManager.Companion.getInstance().requestBindCondition(new Receiver() {
            @Override
            public void receive(Object obj) {
                handle((Boolean) obj);
            }

            public void handle(Boolean condition) {
                if (condition) {
                    ConditionBindManager.Companion.getInstance().finishBind();
                }
            }
        });
    }

    private void bindViews() {
        tvLabelMobile = (TextView) findViewById(R.id.tv_label_mobile);
        tvTimer = (TextView) findViewById(R.id.tv_timer);
        tvGetCheckcode = (SuperTextView) findViewById(R.id.tv_get_checkcode);
        tvNext = (SuperTextView) findViewById(R.id.tv_next);
        edtMobileInput = (EditText) findViewById(R.id.edt_mobile_input);
        edtCheckcodeInput = (EditText) findViewById(R.id.edt_checkcode_input);
        edtMobileInput.addTextChangedListener(mobileWatcher);
        edtCheckcodeInput.addTextChangedListener(checkCodeWatcher);
        getCheckcodeLayout = (RelativeLayout) findViewById(R.id.get_checkcode_layout);
        tvGetCheckcode.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        // Both buttons start locked. refreshButtons unlocks them from the text watchers once the
        // input is valid.
        tvNext.lock();
        tvGetCheckcode.lock();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in bindViews use this listener. Any other id is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.tv_get_checkcode:
                getCheckCode();
                break;
            case R.id.tv_next:
                submitVerify();
                break;
            default:
                break;
        }
    }

    private void stopTimer() {
        // Called from mobileCallback when status is 0. It starts the countdown that statusListener
        // displays.
        CheckCodeTimer.getInstance().startTimer();
    }

    private void updateTimerText(int second) {
        // The seconds value from the timer is turned into display text by VerifyCodeUtils.
        String timerText = VerifyCodeUtils.getResendSecondsText(second);
        tvTimer.setText(timerText);
    }

    /**
     * 获取验证码
     */
    private void getCheckCode() {
        // Request code 1 goes to CheckCodeLoginClient. The tracking event is logged even when
        // requestCheckCode returns early.
        requestCheckCode(1);
        BehaviorTracker.logPageToggle("yzm2", true);
    }

    private void requestCheckCode(int reqCode) {
        // The number is trimmed first, so input of only spaces, such as "   ", becomes "" and no
        // request is sent.
        String mobile = edtMobileInput.getText().toString().trim();

        if (TextUtils.isEmpty(mobile)) {
            return;
        }

        // The three-argument client sends the number only. Its result goes through mobileHandle to
        // mobileCallback.
        new CheckCodeLoginClient(reqCode, mobile, mobileHandle).request();
    }

    // -------------------- submit mobile and checkcode --------------
    private void submitVerify() {
        // Request code 6 is used for the bind submit. The tracking event is logged whether or not
        // submitBind sends anything.
        submitBind(6);
        BehaviorTracker.logPageToggle("queren", true);
    }

    private void submitBind(int reqCode) {
        String mobile = edtMobileInput.getText().toString().trim();
        String checkcode = edtCheckcodeInput.getText().toString().trim();
        // Both trimmed fields must be non-empty, or nothing is sent. This check is looser than
        // isInputValid, which guards the button.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(checkcode)) {
            return;
        }
        // The four-argument client carries the check code too. Its result goes through bindHandle
        // to bindCallback.
        new CheckCodeLoginClient(reqCode, mobile, checkcode, bindHandle).request();
    }

    // ------------refresh --------

    private void refreshButtons() {
        // 刷新底部的按钮状态
        if (isInputValid()) {
            // Unlocking depends on both fields, checked by isInputValid.
            tvNext.unlock();
        } else {
            tvNext.lock();
        }
        // 刷新获取校验码按钮
        updateGetCodeButton();
    }

    private boolean isInputValid() {
        // Reads the raw, untrimmed text, unlike submitBind. The number must pass
        // checkMobilePhonenumber and the code must pass isSixDigitCode.
        String mobileInput = edtMobileInput.getText().toString();
        String checkcodeInput = edtCheckcodeInput.getText().toString();
        return isMobileValid(mobileInput) && VerifyCodeUtils.isSixDigitCode(checkcodeInput);
    }

    private void updateGetCodeButton() {
        String mobileInput = edtMobileInput.getText().toString();
        // The get-code button depends only on the number, so it can unlock before any code is
        // typed.
        if (isMobileValid(mobileInput)) {
            tvGetCheckcode.unlock();
        } else {
            tvGetCheckcode.lock();
        }
    }

    private boolean isMobileValid(String mobile) {
        return HexinUtils.checkMobilePhonenumber(mobile);
    }

    /**
     * MODIFY_ACTIVE_INFO_STATE keeps this countdown separate from the SIGNCODE_SEND_STATE countdown used by the two
     * verify screens.
     */
    CheckCodeTimer.CountdownListener statusListener = new CheckCodeTimer.CountdownListener() {

        @Override
        public void onTick(int second) {
            // Each tick rewrites the resend text in tvTimer.
            updateTimerText(second);
        }

        @Override
        public void onRestored(int second) {
            // Clearing the code fires checkCodeWatcher, which runs refreshButtons again and so
            // re-checks the next button.
            edtCheckcodeInput.setText("");
            tvTimer.setVisibility(View.VISIBLE);
            // The timer replaces the get-code button until onExpired swaps them back.
            tvGetCheckcode.setVisibility(View.GONE);
            updateTimerText(second);
        }

        @Override
        public void onExpired() {
            // The countdown has ended, so the timer text is hidden and the get-code button comes
            // back.
            tvTimer.setVisibility(View.GONE);
            tvGetCheckcode.setVisibility(View.VISIBLE);
        }

        @Override
        public CheckCodeTimer.CountdownState getCountdown() {
            // The returned state selects which countdown on CheckCodeTimer this listener follows.
            return CheckCodeTimer.MODIFY_ACTIVE_INFO_STATE;
        }
    };

    //-------------textwatcher ------

    private TextWatcher mobileWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit of the number re-checks both buttons.
            refreshButtons();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher checkCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit of the code re-checks both buttons, including the clear done in
            // onRestored.
            refreshButtons();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns 0 for any content and changes nothing.
     */
    public int OnNotifyProcess(String content) {
        return 0;
    }
}
