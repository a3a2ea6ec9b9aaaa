/*
 * Shows a login form for one already-chosen trading account that signs in either by password or by
 * fingerprint, switching between an input area and a fingerprint area. showLoginComponentView
 * registers listeners and binds the account, and the binding picks the starting mode from whether
 * a fresh fingerprint binding exists. hideLoginComponentView and onWeituoLoginComponentRemove undo
 * that registration and cancel any pending fingerprint check. Both login paths end in loadAccount:
 * loginThs builds the request from the typed password, and fingerCheckLogin builds it from the
 * stored fingerprint token and timestamp. Posted runnables and a keyboard listener drive the
 * layout changes, resizing and scrolling the inherited scroll frame.
 */
package com.evtanix.android.weituo.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavia.app.sjkh.ths.OpenFuturesAccountHelper;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.component.WeituoLogin;
import com.evtanix.android.weituo.fingerprint.BindingWTInfo;
import com.evtanix.middleware.MiddlewareProxy;

import org.jetbrains.annotations.Nullable;

import unnamed.BehaviorTracker;
import unnamed.LgtUtils;
import unnamed.ToastUtils;
import unnamed.SoftKeyboard;
import unnamed.WeituoAccount;
import unnamed.LoginComponentCallback;
import unnamed.AccountBindingInfo;
import unnamed.WeituoAccountManager;
import unnamed.LoginManagerDialog;
import unnamed.DialogFactory;
import unnamed.FingerprintBindingManager;
import unnamed.FingerprintCheckManager;
import unnamed.ThreadUtils;
import unnamed.ResponseData;
import unnamed.ActivityEventListener;
import unnamed.SharedPrefs;
import unnamed.ConfigUtils;

public class WeituoPasswordLoginView extends WeituoLogin implements LoginComponentCallback {

    /**
     * Container whose layout params setMargin rewrites: a 20dp top margin while the fingerprint
     * area shows, 0 for password entry.
     */
    private RelativeLayout loginLayout;

    /**
     * Password entry area; it is set INVISIBLE rather than GONE in fingerprint mode, so it keeps
     * its space while fingerArea shows.
     */
    private LinearLayout inputArea;

    /**
     * Fingerprint prompt area; visible only in fingerprint mode and GONE otherwise.
     */
    private RelativeLayout fingerArea;

    /**
     * Status line in the fingerprint area: isLoginInfoValid resets it to the normal colour and
     * text, and clearLoginFlag turns it red and shakes it after a failed scan.
     */
    private TextView fingerTipText;

    /**
     * Mode toggle whose current label also serves as the mode state: the click handler compares
     * its text with the two string resources to decide which way to switch.
     */
    private TextView loginTypeChangeBtn;

    /**
     * Passed through to resumeLogin when the prompt dialog's button is pressed; set from outside
     * through setNeedRebindAccount.
     */
    private boolean needRebindAccount = false;

    /**
     * Fallback keyboard height in px, used by getKeyBoardHeight when the keyboard reports no
     * height; showKeyboard sets it to four key heights.
     */
    private int keyBoardHeight = 0;

    private boolean needSaveFingerprint = false;

    public WeituoPasswordLoginView(Context context) {
        super(context);
    }

