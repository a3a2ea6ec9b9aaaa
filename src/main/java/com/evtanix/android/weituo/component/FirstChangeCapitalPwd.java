/*
 * Screen for changing the capital password, built on BaseChangeCapitalPwd. After inflation it
 * binds a three-label step indicator, which is shown only when the runtime data manager reports
 * sort column 3092. submit sends the passwords through TradeServiceFacade when it reports a login,
 * or otherwise as a text payload through MiddlewareProxy, and handleResult maps the reply id to a
 * failure dialog, a success path or a plain message. The back key and the title bar back action
 * both open a confirm dialog, and the title bar listener is held only while the page is in the
 * foreground.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.TitleBar;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BehaviorTracker;
import unnamed.ClientInstanceRegistry;
import unnamed.DialogFactory;
import unnamed.MessageStruct;
import unnamed.PageHeaderConfig;
import unnamed.RuntimeDataManager;
import unnamed.StockAction;
import unnamed.ToastUtils;
import unnamed.TradeServiceFacade;
import unnamed.WeituoAccountManager;

/**
 * 资金密码修改
 *
 */
public class FirstChangeCapitalPwd extends BaseChangeCapitalPwd implements TitleBar.OnBackActionListener {

    private TextView stepOne;

    private TextView stepDivider1;

    private TextView stepTwo;

    private TextView stepDivider2;

    private TextView stepThree;

    private LinearLayout stepLayout;

    private View stepTitleDivider;

    /**
     * Read once at construction. If it is null, showKeyboard changes no step view and a success
     * reply always takes the toast path.
     */
    private RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();

    public FirstChangeCapitalPwd(Context context) {
        super(context);
    }

