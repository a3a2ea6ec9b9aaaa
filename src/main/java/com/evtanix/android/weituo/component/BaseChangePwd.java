/*
 * Provides a password-change form with three fields (old, new, confirm), which subclasses turn
 * into a concrete request. After inflation the fields and the submit button are wired. A click, or
 * the IME action on the last field, hides the keyboard and runs validateInputs; only when
 * validation passes does it call the empty submit hook. Responses enter through receive and are
 * reposted as what=1 to a main-looper Handler, so the empty handleResult hook always runs on the
 * main thread. Container lifecycle calls build the custom keyboard on foreground, drop it on
 * background, and on removal release the instance id and abort any pendingRequest.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import org.jetbrains.annotations.Nullable;

import unnamed.ClientInstanceRegistry;
import unnamed.ComponentContainer;
import unnamed.DataReceiver;
import unnamed.DialogFactory;
import unnamed.KeyboardInputHelper;
import unnamed.MessageStruct;
import unnamed.PageHeaderConfig;
import unnamed.ResponseData;
import unnamed.SoftKeyboard;
import unnamed.ToastUtils;
import unnamed.TradeRequest;

/**
 * Subclasses supply the behaviour by overriding submit and handleResult, and optionally
 * validateInputs and initViews; the base class only collects input, validates it and delivers
 * responses.
 */
public class BaseChangePwd extends LinearLayout implements View.OnClickListener, ComponentContainer, DataReceiver {
    protected EditText oldPwdEdit;
    protected EditText newPwdEdit;
    protected EditText confirmPwdEdit;
    protected TextView submitBtn;
    /**
     * Built lazily by showKeyboard. It is nulled on background so that the next foreground
     * rebuilds it, unless the existing helper still reports all of its listeners.
     */
    private KeyboardInputHelper keyboard;
    /**
     * Subclasses set this when a request goes through the trade service facade, and it is aborted
     * on container removal. It stays null if the request took another route or nothing has been
     * sent yet.
     */
    @Nullable
    protected TradeRequest.ResultDispatcher<?> pendingRequest;

    public BaseChangePwd(Context context) {
        super(context);
    }

