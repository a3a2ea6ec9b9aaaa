/*
 * A LinearLayout used as the body of a verification-code dialog: it shows a mobile number, lets
 * the user request an SMS code, and submits the entered code to log in. After inflation it binds
 * its views and creates the SMS result handler, and the host then supplies the dialog, numbers,
 * type and activity through the setters. While the dialog is showing, countdownListener is
 * attached to the shared CheckCodeTimer and switches between the countdown text and the get-code
 * button, and it is detached on dismiss. The dialog's positive button submits a LoginAuthTask, and
 * success dismisses the dialog and closes the activity with a successful result.
 */
package com.evtanix.android.component.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.CheckCodeLoginClient;
import unnamed.CheckCodeResultHandler;
import unnamed.CheckCodeTimer;
import unnamed.AuthListener;
import unnamed.LoginAuthTask;
import unnamed.VerifyCodeUtils;
import unnamed.ToastUtils;
import unnamed.AlertDialog2;
import unnamed.ThreadUtils;

public class LoginCheckCodeDialogView extends LinearLayout implements View.OnClickListener,
        AlertDialog2.NoAutoDismissListener {

    TextView mobileText;
    EditText checkCodeEdit;
    SuperTextView getCodeButton;
    TextView timerText;
    /**
     * Starts empty, so setting an empty number leaves the text view untouched.
     */
    String displayMobileNum = "";
    /**
     * Used both to request the code and to authenticate; when empty, requesting a code does
     * nothing, and the value is passed to the auth task as is.
     */
    String requestMobileNum = "";
    LoginAndRegisterActivity activity;
    /**
     * Compared with 1002: when equal, the code request is flagged as self-login and the auth task
     * remembers the user.
     */
    int type;
    Dialog dialog;
    CheckCodeResultHandler.ResultCallback smsReceiver;

    CheckCodeTimer.CountdownListener countdownListener = new CheckCodeTimer.CountdownListener() {
        @Override
        public void onTick(int secondsLeft) {
            updateTimer(secondsLeft);
        }

        @Override
        public void onRestored(int secondsLeft) {
            // On restore, stale input is cleared and the timer text replaces the button before the
            // remaining seconds are shown.
            checkCodeEdit.setText("");
            timerText.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.GONE);
            updateTimer(secondsLeft);
        }

        @Override
        public void onExpired() {
            timerText.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public CheckCodeTimer.CountdownState getCountdown() {
            return CheckCodeTimer.MODIFY_THSREG_STATE;
        }
    };

    AuthListener authCallback = new AuthListener() {
        @Override
        public void onAuthSuccess() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // close(true) returns a successful result and may start follow-up actions in the
            // activity.
            if (activity != null && !activity.isFinishing()) {
                activity.close(true);
            }
        }

        @Override
        public void onAuthError(int requestType, int wtResultCode, String notice) {
            ToastUtils.showWithContextDurationGravity(getContext(),
                    notice,
                    2000,
                    1);
            // The notice is toasted, and clearing the field is posted with
            // ThreadUtils.runOnUiThread so the EditText is touched on the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkCodeEdit.setText("");
                }
            });
        }
    };

    public LoginCheckCodeDialogView(Context context) {
        super(context);
    }

    public LoginCheckCodeDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, views are not bound and no result handler is created.
        if (isInEditMode()) {
            return;
        }

        bindViews();
        registerSmsReceiver();
    }

    private void bindViews() {
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        checkCodeEdit = (EditText) findViewById(R.id.edt_checkcode);
        getCodeButton = (SuperTextView) findViewById(R.id.tv_get_checkcode);
        timerText = (TextView) findViewById(R.id.tv_timer);

        getCodeButton.setOnClickListener(this);
    }

    private void registerSmsReceiver() {
        // The handler is created once and reused by every code request; a result of 0 calls
        // stopCountdown.
        smsReceiver = CheckCodeResultHandler.createResultHandler(getContext(), new CheckCodeResultHandler.CompleteCallback() {

            @Override
            public void onComplete(int eventType, int result) {
                if (result == 0) {
                    stopCountdown();
                }
            }
        });
    }

    private void stopCountdown() {
        // Starts the shared timer, so the countdown begins only after a request reports result 0.
        CheckCodeTimer.getInstance().startTimer();
    }

    private void updateTimer(int seconds) {
        // Ticks are ignored while the timer text is hidden, for example after onExpired.
        if (timerText.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = VerifyCodeUtils.getResendSecondsText(seconds);
        timerText.setText(text);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tv_get_checkcode) {
            getCheckCode();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //点击确定按钮发送登录请求
        if (which == DialogInterface.BUTTON_POSITIVE) {
            submitCheckCode();
        }
    }

    private void submitCheckCode() {
        String checkCode = checkCodeEdit.getText().toString().trim();
        // An empty or whitespace-only code does nothing and gives no message.
        if (TextUtils.isEmpty(checkCode)) {//校验验证码
            return;
        }

        // The task gets the request number, the trimmed code, authCallback and mode 4.
        LoginAuthTask authTask = new LoginAuthTask(
                requestMobileNum,
                checkCode,
                authCallback,
                4);
        authTask.setRememberUser(type == 1002);
        MiddlewareProxy.submitAuthNetWorkClientTask(authTask);

    }

    public void setDisplayMobileNum(String displayMobileNum) {
        // TextUtils.equals handles null, so the view is only updated when the number actually
        // changes.
        if (!TextUtils.equals(this.displayMobileNum, displayMobileNum)) {
            mobileText.setText(displayMobileNum);
            this.displayMobileNum = displayMobileNum;
        }
    }

    public void setRequestMobileNum(String requestMobileNum) {
        this.requestMobileNum = requestMobileNum;
    }

    /**
     * Replaces the dialog's show and dismiss listeners so the timer listener is attached only
     * while the dialog is visible; it must be called before the dialog is shown.
     */
    public void setmDialog(Dialog mDialog) {
        dialog = mDialog;
        if (mDialog != null) {
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CheckCodeTimer.getInstance().detachListener(countdownListener);
                }
            });
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    CheckCodeTimer.getInstance().attachListener(countdownListener);
                }
            });
        }
    }

    private void getCheckCode() {
        String mobileNum = requestMobileNum;
        if (TextUtils.isEmpty(mobileNum)) {
            return;
        }
        boolean isSelfLogin = type == 1002;
        // Results of this request go to smsReceiver, so registerSmsReceiver must already have run.
        new CheckCodeLoginClient(0, mobileNum, isSelfLogin, smsReceiver).request();
    }

    public void setmType(int mType) {
        type = mType;
    }

    public void setActivity(LoginAndRegisterActivity mActivity) {
        activity = mActivity;
    }
}
