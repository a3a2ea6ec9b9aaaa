/*
 * A screen that checks the mobile number from ConditionBindManager.getBindMobile. It sends a check
 * code to that number and verifies the code the user types. When verifyCheckCode answers true, it
 * runs a PriorityStockAction through MiddlewareProxy. Tapping get-code shows the timer at once,
 * and showGetCheckCodeButton restores the button when the number is empty or the send fails.
 * statusListener follows the SIGNCODE_SEND_STATE countdown between onForeground and onRemove.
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
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.Receiver;
import unnamed.ConditionBindManager;
import unnamed.CheckCodeTimer;
import unnamed.VerifyCodeUtils;
import unnamed.ComponentLifecycle;
import unnamed.PriorityStockAction;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;

/**
 * 验证旧手机号
 */
public class ConditionVerifyOldMobile extends RelativeLayout implements ComponentLifecycle {
    /**
     * Bound in onFinishInflate and used by the click handlers and statusListener.
     */
    private TextView currentMobileLabel;
    private SuperTextView nextButton;
    private EditText checkCodeInput;
    private SuperTextView getCheckCodeButton;
    private TextView timerText;

    public ConditionVerifyOldMobile(Context context) {
        super(context);
    }

    public ConditionVerifyOldMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionVerifyOldMobile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        currentMobileLabel = (TextView) findViewById(R.id.tv_current_bind_mobile);
        String label = getResources().getString(R.string.current_bind_mobile);
        // The label is built once at inflation from the bind number held by ConditionBindManager.
        currentMobileLabel.setText(label + ConditionBindManager.Companion.getInstance().getBindMobile());

        nextButton = (SuperTextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        // Next starts locked. The watcher unlocks it for any non-empty code.
        nextButton.lock();

        checkCodeInput = (EditText) findViewById(R.id.edt_checkcode_input);
        checkCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so clearing the field, including the clear on a get-code
                // tap, locks next again.
                if (TextUtils.isEmpty(checkCodeInput.getText())) {
                    nextButton.lock();
                } else {
                    nextButton.unlock();
                }
            }
        });

        timerText = (TextView) findViewById(R.id.tv_timer);

        getCheckCodeButton = (SuperTextView) findViewById(R.id.tv_get_checkcode);
        getCheckCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI switches to the timer on click. If the bind mobile is empty, no request
                // follows and the button is shown again.
                timerText.setVisibility(View.VISIBLE);
                getCheckCodeButton.setVisibility(View.GONE);
                checkCodeInput.setText("");
                sendCode();
            }
        });
    }

    public void sendCode() {
        // The number is read again on each send. A null or empty number skips the request and
        // restores the button.
        String mobile = ConditionBindManager.Companion.getInstance().getBindMobile();
        if (!TextUtils.isEmpty(mobile)) {
            ConditionBindManager.Companion.getInstance().sendCheckCode(mobile, new Receiver() {
                @Override
                public void receive(Object obj) {
                    handle((Boolean) obj);
                }

                public void handle(Boolean yes) {
                    if (yes) {
                        // A true send result starts the shared SIGNCODE_SEND_STATE countdown.
                        CheckCodeTimer.getInstance().startTimer();
                    } else {
                        showGetCheckCodeButton();
                    }
                }
            });
        } else {
            showGetCheckCodeButton();
        }
    }

    /**
     * Undoes the visibility swap made by the get-code click. Both failure paths in sendCode use
     * it.
     */
    private void showGetCheckCodeButton() {
        timerText.setVisibility(View.GONE);
        getCheckCodeButton.setVisibility(View.VISIBLE);
    }

    public void verifyCode() {
        // Logged on every tap, even when the bind number is empty.
        BehaviorTracker.logPage("xiayibu");
        String mobile = ConditionBindManager.Companion.getInstance().getBindMobile();
        // With an empty bind number nothing is verified and the screen stays as it is.
        if (!TextUtils.isEmpty(mobile)) {
            // The code is sent untrimmed.
            String checkCode = checkCodeInput.getText().toString();
            ConditionBindManager.Companion.getInstance().verifyCheckCode(mobile, checkCode, new Receiver() {
                @Override
                public void receive(Object obj) {
                    handle((Boolean) obj);
                }

                public void handle(Boolean yes) {
                    if (yes) {
                        // Only runs when verification returns true. The three numbers are passed
                        // to PriorityStockAction as they stand.
                        MiddlewareProxy.executorAction(new PriorityStockAction(1, 2995, 12027));
                    }
                }
            });
        }
    }

    @Override
    public void parseRuntimeParam(ActionArgs rp) {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onForeground() {
        // Attaching lets CheckCodeTimer drive this screen's timer views through statusListener.
        CheckCodeTimer.getInstance().attachListener(statusListener);
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {
        // Undoes the attach in onForeground.
        CheckCodeTimer.getInstance().detachListener(statusListener);
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    /**
     * Works the same as the listener in ConditionVerifyNewMobile. onRestored clears the code,
     * which locks next through the watcher.
     */
    private CheckCodeTimer.CountdownListener statusListener = new CheckCodeTimer.CountdownListener() {

        @Override
        public void onTick(int second) {
            String timer = VerifyCodeUtils.getResendSecondsText(second);
            timerText.setText(timer);
        }

        @Override
        public void onRestored(int second) {
            checkCodeInput.setText("");
            timerText.setVisibility(View.VISIBLE);
            getCheckCodeButton.setVisibility(View.GONE);
            String timer = VerifyCodeUtils.getResendSecondsText(second);
            timerText.setText(timer);
        }

        @Override
        public void onExpired() {
            timerText.setVisibility(View.GONE);
            getCheckCodeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public CheckCodeTimer.CountdownState getCountdown() {
            // Returns the same countdown state as ConditionVerifyNewMobile.
            return CheckCodeTimer.SIGNCODE_SEND_STATE;
        }
    };

    /**
     * Returns 0 for any content and changes nothing.
     */
    public int OnNotifyProcess(String content) {
        return 0;
    }

    @Override
    public void onPageFinishInflate() {
    }
}
