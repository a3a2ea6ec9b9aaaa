/*
 * Shows a daily bill for one date and makes the user confirm it before leaving. launchPage sends
 * the date as a payload tagged 18, and parseRuntimeParam picks it up and starts the query. A reply
 * or a 10-second timeout then switches the view to either the bill text or an error state. Confirm
 * either records the date as checked and goes back directly, or first issues a dialog request
 * whose replies arrive in receive. Cancel goes back and logs the account out. The back key and the
 * header back button are both suppressed, so the two buttons are the exits.
 */
package com.evtanix.android.component.trade;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BehaviorTracker;
import unnamed.BillCheckDialogRequest;
import unnamed.BillLogicManager;
import unnamed.BackKeyAction;
import unnamed.ActionArgs;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.ControlRequest;
import unnamed.MessageStruct;
import unnamed.PageHeaderConfig;
import unnamed.Receiver;
import unnamed.ResponseData;
import unnamed.StockAction;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * 每日结算单
 */

public class DateBillCheckPage extends RelativeLayout implements Receiver<ResponseData>, View.OnClickListener, ComponentLifecycle, ComponentContainer {
    /**
     * Delay in milliseconds (10 × 1000 = 10000) before timeoutTask shows the error if no reply has
     * arrived.
     */
    public static final long TIME_OUT = 10 * 1000L;
    /**
     * Set only by parseRuntimeParam; later used as the query argument, the reported date and the
     * value stored when the bill is marked checked.
     */
    private String billDate;
    private LinearLayout btnArea;
    private TextView errorText;  // 报错提示
    private TextView contentText;  // 查看结算单文本内容
    private TextView cancelButton;  // 取消按钮
    private TextView okButton;  // 确认按钮

    public DateBillCheckPage(Context context) {
        super(context);
    }