    public WeituoPasswordLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a fingerprint check on API 23 and later; on older releases nothing is started. A
     * lockout error falls back to password mode, drops any pending switch to fingerprint mode and
     * resets the toggle's emphasis. A success logs in with the stored binding, and a single failed
     * scan only flags the tip text so the user can retry or switch.
     */
    private void buildYybGroup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager.AuthenticationCallback callback = new
                    FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);
                    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        ToastUtils.show(getResources().getString(R.string.finger_failed_too_times));
                        // A second argument of false leaves the toggle visible, unless the binding
                        // manager's enabled flag hides it in the password branch.
                        switchLoginMode(false, false);
                        // Removes a still-pending showFingerLoginRunnable, so a toggle tap made
                        // just before the lockout cannot reopen the fingerprint area.
                        ThreadUtils.removeCallbacksCompat(showFingerLoginRunnable);
                        setLoginTypeEmphasis(false);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    fingerCheckLogin();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    clearLoginFlag();
                }
            };

            FingerprintCheckManager.getInstance().authenticate(getContext(), callback);
        }
    }


    /**
     * On page 12030 the inherited success handling runs. On any other page the view sends futures
     * company info and reports the success to the login dialog manager with a null response.
     */
    @Override
    public void onLoginSuccess() {
        if (MiddlewareProxy.getCurrentPageId() == 12030) {
            super.onLoginSuccess();
        } else {
            OpenFuturesAccountHelper.sendFuturesCompanyInfo();
            LoginManagerDialog.getInstance().notifyLoginSuccess((ResponseData) null);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Hides the inherited account-number, broker and separator rows and the broker selector, which
     * leaves the password input, the protocol row and the mode toggle in use; then it wires the
     * toggle.
     */
    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.weituo_layout_account).setVisibility(View.GONE);
        accountEdit.setVisibility(View.GONE);
        findViewById(R.id.qs_info_layout).setVisibility(View.GONE);
        findViewById(R.id.line0).setVisibility(View.GONE);
        findViewById(com.evtanix.android.futures.R.id.line1).setVisibility(View.GONE);
        loginLayout = (RelativeLayout) findViewById(R.id.login_view);
        selectYybLayout.setVisibility(View.GONE);
        LinearLayout protocolLayout = (LinearLayout) findViewById(R.id.protocol_ll);
        protocolLayout.setGravity(Gravity.CENTER);

        //密码、指纹tab布局
        inputArea = (LinearLayout) findViewById(R.id.input_area);
        fingerArea = (RelativeLayout) findViewById(R.id.finger_area);
        fingerTipText = (TextView) findViewById(R.id.finger_tv);
        loginTypeChangeBtn = (TextView) findViewById(R.id.login_type_change_btn);
        loginTypeChangeBtn.setVisibility(View.VISIBLE);
        loginTypeChangeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's label sets the direction. The password-to-fingerprint label posts
                // showFingerLoginRunnable after 80 ms, and the fingerprint-to-password label
                // restores the password layout at once.
                if (loginTypeChangeBtn.getText().toString().equals
                        (getResources().getString(R.string.pwd_to_finger_login))) {
                    ThreadUtils.postDelayedCompat(showFingerLoginRunnable, 80);
                    BehaviorTracker.logStockAction(1, "dlkuang.switchzw",
                            null, true);
                } else if (loginTypeChangeBtn.getText().toString().equals(
                        getResources().getString(R.string.finger_to_pwd_login))) {
                    // Focus is requested 200 ms later, after the input area has become visible
                    // again.
                    ThreadUtils.postDelayedCompat(focusPasswordRunnable, 200);
                    setMargin(false);
                    loginTypeChangeBtn.setText(getResources().getString(R.string.pwd_to_finger_login));
                    if (inputArea != null && fingerArea != null) {
                        inputArea.setVisibility(View.VISIBLE);
                        fingerArea.setVisibility(View.GONE);
                        protocolCheck.setVisibility(View.VISIBLE);
                        // Cancelling here stops a later scan from logging in while the password
                        // form is showing.
                        FingerprintCheckManager.getInstance().cancelAuthentication();
                    }
                    // Resets the fingerprint tip to its normal text and colour, so a previous
                    // failure message is gone the next time fingerprint mode opens.
                    isLoginInfoValid();
                    BehaviorTracker.logStockAction(1, "dlkuang.switchmm",
                            null, true);
                }
                // Runs for either direction and clears the bold emphasis that clearLoginFlag may
                // have set.
                setLoginTypeEmphasis(false);
            }
        });
    }

    /**
     * Replaces loginLayout's layout params with new LinearLayout params (full width, wrap height),
     * so any margins from the layout file are dropped. The top margin is dimen_20dp when
     * isPaddingTop is true and 0 otherwise.
     */
    private void setMargin(boolean isPaddingTop){
        if (loginLayout != null){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin20 = getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
            if (isPaddingTop){
                params.setMargins(0,margin20,0,0);
            }else {
                params.setMargins(0, 0, 0, 0);
            }
            loginLayout.setLayoutParams(params);
        }
    }

    /**
     * Switches to fingerprint mode: relabels the toggle, hides the password input while keeping
     * its space, shows the fingerprint area, hides the protocol checkbox and starts
     * authentication. The toggle posts it with a delay, and a lockout removes it.
     */
    private Runnable showFingerLoginRunnable = new Runnable() {
        @Override
        public void run() {
            if (loginTypeChangeBtn != null) {
                loginTypeChangeBtn.setText(getResources().getString(R.string.finger_to_pwd_login));
            }
            if (inputArea != null && fingerArea != null) {
                setMargin(true);
                inputArea.setVisibility(View.INVISIBLE);
                fingerArea.setVisibility(View.VISIBLE);
                protocolCheck.setVisibility(View.GONE);
                buildYybGroup();
            }
        }
    };

    /**
     * Registers the activity lifecycle listener and this view as an account-manager listener
     * before binding the account. bindAccountInfo reads account.getAccountInfo(), so the account
     * passed in is expected to be non-null; the null check below guards only the protocol lookup,
     * which pre-checks the box when the stored agreement flag is true.
     */
    @Override
    public void showLoginComponentView(WeituoAccount account, int uiType) {

        MiddlewareProxy.addActivityLifeCycleListener(activityLifeCycleListener);
        WeituoAccountManager.getInstance().addListener(this);
        bindAccountInfo(account);
        if (account != null && isProtocolAgreed(account.getAccountNo())) {
            protocolCheck.setChecked(true);
        }
    }

    /**
     * On activity event code 5 this stops the fingerprint check and dismisses the login dialog;
     * all other event codes are ignored.
     */
    private ActivityEventListener activityLifeCycleListener = new ActivityEventListener() {
        @Override
        public void onActivityEvent(Activity activity, int what) {
            if (what == 5) {
                FingerprintCheckManager.getInstance().cancelAuthentication();
                LoginManagerDialog.getInstance().dismissLoginDialog();
            }
        }
    };

    /**
     * Undoes the account-manager registration made in showLoginComponentView, hides the custom
     * keyboard, drops a pending focus request and cancels fingerprint authentication. The activity
     * lifecycle listener stays registered until onWeituoLoginComponentRemove.
     */
    @Override
    public void hideLoginComponentView() {
        WeituoAccountManager.getInstance().removeListener(this);
        if (this.hexinKeyboard != null) {
            this.hexinKeyboard.dismissKeyboard();
        }
        ThreadUtils.removeCallbacksCompat(focusPasswordRunnable);
        FingerprintCheckManager.getInstance().cancelAuthentication();
    }

    /**
     * 延迟让密码输入框获取焦点
     */
    public void requestLoginComponentFocus() {
        // The 200 ms delay matches the one the mode switches use before focusing the password
        // field.
        postDelayed(focusPasswordRunnable, 200);
    }

    /**
     * Final teardown: releases the custom keyboard, runs the inherited removal, cancels
     * authentication and unregisters the lifecycle listener added in showLoginComponentView.
     */
    @Override
    public void onWeituoLoginComponentRemove() {
        if (hexinKeyboard != null) {
            hexinKeyboard.release();
        }
        super.onRemove();
        FingerprintCheckManager.getInstance().cancelAuthentication();
        MiddlewareProxy.removeActivityLifeCycleListener(activityLifeCycleListener);
    }

    /**
     * Only a visible, empty password field produces a toast, shown for 2000 ms. A disabled login
     * button makes the check fail with no message.
     */
    @Override
    public boolean checkReady() {

        boolean ready = true;
        String notice = null;

        if (passwordEdit != null && passwordEdit.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                notice = getResources().getString(R.string.wt_notice_password_empty);
                ready = false;
            }
        }

        if (!ready) {
            ToastUtils.showWithContextDuration(getContext(), notice, 2000);
        }

        // This can fail without the toast above: the login button stays locked until the input is complete.
        if (!loginButton.isShapeEnabled()) {
            ready = false;
        }

        return ready;
    }

    /**
     * The login dialog is dismissed before the request is built, so a null getTransLoginInfo
     * result leaves the dialog closed and sends no login.
     */
    @Override
    public void loginThs() {
        if (checkReady()) {
            LoginManagerDialog.getInstance().dismissLoginDialog();
            AccountBindingInfo transLoginInfo = getTransLoginInfo();
            if (transLoginInfo == null) {
                return;
            }
            if (hexinKeyboard != null) {
                hexinKeyboard.dismissKeyboard();
            }
            loadAccount(loginCallback, transLoginInfo);

        }
    }

    /**
     * Builds the login request from the fingerprint binding stored for currentAccount instead of
     * from a typed password. When no binding is found, the token and timestamp are empty strings
     * and the request is still sent.
     */
    public void fingerCheckLogin() {
        LoginManagerDialog.getInstance().dismissLoginDialog();
        BindingWTInfo bindingWTInfo = FingerprintBindingManager.getInstance().findBinding
                (currentAccount);
        String token = bindingWTInfo == null ? "" : bindingWTInfo.token;
        String timestamp = bindingWTInfo == null ? "" : bindingWTInfo.timeTamp;
        AccountBindingInfo transLoginInfo = new AccountBindingInfo(currentAccount, token,
                timestamp);
        if (this.hexinKeyboard != null) {
            this.hexinKeyboard.dismissKeyboard();
        }

        loadAccount(loginCallback, transLoginInfo);
    }

    @Override
    public void recordLoginCount() {
        super.recordLoginCount();
    }

    /**
     * Builds and shows the prompt on the UI thread, so callers on other threads can use it. The
     * button label depends on the binding manager's verified flag: the password-login text when
     * the flag is set, a plain OK otherwise.
     */
    @Override
    public void showDialog(final String title, final String warining) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ok = FingerprintBindingManager.getInstance().getVerified() ? getResources().getString
                        (R.string.fp_login_by_password) : getResources().getString
                        (com.beldavia.app.sjkh.R.string.button_ok);
                final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title,
                        (CharSequence) warining, ok);
                Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
                ok_button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Resumes login in mode 1 for currentAccount, passing needRebindAccount
                        // through, and only while this component is active.
                        if (active) {
                            LoginManagerDialog.getInstance().resumeLogin(getContext(),
                                    1, currentAccount,
                                    needRebindAccount);
                        }
                        // The verified flag is read here, before dismiss; the dismiss listener
                        // then clears it, so this tracking event fires only for a dialog opened
                        // while the flag was set.
                        if (FingerprintBindingManager.getInstance().getVerified()) {
                            BehaviorTracker.logStockAction(1, "jiaoyi_dlyichang_jymmbiangeng.mmdenglu",
                                    null, false);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clears the verified flag on any dismissal, by the button or otherwise,
                        // so the next dialog starts with the OK label unless the flag is set
                        // again.
                        FingerprintBindingManager.getInstance().setVerified(false);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * After the inherited setup, stores a fallback of four key heights: with key_height at 120 px,
     * keyBoardHeight becomes 480. getKeyBoardHeight uses this value only when the keyboard reports
     * no height.
     */
    @Override
    public void showKeyboard(SoftKeyboard.KeyboardVisibilityListener callback, boolean isWeiTuo) {
        super.showKeyboard(callback, isWeiTuo);
        keyBoardHeight = 0;
        keyBoardHeight += getContext().getResources().getDimensionPixelSize(R.dimen.key_height)
                * 4;
    }

    /**
     * 修改输入框焦点
     */
    private Runnable focusPasswordRunnable = new Runnable() {

        @Override
        public void run() {
            // Focus is cleared and then requested again so the field is refocused even if it
            // already had focus. The field is then made focusable in touch mode and passed to the
            // keyboard toggle helper.
            if (passwordEdit != null) {
                passwordEdit.clearFocus();
                passwordEdit.setFocusable(true);
                passwordEdit.requestFocus();
                passwordEdit.setFocusableInTouchMode(true);
                LgtUtils.toggleKeyboard(false, passwordEdit);
            }
        }
    };

    @Override
    public void onRemove() {
        super.onRemove();
    }

    /**
     * Runs after an account sync. If no accounts are left or there is no current account, the
     * login dialog is closed. Otherwise the current account is set again, and the dialog manager
     * recomputes its login type and redraws the view for it.
     */
    @Override
    public void onUdataSyncSuccess() {
        if (WeituoAccountManager.getInstance().getAccounts().size() == 0) {
            LoginManagerDialog.getInstance().dismissLoginDialog();
            return;
        }

        if (currentAccount == null) {
            LoginManagerDialog.getInstance().dismissLoginDialog();
        } else {
            setCurrentAccount(currentAccount);
            // 触发重新计算页面显示
            int type = LoginManagerDialog.getInstance().getLoginTypeFor(currentAccount);
            LoginManagerDialog.getInstance().updateLoginView(type, currentAccount, false);
        }
    }

    /**
     * Preference file and key prefix under which shouldShowFingerTip writes a timestamp when it
     * removes an expired binding.
     */
    private static final String SP_NAME_LAST_SHOW_FINGER_TIP = "sp_name_last_show_finger_tip";

    private static final String SP_KEY_FINGER_PREFIX = "sp_key_finger_";

    /**
     * Keeps the focused input above the custom keyboard. On show, the listener scrolls the frame
     * by the offset calculateOffset returns, clamped at 0, and shrinks the frame to the view
     * height minus the keyboard height. On dismiss, it scrolls back by the same amount and
     * restores the full height.
     */
    private SoftKeyboard.KeyboardVisibilityListener keyBoardListener = new SoftKeyboard.KeyboardVisibilityListener() {
        // Offset from the last show, reused on dismiss so the scroll returns to where it started.
        private int lastOffset = 0;

        @Override
        public void onKeyBoardShow(int keyboardHeight, View focusedView) {
            if (WeituoPasswordLoginView.this.hexinKeyboard == null) {
                return;
            }
            int offset = WeituoPasswordLoginView.this.hexinKeyboard.calculateOffset(focusedView, WeituoPasswordLoginView.this.editLayout);
            if (offset < 0) {
                offset = 0;
            }
            lastOffset = offset;
            WeituoPasswordLoginView.this.scrollFrame.scrollBy(WeituoPasswordLoginView.this.scrollFrame.getLeft(),
                    offset);
            // Before the first layout getHeight() is still 0, so dimen_340dp is used instead. For
            // example, a 1000 px view with a 400 px keyboard leaves the frame 600 px tall.
            int originHeight = getHeight() > 0 ? getHeight() : getResources()
                    .getDimensionPixelOffset(R.dimen.dimen_340dp);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    WeituoPasswordLoginView.this.scrollFrame.getLayoutParams();
            layoutParams.height = originHeight - getKeyBoardHeight();
            WeituoPasswordLoginView.this.scrollFrame.setLayoutParams(layoutParams);
        }

        @Override
        public void onKeyBoardDismiss(int keyboardHeight, View focusedView) {
            WeituoPasswordLoginView.this.scrollFrame.scrollBy(WeituoPasswordLoginView.this.scrollFrame.getLeft(),
                    -lastOffset);
            int originHeight = getHeight() > 0 ? getHeight() : getResources()
                    .getDimensionPixelOffset(R.dimen.dimen_340dp);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    WeituoPasswordLoginView.this.scrollFrame.getLayoutParams();
            layoutParams.height = originHeight;
            WeituoPasswordLoginView.this.scrollFrame.setLayoutParams(layoutParams);
        }
    };

    /**
     * setCurrentAccount has to run first, because shouldShowFingerTip checks the binding on
     * currentAccount rather than on its argument. A true result opens fingerprint mode with the
     * toggle visible, unless the binding manager's enabled flag is set; a false result opens
     * password mode and hides the toggle.
     */
    private void bindAccountInfo(WeituoAccount account) {
        setCurrentAccount(account);
        setCurrentWeiTuoYybInfo(account.getAccountInfo());
        showKeyboard(keyBoardListener, false);
        recordLoginCount();
        boolean needShowFingerTip = shouldShowFingerTip(account);
        switchLoginMode(needShowFingerTip, (!needShowFingerTip));
    }

    /**
     * Returns true only when a fingerprint binding exists for currentAccount's branch, account
     * number and client id, and ConfigUtils reports it fresh for the account's client id. A stale
     * binding is removed on the spot, and a timestamp of now minus 15 days is saved under a key
     * built from the user id, account number, branch code and client id.
     */
    private boolean shouldShowFingerTip(@Nullable WeituoAccount account) {
        if (account == null) {
            return false;
        }

        // 1. 判断当前账户是否绑定了指纹登录。
        boolean isFingerprintBind = FingerprintBindingManager.getInstance().hasBinding(
                currentAccount.getBranchCode(), currentAccount.getAccountNo(),
                currentAccount.getClientId());
        if (!isFingerprintBind) {
            return false;
        }

        // 2. 判断绑定关系是否过期，如果过期去掉绑定关系
        boolean isFpStillFresh = ConfigUtils.isBindingFresh(account.getClientId());

        if (isFpStillFresh) {
            return true;
        } else {
            // 指纹已过期，借此机会去掉绑定关系。
            FingerprintBindingManager.getInstance().unbindAccount(account);
            // 15 days in ms is 15 × 24 × 60 × 60 × 1000 = 1,296,000,000, which still fits in an
            // int (limit 2,147,483,647).
            int t = 15 * 24 * 60 * 60 * 1000;
            long lastkey = System.currentTimeMillis() - t;
            SharedPrefs.putLong(
                    SP_NAME_LAST_SHOW_FINGER_TIP,
                    SP_KEY_FINGER_PREFIX + MiddlewareProxy.getUserId()
                            + account.getAccountNo() + account.getBranchCode() +
                            account.getClientId(), lastkey);
            return false;
        }
    }

    /**
     * Fingerprint mode is chosen only when isShowFingerDialog is true and the binding manager's
     * enabled flag is false. In every other case password mode is set up, the fingerprint check is
     * cancelled and focus is posted after 200 ms. Nothing changes when a view or currentAccount is
     * null. needShowBtn is applied last and, when true, hides the toggle in either mode.
     */
    private void switchLoginMode(boolean isShowFingerDialog, boolean needShowBtn) {
        if (inputArea != null && fingerArea != null && loginTypeChangeBtn != null && currentAccount != null) {
            if ((isShowFingerDialog && !FingerprintBindingManager.getInstance().getEnabled())) {
                setMargin(true);
                inputArea.setVisibility(View.INVISIBLE);
                fingerArea.setVisibility(View.VISIBLE);
                loginTypeChangeBtn.setText(getResources().getString(R.string.finger_to_pwd_login));
                protocolCheck.setVisibility(View.GONE);
                loginTypeChangeBtn.setVisibility(View.VISIBLE);
                buildYybGroup();
            } else {
                setMargin(false);
                ThreadUtils.postDelayedCompat(focusPasswordRunnable, 200);
                inputArea.setVisibility(View.VISIBLE);
                fingerArea.setVisibility(View.GONE);
                protocolCheck.setVisibility(View.VISIBLE);
                loginTypeChangeBtn.setText(getResources().getString(R.string.pwd_to_finger_login));
                isLoginInfoValid();
                FingerprintCheckManager.getInstance().cancelAuthentication();
                if (FingerprintBindingManager.getInstance().getEnabled()) {
                    loginTypeChangeBtn.setVisibility(View.GONE);
                }
            }
        }
        if (needShowBtn && loginTypeChangeBtn != null) {
            loginTypeChangeBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Returns 0 when there is no custom keyboard. Otherwise it returns the keyboard's reported
     * height, or the showKeyboard fallback when that height is 0 or less; for example, a reported
     * 0 with key_height 120 px gives 480.
     */
    private int getKeyBoardHeight() {
        return hexinKeyboard != null ? hexinKeyboard.getKeyboardHeight() > 0 ? hexinKeyboard.getKeyboardHeight() : keyBoardHeight : 0;
    }

    public void setNeedRebindAccount(boolean needRebindAccount) {
        this.needRebindAccount = needRebindAccount;
    }

    public void setNeedSaveFingerprint(boolean needSaveFingerprint) {
        this.needSaveFingerprint = needSaveFingerprint;
    }

    /**
     * Reads the agreement flag stored per user and account under the key userId_accountNo_status
     * in the read-protocol preference file; a missing entry counts as not agreed.
     */
    private boolean isProtocolAgreed(String accountNo) {

        return SharedPrefs.getBoolean("sp_name_read_protocol_status",
                MiddlewareProxy.getUserId() + "_" + accountNo + "_status", false);
    }


    /**
     * Checks nothing; it only resets the fingerprint tip to the normal colour and the default
     * prompt text.
     */
    private void isLoginInfoValid() {
        if (fingerTipText != null) {
            fingerTipText.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));
            fingerTipText.setText(R.string.finger_check_current);
        }
    }

    /**
     * Shows a failed-scan state: red retry text with a shake animation on the tip, and the mode
     * toggle made larger and bold so the password option stands out.
     */
    private void clearLoginFlag() {
        if (fingerTipText != null) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            fingerTipText.setText(R.string.finger_login_check_try_again);
            fingerTipText.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_red_ff0012_ff2433));
            fingerTipText.startAnimation(shake);
        }
        setLoginTypeEmphasis(true);
    }

    /**
     * 强调显示登录切换按钮
     *
     * @param bol true：强调显示；false:普通显示
     */
    private void setLoginTypeEmphasis(boolean bol) {
        if (loginTypeChangeBtn != null) {
            if (bol) {
                // The sizes are set in px because getDimensionPixelSize has already converted the
                // dp values: 16dp when emphasised, 15dp normally.
                loginTypeChangeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.dimen_16dp));
                loginTypeChangeBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                loginTypeChangeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.dimen_15dp));
                loginTypeChangeBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

}
