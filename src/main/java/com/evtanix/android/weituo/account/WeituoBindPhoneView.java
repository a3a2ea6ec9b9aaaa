/*
 * Lets the user bind a mobile number. The view checks the phone and code fields on every edit,
 * requests a verification code (type 1) and submits the bind (type 6) through
 * CheckCodeLoginClient. Results come back through CheckCodeResultHandler handlers built in
 * initCallbacks. A successful send starts the shared CheckCodeTimer, whose countdown this view
 * shows through timerListener while it is attached between showLoginComponentView and
 * hideLoginComponentView. A successful bind refreshes user info and, when the login dialog is
 * showing type 6, calls the dialog's bind callback.
 */
package com.evtanix.android.weituo.account;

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
import com.evtanix.util.HexinUtils;

import unnamed.AppNetOperationManager;
import unnamed.BehaviorTracker;
import unnamed.CheckCodeLoginClient;
import unnamed.CheckCodeResultHandler;
import unnamed.CheckCodeTimer;
import unnamed.KeyboardInputHelper;
import unnamed.LoginComponentCallback;
import unnamed.LoginManagerDialog;
import unnamed.VerifyCodeUtils;
import unnamed.WeituoAccount;

public class WeituoBindPhoneView extends RelativeLayout implements View.OnClickListener, LoginComponentCallback {

    private TextView timerText;
    private SuperTextView getCodeButton;
    private SuperTextView nextButton;
    private EditText mobileInput;
    private EditText checkCodeInput;

    protected KeyboardInputHelper keyboard;
    /**
     * Handlers passed to CheckCodeLoginClient; each wraps the matching CompleteCallback below and
     * is built in initCallbacks, so they stay null until inflation finishes.
     */
    private CheckCodeResultHandler.ResultCallback sendCodeCallback;
    private CheckCodeResultHandler.ResultCallback bindCallback;

    private CheckCodeResultHandler.CompleteCallback sendCodeListener;
    private CheckCodeResultHandler.CompleteCallback bindListener;
    
    /**
     * Drives the countdown UI from the shared CheckCodeTimer singleton: while the countdown runs,
     * the timer text replaces the get-code button, and on expiry the button comes back.
     */
    private CheckCodeTimer.CountdownListener timerListener = new CheckCodeTimer.CountdownListener() {

        @Override
        public void onTick(int second) {
            showTimerText(second);
        }

        @Override
        public void onExpired() {
            timerText.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRestored(int second) {
            // A restored countdown starts with an empty code field, so the user has to type the
            // code again.
            checkCodeInput.setText("");
            timerText.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.GONE);
            showTimerText(second);
        }
        
        @Override
        public CheckCodeTimer.CountdownState getCountdown() {
            return CheckCodeTimer.MODIFY_ACTIVE_INFO_STATE;
        }
    };

    public WeituoBindPhoneView(Context context) {
        super(context);
    }