    public BaseChangePwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    protected void initViews() {
        oldPwdEdit = findViewById(R.id.et_oldPwd);
        newPwdEdit = findViewById(R.id.et_newPwd);
        confirmPwdEdit = findViewById(R.id.et_newPwdConfirm);
        // initImeOptions dereferences confirmPwdEdit, so the layout must contain all three field
        // ids before this line runs.
        initImeOptions();
        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);
    }

    /**
     * The null checks let this run even if initViews has not filled the fields.
     */
    protected void clearInputs() {
        if (oldPwdEdit != null) {
            oldPwdEdit.setText("");
        }
        if (newPwdEdit != null) {
            newPwdEdit.setText("");
        }
        if (confirmPwdEdit != null) {
            confirmPwdEdit.setText("");
        }
    }

    protected void initImeOptions() {
        // Only the last field gets the done action with the finish label. Moving between fields on
        // the custom keyboard is handled in showKeyboard.
        confirmPwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPwdEdit.setImeActionLabel(getContext().getResources().getString(R.string.finish),
                EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public void onClick(View view) {
        onSubmitClick(view);
    }

    /**
     * The keyboard is dismissed on every click before the id check. Validation sees the raw text,
     * so a password made only of spaces passes the emptiness checks.
     */
    private void onSubmitClick(View clickedView) {
        hideKeyboard();
        if (clickedView.getId() == R.id.submitBtn) {
            String oldPwd = oldPwdEdit.getText().toString();
            String newPwd = newPwdEdit.getText().toString();
            String confirmPwd = confirmPwdEdit.getText().toString();
            if (!validateInputs(oldPwd, newPwd, confirmPwd)) {
                return;
            }
            submit(oldPwd, newPwd, confirmPwd);
        }
    }

    /**
     * No-op hook, called only after validateInputs returns true. Overrides send the request here
     * and should keep any ResultDispatcher in pendingRequest so that removal can abort it.
     */
    protected void submit(String oldPwd, String newPwd, String confirmPwd) {
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a single 2000 ms
     * toast: old empty, new empty, confirm empty, then new not equal to confirm. The equality test
     * is case-sensitive, so new "b1" with confirm "B1" fails on the last check.
     */
    protected boolean validateInputs(String oldPwd, String newPwd, String confirmPwd) {
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showWithDuration(getContext().getResources().getString(R.string.trade_changepwd_pwd_please_input_oldpwd), 2000);
            return false;
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showWithDuration(getContext().getResources().getString(R.string.trade_changepwd_pwd_please_input_newpwd), 2000);
            return false;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showWithDuration(getContext().getResources().getString(R.string.trade_changepwd_pwd_please_input_newpwd_confirm), 2000);
            return false;
        } else if (!newPwd.equals(confirmPwd)) {
            ToastUtils.showWithDuration(getContext().getResources().getString(R.string.trade_changepwd_pwd_newpwd_not_identical), 2000);
            return false;
        }
        return true;
    }

    @Override
    public void receive(ResponseData data) {
        if (data instanceof MessageStruct) {
            Message message = new Message();
            message.what = 1;
            message.obj = data;
            // messageHandler is assigned by a field initializer, which runs only after the
            // LinearLayout constructor, so this check covers a call that arrives before
            // initialization has finished.
            if (messageHandler != null) {
                messageHandler.sendMessage(message);
            }
        }
    }

    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1 && message.obj instanceof MessageStruct) {
                handleResult((MessageStruct) message.obj);
            }
        }
    };

    /**
     * No-op hook that receives each MessageStruct on the main thread; subclasses branch on its
     * code.
     */
    protected void handleResult(MessageStruct messageStruct) {
    }

    /**
     * A null title or content shows nothing, so callers substitute default text first. The button
     * found by R.id.ok_btn in the prompt dialog only dismisses the dialog.
     */
    protected void showMessageDialog(String title, String content) {
        if (title == null || content == null) {
            return;
        }
        String okText = getContext().getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        final Dialog messageDialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content, okText);
        View okBtn = messageDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
            }
        });
        messageDialog.show();
    }

    @Override
    public void request() {
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig titleStruct = new PageHeaderConfig();
        titleStruct.setShowTitle(false);
        return titleStruct;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
        showKeyboard();
    }

    @Override
    public void onComponentContainerBackground() {
        // Only the reference is dropped, without dismissing the keyboard, which forces
        // showKeyboard to rebuild and re-register on the next foreground.
        keyboard = null;
    }

    @Override
    public void onComponentContainerRemove() {
        ClientInstanceRegistry.releaseInstanceId(this);
        if (pendingRequest != null) {
            pendingRequest.abort();
        }
    }

    private void showKeyboard() {
        // Reuses the existing helper only while hasAllListeners reports true; otherwise it builds
        // and registers a new one.
        if (keyboard != null && keyboard.hasAllListeners()) {
            return;
        }
        keyboard = new KeyboardInputHelper(getContext());
        // Each field is registered with the same type value 7, in the order that focus moves: old,
        // new, confirm.
        KeyboardInputHelper.InputItem oldPwdItem = new KeyboardInputHelper.InputItem(oldPwdEdit, 7);
        keyboard.addInputItem(oldPwdItem);
        KeyboardInputHelper.InputItem newPwdItem = new KeyboardInputHelper.InputItem(newPwdEdit, 7);
        keyboard.addInputItem(newPwdItem);
        KeyboardInputHelper.InputItem confirmPwdItem = new KeyboardInputHelper.InputItem(confirmPwdEdit, 7);
        keyboard.addInputItem(confirmPwdItem);
        SoftKeyboard.KeyboardVisibilityListener visibilityListener = new SoftKeyboard.KeyboardVisibilityListener() {
            @Override
            public void onKeyBoardShow(int height, View view) {
            }

            @Override
            public void onKeyBoardDismiss(int height, View view) {
            }
        };
        keyboard.setKeyboardStateListener(visibilityListener);
        KeyboardInputHelper.NoOpInputListener imeListener = new KeyboardInputHelper.NoOpInputListener() {
            @Override
            public void onHexinImeAction(int actionId, View view) {
                // Moves focus to the next field, or submits from the last one
                if (actionId == -101) {
                    if (view == oldPwdEdit) {
                        newPwdEdit.requestFocus();
                    } else if (view == newPwdEdit) {
                        confirmPwdEdit.requestFocus();
                    } else if (view == confirmPwdEdit) {
                        onSubmitClick(submitBtn);
                    }
                }
            }
        };
        // The listener below drives focus and submission from the custom keyboard's action key, so
        // the IME options set in initImeOptions are not the only path to submit.
        keyboard.setInputListener(imeListener);
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    private void hideKeyboard() {
        if (keyboard != null) {
            keyboard.dismissKeyboard();
        }
    }
}
