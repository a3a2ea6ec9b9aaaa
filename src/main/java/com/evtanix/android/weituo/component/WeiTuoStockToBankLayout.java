/*
 * Drives a transfer screen that moves funds out to a linked bank account. It collects an amount
 * plus trade and bank passwords, shows the transferable quota and the linked bank accounts, and
 * submits the transfer. It works over two back ends, chosen by
 * TradeServiceFacade.INSTANCE.isLoggedIn(): a reactive TradeApi path, or middleware page requests
 * whose replies come back through receive(). Replies from either path are funnelled into
 * handleTradeResponse, so confirmation, success and error handling share one flow. A custom
 * keyboard is registered in onForeground, and scroll offsets shift the layout so the focused field
 * stays above it.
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

import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.NumberUtils;
import unnamed.ResourceUrlManager;
import unnamed.ComponentLifecycle;
import unnamed.ComponentContainer;
import unnamed.DataReceiver;
import unnamed.PageHeaderConfig;
import unnamed.ToastUtils;
import unnamed.FeedbackViewHelper;
import unnamed.KeyboardInputHelper;
import unnamed.SoftKeyboard;
import unnamed.TradeCalcUtil;
import unnamed.WeituoAccountManager;
import unnamed.DialogFactory;
import unnamed.CurrencyPicker;
import unnamed.AccountDialogUtil;
import unnamed.ServerCallback;
import unnamed.TradeApi;
import unnamed.TradeServiceFacade;
import unnamed.BankInfo;
import unnamed.BankAccount;
import unnamed.FundsInfo;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.PendingAction;
import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.DialogFactory3;
import unnamed.DataPacket;
import unnamed.MessageStruct;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 现金资产的转账
 */
public class WeiTuoStockToBankLayout extends RelativeLayout implements View.OnClickListener, ComponentLifecycle, ComponentContainer, DataReceiver, CurrencyPicker.OnIndexChangeListener {
    /**
     * Initial capacity for the parameter map built in getFutureToBankParams.
     */
    public static final int PARAMS_INITIAL_CAPACITY = 7;
    /**
     * Created lazily by requestBalanceFallback and reused on later refreshes; its instance id is
     * released in onComponentContainerRemove.
     */
    private BalanceQuery balanceQuery;
    private RelativeLayout tradePasswordLayout, bankPasswordLayout;// 资金密码布局, 银行密码布局
    private View pwdTopSpace, splitLine;
    private EditText tradePasswordEt, bankPasswordEt, transferAmountEt;
    private TextView tradePasswordTip, bankPasswordTip, currencyText, currencyTip, accountText,
            accountTip, transferTip;
    private TextView tutorialText;// 入金 教程
    private ImageView tradePasswordClear, bankPasswordClear, transferAmountClear;
    private TextView availableAmount, availableTip;
    private SuperTextView transferButton;// 转账
    /**
     * Holds the selectable bank accounts as parallel arrays indexed by selectedIndex. It stays
     * null until a bank list arrives, either from the middleware (handler case 3) or from
     * queryBankList, so callers check it for null before use.
     */
    private CurrencyPicker bankAccountData;
    private KeyboardInputHelper keyboard;// 键盘
    /**
     * Collects every TradeApi subscription so that onRemove can cancel them together.
     */
    private CompositeDisposable requestGroup = new CompositeDisposable();
    /**
     * Bound to the main looper because receive() may be called off the UI thread; each reply is
     * re-posted here before any view is touched.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Trade result or error message; routed through the same confirmation and success
                // handling as the reactive path.
                case 1:
                    if (msg.obj instanceof MessageStruct) {
                        handleTradeResponse((MessageStruct)msg.obj);
                    }
                    break;
                // Cast without a type check; receive() only sends DataPacket objects with this
                // code.
                case 2:
                    handleUrlResponse((DataPacket)msg.obj);
                    break;
                // Replaces any existing picker with one built from the table data; the new picker
                // reports selection changes back to this layout.
                case 3:
                    if (msg.obj instanceof StuffTableStruct) {
                        bankAccountData = new CurrencyPicker();
                        bankAccountData.listener = WeiTuoStockToBankLayout.this;
                        bankAccountData.loadFromStruct((StuffTableStruct)msg.obj);
                    }
                    break;
            }
        }
    };
    /**
     * Starts at -1 and keeps the last id handed out by getInstanceid, which is returned unchanged
     * if allocation fails.
     */
    private int instanceId = -1;
    private ImageView changeBankIcon;// 切换账号icon
    /**
     * Transferable amount last reported by a quota query. A value of zero or below disables the
     * upper-bound check in isAmountValid.
     */
    private double withdrawQuota = 0.0;