    public WeituoBindPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeituoBindPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor no views are looked up and no singletons are touched, so fields and
        // the keyboard stay null.
        if (isInEditMode()) { return; }
        initViews();
        initCallbacks();
    }

    private void initCallbacks() {
        sendCodeListener = new CheckCodeResultHandler.CompleteCallback() {
            @Override
            public void onComplete(int type, int errorCode) {
                // Only a successful send (error code 0) starts the countdown; on failure the
                // get-code button stays visible.
                if (errorCode == 0) {
                    stopTimer();
                }
            }
        };
        bindListener = new CheckCodeResultHandler.CompleteCallback() {
            @Override
            public void onComplete(int type, int errorCode) {
                // Failures return here without refreshing; on success user info is refreshed
                // first, and the bind-success callback fires only when the login dialog is showing
                // type 6.
                if (0 != errorCode) {
                    return;
                }

                AppNetOperationManager.getInstance().refreshUserInfo();
                
                if (LoginManagerDialog.getInstance().isShowingLoginType6()) {
                    notifyBindSuccess();
                }
            }
        };
        sendCodeCallback = CheckCodeResultHandler.createResultHandler(getContext(), sendCodeListener);
        bindCallback = CheckCodeResultHandler.createModifyResultHandler(getContext(), bindListener);
    }

    /**
     * 绑定成功，通知回调
     */
    private void notifyBindSuccess() {
        BehaviorTracker.logPageToggle("jiaoyi_bdmb.bdcg", false);
        // The listener is held by LoginManagerDialog and may be null, in which case only the
        // tracking event is logged.
        BindSuccessListener listener = LoginManagerDialog.getInstance().getBindPhoneCallback();
        if(listener != null) {
            listener.onBindSuccess();
        }
    }

    public interface BindSuccessListener {
        public void onBindSuccess();
    }

    private void initViews() {
        timerText = (TextView) findViewById(R.id.tv_timer);
        getCodeButton = (SuperTextView) findViewById(R.id.tv_get_checkcode);
        nextButton = (SuperTextView) findViewById(R.id.tv_next);
        mobileInput = (EditText) findViewById(R.id.edt_mobile_input);
        checkCodeInput = (EditText) findViewById(R.id.edt_checkcode_input);

        mobileInput.addTextChangedListener(inputWatcher);
        checkCodeInput.addTextChangedListener(inputWatcher);

        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.close_button).setOnClickListener(this);

        // Both buttons start locked; refreshButtons unlocks them once the inputs pass validation.
        nextButton.lock();
        getCodeButton.lock();

        setupKeyboard();
    }

    protected void setupKeyboard() {
        // An existing helper is reused only when it already has all listeners; otherwise a new
        // helper replaces it and is registered with the current page again.
        if (keyboard != null && keyboard.hasAllListeners()) { return; }
        keyboard = new KeyboardInputHelper(this.getContext());
        KeyboardInputHelper.HexinInputListener keyUpListener = new KeyboardInputHelper.HexinInputListener() {

            @Override
            public void onHexinImeAction(int keyType, View focusedView) {
                // -101: 键盘确认键
                if (keyType != -101) { return; }
                // Confirm on the mobile field moves focus to the code field. Confirm on the code
                // field submits without going through the next button's lock, so requestBind's
                // emptiness check is the only check on that path.
                if (focusedView == mobileInput) {
                    checkCodeInput.requestFocus();
                } else if (focusedView == checkCodeInput) {
                    submitForm();
                }
            }
        };
        keyboard.setInputListener(keyUpListener);
        
        KeyboardInputHelper.InputItem mobileItem = new KeyboardInputHelper.InputItem(mobileInput, 7);
        // Only the mobile item starts selected, so the keyboard first targets the phone field.
        mobileItem.setSelected(true);
        keyboard.addInputItem(mobileItem);
        
        KeyboardInputHelper.InputItem codeItem = new KeyboardInputHelper.InputItem(checkCodeInput, 7);
        codeItem.setSelected(false);
        keyboard.addInputItem(codeItem);
        
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.tv_get_checkcode:
            getCheckCode();
            break;
        case R.id.tv_next:
            submitForm();
            break;
        case R.id.close_button:
            LoginManagerDialog.getInstance().dismissLoginDialog();
            break;
        default:
            break;
        }
    }

    private void stopTimer() {
        // Starts the shared CheckCodeTimer countdown, which then reports back through
        // timerListener.
        CheckCodeTimer.getInstance().startTimer();        
    }

    private void showTimerText(int time) {
        String text = VerifyCodeUtils.getResendSecondsText(time);
        timerText.setText(text);
    }

    private void getCheckCode() {
        requestCheckCode(1);
    }

    private void requestCheckCode(int loginType) {
        // The number is trimmed, so input of only spaces becomes empty and no request is sent.
        String mobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) { return; }
        CheckCodeLoginClient loginClient = new CheckCodeLoginClient(loginType, mobile, sendCodeCallback);
        loginClient.request();
    }

    private void submitForm() {
        requestBind(6);
    }

    private void requestBind(int loginType) {
        String mobile = mobileInput.getText().toString().trim();
        String checkCode = checkCodeInput.getText().toString().trim();
        // Both trimmed values must be non-empty; for example, a filled mobile with code "  " trims
        // to an empty code and nothing is sent.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(checkCode)) { return; }
        
        CheckCodeLoginClient loginClient = new CheckCodeLoginClient(
                loginType, mobile, checkCode, bindCallback);
        loginClient.request();
    }

    private void refreshButtons() {
        // Next needs both a valid phone and a six-digit code, while get-code needs only a valid
        // phone. A valid number with an empty code therefore unlocks get-code but leaves next
        // locked.
        if (isInputValid()) {
            nextButton.unlock();
        } else {
            nextButton.lock();
        }
        refreshGetCodeButton();
    }

    private boolean isInputValid() {
        // Validation reads the untrimmed text, while the request methods trim before checking.
        String mobile = mobileInput.getText().toString();
        String code = checkCodeInput.getText().toString();
        return isValidPhone(mobile) && VerifyCodeUtils.isSixDigitCode(code);
    }

    private void refreshGetCodeButton() {
        String mobile = mobileInput.getText().toString();
        if (isValidPhone(mobile)) {
            getCodeButton.unlock();
        } else {
            getCodeButton.lock();
        }
    }

    private boolean isValidPhone(String mobile) {
        return HexinUtils.checkMobilePhonenumber(mobile);
    }

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Any edit to either field re-evaluates both buttons.
            refreshButtons();
        }
    };
    
    @Override
    public void onWeituoLoginComponentRemove() {
        // keyboard stays null when inflation returned early in edit mode.
        if (keyboard != null) {
            keyboard.dismissKeyboard();
        }
    }
    
    @Override
    public void showLoginComponentView(WeituoAccount account, int showLoginReason) {
        CheckCodeTimer.getInstance().attachListener(timerListener);
        BehaviorTracker.logPageToggle("jiaoyi_bdmb", false);
    }
    
    @Override
    public void hideLoginComponentView() {
        if (keyboard != null) {
            keyboard.dismissKeyboard();
        }
        // Detaching stops timer ticks from updating this hidden view; showLoginComponentView
        // attaches the listener again.
        CheckCodeTimer.getInstance().detachListener(timerListener);
    }

    public void requestLoginComponentFocus() {
    }
}
