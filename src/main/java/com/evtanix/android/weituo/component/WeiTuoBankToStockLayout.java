/*
 * Drives a bank-to-account transfer screen: it loads the user's bound bank accounts, shows and
 * refreshes the transferable bank balance, checks the entered amount and passwords, and submits
 * the transfer. Each server step goes one of two ways, chosen by
 * TradeServiceFacade.INSTANCE.isLoggedIn(): TradeApi calls whose callbacks are kept in
 * requestManager, or MiddlewareProxy requests whose answers come back through receive() and the
 * main-looper handler. Both ways store the accounts in bankAccountData, whose parallel arrays,
 * read at selectedIndex, feed every request. Both also end in handleTransferResult, where code
 * 3211 opens a confirmation dialog and 3213 marks success. bankMoney holds the last balance and
 * caps the amount the transfer button accepts. onFinishInflate must run before the lifecycle
 * callbacks, because it binds every view field they use.
 */
package com.evtanix.android.weituo.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.DataPacket;
import unnamed.StockAction;
import unnamed.WeituoAccountManager;
import unnamed.TradeServiceFacade;
import unnamed.TradeCalcUtil;
import unnamed.MessageStruct;
import unnamed.BankAccount;
import unnamed.BankFetchResult;
import unnamed.BankInfo;
import unnamed.ResponseData;
import unnamed.BrowserEntity;
import unnamed.ComponentLifecycle;
import unnamed.ComponentContainer;
import unnamed.CurrencyPicker;
import unnamed.DataRequester;
import unnamed.DialogFactory;
import unnamed.ErrorStructFactory;
import unnamed.FeedbackViewHelper;
import unnamed.ThreadUtils;
import unnamed.KeyboardInputHelper;
import unnamed.ClientInstanceRegistry;
import unnamed.NumberUtils;
import unnamed.PageHeaderConfig;
import unnamed.AccountDialogUtil;
import unnamed.ActionArgs;
import unnamed.ResourceUrlManager;
import unnamed.ServerCallback;
import unnamed.SoftKeyboard;
import unnamed.StartActivityAction;
import unnamed.BehaviorTracker;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.ToastUtils;
import unnamed.TradeApi;
import unnamed.WeituoAccount;

/**
 * Acts as its own click listener, middleware data requester and account-picker listener, so server
 * answers, clicks and picker index changes all arrive on this one object.
 */
public class WeiTuoBankToStockLayout extends RelativeLayout implements View.OnClickListener, ComponentLifecycle, ComponentContainer, DataRequester, CurrencyPicker.OnIndexChangeListener {
    /**
     * Initial capacity of the HashMap built in getBankMoneyParams, which puts eight entries, so
     * the map grows past it.
     */
    public static final int QUERY_BANK_MONEY_INITIAL_CAPACITY = 6;
    /**
     * Initial capacity of the HashMap built in getBankToFutureParams, which puts nine entries.
     */
    public static final int BANK_TO_FUTURE_INITIAL_CAPACITY = 7;

    private View titleSpaceView;
    private View splitView;
    private RelativeLayout zijinPwdLayout;
    private RelativeLayout yinhangPwdLayout;
    private EditText bankPwdEdit;
    private TextView bankPwdTip;
    private ImageView bankPwDelete;
    private TextView bizhongTip;
    private TextView bizhongText;
    private TextView chaxunButton;
    private TextView kezhuanTip;
    private TextView kezhuanText;
    private TextView zhanghuTipText;
    private TextView zhanghuText;
    private EditText zhuanzhangEdit;
    private TextView zhuanzhangTip;
    private ImageView zhuanzhangDelete;
    private EditText zijinPwdEdit;
    private TextView zijinPwdTip;
    private ImageView zijinPwdDelete;
    private TextView jiaochengLink;
    private SuperTextView transferButton;
    private ImageView changeYhCount;

    /**
     * Stays -1 until getInstanceid first allocates an id. A failed allocation leaves the previous
     * value in place.
     */
    private int instanceId = -1;
    /**
     * Null until the first account load finishes. Each load replaces it with a new picker, and its
     * arrays are read at selectedIndex by every request builder.
     */
    private CurrencyPicker bankAccountData;
    /**
     * Last known transferable amount. A value of 0 or below turns off the upper cap in
     * isTransferAmountValid.
     */
    private double bankMoney = 0.0D;

    private Dialog bindDialog;
    /**
     * Once set, later "no bound bank" cases show a toast instead of the dialog again. onRemove
     * resets it.
     */
    private boolean hasShownBindDialog;
    private KeyboardInputHelper keyboardManager;
    /**
     * Holds the TradeApi subscriptions so onRemove can clear them all together.
     */
    private CompositeDisposable requestManager = new CompositeDisposable();

    public WeiTuoBankToStockLayout(Context context) {
        this(context, null);
    }