    public FirstChangeCapitalPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showKeyboard();
    }

    /**
     * Registers as the title bar's top back listener so onBackAction fires, then makes the view
     * focused so dispatchKeyEvent receives the back key.
     */
    @Override
    public void onComponentContainerForeground() {
        setFocusable(true);
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(this);
        }
        super.onComponentContainerForeground();
        setFocusable(true);
        requestFocus();
        setFocusableInTouchMode(true);
    }


    /**
     * Must stay paired with the registration in onComponentContainerForeground, so that a
     * backgrounded page gets no title bar back actions.
     */
    @Override
    public void onComponentContainerBackground() {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
        super.onComponentContainerBackground();
    }

    /**
     * Binds the step views. Only for sort column 3092 does it show the indicator, with step one
     * and its divider in the accent color and the later labels muted.
     */
    private void showKeyboard() {
        stepLayout = (LinearLayout) findViewById(R.id.change_pwd_step);
        stepOne = (TextView) findViewById(R.id.step_one);
        stepDivider1 = (TextView) findViewById(R.id.step_divider1);
        stepTwo = (TextView) findViewById(R.id.step_two);
        stepDivider2 = (TextView) findViewById(R.id.step_divider2);
        stepThree = (TextView) findViewById(R.id.step_three);
        stepTitleDivider = findViewById(R.id.step_title_divider);

        if (runtimeDataManager != null && runtimeDataManager.getSortColumn() == 3092) {
            stepLayout.setVisibility(View.VISIBLE);
            stepTitleDivider.setVisibility(View.VISIBLE);
            stepOne.setTextColor(ThemeManager.getColor(R.color.theme_general_4765c4_4765c4));
            stepDivider1.setTextColor(ThemeManager.getColor(R.color.theme_general_4765c4_4765c4));
            stepTwo.setTextColor(ThemeManager.getColor(R.color.theme_text_bbbbbb_666666));
            stepDivider2.setTextColor(ThemeManager.getColor(R.color.theme_text_bbbbbb_666666));
            stepThree.setTextColor(ThemeManager.getColor(R.color.theme_text_bbbbbb_666666));
        }
    }

    /**
     * When logged in, only the old and new passwords go to updateTradingAccountPassword, with
     * receive as the callback and the handle kept in pendingRequest. Otherwise the values fill a
     * CRLF-separated control list: old a, new b and confirm b give ctrlcount=3, then
     * ctrlid_0=34571/ctrlvalue_0=a, ctrlid_1=34572/ctrlvalue_1=b and ctrlid_2=34573/ctrlvalue_2=b,
     * sent with an instance id allocated for this view.
     */
    @Override
    protected void submit(String oldPwd, String newPwd, String confirmPwd) {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            this.pendingRequest = TradeServiceFacade.INSTANCE.updateTradingAccountPassword(oldPwd, newPwd, this::receive);
            return;
        }
        String content = String.format("ctrlcount=3\r\nctrlid_0=34571\r\nctrlvalue_0=%1$s\r\n" +
                "ctrlid_1=34572\r\nctrlvalue_1=%2$s\r\n" +
                "ctrlid_2=34573\r\nctrlvalue_2=%3$s", oldPwd, newPwd, confirmPwd);
        MiddlewareProxy.request(12031, 22804, ClientInstanceRegistry.tryAllocateInstanceId(this), 286523392, content);
    }

    /**
     * An empty caption falls back to the notice string. Id 3216 shows a dialog, using the failure
     * text if the content is empty. Id 3215 clears the inputs and logs the toggle; then, for sort
     * column 3092, it executes a StockAction with 12032 (the first request number used by
     * FirstChangeTradePwd), and otherwise it shows the content or the success text as a 2-second
     * toast and requests an account reload. Other ids show their content as given, even when
     * empty.
     */
    @Override
    protected void handleResult(MessageStruct data) {
        if (data == null) {
            return;
        }
        int fid = data.getId();
        String title = data.getCaption();
        if (TextUtils.isEmpty(title)) {
            title = getContext().getResources().getString(R.string.notice);
        }
        String content = data.getContent();
        if (fid == 3216) {
            content = TextUtils.isEmpty(content) ? getContext().getResources().getString(R.string.trade_changepwd_failed) : content;
            showMessageDialog(title, content);
        } else if (fid == 3215) {
            content = TextUtils.isEmpty(content) ? getContext().getResources().getString(R.string.trade_changepwd_success) : content;
            clearInputs();
            hideKeyboard();
            if (runtimeDataManager != null && runtimeDataManager.getSortColumn() == 3092) {
                StockAction action = new StockAction(1, 12032);
                MiddlewareProxy.executorAction(action);
            } else {
                ToastUtils.showWithDuration(content, 2000);
                WeituoAccountManager.getInstance().sendReloadRequest();
            }
        } else {
            showMessageDialog(title, content);
        }
    }

    /**
     * The ok label comes from a different resource package than the other strings. Ok requests an
     * account reload and dismisses; cancel only dismisses.
     */
    public void showTipDialog() {
        String ok = getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        String cancel = getResources().getString(R.string.button_cancel);
        String title = getResources().getString(R.string.revise_notice);
        String content = getResources().getString(R.string.login_change_pwd_dialog_tip);
        final Dialog promptDialog = DialogFactory.createWeituoConfirmDialog(getContext(), title, content, cancel, ok);
        ((Button) promptDialog.findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeituoAccountManager.getInstance().sendReloadRequest();
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
            }
        });
        ((Button) promptDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
            }
        });
        promptDialog.show();
    }


    /**
     * Only records a page-toggle behavior event with this key and false.
     */
    private void hideKeyboard() {
        BehaviorTracker.logPageToggle("jiaoyi_tjzh_zjmm.queren", false);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        headerConfig.setShowTitle(true);
        return headerConfig;
    }

    @Override
    public void onBackAction() {
        showTipDialog();
    }

    @Override
    protected boolean validateInputs(String oldPwd, String newPwd, String confirmPwd) {
        return super.validateInputs(oldPwd, newPwd, confirmPwd);
    }

    /**
     * A back key down opens the tip dialog and is consumed. Its up event and every other key go to
     * the base handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                showTipDialog();
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
