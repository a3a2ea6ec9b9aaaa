/*
 * A screen that checks the mobile number held in MiddlewareProxy user info. It sends a check code
 * to that number through ConditionBindManager, then verifies the code the user types. When
 * verifyCheckCode answers true, the bind condition is requested, and a true answer to that calls
 * finishBind. Tapping get-code shows the timer at once, and a failed or skipped send brings the
 * button back. statusListener follows SIGNCODE_SEND_STATE while attached, between onForeground and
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
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.Receiver;
import unnamed.ConditionBindManager;
import unnamed.CheckCodeTimer;
import unnamed.VerifyCodeUtils;
import unnamed.ComponentLifecycle;
import unnamed.UserInfo;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;

/**
 * 验证新手机号
 */

public class ConditionVerifyNewMobile extends RelativeLayout implements ComponentLifecycle {
    /**
     * Bound in onFinishInflate, and all of them are used by the listeners and statusListener.
     */
    private TextView currentMobileLabel;
    private SuperTextView nextButton;
    private EditText checkCodeInput;
    private SuperTextView getCheckCodeButton;
    private TextView timerText;

    public ConditionVerifyNewMobile(Context context) {
        super(context);
    }

    public ConditionVerifyNewMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionVerifyNewMobile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        currentMobileLabel = (TextView) findViewById(R.id.tv_current_bind_mobile);
        String label = getResources().getString(R.string.current_bind_mobile);
        // The label is the string resource followed by the number from user info, read once when
        // the view is inflated.
        currentMobileLabel.setText(label + MiddlewareProxy.getUserInfo().getMobile());

        nextButton = (SuperTextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        // Next starts locked. The watcher below unlocks it for any non-empty code, with no length
        // check.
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
                // Checked after each edit: typing "1" unlocks next, and deleting back to empty
                // locks it again.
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
                // The timer is shown before the send result arrives. If no countdown starts,
                // sendCode shows the get-code button again.
                timerText.setVisibility(View.VISIBLE);
                getCheckCodeButton.setVisibility(View.GONE);
                // Clearing the code fires the watcher, which locks next again until a new code is
                // typed.
                checkCodeInput.setText("");
                sendCode();
            }
        });
    }

    public void sendCode() {
        // User info is read at the moment of the tap, not at inflation.
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        // When there is no user info, nothing is sent and the countdown is never started.
        if (userInfo != null) {
            String mobile = userInfo.getMobile();
            // The number is sent as stored in user info, without trimming.
            ConditionBindManager.Companion.getInstance().sendCheckCode(mobile, new Receiver() {
                @Override
                public void receive(Object obj) {
                    handle((Boolean) obj);
                }

                public void handle(Boolean yes) {
                    if (yes) {
                        // Only a true result starts the shared countdown through startTimer.
                        // false shows the get-code button again.
                        CheckCodeTimer.getInstance().startTimer();
                    } else {
                        timerText.setVisibility(View.GONE);
                        getCheckCodeButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            timerText.setVisibility(View.GONE);
            getCheckCodeButton.setVisibility(View.VISIBLE);
        }
    }

    public void verifyCode() {
        // Logged before the user-info check, so every tap on next is recorded.
        BehaviorTracker.logPage("queren");
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        // Without user info nothing is verified, and the screen stays as it is.
        if (userInfo != null) {
            String mobile = userInfo.getMobile();
            // The code is sent untrimmed, exactly as typed.
            String checkCode = checkCodeInput.getText().toString();
            ConditionBindManager.Companion.getInstance().verifyCheckCode(mobile, checkCode, new Receiver() {
                @Override
                public void receive(Object obj) {
                    handle((Boolean) obj);
                }

                public void handle(Boolean yes) {
                    if (yes) {
                        // Only a true verify result moves on to the bind request. false leaves the
                        // screen unchanged.
                        bindCondition();
                    }
                }
            });
        }
    }

    /**
     * 请求绑定条件，成功后完成绑定流程
     */
    public void bindCondition() {
        // Same flow as ConditionBindMobile.bindCondition: only a true answer calls finishBind.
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

    @Override
    public void parseRuntimeParam(ActionArgs rp) {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onForeground() {
        // Attaching lets CheckCodeTimer drive the timer text and the get-code button through
        // statusListener.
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
     * SIGNCODE_SEND_STATE is shared with ConditionVerifyOldMobile, so both screens react to the same
     * countdown.
     */
    private CheckCodeTimer.CountdownListener statusListener = new CheckCodeTimer.CountdownListener() {

        @Override
        public void onTick(int second) {
            // Each tick formats the remaining seconds and writes them to timerText.
            String timer = VerifyCodeUtils.getResendSecondsText(second);
            timerText.setText(timer);
        }

        @Override
        public void onRestored(int second) {
            // Clearing the code fires the watcher and locks next. The timer then replaces the
            // get-code button.
            checkCodeInput.setText("");
            timerText.setVisibility(View.VISIBLE);
            getCheckCodeButton.setVisibility(View.GONE);
            String timer = VerifyCodeUtils.getResendSecondsText(second);
            timerText.setText(timer);
        }

        @Override
        public void onExpired() {
            // At expiry the get-code button replaces the timer, so a new code can be requested.
            timerText.setVisibility(View.GONE);
            getCheckCodeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public CheckCodeTimer.CountdownState getCountdown() {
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