    public WeiTuoStockToBankLayout(Context context) {
        this(context, null);
    }

    public WeiTuoStockToBankLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiTuoStockToBankLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called once from onFinishInflate. Every later method assumes these lookups succeeded, so
     * each id must exist in the inflated layout.
     */
    private void initViews() {
        tradePasswordLayout = (RelativeLayout) findViewById(R.id.zijin_pwd_layout);
        bankPasswordLayout = (RelativeLayout) findViewById(R.id.yinhang_pwd_layout);
        pwdTopSpace = findViewById(R.id.pwd_top_sapce);
        splitLine = findViewById(R.id.splt2);
        bankPasswordEt = (EditText) findViewById(R.id.bankto_bank_pwd_et);
        bankPasswordTip = (TextView) findViewById(R.id.bankto_bank_pwd_tip);
        currencyTip = (TextView) findViewById(R.id.bankto_bizhong_tip);
        currencyText = (TextView) findViewById(R.id.bankto_bizhong_tv);
        availableTip = (TextView) findViewById(R.id.bankto_kezhuan_tip);
        availableAmount = (TextView) findViewById(R.id.bankto_kezhuan_tv);
        accountTip = (TextView) findViewById(R.id.bankto_zhanghu_tip_tv);
        accountText = (TextView) findViewById(R.id.bankto_zhanghu_tv);
        accountText.setOnClickListener(this);
        transferAmountEt = (EditText) findViewById(R.id.bankto_zhuanzhang_et);
        transferTip = (TextView) findViewById(R.id.bankto_zhuanzhang_tip);
        tradePasswordEt = (EditText) findViewById(R.id.bankto_zijin_pwd_et);
        tradePasswordTip = (TextView) findViewById(R.id.bankto_zijin_pwd_tip);
        tradePasswordClear = (ImageView) findViewById(R.id.bankto_zijin_pwd_deletebtn);
        transferAmountClear = (ImageView) findViewById(R.id.bankto_zhuanzhang_deletebtn);
        bankPasswordClear = (ImageView) findViewById(R.id.bankto_bank_pw_deletebtn);
        tutorialText = (TextView) findViewById(R.id.gotoJiaocheng);
        tutorialText.setOnClickListener(this);
        transferButton = (SuperTextView) findViewById(R.id.button_transfer);
        tradePasswordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text; the watcher keeps it in step
                // after bindClearButton sets its first state.
                tradePasswordClear
                        .setVisibility(tradePasswordEt.getText().toString().isEmpty() ? View.GONE
                                : View.VISIBLE);
            }
        });
        // Bound after the watcher is attached, so clearing the field through the icon also fires
        // the watcher and hides the icon again.
        bindClearButton(tradePasswordEt, tradePasswordClear);
        bankPasswordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                bankPasswordClear
                        .setVisibility(bankPasswordEt.getText().toString().isEmpty() ? View.GONE
                                : View.VISIBLE);
            }
        });
        bindClearButton(bankPasswordEt, bankPasswordClear);
        transferAmountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Normalises the amount as the user types, then refreshes the clear icon and the
                // submit button.
                String str = editable.toString();
                // 单独输入"."时补全为"0."，并限制最多两位小数
                if (str.equals(".")) {
                    // Example: typing "." alone becomes "0.", and the cursor is moved to the end
                    // so typing continues after the dot.
                    str = str.replace(".", "0.");
                    transferAmountEt.setText(str);
                    transferAmountEt
                            .setSelection(transferAmountEt.getText().length());
                }
                int num = str.indexOf(".");
                // Trims one trailing character when more than two digits follow the dot. Example:
                // "12.345" has the dot at 2 and length 6, and 6 > 5, so it becomes "12.34".
                // Because a pasted value loses one character per pass, the re-entry keeps trimming
                // until the rule holds.
                if (num > -1 && str.length() > 4 && str.length() > (num + 3)) {
                    // setText fires this watcher again, so the shortened text is checked once more
                    // before the outer call finishes.
                    transferAmountEt.setText(str.substring(0, str.length() - 1));
                    transferAmountEt
                            .setSelection(transferAmountEt.getText().length());
                }

                transferAmountClear
                        .setVisibility(transferAmountEt.getText().toString().isEmpty() ? View.GONE
                                : View.VISIBLE);
                // Runs on every edit, so the over-quota toast in isAmountValid can appear once per
                // keystroke while the amount stays too large.
                refreshSubmitState();
            }
        });
        bindClearButton(transferAmountEt, transferAmountClear);
        transferButton.setOnClickListener(this);
        // Reacts only when the touch lands on the layout itself rather than on a child, hiding the
        // custom keyboard; returning false lets the event continue normally.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (WeiTuoStockToBankLayout.this == view) {
                    // 隐藏键盘
                    if (keyboard != null) {
                        keyboard.dismissKeyboard();
                    }
                }
                return false;
            }
        });

        changeBankIcon = (ImageView) findViewById(R.id.change_yh_count);
        // Simulated accounts have a single bank, so the switch-account indicator is hidden for
        // them.
        if (TradeCalcUtil.isCurrentSimulated()) {// 如果是模拟账户，不显示切换指示
            changeBankIcon.setVisibility(View.GONE);
        }else {
            changeBankIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 输入框联动的清空按钮
     *
     * @param editText
     * @param clear
     */
    private void bindClearButton(final EditText editText, ImageView clear) {
        // Sets the icon's starting visibility from the current text; later changes come from the
        // field's TextWatcher.
        clear.setVisibility(editText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the field's watcher, which hides this icon and, for the
                // amount field, re-locks the submit button.
                editText.setText("");
            }
        });
    }


    /**
     * 更新按钮的状态。
     */
    private void refreshSubmitState() {
        // The button is unlocked only for a parsable amount of at least 0.01 that does not exceed
        // a known quota.
        if (isAmountValid()) {
            transferButton.unlock();
        }else {
            transferButton.lock();
        }
    }

    /**
     * Example: with withdrawQuota 100, "50" is valid; "0.001" fails the minimum; "150" shows the
     * max-amount toast and fails. With withdrawQuota 0, any amount of at least 0.01 passes.
     */
    private boolean isAmountValid() {
        String amount = transferAmountEt.getText().toString();
        if(TextUtils.isEmpty(amount)) {
            return false;
        }
        double d;
        try {
            d = Double.parseDouble(amount);//如果输入超长的字符串会报错.进行异常处理.
        } catch (NumberFormatException e) {
            // A parse failure is treated as zero, which then fails the minimum check below.
            d = 0;
            e.printStackTrace();
        } catch (NullPointerException e2) {
            d = 0;
            e2.printStackTrace();
        }
        if (d < 0.01) {
            return false;
        } else if (withdrawQuota > 0 && d > withdrawQuota) {
            showToast(getResources().getString(R.string.bank2stock_max_money));
            return false;
        }
        return true;
    }

    /**
     * 初始化键盘
     */
    private void initKeyboard() {
        // Skips rebuilding when a keyboard with all listeners already exists, so repeated
        // foreground calls don't add the input items twice.
        if (keyboard != null && keyboard.hasAllListeners())
            return;
        keyboard = new KeyboardInputHelper(getContext());
        // 新增编辑框, 转账金额
        KeyboardInputHelper.InputItem amountItem = new KeyboardInputHelper.InputItem(
                transferAmountEt, 2);
        keyboard.addInputItem(amountItem);
        // 银行密码
        KeyboardInputHelper.InputItem bankPwdItem = new KeyboardInputHelper.InputItem(
                bankPasswordEt, 7);
        keyboard.addInputItem(bankPwdItem);
        // 资金密码
        KeyboardInputHelper.InputItem tradePwdItem = new KeyboardInputHelper.InputItem(
                tradePasswordEt, 7);
        keyboard.addInputItem(tradePwdItem);
        SoftKeyboard.KeyboardVisibilityListener keyboardStateListener = new SoftKeyboard.KeyboardVisibilityListener() {
            // Remembers how far the layout scrolled when the keyboard opened, so the same distance
            // can be scrolled back when it closes.
            int offset = 0;

            @Override
            public void onKeyBoardShow(int keyboardHeight, View target) {
                offset = scrollForFocusedView(target);
            }

            @Override
            public void onKeyBoardDismiss(int keyboardHeight, View target) {
                restoreScroll(offset);
            }
        };
        keyboard.setKeyboardStateListener(keyboardStateListener);
        KeyboardInputHelper.NoOpInputListener inputListener = new KeyboardInputHelper.NoOpInputListener() {
            @Override
            public void onHexinImeAction(int actionId, View target) {
                // Forwards keyboard action keys to handleImeAction, which moves focus between
                // fields or submits.
                handleImeAction(actionId, target);
            }
        };
        keyboard.setInputListener(inputListener);
        // Makes the keyboard active for the current page; onRemove only drops the local reference.
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views must be looked up before the IME options below are set, since the EditText
        // fields are null until initViews runs.
        initViews();
        // 输入法完成动作
        bankPasswordEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Both password fields advance to the next field, while the amount field finishes with a
        // DONE action labelled with the transfer text.
        tradePasswordEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        transferAmountEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        transferAmountEt.setImeActionLabel(getResources().getString(R.string.stock2bank_transfer),
                EditorInfo.IME_ACTION_DONE);
        updateAccountViews();
    }

    /**
     * Hides the password rows, their spacer and divider for simulated accounts, because those
     * accounts send fixed passwords. The null checks keep it from failing if a view is missing.
     */
    private void updateAccountViews() {
        int flag;
        if (TradeCalcUtil.isCurrentSimulated()) {
            flag = View.GONE;
        }else {
            flag = View.VISIBLE;
        }
        if(tradePasswordLayout != null){
            tradePasswordLayout.setVisibility(flag);
        }
        if (bankPasswordLayout != null){
            bankPasswordLayout.setVisibility(flag);
        }
        if (pwdTopSpace != null){
            pwdTopSpace.setVisibility(flag);
        }
        if(splitLine != null){
            splitLine.setVisibility(flag);
        }
        // 入金操作指南
        if(tutorialText != null){
            // The deposit guide link is always hidden here, whatever the account type.
            tutorialText.setVisibility(View.GONE);
        }
    }

    /**
     * Works out how far to scroll so the focused field and the submit button clear a keyboard
     * about four key rows tall. dd is the room between the field and the top chrome. The method
     * returns the smaller of the needed and the available scroll, never below zero.
     */
    private int getKeyboardOffset(int editResId) {
        View editView = findViewById(editResId);
        Rect viewRect = new Rect();
        editView.getGlobalVisibleRect(viewRect);
        // A field already scrolled above the screen top needs no further scroll.
        if (viewRect.top < 0) {
            return 0;
        }
        final int titleHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.titlebar_height) + 5;
        final int navigationHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.frame_navibar_height);
        Rect rect = new Rect();
        if (MiddlewareProxy.getUiManager() != null) {
            Activity activity = MiddlewareProxy.getUiManager().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                // If no live activity is available, rect stays empty with bottom 0, so i turns
                // negative and the needed distance grows.
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            }
        }
        int statusBarHeight = HexinUtils.getStatusBarHeight(getContext());
        // Room above the field: its top minus the title bar (plus 5 px), the status bar and the
        // navigation bar.
        final int dd = viewRect.top - titleHeight - statusBarHeight - navigationHeight;
        int keyHeight = getResources().getDimensionPixelSize(R.dimen.key_height);
        Rect rect1 = new Rect();
        this.transferButton.getGlobalVisibleRect(rect1);
        final int i = rect.bottom - rect1.bottom;
        // Example: keyHeight 50 and 100 px between the button and the frame bottom give
        // 4*50+10-100 = 110 px needed. With dd = 300 the result is 110; with dd = 80 it is capped
        // at 80.
        final int distance = ((keyHeight * 4) + 10) - i;
        if (distance < dd) {
            return distance > 0 ? distance : 0;
        }
        return dd;
    }

    private void restoreScroll(int offset) {
        // Scrolls back by the same amount scrollForFocusedView applied when the keyboard opened.
        scrollBy(getLeft(), -offset);
    }

    /**
     * Only the three input fields trigger a scroll; any other target returns 0, so the matching
     * restore moves nothing.
     */
    private int scrollForFocusedView(View view) {
        int offset = 0;
        if (view == transferAmountEt || view == bankPasswordEt
                || view == tradePasswordEt) {
            offset = getKeyboardOffset(view.getId());
            scrollBy(getLeft(), offset);
        }
        return offset;
    }

    /**
     * Purge all input data.
     */
    private void clearInputs() {
        // Each setText fires its watcher, which hides the clear icons and locks the submit button
        // once the amount is empty.
        transferAmountEt.setText("");
        tradePasswordEt.setText("");
        bankPasswordEt.setText("");
    }

    /**
     * TOAST.
     *
     * @param msg
     */
    private void showToast(String msg) {
        // Shows the message for 2000 ms.
        ToastUtils.showWithContextDuration(getContext(), msg, 2000);
    }

    /**
     * 用响应内容弹出确认框.
     *
     * @param response
     */
    private void showResponseConfirm(MessageStruct response) {
        // A null response is ignored; an empty message is filtered out by showConfirmDialog.
        if (response != null) {
            showConfirmDialog(response.getMessage());
        }
    }

    /**
     * Does nothing for an empty message. On OK, the logged-in path sends the REST transfer, while
     * the middleware path sends its confirmation request; in both cases the dialog is then
     * dismissed. Cancel only dismisses it.
     */
    private void showConfirmDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            return ;
        }
        String negativeBtn = getResources().getString(R.string.button_cancel);
        String positiveBtn = getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        String title = getResources().getString(R.string.bank2stock_confirm_title);
        final Dialog dialog = DialogFactory.createWeituoConfirmDialog(getContext(), title, message,
                negativeBtn, positiveBtn);
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
                    requestSignStatus();
                } else {
                    submitBankTransfer();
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

    @Override
    public void onForeground() {
        // Sets up the keyboard first, then may redirect away when user info is temporary or no
        // account is logged in, and finally syncs the button with the current amount.
        initKeyboard();
        checkUserInfo();
        onRefreshPlaceholder();
        refreshSubmitState();
    }

    /**
     * A temporary user record takes priority and leaves the page; only otherwise is a missing
     * login account sent to the not-opened-account page.
     */
    private void checkUserInfo() {
        //用户信息为临时信息时跳转页面
        boolean userInfoTemp = MiddlewareProxy.isUserInfoTemp();
        if (userInfoTemp) {
            StartActivityAction action = new StartActivityAction(1, 0, false);
            MiddlewareProxy.executorAction(action);// 执行界面跳转。
            return;
        }
        //没有登录账户时跳转到未开户页面
        if (WeituoAccountManager.getInstance().getLastLoginAccount() == null) {
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
        }
    }

    @Override
    public void onRemove() {
        // Releases the middleware instance id, cancels pending API calls and drops the keyboard.
        // The uiHandler is left as is, so already queued messages can still arrive.
        ClientInstanceRegistry.releaseInstanceId(this);
        requestGroup.clear();
        keyboard =null;
    }

    @Override
    public void onBackground() {
        // Passwords are wiped whenever the page leaves the foreground; the amount is kept.
        bankPasswordEt.setText("");
        tradePasswordEt.setText("");
    }

    @Override
    public void receive(ResponseData response) {
        if (response instanceof MessageStruct) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = response;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        } else if (response instanceof DataPacket) {
            DataPacket dp = (DataPacket)response;
            Message msg = new Message();
            msg.what = 2;
            msg.obj = dp;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        } else if (response instanceof StuffTableStruct) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = response;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        }

    }


    /**
     * 处理转账响应.
     *
     * @param messageStruct
     */
    private void handleTradeResponse(MessageStruct messageStruct) {
        // Code 3211 asks for a confirmation dialog built from the message. Any other code shows
        // the message as a toast. Code 3213 also logs the event, clears the inputs and queries the
        // quota and bank list again.
        if (messageStruct == null) {
            return;
        }
        if (messageStruct.getCode() == 3211) {
            showResponseConfirm(messageStruct);
        } else {
            // 转账成功后清空输入并重新查询
            if (messageStruct.getCode() == 3213) {
                recordTransferLog();
                clearInputs();
                // Re-querying refreshes the transferable amount after a successful transfer.
                request();
            }
            showToast(messageStruct.getMessage());
        }

    }

    /**
     * 记录页面访问记录
     */
    private void recordTransferLog() {
        BehaviorTracker.logPageToggle("zhuanzhang", true);
    }

    /**
     * Middleware path for the transferable amount; its reply is handled inside BalanceQuery, not
     * by receive().
     */
    private void requestBalanceFallback() {
        if (balanceQuery == null) {
            balanceQuery = new BalanceQuery();
        }
        balanceQuery.request();
    }

    @Override
    public void request() {
        // Clears the previous quota so a stale cap can't block amounts while the new query is
        // pending.
        withdrawQuota = 0.0;
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            queryWithdrawQuota();
            queryBankList();
        } else {
            requestBalanceFallback();
            // Asks the middleware for the bank list; its StuffTableStruct reply builds the picker
            // in handler case 3.
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22819,
                    getInstanceid(), "");
        }
    }

    // 查询资金可转账额度
    private void queryWithdrawQuota() {
        // Fetches funds over TradeApi. A missing withdrawable value shows "--" and leaves no cap;
        // otherwise the value becomes the cap and is shown rounded to two decimals.
        requestGroup.add(TradeApi.queryAsset().subscribeWith(new ServerCallback<FundsInfo>() {
            @Override
            public void onServerError(int code, @NotNull String message) {
                // Code 3000 logs the user out; any other server error is only toasted.
                if (code == 3000) {
                    AccountDialogUtil.exitLogin();
                }else {
                    ToastUtils.show(message);
                }
            }
            @Override
            public void onSuccess(FundsInfo funds) {
                if (funds == null || funds.getWithdrawableFunds() == null) {
                    withdrawQuota = 0.0;
                    availableAmount.setText("--");
                } else {
                    withdrawQuota = funds.getWithdrawableFunds();
                    double result = 0;
                    // A negative quota is still stored but displayed as 0, and isAmountValid then
                    // applies no cap because the value is not above zero.
                    if (withdrawQuota >= 0) {
                        result = NumberUtils.roundTo(withdrawQuota, 2);
                    }
                    availableAmount.setText(String.format(getResources().getString(R.string.bank_to_stock_withdraw_quota), result));
                }
            }
        }));
    }

    // 查询银行列表
    private void queryBankList() {
        // Loads the linked accounts first, then the bank catalogue, and fills in missing bank
        // names from it. Errors from either call go through handleTradeResponse as a message
        // struct.
        requestGroup.add(
                TradeApi.getBankSheet().subscribeWith(new ServerCallback<List<BankAccount>>() {
                    @Override
                    public void onServerError(int code, @NotNull String message) {
                        handleTradeResponse(DialogFactory3.createDialog(code, message));
                    }

                    @Override
                    public void onSuccess(final List<BankAccount> bankAccounts) {
                        requestGroup.add(
                                TradeApi.getBankList().subscribeWith(new ServerCallback<List<BankInfo>>() {
                                    @Override
                                    public void onServerError(int code, @NotNull String message) {
                                        handleTradeResponse(DialogFactory3.createDialog(code, message));
                                    }

                                    @Override
                                    public void onSuccess(List<BankInfo> banks) {
                                        // A null merge result leaves the picker's arrays unset,
                                        // which triggers the no-signed-bank toast below.
                                        List<BankAccount> accounts = mergeBankAccounts(bankAccounts, banks);
                                        bankAccountData = new CurrencyPicker();
                                        bankAccountData.listener = WeiTuoStockToBankLayout.this;
                                        bankAccountData.setItems(accounts);
                                        // All three arrays null means no account could be loaded,
                                        // so the user is told no bank is linked.
                                        if (bankAccountData.accountNumbers == null &&
                                                bankAccountData.codes == null &&
                                                bankAccountData.names == null) {
                                            showToast(getResources().getString(R.string.trade_no_sign_bank));
                                        }
                                    }
                                })
                        );
                    }
                })
        );
    }

    /**
     * Fills blank bank names in place from the catalogue and returns the same list. It returns
     * null when there are no accounts or the catalogue is empty.
     */
    private List<BankAccount> mergeBankAccounts(List<BankAccount> accounts, List<BankInfo> banks) {
        if (accounts == null || banks.isEmpty()) {
            return null;
        }
        for (BankAccount s : accounts) {
            if (TextUtils.isEmpty(s.getBankName())) {
                s.setBankName(findBankName(banks, s.getBankId()));
            }
        }
        return accounts;
    }

    /**
     * Linear search by bank id. Returns null for an empty list, an empty id or no match, which
     * leaves the account's name null.
     */
    private String findBankName(List<BankInfo> banks, String bankId) {
        if (banks == null || banks.isEmpty() || TextUtils.isEmpty(bankId)) {
            return null;
        }
        for (BankInfo bank : banks) {
            if (TextUtils.equals(bankId, bank.getBankId())) {
                return bank.getBankName();
            }
        }
        return null;
    }

    // 处理查询跳转H5响应
    private void handleUrlResponse(DataPacket packet) {
        // Opens the page only for a non-empty value starting with "http"; any other value shows a
        // failure toast. A packet without the field is ignored.
        if (packet.getField(2276) != null) {
            String url = packet.getField(2276);
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                openUrlPage(url);
            } else {
                showToast(getResources().getString(R.string.bank2stock_fail));
            }
        }
    }

    /**
     * 打开出金页面.
     *
     * @param url
     */
    private void openUrlPage(String url) {
        // Opens the given URL in an in-app browser page titled with the withdrawal label, using a
        // hidden action.
        StockAction action = new StockAction(1, 2808, false);
        String title = getContext().getResources().getString(R.string.chujin);
        action.setPendingAction(new PendingAction(19, BrowserEntity.create(title, url, "no")));
        action.setHidden(true);
        MiddlewareProxy.executorAction(action);
    }

    private void submitBankTransfer() {
        // Sent with an empty payload after the user accepts a 3211 confirmation on the middleware
        // path.
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22817,
                getInstanceid(), "");
    }

    /*
     * 转账
     */
    private void submitTransfer() {
        // Nothing happens when no picker exists or its selection is invalid. The logged-in path
        // first asks for confirmation with the amount in the text; the middleware path sends at
        // once and may get a 3211 confirmation back from the server.
        if (bankAccountData != null && bankAccountData.validateIndex()) {
            if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
                showConfirmDialog(getResources().getString(R.string.future_to_bank_format, transferAmountEt
                        .getText().toString()));
            } else {
                sendTransferRequest();
            }
        }
    }

    /**
     * On success a 3213 message is built locally, so a REST transfer ends in the same
     * clear-and-refresh flow as a middleware success.
     */
    private void requestSignStatus() {
        requestGroup.add(TradeApi.transferFutureToBank(getFutureToBankParams()).subscribeWith(new ServerCallback<JSONObject>() {
            @Override
            public void onServerError(int code, @NotNull String message) {
                handleTradeResponse(DialogFactory3.createDialog(code, message));
            }
            @Override
            public void onSuccess(JSONObject json) {
                handleTradeResponse(DialogFactory3.createDialog(3213, getResources().getString(R.string.bank_transfer_result)));
            }
        }));
    }

    // 封装获取Params封装Map
    private Map<String, Object> getFutureToBankParams() {
        // Reads the selected account's entries from the picker's parallel arrays, so every array
        // must have an element at selectedIndex.
        final int index = bankAccountData.selectedIndex;
        Map<String, Object> params = new HashMap<>(PARAMS_INITIAL_CAPACITY);
        WeituoAccountManager weituoAccountManager = WeituoAccountManager.getInstance();
        if (weituoAccountManager.getLastLoginAccount() == null) {
            // Without a logged-in account an empty map is sent instead of the collected fields.
            return Collections.emptyMap();
        }
        params.put("bank_id", bankAccountData.codes[index]);
        params.put("bank_branch_id", bankAccountData.kinds[index]);
        params.put("broker_branch_id", bankAccountData.profitLosses[index]);
        params.put("currency_id", bankAccountData.amounts[index]);
        params.put("trade_password", tradePasswordEt.getText().toString());
        params.put("bank_password", bankPasswordEt.getText().toString());
        params.put("investor_id", weituoAccountManager.getLastLoginAccount().getAccountNo());
        params.put("bank_account", bankAccountData.accountNumbers[index]);
        params.put("trade_amount", transferAmountEt.getText().toString());
        return params;
    }

    /**
     * Builds a seven-pair control payload in which each ctrlvalue_n takes the nth positional
     * argument, in the order shown. All values come from the inputs and the picker's selected
     * index.
     */
    private void sendTransferRequest() {
        String textFormat = "ctrlcount=7\r\n" + "ctrlid_0=34568\r\n" + "ctrlvalue_0=%1$s\r\n" + "ctrlid_1=34569\r\n" + "ctrlvalue_1=%2$s\r\n"
                + "ctrlid_2=34579\r\n" + "ctrlvalue_2=%3$s\r\n" + "ctrlid_3=34580\r\n" + "ctrlvalue_3=%4$s\r\n" + "ctrlid_4=34581\r\n" + "ctrlvalue_4=%5$s\r\n"
                + "ctrlid_5=34585\r\n" + "ctrlvalue_5=%6$s\r\n" + "ctrlid_6=34592\r\n" + "ctrlvalue_6=%7$s\r\n";
        // For simulated accounts a fixed literal replaces both passwords, matching the hidden
        // password rows.
        String text = String.format(textFormat, TradeCalcUtil.isCurrentSimulated() ?"123456":bankPasswordEt.getText().toString(),
                transferAmountEt.getText().toString(), bankAccountData.codes[bankAccountData.selectedIndex],
                bankAccountData.profitLosses[bankAccountData.selectedIndex], bankAccountData.accountNumbers[bankAccountData.selectedIndex],
                bankAccountData.amounts[bankAccountData.selectedIndex], !TradeCalcUtil.isCurrentSimulated() ?tradePasswordEt.getText().toString() : "123456");
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22816,
                getInstanceid(), text);
    }

    /**
     * Queries the transferable amount through the middleware under its own instance id, so its
     * reply bypasses the outer receive(). It updates the shared withdrawQuota and availableAmount
     * through the outer uiHandler.
     */
    class BalanceQuery implements DataReceiver {

        private BalanceQuery() {
        }

        @Override
        public void receive(final ResponseData response) {
            dispatchResponse(response);
            // The id is released after each reply, and the next request() call allocates a fresh
            // one.
            ClientInstanceRegistry.releaseInstanceId(this);
        }

        @Override
        public void request() {
            // A single control pair whose value is "1".
            String textFormat = "ctrlcount=1\r\n" + "ctrlid_0=34607\r\n" + "ctrlvalue_0=%1$s\r\n";
            String params = String.format(textFormat, "1");
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22812, getInstanceId(), params);
        }

        /**
         * Amount packets update the quota display; message structs are treated as errors. Both are
         * posted to the main thread.
         */
        private void dispatchResponse(ResponseData response) {
            if (response instanceof DataPacket) {
                final String amount = extractAmount((DataPacket)response);
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The "--" fallback from extractAmount fails this check, so it clears the
                        // quota and shows "--".
                        if (NumberUtils.isDecimal(amount)) {
                        	withdrawQuota = Double.parseDouble(amount);
							availableAmount.setText(String.format(
                                    getResources().getString(R.string.bank2stock_jine_num),
                                    withdrawQuota < 0 ?0:amount));
                        } else {
                            withdrawQuota = 0.0;
                            availableAmount.setText("--");
                        }
                    }

                });
            } else if (response instanceof MessageStruct) {
                showTradeError((MessageStruct)response);
            }
        }

        /**
         * Code 3000 forces a logout; other codes only show their message.
         */
        private void showTradeError(final MessageStruct msg) {
            if(msg == null){
                return;
            }
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (msg.getCode() == 3000) {
                        AccountDialogUtil.exitLogin();
                    } else {
                        ToastUtils.show(msg.getMessage());
                    }
                }

            });
        }

        /**
         * Returns "--" for a null packet or an empty field value.
         */
        private String extractAmount(DataPacket response) {
            if (response != null) {
                String data = response.getField(2272);
                if (!TextUtils.isEmpty(data)) {
                    return data;
                }
            }
            return "--";
        }

    }

    @Override
    public void onComponentContainerRemove() {
        // Only the balance query's id is released here; the layout's own id is released in
        // onRemove.
        ClientInstanceRegistry.releaseInstanceId(balanceQuery);
    }

    /**
     * Allocates an id on every call. If the queue is full, the previous id is returned, which is
     * -1 if none was ever allocated.
     */
    final private int getInstanceid() {
        try {
            instanceId = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    /**
     * The transfer button checks the amount first, then, for accounts that are not simulated, the
     * trade password and then the bank password, stopping at the first empty field.
     */
    private void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.button_transfer) {// 转账
            if (keyboard != null) {
                keyboard.dismissKeyboard();
            }
            if (TextUtils.isEmpty(transferAmountEt.getText())) {
                showToast(getResources().getString(R.string.wt_transfer_money));
                return;
            }else if(!TradeCalcUtil.isCurrentSimulated()){
                if (TextUtils.isEmpty(tradePasswordEt.getText())) {
                    showToast(getResources().getString(R.string.wt_zijin_password));
                    return;
                }else if(TextUtils.isEmpty(bankPasswordEt.getText())){
                    showToast(getResources().getString(R.string.wt_bank_password));
                    return;
                }
            }
            submitTransfer();
        } else if (id == R.id.bankto_zhanghu_tv) {// 转账账户
            // Account switching is only offered to accounts that are not simulated and only after
            // a picker exists.
            if (!TradeCalcUtil.isCurrentSimulated() && bankAccountData != null)
                bankAccountData.showDialog(getContext(), bankAccountData.displayNames);
        } else if (id == R.id.gotoJiaocheng) {
            // 入金操作指南
            BehaviorTracker.logStockAction(1, "changjian", null, true);
            // Logs the click, then opens the guide URL in a hidden in-app browser page.
            StockAction action = new StockAction(1, 2804);
            String title = getContext().getResources().getString(R.string.yingqi_question);
            String url = ResourceUrlManager.getStringByIdStatic(R.string.yinqi_question_url);
            action.setPendingAction(
                    new PendingAction(19, BrowserEntity.create(title, url, "no")));
            action.setHidden(true);
            MiddlewareProxy.executorAction(action);
        }
    }

    /**
     * Moves through the fields in the order trade password, bank password, amount. An action on
     * the amount field runs the same checks as a tap on the transfer button.
     */
    private void handleImeAction(int actionId, View view) {
        if (actionId == -101 || actionId == -101) {
            if (view == tradePasswordEt) {
                bankPasswordEt.requestFocus();
            } else if (view == bankPasswordEt) {
                transferAmountEt.requestFocus();
            } else if (view == transferAmountEt) {
                handleClick(transferButton);
            }
        }
    }

    /**
     * Lifecycle hooks that need no work on this page.
     */
    @Override
    public void lock() { }

    @Override
    public void unlock() { }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return FeedbackViewHelper.createServiceBar(this.getContext());
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onActivity() { }

    /**
     * Called from onForeground, but does nothing.
     */
    private void onRefreshPlaceholder() {}

    @Override
    public void onPageFinishInflate() { }

    @Override
    public void onComponentContainerForeground() { }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg) { }

    /**
     * Always reports 0.
     */
    public int OnNotifyProcess(String action) {
        return 0;
    }

    @Override
    public void onIndexChanged() {
        accountText.setText(bankAccountData.displayNames[bankAccountData.selectedIndex]);
        currencyText.setText(bankAccountData.currencyNames[bankAccountData.selectedIndex]);
    }

    @Override
    public void onIndexInvalidated() {
        accountText.setText("");
        currencyText.setText("");
    }
}
