/*
 * Base view for trading login screens: subclasses supply the view wiring through initViews, which
 * runs once inflation finishes, plus checkReady and onLoginFailed. Login starts in loadAccount,
 * which first makes sure the app user has a bound phone number; it refreshes user info and, if the
 * number is still missing, opens a binding flow before calling LoginManager. Server replies come
 * back through handleStruct and handleTextStruct, which turn result codes into dialogs, page
 * navigation, a repeated login prompt or onLoginSuccess. onLoginSuccess counts the login per user
 * name, sends company info and opens the post-login page. Dialogs are posted to the view's queue,
 * so these helpers can be called from any thread.
 */
package com.evtanix.android.weituo.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavia.app.sjkh.ths.OpenFuturesAccountHelper;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.OneKeyBindPopup;
import unnamed.OneKeyLoginManager;
import unnamed.DataReceiver;
import unnamed.ToastUtils;
import unnamed.WeituoAccount;
import unnamed.AccountBindingInfo;
import unnamed.WeituoAccountManager;
import unnamed.LoginManagerDialog;
import unnamed.LoginManager;
import unnamed.DialogFactory;
import unnamed.CustomDialog;
import unnamed.FingerprintBindingManager;
import unnamed.ResultCallback;
import unnamed.AppNetOperationManager;
import unnamed.RuntimeDataManager;
import unnamed.UserInfoManager2;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.ActionArgs;
import unnamed.ThreadUtils;
import unnamed.ClientInstanceRegistry;
import unnamed.BinaryMessage;
import unnamed.MessageStruct;
import unnamed.AppLog;
import unnamed.SharedPrefs;

/**
 * 登录
 */
public abstract class AbstractWeituoLogin extends RelativeLayout {

    /**
     * Company entry chosen for the pending login, stored by setCurrentWeiTuoYybInfo.
     */
    protected WeituoYYBInfo currentYybInfo;
    /**
     * Passed to ClientInstanceRegistry when getInstanceid allocates an id.
     */
    protected DataReceiver tradeManager;
    protected Handler handler;

    protected long lastTime = 0;

    public WeituoAccount currentAccount;

    public AbstractWeituoLogin(Context context) {

        this(context, null);
    }

    public AbstractWeituoLogin(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();

    }

    protected abstract void initViews();

    protected abstract boolean checkReady();

    protected void setCurrentAccount(WeituoAccount account) {
        currentAccount = account;
    }

    protected void setCurrentWeiTuoYybInfo(WeituoYYBInfo yybInfo) {
        currentYybInfo = yybInfo;
    }

    /**
     * 判断用户是否需要登陆
     *
     */
    protected boolean needLogin(UserInfoManager2 userInfoManager) {
        // True when there is no user manager, when the user is logged out, or when
        // HexinApplication.isPayforRelogin() is set. In that case it also opens the login page
        // through requestLogin, so callers should stop their own flow on true.
        boolean needLogin = false;
        if (userInfoManager == null || userInfoManager.isLoggedOut()
                || HexinApplication.getHxApplication().isPayforRelogin()) {
            needLogin = true;
        }
        if (needLogin) {
            requestLogin();
        }
        return needLogin;
    }

    protected void requestLogin() {
        // The same start-activity action is issued by handleTextStruct when a reply shows the user
        // is logged out.
        StartActivityAction startActivityAction = new StartActivityAction(1, 0, false);
        MiddlewareProxy.executorAction(startActivityAction);
    }