    public DateBillCheckPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateBillCheckPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated into this view itself, so bindViews must come after this call or
        // every lookup would return null.
        LayoutInflater.from(getContext()).inflate(R.layout.page_futures_bill_check_view, this, true);
        setFocusableInTouchMode(true);
        bindViews();
    }

    private void bindViews() {
        btnArea = findViewById(R.id.bill_btn_area);
        errorText = findViewById(R.id.date_bill_error_content);
        contentText = findViewById(R.id.date_bill_content);
        // Horizontal scrolling keeps each bill line on one row instead of wrapping, and the
        // movement method lets the user drag it sideways.
        contentText.setHorizontallyScrolling(true);
        contentText.setFocusable(true);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());  // 使内容可x轴滚动
        cancelButton = findViewById(R.id.check_bill_cancel);
        okButton = findViewById(R.id.check_bill_ok);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        headerConfig.setShowLeft(false);  // 去掉返回键
        return headerConfig;
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onComponentContainerForeground() {
        // Taking focus here lets dispatchKeyEvent receive the key events it filters.
        setFocusable(true);
        requestFocus();
        setFocusableInTouchMode(true);
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onActivity() {

    }

    public int OnNotifyProcess(String str) {
        return 0;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press is consumed; the matching key-up still goes to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 屏蔽返回键
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {
        // Only a payload tagged 18 that is a String starts a query; null args, other ids or other
        // payload types are ignored.
        if (args != null && args.getActionId() == 18) {
            Object obj = args.getPayload();
            if (obj instanceof String) {
                billDate = (String) obj;
                requestBill();
            }
        }
    }

    public static void launchPage(String date) {
        // The payload is tagged 18, which is the id parseRuntimeParam checks for.
        StockAction stockAction = new StockAction(1, 2501);
        ActionArgs args = new ActionArgs(18, date);
        stockAction.setParam(args);
        MiddlewareProxy.executorAction(stockAction);
    }

    private ControlRequest billQuery;

    private void requestBill() {
        // The query object is built once and reused, so repeated calls resend with the current
        // billDate through the same receiver.
        if (billQuery == null) {
            billQuery = new ControlRequest(new Receiver() {
                @Override
                public void receive(Object o) {
                    handleBill((ResponseData) o);
                }

                public void handleBill(ResponseData response) {
                    // Cancelling the pending timeout first keeps a late timeout from replacing a
                    // bill that has already been shown with the error state.
                    ThreadUtils.removeCallbacksCompat(timeoutTask);
                    if (response instanceof MessageStruct) {
                        MessageStruct messageStruct = (MessageStruct) response;
                        if (messageStruct.getId() == 3222) {
                            String billContent = messageStruct.getContent();
                            if (!TextUtils.isEmpty(billContent)) {
                                // Each '#' becomes a line break, e.g. "A#B" is shown as two lines,
                                // A and B.
                                String formatContent = billContent.replaceAll("#", "\r\n");
                                showBill(formatContent);
                                reportBill(formatContent);
                            } else {
                                // An empty bill is still reported, with empty content, before the
                                // error state is shown.
                                reportBill("");
                                showError();
                            }
                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                }
            });
        }
        // The timeout is scheduled after each send, so every call to this method arms its own
        // 10-second limit.
        billQuery.requestControl(billDate);
        ThreadUtils.postDelayed(timeoutTask, TIME_OUT);
    }

    private void reportBill(String content) {
        // The content is forwarded only when the session reports a bound mobile number; otherwise
        // nothing is reported.
        if(UserSession.getInstance().isMobileBound()) {
            BillLogicManager.onBillDataReceived(billDate, content);
        }
    }

    private void showBill(final String content) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (btnArea != null) {
                    btnArea.setVisibility(VISIBLE);
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(VISIBLE);
                }
                // Callers pass only non-empty content, but the check keeps the text view hidden if
                // that ever changes.
                if (contentText != null && !TextUtils.isEmpty(content)) {
                    contentText.setVisibility(VISIBLE);
                    contentText.setText(content);
                }
            }
        });
    }

    private void showError() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (btnArea != null) {
                    btnArea.setVisibility(VISIBLE);
                }
                // Hiding cancel is also how onClick later tells the error state apart from a shown
                // bill.
                if (cancelButton != null) { // 只显示确认按钮
                    cancelButton.setVisibility(GONE);
                }
                if (okButton != null) {
                    // In the error state the OK button is relabelled as close but still leads to
                    // startConfirm.
                    okButton.setText(getResources().getString(R.string.button_close));
                }
                if (contentText != null) {
                    contentText.setVisibility(GONE);
                } // 错误提示
                if (errorText != null) {
                    errorText.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // A hidden cancel button means the error state, so the click is logged as close;
            // otherwise it is logged as confirm.
            if (cancelButton != null && cancelButton.getVisibility() == View.GONE) {
                BehaviorTracker.logPageToggle("guanbi", true);
            } else {
                BehaviorTracker.logPageToggle("queren", true);
            }
            startConfirm();
        } else if (v == cancelButton) {
            BehaviorTracker.logPageToggle("buqueren", true);
            // Leaving the page comes before logout; the order of these two calls is kept as
            // written.
            MiddlewareProxy.executorAction(new BackKeyAction(1));
            WeituoAccountManager.getInstance().logout();
        }
    }

    private void startConfirm() {
        WeituoAccount lastAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        // For an account of the DINGDIAN trade type the bill is marked checked at once; any other
        // account, or none, goes through the dialog request.
        if (lastAccount != null && lastAccount.getAccountInfo().getWtType() == WeituoYYBInfo.WtType.DINGDIAN) {
            markChecked();
        } else {
            // The page itself is handed to the request; receive below handles the replies with ids
            // 3239 and 3240.
            new BillCheckDialogRequest(this).request();
        }
    }

    @Override
    public void receive(ResponseData o) {
        if (o instanceof MessageStruct) {
            MessageStruct messageStruct = (MessageStruct) o;
            // Id 3239 completes the confirmation, id 3240 only shows its text as a toast, and any
            // other reply is ignored.
            if (messageStruct.getId() == 3239) {
                markChecked();
            } else if (messageStruct.getId() == 3240) {
                ToastUtils.show(messageStruct.getContent());
            }
        }
    }

    private void markChecked() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account != null) {
            // The key combines client id and account number, e.g. "billChecked_C1_A9" for client
            // C1 and account A9, with billDate as the value.
            SpFunctionConfig.INSTANCE.getDateBillChecked().putValueByKey("billChecked_" + account.getClientId()
                    + "_" + account.getAccountNo(), billDate);
        }
        // The page is left even when no account is found and nothing was stored.
        MiddlewareProxy.executorAction(new BackKeyAction(1));
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The query is unregistered after the error is shown, so a reply arriving later does
            // not switch the view back to the bill.
            showError();  // 超时显示错误信息
            if (billQuery != null) {
                billQuery.unregister();
            }
        }
    };
}