    public WeiTuoBankToStockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiTuoBankToStockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called from onFinishInflate, when the children exist, so findViewById resolves. It also
     * wires all listeners, and the later code relies on every field set here being non-null.
     */
    private void initViews() {
        zijinPwdLayout = findViewById(R.id.zijin_pwd_layout);
        yinhangPwdLayout = findViewById(R.id.yinhang_pwd_layout);
        titleSpaceView = findViewById(R.id.pwd_top_sapce);
        splitView = findViewById(R.id.splt2);
        bankPwdEdit = findViewById(R.id.bankto_bank_pwd_et);
        bankPwdTip = findViewById(R.id.bankto_bank_pwd_tip);
        bizhongTip = findViewById(R.id.bankto_bizhong_tip);
        bizhongText = findViewById(R.id.bankto_bizhong_tv);
        chaxunButton = findViewById(R.id.bankto_chaxun);
        chaxunButton.setOnClickListener(this);
        kezhuanTip = findViewById(R.id.bankto_kezhuan_tip);
        kezhuanText = findViewById(R.id.bankto_kezhuan_tv);
        zhanghuTipText = findViewById(R.id.bankto_zhanghu_tip_tv);
        zhanghuText = findViewById(R.id.bankto_zhanghu_tv);
        zhanghuText.setOnClickListener(this);
        zhuanzhangEdit = findViewById(R.id.bankto_zhuanzhang_et);
        zhuanzhangTip = findViewById(R.id.bankto_zhuanzhang_tip);
        zijinPwdEdit = findViewById(R.id.bankto_zijin_pwd_et);
        zijinPwdTip = findViewById(R.id.bankto_zijin_pwd_tip);
        zijinPwdDelete = findViewById(R.id.bankto_zijin_pwd_deletebtn);
        zhuanzhangDelete = findViewById(R.id.bankto_zhuanzhang_deletebtn);
        bankPwDelete = findViewById(R.id.bankto_bank_pw_deletebtn);
        jiaochengLink = (TextView) findViewById(R.id.gotoJiaocheng);
        jiaochengLink.setOnClickListener(this);
        transferButton = (SuperTextView) findViewById(R.id.button_transfer);

        zijinPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the field has text.
                zijinPwdDelete.setVisibility(zijinPwdEdit.getText().toString().isEmpty() ? GONE : VISIBLE);
            }
        });
        // Sets the clear button's starting visibility to match any text already present. The
        // watcher above keeps it in sync after that.
        bindClearButton(zijinPwdEdit, zijinPwdDelete);

        bankPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                bankPwDelete.setVisibility(bankPwdEdit.getText().toString().isEmpty() ? GONE : VISIBLE);
            }
        });
        bindClearButton(bankPwdEdit, bankPwDelete);

        zhuanzhangEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." becomes "0.". Because setText runs this watcher again with "0.", the
                // cursor is moved to the end and str is updated to the new text.
                String str = s.toString();
                if (str.equals(".")) {
                    zhuanzhangEdit.setText("0.");
                    zhuanzhangEdit.setSelection(zhuanzhangEdit.getText().length());
                    str = "0.";
                }

                // Keep at most two decimal places
                int end = str.indexOf(".");
                // Trims one trailing digit whenever more than two digits follow the point.
                // "12.345" has length 6 and its point at index 2, and 2 < 3, so it becomes
                // "12.34". Each setText runs this watcher again, so a pasted "1.2345" goes to
                // "1.234" and then to "1.23".
                if (end > -1) {
                    int length = str.length();
                    if (length > 4 && end < length - 3) {
                        zhuanzhangEdit.setText(str.substring(0, str.length() - 1));
                        zhuanzhangEdit.setSelection(zhuanzhangEdit.getText().length());
                    }
                }
                // Reads the field again instead of str, because the trims above may have changed
                // the text.
                zhuanzhangDelete.setVisibility(zhuanzhangEdit.getText().toString().isEmpty() ? GONE : VISIBLE);
                updateTransferButton();
            }
        });
        bindClearButton(zhuanzhangEdit, zhuanzhangDelete);

        transferButton.setOnClickListener(this);
        // Touching the bare layout, outside any child that uses the touch, hides the custom
        // keyboard. Returning false lets normal touch handling go on.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (WeiTuoBankToStockLayout.this == view && WeiTuoBankToStockLayout.this.keyboardManager != null) {
                    WeiTuoBankToStockLayout.this.keyboardManager.dismissKeyboard();
                }
                return false;
            }
        });
        changeYhCount = (ImageView) findViewById(R.id.change_yh_count);
        // Uses the same isCurrentSimulated test as updateVisibility, so this icon hides together
        // with the password rows.
        if (TradeCalcUtil.isCurrentSimulated()) {
            changeYhCount.setVisibility(GONE);
        } else {
            changeYhCount.setVisibility(VISIBLE);
        }
    }

    /**
     * Gives a clear button its starting visibility and makes a tap empty the field. Emptying the
     * field fires the field's TextWatcher, which then hides the button.
     */
    private void bindClearButton(final EditText editText, ImageView clearButton) {
        clearButton.setVisibility(editText.getText().toString().isEmpty() ? GONE : VISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
    }
    /**
     * Runs after every amount edit and on foreground. It only toggles the button's lock state.
     */
    private void updateTransferButton() {
        if (isTransferAmountValid()) {
            transferButton.unlock();
        } else {
            transferButton.lock();
        }
    }

    /**
     * Returns true only when the amount is at least 0.01 and, if a positive balance is known, not
     * above it. Text that fails to parse leaves amount at 0 and gives false. With bankMoney 100,
     * an amount of 150 shows the max-money toast and returns false. With bankMoney 0, 150 passes.
     * Because the amount watcher calls this, every keystroke over the cap shows the toast again.
     */
    private boolean isTransferAmountValid() {
        String amountStr = zhuanzhangEdit.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            return false;
        } else {
            double amount = 0.0;
            try {
                amount = Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (amount < 0.01D) {
                return false;
            } else if (bankMoney > 0.0D && amount > bankMoney) {
                showToast(getResources().getString(R.string.bank2stock_max_money));
                return false;
            } else {
                return true;
            }
        }
    }

    private void registerKeyboard() {
        // Builds a new helper when none exists or the current one has lost listeners, so calling
        // this on each foreground does not register the same inputs twice.
        if (keyboardManager == null || !keyboardManager.hasAllListeners()) {
            keyboardManager = new KeyboardInputHelper(getContext());
            // The input type codes 2 and 7 are passed to InputItem as they stand: 2 for the amount
            // field and 7 for both password fields.
            KeyboardInputHelper.InputItem zhuanzhangInput = new KeyboardInputHelper.InputItem(zhuanzhangEdit, 2);
            keyboardManager.addInputItem(zhuanzhangInput);
            KeyboardInputHelper.InputItem bankPwdInput = new KeyboardInputHelper.InputItem(bankPwdEdit, 7);
            keyboardManager.addInputItem(bankPwdInput);
            KeyboardInputHelper.InputItem zijinPwdInput = new KeyboardInputHelper.InputItem(zijinPwdEdit, 7);
            keyboardManager.addInputItem(zijinPwdInput);

            SoftKeyboard.KeyboardVisibilityListener visibilityListener = new SoftKeyboard.KeyboardVisibilityListener() {
                // Remembers how far the layout scrolled when the keyboard opened, so dismissal
                // scrolls back by exactly that distance.
                private int scrollOffset = 0;

                @Override
                public void onKeyBoardShow(int keyboardType, View editView) {
                    this.scrollOffset = scrollForKeyboard(editView);
                }

                @Override
                public void onKeyBoardDismiss(int keyboardType, View editView) {
                    scrollBack(this.scrollOffset);
                }
            };
            keyboardManager.setKeyboardStateListener(visibilityListener);

            // Only the IME action callback is overridden. It routes the keyboard's action key into
            // onImeAction.
            KeyboardInputHelper.NoOpInputListener imeListener = new KeyboardInputHelper.NoOpInputListener() {
                @Override
                public void onHexinImeAction(int whichEdit, View currentView) {
                    WeiTuoBankToStockLayout.this.onImeAction(whichEdit, currentView);
                }
            };
            keyboardManager.setInputListener(imeListener);
            // Registers the helper with the current page through MiddlewareProxy.
            MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboardManager);
        }
    }

    /**
     * Works out how far to scroll up so the transfer button clears a keyboard four key rows tall.
     * diff is the room between the field's top and the title bar, status bar and navigation bar;
     * the result never exceeds it. retOffset is the keyboard height (4 × key_height + 10) minus
     * the space below the button. Example: key_height 50 gives 210, and 150 px below the button
     * gives 60; with diff 300 the method returns 60. A field whose top is off screen returns 0.
     */
    private int getScrollOffsetForView(int viewId) {
        View targetView = findViewById(viewId);
        Rect viewRegion = new Rect();
        targetView.getGlobalVisibleRect(viewRegion);
        if (viewRegion.top < 0) {
            return 0;
        } else {
            int statusBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.titlebar_height) + 5;
            int naviBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.frame_navibar_height);
            Rect displayFrame = new Rect();
            if (MiddlewareProxy.getUiManager() != null) {
                Activity activity = MiddlewareProxy.getUiManager().getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // displayFrame stays empty when no live activity exists. Its bottom is then 0,
                    // so visibleForView goes negative and the offset grows.
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
                }
            }
            int statusBarHeight2 = HexinUtils.getStatusBarHeight(getContext());
            int diff = (viewRegion.top - statusBarHeight) - statusBarHeight2 - naviBarHeight;
            Rect vpRect = new Rect();
            transferButton.getGlobalVisibleRect(vpRect);
            int visibleForView = (displayFrame.bottom - vpRect.bottom);
            int keyboardAdjust = getResources().getDimensionPixelSize(R.dimen.key_height) * 4 + 10;
            int retOffset = keyboardAdjust - visibleForView;
            // A negative retOffset means the keyboard already fits, so it is clamped to 0.
            // Otherwise the scroll is limited to diff.
            if (retOffset < diff) {
                if (retOffset <= 0) {
                    retOffset = 0;
                }
                return retOffset;
            } else {
                return diff;
            }
        }
    }

    /**
     * Scrolls by the negative of the stored offset, which undoes scrollForKeyboard.
     */
    private void scrollBack(int offset) {
        scrollBy(getLeft(), -offset);
    }

    /**
     * Only the three edit fields cause a scroll. For any other view it returns 0, so the later
     * scrollBack moves nothing.
     */
    private int scrollForKeyboard(View focusedView) {
        int offset = 0;
        if (focusedView == zhuanzhangEdit || focusedView == bankPwdEdit || focusedView == zijinPwdEdit) {
            offset = getScrollOffsetForView(focusedView.getId());
            scrollBy(getLeft(), offset);
        }
        return offset;
    }

    private void onImeAction(int action, View currentView) {
        // The keyboard action code -101 walks the fields in order: fund password, then bank
        // password, then amount. On the amount field it submits, as a click on the transfer button
        // would.
        if (action == -101) {
            if (currentView == zijinPwdEdit) {
                bankPwdEdit.requestFocus();
            } else if (currentView == bankPwdEdit) {
                zhuanzhangEdit.requestFocus();
            } else if (currentView == zhuanzhangEdit) {
                handleClick(transferButton);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews has to come first: the IME settings and updateVisibility below use the fields
        // it assigns.
        initViews();
        bankPwdEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        zijinPwdEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        zhuanzhangEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The amount field's done key carries the transfer label, matching onImeAction, which
        // submits from that field.
        zhuanzhangEdit.setImeActionLabel(getResources().getString(R.string.stock2bank_transfer), EditorInfo.IME_ACTION_DONE);
        updateVisibility();
    }

    /**
     * Called after a successful transfer. Each setText fires that field's watcher, so the clear
     * buttons hide and the transfer button locks again.
     */
    private void clearInputs() {
        zhuanzhangEdit.setText("");
        zijinPwdEdit.setText("");
        bankPwdEdit.setText("");
    }

    private void updateVisibility() {
        // When isCurrentSimulated is true, the password rows, the spacer, the divider and the
        // query button all hide together. The tutorial link is hidden in both cases.
        int visibility = TradeCalcUtil.isCurrentSimulated() ? GONE : VISIBLE;
        if (zijinPwdLayout != null) {
            zijinPwdLayout.setVisibility(visibility);
        }
        if (yinhangPwdLayout != null) {
            yinhangPwdLayout.setVisibility(visibility);
        }
        if (titleSpaceView != null) {
            titleSpaceView.setVisibility(visibility);
        }
        if (splitView != null) {
            splitView.setVisibility(visibility);
        }
        if (jiaochengLink != null) {
            jiaochengLink.setVisibility(GONE);
        }
        if (chaxunButton != null) {
            chaxunButton.setVisibility(visibility);
        }
    }

    private void showToast(String message) {
        // All toasts on this screen last 2000 ms.
        ToastUtils.showWithContextDuration(this.getContext(), message, 2000);
    }

    private void checkNeedBindBank() {
        if (this.bankAccountData != null) {
            // Binding is needed only when the account number, code and name arrays are all null,
            // meaning the load produced no accounts. An empty but non-null list does not count.
            boolean needBind = (this.bankAccountData.accountNumbers == null && this.bankAccountData.codes == null && this.bankAccountData.names == null);
            if (needBind) {
                if (hasShownBindDialog) {
                    showToast(getResources().getString(R.string.trade_no_sign_bank));
                } else {
                    showBindBankDialog();
                }
            }
        }
    }

    /**
     * Replaces any dialog that is still showing, so at most one bind dialog is open.
     * hasShownBindDialog is set as soon as the dialog is shown, whichever button is pressed.
     */
    private void showBindBankDialog() {
        Dialog dialog = this.bindDialog;
        if (dialog != null && dialog.isShowing()) {
            this.bindDialog.dismiss();
        }

        String title = this.getResources().getString(R.string.to_yingqi_bind_title);
        String btnOk = this.getResources().getString(R.string.to_yingqi_bind_ok);
        String btnCancel = this.getResources().getString(R.string.button_cancel);
        this.getResources().getString(R.string.to_yingqi_bind_content);

        View contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.yinqi_tip_dialog, null);
        this.bindDialog = DialogFactory.createTwoButtonViewDialog(getContext(), title, contentView, btnCancel, btnOk, true);

        this.bindDialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiTuoBankToStockLayout.this.bindDialog.dismiss();
                BehaviorTracker.logStockAction(1, "qianyue.chakan", null, true);
                String title = WeiTuoBankToStockLayout.this.getContext().getResources().getString(R.string.yingqi_zhinan_title);
                // The guide URL is a format string. When a logged-in account exists, its branch
                // code and client id fill the first and second placeholders; with no account the
                // URL is opened without them.
                String url = ResourceUrlManager.getStringByIdStatic(R.string.yinqi_qianyue_jiaocheng_url);
                WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
                if (account != null) {
                    String clientId = account.getClientId();
                    url = String.format(url, account.getBranchCode(), clientId);
                }
                WeiTuoBankToStockLayout.this.gotoWebPage(title, url);
            }
        });

        this.bindDialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiTuoBankToStockLayout.this.bindDialog.dismiss();
                BehaviorTracker.logStockAction(1, "qianyue.quxiao", null, true);
            }
        });

        this.bindDialog.show();
        hasShownBindDialog = true;
        BehaviorTracker.logStockAction(1, "qianyue", null, true);
    }

    private void handleQueryResult(MessageStruct result) {
        if (result != null) {
            // A 3211 result opens the confirmation dialog with the server's message as its text.
            showConfirmDialog(result.getMessage());
        }
    }

    private void showConfirmDialog(final String content) {
        // Empty content opens no dialog, so the transfer stops here without any notice.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        String btnCancel = this.getResources().getString(R.string.button_cancel);
        String btnOk = this.getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        String title = this.getResources().getString(R.string.bank2stock_confirm_title);
        Context context = this.getContext();

        final Dialog dialog = DialogFactory.createWeituoConfirmDialog(context, title, content, btnCancel, btnOk);
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming goes by the same login check as submitTransfer: the TradeApi transfer
                // when logged in, otherwise the middleware request with an empty payload.
                if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
                    confirmTransfer();
                } else {
                    WeiTuoBankToStockLayout.this.requestBankToFuture();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void requestBankToFuture() {
        // Sends an empty payload and takes a freshly allocated instance id, so the answer comes
        // back through receive().
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                22815, this.getInstanceid(), "");
    }

    private void queryBankAccounts() {
        // When logged in, it chains two calls: the account sheet first, then the bank list, whose
        // handler still holds the accounts from the first call. Only then is the picker built, the
        // bind check run and the balance query started. An error in either call becomes a dialog
        // struct passed to handleTransferResult.
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            this.requestManager.add(TradeApi.getBankSheet().subscribeWith(new ServerCallback() {
                @Override
                public void onSuccess(Object result) {
                    this.handleAccounts((List) result);
                }

                @Override
                public void onServerError(int code, @NotNull String message) {
                    WeiTuoBankToStockLayout.this.handleTransferResult(ErrorStructFactory.createDialog(code, message));
                }

                public void handleAccounts(List<BankAccount> bankAccounts) {
                    WeiTuoBankToStockLayout.this.requestManager.add(TradeApi.getBankList().subscribeWith(new ServerCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            this.handleBankInfos((List) result);
                        }

                        @Override
                        public void onServerError(int code, @NotNull String message) {
                            WeiTuoBankToStockLayout.this.handleTransferResult(ErrorStructFactory.createDialog(code, message));
                        }

                        public void handleBankInfos(List<BankInfo> bankInfos) {
                            List matchedAccounts = WeiTuoBankToStockLayout.this.matchBankAccounts(bankAccounts, bankInfos);
                            WeiTuoBankToStockLayout.this.bankAccountData = new CurrencyPicker();
                            WeiTuoBankToStockLayout.this.bankAccountData.listener = WeiTuoBankToStockLayout.this;
                            WeiTuoBankToStockLayout.this.bankAccountData.setItems(matchedAccounts);
                            WeiTuoBankToStockLayout.this.checkNeedBindBank();
                            WeiTuoBankToStockLayout.this.queryMoneyIfNeeded();
                        }
                    }));
                }
            }));
        } else {
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                    22819, this.getInstanceid(), "");
        }
    }

    /**
     * Fills in missing bank names on the account objects in place and returns the same list. It
     * returns null when accounts are null or the bank list is empty, so the picker gets no items.
     */
    private List<BankAccount> matchBankAccounts(List<BankAccount> bankAccounts, List<BankInfo> bankInfos) {
        if (bankAccounts != null && !bankInfos.isEmpty()) {
            for (BankAccount account : bankAccounts) {
                if (TextUtils.isEmpty(account.getBankName())) {
                    account.setBankName(this.findBankName(bankInfos, account.getBankId()));
                }
            }
            return bankAccounts;
        } else {
            return null;
        }
    }

    /**
     * Returns the name of the first bank whose id equals bankId, or null when nothing matches or
     * an input is empty.
     */
    private String findBankName(List<BankInfo> bankInfos, String bankId) {
        if (bankInfos != null && !bankInfos.isEmpty() && !TextUtils.isEmpty(bankId)) {
            for (BankInfo info : bankInfos) {
                if (TextUtils.equals(bankId, info.getBankId())) {
                    return info.getBankName();
                }
            }
        }
        return null;
    }

    public int OnNotifyProcess(String data) {
        return 0;
    }

    @Override
    public void onForeground() {
        // The keyboard is set up before the user checks, and the button state is refreshed last to
        // match the amount still in the field.
        registerKeyboard();
        checkUserInfo();
        updateTransferButton();
    }

    private void checkUserInfo() {
        // A temporary user is sent to a start activity, and a user with no last login account is
        // sent to the account-opening page.
        if (MiddlewareProxy.isUserInfoTemp()) {
            MiddlewareProxy.executorAction(new StartActivityAction(1, 0, false));
        } else if (WeituoAccountManager.getInstance().getLastLoginAccount() == null) {
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
        }
    }

    @Override
    public void onBackground() {
        // Only the passwords are cleared when leaving. The amount and the selected account stay.
        bankPwdEdit.setText("");
        zijinPwdEdit.setText("");
    }

    @Override
    public void onRemove() {
        // Releases the instance id, drops all pending TradeApi callbacks, and resets the keyboard
        // and bind-dialog state so the next foreground starts fresh.
        ClientInstanceRegistry.releaseInstanceId(this);
        requestManager.clear();
        keyboardManager = null;
        hasShownBindDialog = false;
    }

    @Override
    public void parseRuntimeParam(ActionArgs params) {
        if (params instanceof ActionArgs) {
            String amountStr = (String) params.getPayload();
            // Payloads that are empty, "--" or not decimal are skipped before parsing, so
            // parseDouble gets only decimal text.
            if (!(TextUtils.isEmpty(amountStr) || amountStr.equals("--") || !NumberUtils.isDecimal(amountStr))) {
                double amount = Double.parseDouble(amountStr);
                if (!TradeCalcUtil.isSimAccount() && amount >= 50000.0D) {
                    String.valueOf(50000);
                }
            }
        }
    }

    /**
     * Bound to the main looper so receive(), which may be called on another thread, only touches
     * views here. The what codes are 1 for MessageStruct, 2 for DataPacket and 3 for
     * StuffTableStruct.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (message.obj instanceof MessageStruct) {
                        handleTransferResult((MessageStruct) message.obj);
                    }
                    break;
                case 2:
                    if (message.obj instanceof DataPacket) {
                        handleBankResponse((DataPacket) message.obj);
                    }
                    break;
                case 3:
                    if (message.obj instanceof StuffTableStruct) {
                        // Handles the middleware account table the same way as the TradeApi path:
                        // a new picker, then the bind check, then the balance query.
                        bankAccountData = new CurrencyPicker();
                        bankAccountData.listener = WeiTuoBankToStockLayout.this;
                        bankAccountData.loadFromStruct((StuffTableStruct) message.obj);
                        checkNeedBindBank();
                        queryMoneyIfNeeded();
                    }
                    break;
            }
        }
    };

    @Override
    public void receive(ResponseData obj) {
        // Wraps each known response type under its what code and posts it to the main-looper
        // handler. Any other type is dropped.
        if (obj instanceof MessageStruct) {
            Message m = new Message();
            m.what = 1;
            m.obj = obj;
            if (handler != null) {
                handler.sendMessage(m);
            }
        } else if (obj instanceof DataPacket) {
            Message m = new Message();
            m.what = 2;
            m.obj = obj;
            if (handler != null) {
                handler.sendMessage(m);
            }
        } else if (obj instanceof StuffTableStruct) {
            Message m = new Message();
            m.what = 3;
            m.obj = obj;
            if (handler != null) {
                handler.sendMessage(m);
            }
        }
    }

    @Override
    public void request() {
        // Clears the old balance first, so a cap from an earlier account cannot limit the amount
        // while accounts reload.
        bankMoney = 0.0D;
        queryBankAccounts();
    }

    private void queryMoneyIfNeeded() {
        // The balance is loaded on its own only when isCurrentSimulated is true. Otherwise it is
        // loaded only when the query button is pressed, after both passwords are entered.
        if (TradeCalcUtil.isCurrentSimulated()) {
            if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
                queryBankMoney();
            } else {
                moneyRequester.request();
            }
        }
    }

    private void handleClick(View view) {
        int id = view.getId();
        // Transfer needs a non-empty amount, plus both passwords unless isCurrentSimulated. The
        // fund password is checked before the bank password, and the first one missing gets its
        // own toast.
        if (id == R.id.button_transfer) {
            if (keyboardManager != null) {
                keyboardManager.dismissKeyboard();
            }

            if (TextUtils.isEmpty(zhuanzhangEdit.getText())) {
                showToast(getResources().getString(R.string.wt_transfer_money));
            } else {
                if (!TradeCalcUtil.isCurrentSimulated()) {
                    if (TextUtils.isEmpty(zijinPwdEdit.getText())) {
                        showToast(getResources().getString(R.string.wt_zijin_password));
                        return;
                    }
                    if (TextUtils.isEmpty(bankPwdEdit.getText())) {
                        showToast(getResources().getString(R.string.wt_bank_password));
                        return;
                    }
                }

                submitTransfer();
            }
        } else if (id == R.id.bankto_zhanghu_tv) {
            // The account picker opens only after accounts have loaded, and never when
            // isCurrentSimulated.
            if (!TradeCalcUtil.isCurrentSimulated() && this.bankAccountData != null) {
                this.bankAccountData.showDialog(this.getContext(), this.bankAccountData.displayNames);
            }
        } else if (id == R.id.bankto_chaxun) {
            if (!TradeCalcUtil.isCurrentSimulated()) {
                // The balance query uses the same password requirement as the transfer, with one
                // shared empty-password toast for both fields.
                if (TextUtils.isEmpty(zijinPwdEdit.getText())) {
                    showToast(getResources().getString(R.string.pwd_empty_tip));
                    return;
                }

                if (TextUtils.isEmpty(bankPwdEdit.getText())) {
                    showToast(getResources().getString(R.string.pwd_empty_tip));
                    return;
                }
            }

            BehaviorTracker.logStockAction(1, "chaxun", null, true);
            // The balance query follows the same login split as the rest of the screen: TradeApi
            // when logged in, otherwise the middleware moneyRequester.
            if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
                queryBankMoney();
            } else {
                moneyRequester.request();
            }
        } else if (id == R.id.gotoJiaocheng) {
            BehaviorTracker.logStockAction(1, "changjian", null, true);
            String jbTitle = getContext().getResources().getString(R.string.yingqi_question);
            String jbUrl = ResourceUrlManager.getStringByIdStatic(R.string.yinqi_question_url);
            gotoWebPage(jbTitle, jbUrl);
        }
    }

    private void gotoWebPage(String title, String url) {
        // Opens the given title and URL as a hidden browser action through MiddlewareProxy.
        ActionRequest action = new StockAction(1, 2804);
        action.addParam(new ActionParam(19, BrowserEntity.create(title, url, "no")));
        action.setHidden(true);
        MiddlewareProxy.executorAction(action);
    }

    private void handleBankResponse(DataPacket struct) {
        // The value under key 2276 is opened in the browser only when it starts with "http". Any
        // other non-null value gives a failure toast, and a missing key does nothing.
        if (struct.getValue(2276) != null) {
            String url = struct.getValue(2276);
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                openUrlInBrowser(url);
                return;
            }

            showToast(getResources().getString(R.string.bank2stock_fail));
        }
    }

    private void openUrlInBrowser(String url) {
        // Like gotoWebPage but with a different action id and a fixed title taken from the string
        // resources.
        ActionRequest action = new StockAction(1, 2808, false);
        String title = this.getContext().getResources().getString(R.string.rujin);
        action.addParam(new ActionParam(19, BrowserEntity.create(title, url, "no")));
        action.setHidden(true);
        MiddlewareProxy.executorAction(action);
    }

    private void handleTransferResult(MessageStruct result) {
        if (result != null) {
            // Code 3211 is a pre-transfer prompt and gets the confirmation dialog. Every other
            // code falls through to the message handling below.
            if (result.getCode() == 3211) {
                handleQueryResult(result);
            } else {
                // On 3213 the transfer is logged, the inputs are cleared and the balance is
                // refreshed, and then the message is still shown below.
                if (result.getCode() == 3213) {
                    logTransfer();
                    clearInputs();
                    queryMoneyIfNeeded();
                }

                // A message containing the "no bank signed" text opens the bind dialog the first
                // time. After that it is only shown as a toast.
                boolean retry = !TextUtils.isEmpty(result.getMessage()) && result.getMessage().contains(getResources().getString(R.string.trade_no_sign_bank));
                if (retry && !hasShownBindDialog) {
                    showBindBankDialog();
                } else {
                    showToast(result.getMessage());
                }
            }
        }
    }

    private void logTransfer() {
        BehaviorTracker.logPageToggle("zhuanzhang", true);
    }

    /**
     * Does nothing when no account is loaded or the selected index is invalid. When logged in, the
     * user first confirms a message with the amount filled in; otherwise the request goes out at
     * once, and a 3211 answer later brings up the confirmation.
     */
    private void submitTransfer() {
        if (this.bankAccountData != null && this.bankAccountData.validateIndex()) {
            if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
                showConfirmDialog(this.getResources().getString(R.string.bank_to_future_format, zhuanzhangEdit.getText().toString()));
            } else {
                sendTransferRequest();
            }
        }
    }

    private void confirmTransfer() {
        // On success a 3213 struct with the result text is built, so a TradeApi transfer ends in
        // the same handleTransferResult path as a middleware one.
        requestManager.add(TradeApi.transferBankToFuture(getBankToFutureParams()).subscribeWith(new ServerCallback() {
            @Override
            public void onSuccess(Object result) {
                this.handleTransferSuccess((JSONObject) result);
            }

            @Override
            public void onServerError(int code, @NotNull String message) {
                handleTransferResult(ErrorStructFactory.createDialog(code, message));
            }

            public void handleTransferSuccess(JSONObject response) {
                WeiTuoBankToStockLayout.this.handleTransferResult(ErrorStructFactory.createDialog(
                        3213,
                        WeiTuoBankToStockLayout.this.getResources().getString(R.string.bank_transfer_result)));
            }
        }));
    }

    /**
     * Reads the selected index from the picker's parallel arrays: codes become bank_id, kinds
     * bank_branch_id, profitLosses broker_branch_id, amounts currency_id and accountNumbers
     * bank_account. The passwords and the amount are added as typed. Without a logged-in account
     * it returns an empty map.
     */
    private Map<String, Object> getBankToFutureParams() {
        int bankIndex = this.bankAccountData.selectedIndex;
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account == null) {
            return Collections.emptyMap();
        } else {
            Map<String, Object> params = new HashMap<>(BANK_TO_FUTURE_INITIAL_CAPACITY);
            params.put("bank_id", this.bankAccountData.codes[bankIndex]);
            params.put("bank_branch_id", this.bankAccountData.kinds[bankIndex]);
            params.put("broker_branch_id", this.bankAccountData.profitLosses[bankIndex]);
            params.put("currency_id", this.bankAccountData.amounts[bankIndex]);
            params.put("trade_password", zijinPwdEdit.getText().toString());
            params.put("bank_password", bankPwdEdit.getText().toString());
            params.put("trade_amount", zhuanzhangEdit.getText().toString());
            params.put("investor_id", WeituoAccountManager.getInstance().getLastLoginAccount().getAccountNo());
            params.put("bank_account", this.bankAccountData.accountNumbers[bankIndex]);
            return params;
        }
    }

    private void sendTransferRequest() {
        // Seven control id/value pairs, one per CRLF line. The positional placeholders %1$s to
        // %7$s take, in order, bank password, amount, bank id, broker branch id, bank account,
        // currency id and fund password.
        String template = "ctrlcount=7\r\nctrlid_0=34568\r\nctrlvalue_0=%1$s\r\nctrlid_1=34569\r\nctrlvalue_1=%2$s\r\nctrlid_2=34579\r\nctrlvalue_2=%3$s\r\nctrlid_3=34580\r\nctrlvalue_3=%4$s\r\nctrlid_4=34581\r\nctrlvalue_4=%5$s\r\nctrlid_5=34585\r\nctrlvalue_5=%6$s\r\nctrlid_6=34592\r\nctrlvalue_6=%7$s\r\n";

        // Simulated accounts send a fixed placeholder instead of the entered passwords
        String bankPwd = TradeCalcUtil.isCurrentSimulated() ? "123456" : bankPwdEdit.getText().toString();
        String amount = zhuanzhangEdit.getText().toString();
        String bankId = bankAccountData.codes[bankAccountData.selectedIndex];
        String brokerBranchId = bankAccountData.profitLosses[bankAccountData.selectedIndex];
        String bankAccount = bankAccountData.accountNumbers[bankAccountData.selectedIndex];
        String currencyId = bankAccountData.amounts[bankAccountData.selectedIndex];
        String tradePwd = !TradeCalcUtil.isCurrentSimulated() ? zijinPwdEdit.getText().toString() : "123456";

        // The arguments must keep the order of the template's placeholders. Swapping two would
        // send a value under the wrong control id.
        String params = String.format(template, bankPwd, amount, bankId, brokerBranchId, bankAccount, currencyId, tradePwd);

        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                22814, this.getInstanceid(), params);
    }

    private int getInstanceid() {
        // Allocates a new id on every call. If the registry queue is full, the last id is kept,
        // and that is -1 before the first successful allocation.
        try {
            this.instanceId = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException ex) {
            ex.printStackTrace();
        }
        return this.instanceId;
    }

    @Override
    public void onClick(View view) {
        this.handleClick(view);
    }

    @Override
    public void onIndexChanged() {
        // Refreshes both labels from the picker's arrays at the new selectedIndex, so the picker
        // must be fully loaded before it reports a change.
        zhanghuText.setText(this.bankAccountData.displayNames[this.bankAccountData.selectedIndex]);
        bizhongText.setText(this.bankAccountData.currencyNames[this.bankAccountData.selectedIndex]);
    }

    @Override
    public void onIndexInvalidated() {
        zhanghuText.setText("");
        bizhongText.setText("");
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // The header is the shared service bar from FeedbackViewHelper.
        return FeedbackViewHelper.createServiceBar(this.getContext());
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
        // Releases the balance requester's id separately, because that object registers with
        // ClientInstanceRegistry under its own instance.
        ClientInstanceRegistry.releaseInstanceId(moneyRequester);
    }

    @Override
    public void onActivity() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onPageFinishInflate() {
    }

    /**
     * Uses its own requester with its own instance id, so middleware balance answers go to
     * BankMoneyRequester.receive and not to this layout's receive().
     */
    private WeiTuoBankToStockLayout.BankMoneyRequester moneyRequester = new WeiTuoBankToStockLayout.BankMoneyRequester();

    private void queryBankMoney() {
        // Skipped silently until accounts are loaded and the index is valid.
        if (this.bankAccountData != null && bankAccountData.validateIndex()) {
            this.requestManager.add(TradeApi.queryBankAccountMoney(this.getBankMoneyParams()).subscribeWith(new ServerCallback() {
                @Override
                public void onSuccess(Object result) {
                    this.handleBankMoney((BankFetchResult) result);
                }

                @Override
                public void onServerError(int code, @NotNull String message) {
                    // Code 3000 leaves the login through AccountDialogUtil; every other code is
                    // toasted.
                    if (code != 3000) {
                        ToastUtils.show(message);
                    } else {
                        AccountDialogUtil.exitLogin();
                    }
                }

                // A null amount sets bankMoney to 0 and shows "--". A value is rounded to two
                // places for display, so 1234.567 is shown through bank_money_format as 1234.57. A
                // negative value, such as -5, is stored as is but displayed as 0, and since it is
                // not above 0 it does not cap the amount.
                public void handleBankMoney(BankFetchResult result) {
                    if (result != null) {
                        Double money = result.getBankFetchAmount();
                        double roundedValue = 0.0D;
                        if (money == null) {
                            WeiTuoBankToStockLayout.this.bankMoney = 0.0D;
                            WeiTuoBankToStockLayout.this.kezhuanText.setText("--");
                        } else {
                            WeiTuoBankToStockLayout.this.bankMoney = result.getBankFetchAmount();
                            if (WeiTuoBankToStockLayout.this.bankMoney >= 0.0D) {
                                roundedValue = NumberUtils.roundTo(WeiTuoBankToStockLayout.this.bankMoney, 2);
                            }
                            WeiTuoBankToStockLayout.this.kezhuanText.setText(WeiTuoBankToStockLayout.this.getResources()
                                    .getString(R.string.bank_money_format, roundedValue));
                        }
                    }
                }
            }));
        }
    }

    /**
     * Builds the same fields as getBankToFutureParams except trade_amount. It returns an empty map
     * when there is no logged-in account.
     */
    private Map<String, Object> getBankMoneyParams() {
        Map<String, Object> params = new HashMap<>(QUERY_BANK_MONEY_INITIAL_CAPACITY);
        int selectedIndex = this.bankAccountData.selectedIndex;
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account == null) {
            return Collections.emptyMap();
        } else {
            params.put("bank_id", this.bankAccountData.codes[selectedIndex]);
            params.put("bank_branch_id", this.bankAccountData.kinds[selectedIndex]);
            params.put("broker_branch_id", this.bankAccountData.profitLosses[selectedIndex]);
            params.put("currency_id", this.bankAccountData.amounts[selectedIndex]);
            params.put("trade_password", zijinPwdEdit.getText().toString());
            params.put("bank_password", bankPwdEdit.getText().toString());
            params.put("investor_id", WeituoAccountManager.getInstance().getLastLoginAccount().getAccountNo());
            params.put("bank_account", this.bankAccountData.accountNumbers[selectedIndex]);
            return params;
        }
    }

    /**
     * Middleware path for the balance query. It owns its request, its instance id and its answer
     * handling, and it writes results back into the outer layout's bankMoney and kezhuanText.
     */
    class BankMoneyRequester implements DataRequester {
        private BankMoneyRequester() {
        }

        private void sendRequest() {
            // Six control id/value pairs. The values are bank password, bank id, broker branch id,
            // currency id, fund password and bank account, in that order. The order of controls
            // here differs from the transfer template.
            String template = "ctrlcount=6\r\nctrlid_0=34568\r\nctrlvalue_0=%1$s\r\nctrlid_1=34579\r\nctrlvalue_1=%2$s\r\nctrlid_2=34580\r\nctrlvalue_2=%3$s\r\nctrlid_3=34585\r\nctrlvalue_3=%4$s\r\nctrlid_4=34592\r\nctrlvalue_4=%5$s\r\nctrlid_5=34581\r\nctrlvalue_5=%6$s\r\n";

            String params = String.format(template,
                    TradeCalcUtil.isCurrentSimulated() ? "123456" : WeiTuoBankToStockLayout.this.bankPwdEdit.getText().toString(),
                    WeiTuoBankToStockLayout.this.bankAccountData.codes[WeiTuoBankToStockLayout.this.bankAccountData.selectedIndex],
                    WeiTuoBankToStockLayout.this.bankAccountData.profitLosses[WeiTuoBankToStockLayout.this.bankAccountData.selectedIndex],
                    WeiTuoBankToStockLayout.this.bankAccountData.amounts[WeiTuoBankToStockLayout.this.bankAccountData.selectedIndex],
                    !TradeCalcUtil.isCurrentSimulated() ? WeiTuoBankToStockLayout.this.zijinPwdEdit.getText().toString() : "123456",
                    WeiTuoBankToStockLayout.this.bankAccountData.accountNumbers[WeiTuoBankToStockLayout.this.bankAccountData.selectedIndex]);
            // Tries to allocate an id for each request; receive() releases it.
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22825,
                    ClientInstanceRegistry.tryAllocateInstanceId(this), params);
        }

        @Override
        public void request() {
            // Sends nothing until accounts are loaded and a valid index is selected.
            if (bankAccountData != null && bankAccountData.validateIndex()) {
                sendRequest();
            }
        }

        @Override
        public void receive(final ResponseData obj) {
            // The answer may arrive on another thread, so view updates are posted to the UI
            // thread. The id is released right after posting, without waiting for the Runnable to
            // run.
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    ResponseData obj2 = obj;
                    if (obj2 instanceof DataPacket) {
                        String moneyStr = BankMoneyRequester.this.extractBalance((DataPacket) obj2);
                        if (WeiTuoBankToStockLayout.this.kezhuanText != null) {
                            // Non-decimal text, including the "--" from extractBalance, resets
                            // bankMoney to 0 and shows "--". A negative balance is stored but
                            // displayed as "0", so "-3.5" shows 0 with the suffix, and because it
                            // is not above 0 the amount cap is off.
                            if (NumberUtils.isDecimal(moneyStr)) {
                                double value = Double.parseDouble(moneyStr);
                                WeiTuoBankToStockLayout.this.bankMoney = value;
                                String text = value < 0.0D ? "0" : moneyStr;
                                WeiTuoBankToStockLayout.this.kezhuanText.setText(text + "\u5143");
                            } else {
                                WeiTuoBankToStockLayout.this.bankMoney = 0.0D;
                                WeiTuoBankToStockLayout.this.kezhuanText.setText("--");
                            }
                        }
                    } else if (obj2 instanceof MessageStruct) {
                        MessageStruct r = (MessageStruct) obj2;
                        // Mirrors queryBankMoney's error handling: code 3000 exits the login, and
                        // any other code is toasted.
                        if (r.getCode() != 3000) {
                            ToastUtils.show(((MessageStruct) obj).getMessage());
                        } else {
                            AccountDialogUtil.exitLogin();
                        }
                    }
                }
            });
            ClientInstanceRegistry.releaseInstanceId(this);
        }

        /**
         * Returns the value under key 2272, or "--" when the packet is null or the value is empty.
         */
        private String extractBalance(DataPacket info) {
            if (info != null) {
                String balance = info.getValue(2272);
                if (!TextUtils.isEmpty(balance)) {
                    return balance;
                }
            }
            return "--";
        }
    }
}