    /**
     * 登陆
     */
    protected void loadAccount(ResultCallback callback, AccountBindingInfo accountBindingInfo) {
        // With a bound phone number, or with no user info at all, it stores the entry's company
        // info in RuntimeDataManager and calls LoginManager.login straight away. With no phone
        // number but a user manager present, it refreshes user info and decides what to do in the
        // listener. accountBindingInfo must be non-null because its account is read on the direct
        // path and on every switch path.
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        String userPhoneNumber = HexinUtils.getCurUserBindPhoneNum();

        if (TextUtils.isEmpty(userPhoneNumber) && userInfo != null) {
            /**
             * 如果手机号为空，重新请求一次
             */
            if (loadUserInfoCallback != null) {
                // Drops a listener left over from an earlier call, so at most one pending listener
                // is registered and an older refresh cannot start a second login.
                userInfo.removeListener(loadUserInfoCallback);
                loadUserInfoCallback = null;
            }
            if (loadUserInfoCallback == null) {
                // The listener unregisters itself and clears the field on its first callback, so
                // it acts once per refresh. The success flag is not read; only whether a phone
                // number is now present matters.
                loadUserInfoCallback = new UserInfoManager2.UserInfoListener() {
                    @Override
                    public void onLoadUserInfoFinish(boolean success) {
                        userInfo.removeListener(loadUserInfoCallback);
                        loadUserInfoCallback = null;
                        String phoneNumber = HexinUtils.getCurUserBindPhoneNum();
                        if (TextUtils.isEmpty(phoneNumber)) {
                            // 弹出认证流程
                            LoginManagerDialog loginDialog = LoginManagerDialog.getInstance();
                            //设置绑定登录弹窗回调
                            loginDialog.setBindPhoneCallback(() -> dismissAndSwitch(loginDialog, accountBindingInfo, callback));
                            // The bind callback above is set first, so finishing the binding
                            // through the dialog dismisses it and switches the account. When the
                            // operator supports one-key login and a resumed activity exists, a
                            // bottom popup is shown on the UI thread; otherwise login dialog type
                            // 6 opens directly.
                            Activity activity = MiddlewareProxy.getResumingActivity();
                            if (OneKeyLoginManager.getInstance().isOperatorSupported() && activity != null) {
                                ThreadUtils.runOnUiThread(() -> showBindPopup(loginDialog, accountBindingInfo, callback, activity));
                            } else {
                                loginDialog.startLoginWithType(getContext(), 6, null);
                            }
                        } else {
                            // A phone number is now present, so the recursive call takes the
                            // direct login branch.
                            loadAccount(callback, accountBindingInfo);
                        }
                    }

                    private void dismissAndSwitch(LoginManagerDialog loginDialog, AccountBindingInfo accountBindingInfo, ResultCallback callback) {
                        loginDialog.dismissLoginDialog();
                        switchAccount(accountBindingInfo, callback);
                    }

                    private void showBindPopup(LoginManagerDialog loginDialog, AccountBindingInfo accountBindingInfo, ResultCallback callback, Activity activity) {
                        // Casts the view's own context to Activity, so this view must be hosted in
                        // an Activity context. The popup is anchored to the decor view of the
                        // resumed activity; one callback opens login type 6 and the other switches
                        // the account directly.
                        new OneKeyBindPopup((Activity) getContext(),
                                isCancelBind -> startLoginAfterBind(loginDialog, isCancelBind),
                                () -> switchAccountCallback(accountBindingInfo, callback))
                                .showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }

                    private void startLoginAfterBind(LoginManagerDialog loginDialog, boolean isCancelBind) {
                        loginDialog.startLoginWithType(getContext(), 6, null);
                    }

                    private void switchAccountCallback(AccountBindingInfo accountBindingInfo, ResultCallback callback) {
                        switchAccount(accountBindingInfo, callback);
                    }
                };
            }
            userInfo.addListener(loadUserInfoCallback);
            AppNetOperationManager.getInstance().requestUserInfo(false);
        } else {
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                // Stores the selected company info before login, the same two steps switchAccount
                // performs for the binding paths.
                runtimeDataManager.setYybInfo(accountBindingInfo.getAccount().getAccountInfo());
            }
            LoginManager.getInstance().login(callback, accountBindingInfo);
        }
    }

    private void switchAccount(AccountBindingInfo bindingInfo, ResultCallback callback) {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager.setYybInfo(bindingInfo.getAccount().getAccountInfo());
        }
        LoginManager.getInstance().login(callback, bindingInfo);
    }


    /**
     * 处理普通文本信息和错误和弹框
     */
    protected boolean handleTextStruct(MessageStruct struct) {
        // isAutoLogin is never changed, so every path that does not return early returns false.
        boolean isAutoLogin = false;
        int result = struct.getResultCode();
        String title = struct.getTitle();
        String content = struct.getContent();
        AppLog.logError("AbstractWeituoLogin", "handleTextStruct##" + content);

        // Only these three frame ids get the session and notice checks; the result-code chain
        // below runs for every frame.
        if (struct.getFrameId() == 12001
                || struct.getFrameId() == 11701 || struct.getFrameId() == 1817) {
            // For these codes a missing or logged-out user is sent to the login page. A user whose
            // account is a mobile number or who has a bound phone gets onLoginFailed, but only for
            // 3026; other users get nothing from this block.
            if (result == 3026
                    || struct.getResultCode() == 1026
                    || struct.getResultCode() == 1013) {

                UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
                if (userInfo == null || userInfo.isLoggedOut()) {
                    MiddlewareProxy.executorAction(new StartActivityAction(1, 0, false));
                } else if (HexinUtils.checkMobilePhonenumber(userInfo.getAccount())
                        || (userInfo.getBindPhone() != null && userInfo.getBindPhone().length() != 0)) {
                    if (result == 3026) {
                        onLoginFailed();
                    }
                }
            }

            // The content is shown as an HTML notice. Since 3046 also falls into the final else
            // branch, a message with both a title and content shows the normal dialog as well; for
            // example frame 11701 with result 3046 opens both dialogs.
            if (result == 3046) {
                showEmergyDialog(content);
            }
        }

        // 3090 to 3092 pass their code to notifyError, which opens page 12032 for 3090 and page
        // 12031 for the other two, and the message is reported as handled.
        if (result == 3090) {
            notifyError(3090, 12032);
            return true;
        }
        else if (result == 3091) {
            notifyError(3091, 12031);
            return true;
        }
        else if (result == 3092) {
            notifyError(3092, 12031);
            return true;
        } else if (result == 3200) {
            onLoginSuccess();
            return true;
        } else if (result == 3201) {
            // 3201 always toasts the content for two seconds. If the current page is not 12001,
            // the content contains the localized password-error text and an account is current,
            // the login dialog resumes for that account and true is returned; otherwise false.
            ToastUtils.showWithDuration(struct.getContent(), 2000);
            if (MiddlewareProxy.getCurrentPageId() != 12001
                    && content != null
                    && content.contains(getResources().getString(R.string.weituo_login_fail_pwd_error))
                    && WeituoAccountManager.getInstance().getCurrentAccount() != null) {
                LoginManagerDialog.getInstance().resumeLogin(getContext(), 1, WeituoAccountManager.getInstance().getCurrentAccount(), false);
                return true;
            }
            return false;
        } else {
            // Any other code shows a dialog only when both the title and content are present, and
            // is always reported remotely.
            if (title != null && content != null) {
                showDialog(title, content);
            }
            AppLog.logRemote(String.valueOf(struct.getFrameId()), struct.getRequestId(), struct.getInstanceId(),
                    10, "COMPONENT_SHOW_ENTILY");

        }
        return isAutoLogin;
    }

    /**
     * 处理通知错误信息
     */
    private void notifyError(int what, int pageId) {

        // The code is stored with setSortColumn before the page action runs; with no
        // RuntimeDataManager only the navigation happens.
        RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (dataManager != null) {
            dataManager.setSortColumn(what);
        }
        StockAction requestAction = new StockAction(1, pageId);
        MiddlewareProxy.executorAction(requestAction);
    }

    protected boolean handleStruct(BinaryMessage msg, String urlParam) {
        // Only type 1 is handled and logged; anything else returns false.
        if (msg.getType() != 1) {
            return false;
        }
        // Every type-1 message is logged with fixed frame and page ids and then passed to
        // handleErrorStruct, which subclasses can override. The method reports the message handled
        // no matter what that call does.
        AppLog.logRemote(String.valueOf(12001), 11701, msg.getInstanceId(),
                10, "COMPONENT_SHOW_ENTILY");

        handleErrorStruct(msg, urlParam);
        return true;
    }

    /**
     * 处理登录错误
     */
    protected void handleLoginError(BinaryMessage message, String params) {

        // Any message carrying data counts as a successful login; a null message, or one without
        // data, shows the generic system notice.
        if (message != null && message.getData() != null) {
            onLoginSuccess();
        } else {
            showDialog(getContext().getResources().getString(R.string.system_info),
                    getContext().getResources().getString(R.string.weituo_notice));
        }
    }

    protected void handleErrorStruct(BinaryMessage message, String params) {

        // By default this just forwards to handleLoginError.
        handleLoginError(message, params);
    }

    protected abstract void onLoginFailed();

    /**
     * 登录成功处理
     */
    protected void onLoginSuccess() {
        // Order: store the count, send company info, then navigate to the post-login page.
        recordLoginCount();
        OpenFuturesAccountHelper.sendFuturesCompanyInfo();
        requestPageAfterLogin();
    }

    /**
     * 登陆后请求页面
     */
    protected void requestPageAfterLogin() {

        // Opens page 12006 with an action whose enabled flag is cleared.
        StockAction leftButtonAction = new StockAction(1, 12006);

        leftButtonAction.setEnabled(false);

        ActionArgs actionArgs = new ActionArgs(1, null);
        RuntimeDataManager manager = MiddlewareProxy.getmRuntimeDataManager();
        if (manager != null) {

            // A selected stock is forwarded as payload only if it has a code. The selection is
            // cleared either way, so the first login that follows consumes it.
            EQBasicStockInfo basicStockInfo = manager.getSelectedStock();
            if (basicStockInfo != null && basicStockInfo.hasCode()) {
                actionArgs.setPayload(basicStockInfo);
            }
            manager.setSelectedStock((EQBasicStockInfo) null);
        }
        leftButtonAction.setData(actionArgs);

        MiddlewareProxy.executorAction(leftButtonAction);
    }

    /**
     * 记录登录次数
     */
    private void recordLoginCount() {
        // Counts per user name in the "trade" prefs; for example, a stored 4 for that name becomes
        // 5. Nothing is recorded when the user is logged out or the user name is empty.
        int count = 0;
        UserInfoManager2 userManager = MiddlewareProxy
                .getUserInfo();
        if (userManager != null && !userManager.isLoggedOut()) {
            String userName = userManager.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                // 找到对应用户名的登录次数
                count = SharedPrefs.getInt("trade",
                        "trade_account_login_count_"
                                + userName, 0);
                count = count + 1;
                SharedPrefs.putInt(
                        "trade", "trade_account_login_count_"
                                + userName, count);
            }
        }
    }

    /**
     * 显示弹框
     */
    public void showDialog(String title, final String content) {
        post(new Runnable() {
            @Override
            public void run() {

                String buttonText = null;
                // The button label depends on whether fingerprint verification is currently set.
                if (FingerprintBindingManager.getInstance().getVerified()) {
                    buttonText = getResources().getString(R.string.fp_login_by_password);
                } else {
                    buttonText = getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
                }

                final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content, buttonText);
                Button button = (Button) dialog.findViewById(R.id.ok_btn);

                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The verified flag is read before dismiss because the dismiss listener
                        // below resets it.
                        if (FingerprintBindingManager.getInstance().getVerified()) {
                            //进入密码登录
                            BehaviorTracker.logStockAction(1, "jiaoyi_dlyichang_jymmbiangeng.mmdenglu", null, false);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Runs on every dismissal, by the button or otherwise, so fingerprint
                        // verification is cleared once this dialog closes.
                        FingerprintBindingManager.getInstance().setVerified(false);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 紧急通知
     */
    public void showEmergyDialog(final String notice) {
        post(new Runnable() {

            @Override
            public void run() {
                // notice must be non-null because it is trimmed; the trimmed text is loaded into
                // the WebView as utf-8 HTML.
                String content = notice.trim();
                final Dialog dialog = new CustomDialog(getContext(), R.style.JiaoYiDialog);
                final View emergyView = LayoutInflater.from(getContext()).inflate(R.layout.view_emergy_notice, null);
                // Colours and the button background come from ThemeManager, so the dialog follows
                // the current theme.
                emergyView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
                TextView titleView = (TextView) emergyView.findViewById(R.id.dialog_title);
                titleView.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
                emergyView.findViewById(R.id.top_line).setBackgroundColor(
                        ThemeManager.getColor(getContext(), R.color.list_divide_color));
                emergyView.findViewById(R.id.bottom_line).setBackgroundColor(
                        ThemeManager.getColor(getContext(), R.color.new_blue));

                WebView content_textview = (WebView) emergyView.findViewById(R.id.webviewnotice);
                Button button = (Button) emergyView.findViewById(R.id.ok_btn);
                button.setBackgroundResource(ThemeManager.getDrawableRes(
                        getContext(), R.drawable.jiaoyi_dialog_btn_bg));
                button.setTextColor(ThemeManager.getColor(getContext(), R.color.new_blue));

                titleView.setText("公告");
                content_textview.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
                button.setText(com.beldavia.app.sjkh.R.string.button_ok);

                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });

                dialog.setContentView(emergyView);
                dialog.show();
            }
        });
    }

    /**
     * 获取某个组件的实例id
     */
    protected int getInstanceid() {
        // Returns -1 when the registry reports its queue full; the exception is only printed.
        int instanceId = -1;
        try {
            instanceId = ClientInstanceRegistry.allocateInstanceId(tradeManager);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    /**
     * Listener for the user-info refresh started by loadAccount, or null when none is pending.
     */
    private UserInfoManager2.UserInfoListener loadUserInfoCallback = null;
    private final String noticeTitle = "公告";

}
