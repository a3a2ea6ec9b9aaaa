/*
 * Drives automatic and account-switch logins for the trading account and shows the notice dialogs
 * around them. tryLogin builds login parameters from the last stored account, using its seat code
 * or else a fingerprint binding's token and time stamp, and hands them to LoginManager.
 * reLoginFromServer and LoginManager's failure path call into this class. When no login can be
 * built, sendReLoginMessage clears the session and posts code 9 to a main-thread handler that
 * opens the login page. The reLoginPending flag, set by each tryLogin, decides whether
 * internalCallback refreshes the current page after success.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.component.HXProgressDialogWithCloseBtn;
import com.evtanix.android.weituo.fingerprint.BindingWTInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

public class WeituoLoginHelper {

    private static WeituoLoginHelper instance;
    private Dialog progressDialog;
    private boolean reLoginPending = false;

    /**
     * Default callback for tryAutoLogin. Success refreshes the page only if the last tryLogin
     * asked for it. Failure while the account manager is still enabled falls back to the relogin
     * page through sendReLoginMessage.
     */
    private ResultCallback internalCallback = new ResultCallback(){
        @Override
        public void onResult(AccountBindingInfo params) {
            if (reLoginPending) {
                refreshCurrentPage();
            }
        }

        @Override
        public void onError(AccountBindingInfo params) {
            if (isLoggedIn()) {
                sendReLoginMessage(null);
            }
        }

        @Override
        public void onResponse(ResponseData responseData, AccountBindingInfo params) {
        }
    };

    private WeituoLoginHelper() {
    }

    public static WeituoLoginHelper getInstance() {
        if (instance == null) {
            instance = new WeituoLoginHelper();
        }
        return instance;
    }

    public void reLoginFromServer(ResponseData data) {
        AppLog.logDebug("login", "reLoginFromServer");
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager.clearCachedLists();
        }
        WeituoAccountManager accountManager = WeituoAccountManager.getInstance();
        WeituoAccount lastLoginAccount = accountManager.getLastLoginAccount();
        AppLog.logDebug("login", "reLoginFromServer lastLoginAccount:" + (lastLoginAccount == null));
        BindingWTInfo bindingWTInfo = FingerprintBindingManager.getInstance().findBinding(lastLoginAccount);
        // Auto-login is tried only when the last account exists and has either a seat code or a
        // binding with both token and time stamp. Example: an empty seat code with a binding whose
        // token is empty goes straight to sendReLoginMessage with data.
        if (lastLoginAccount == null
                || (TextUtils.isEmpty(lastLoginAccount.getSeatCode())
                && !(bindingWTInfo != null && !TextUtils.isEmpty(bindingWTInfo.token) && !TextUtils.isEmpty(bindingWTInfo.timeTamp)))) {
            sendReLoginMessage(data);
        } else {
            // Passing true as refreshPage sets reLoginPending, so a later success refreshes the
            // current page. A false result also falls back to the login page.
            boolean loginResult = tryAutoLogin(true, true);
            if(!loginResult) {//用户登录信息不存在时
                sendReLoginMessage(data);
            }
        }
    }

    public List<AccountSwitchDialog.AccountItem> toLoginItems(List<WeituoAccount> list) {
        // Returns null rather than an empty list for null or empty input. Accounts without an
        // account number are skipped, so the result can be shorter than the input, or empty.
        if (list == null || list.size() == 0) {
            return null;
        }
        List<AccountSwitchDialog.AccountItem> loginItems = new ArrayList<AccountSwitchDialog.AccountItem>();
        for (int i = 0; i < list.size(); i++) {
            AccountSwitchDialog.AccountItem loginItem = toLoginItem(list.get(i));
            if (loginItem != null) {
                loginItems.add(loginItem);
            }
        }
        return loginItems;
    }

    public AccountSwitchDialog.AccountItem toLoginItem(WeituoAccount account) {
        if (account == null || TextUtils.isEmpty(account.getAccountNo())) {
            return null;
        }
        return new AccountSwitchDialog.AccountItem(account);
    }

    public WeituoAccount toAccount(AccountSwitchDialog.AccountItem accountItem) {
        // accountItem must not be null.
        return accountItem.getAccount();
    }

    /**
     * 清空会话并发送重新登录消息
     */
    public void sendReLoginMessage(ResponseData data) {
        WeituoAccountManager accountManager = WeituoAccountManager.getInstance();
        // The session is cleared before the message is posted. data travels in msg.obj and may be
        // null.
        accountManager.clearSession();

        Message msg = messageHandler.obtainMessage();
        msg.obj = data;
        msg.what = 9;
        messageHandler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so every dialog and page action below runs on the UI thread
     * whichever thread posts the message.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    ResponseData homeResponseData = null;
                    if (msg.obj != null) {
                        homeResponseData = (ResponseData) msg.obj;
                    }
                    // Code 9 builds a disabled StockAction for page 12002 that carries the server
                    // response as a PendingAction when one was sent. On page 2279, the account is
                    // switched instead and the action is discarded.
                    StockAction stockAction = new StockAction(1, 12002);
                    stockAction.setEnabled(false);
                    if (homeResponseData != null) {
                        PendingAction pendingAction = new PendingAction(0, homeResponseData);
                        stockAction.setParam(pendingAction);
                    }
                    int currentPageId = MiddlewareProxy.getCurrentPageId();
                    if (currentPageId == 2279) {
                        AccountDialogUtil.switchAccount();
                        break;
                    }
                    MiddlewareProxy.executorAction(stockAction);
                    break;
                case 10:
                    // Code 10 opens page 12002, without a payload, only while a last-login account
                    // is stored.
                    if (WeituoAccountManager.getInstance().getLastLoginAccount() != null) {
                        MiddlewareProxy.executorAction(new StockAction(1, 12002));
                    }
                    break;
                // Code 1 expects a String in obj and shows a cancelable dialog that does not
                // auto-dismiss. Codes 6 and 7 show only while logged in, and codes 3 and 7
                // auto-dismiss.
                case 1:
                    BehaviorTracker.logPageToggle("jiaoyi.qiehuanzhanghao", true);
                    String text = (String) msg.obj;
                    showLoginDialog(text, false, true);
                    break;
                case 6:
                    if (isLoggedIn()) {
                        showLoginDialog(HexinApplication.getHxApplication().getString(R.string.weituo_relogin), false, false);
                    }
                    break;
                case 3:
                    showLoginDialog(HexinApplication.getHxApplication().getString(R.string.weituo_login_failed), true, false);
                    break;
                case 7:
                    if (isLoggedIn()) {
                        showLoginDialog(HexinApplication.getHxApplication().getString(R.string.weituo_relogin_failed), true, false);
                    }
                    break;
                // Codes 2 and 4 both close the progress dialog; code 4 is the delayed message that
                // showLoginDialog queues for auto-dismiss.
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 4:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showLoginDialog(String content, boolean autoDismiss, boolean cancelable) {
        // Shows nothing unless the current activity is a Hexin in activity state 6. Any previous
        // dialog is dismissed and its pending code 4 removed, so an old timer cannot close the new
        // dialog.
        if (MiddlewareProxy.getUiManager() == null || !(MiddlewareProxy.getUiManager().getActivity() instanceof Hexin)) {
            return;
        }
        Hexin hexin = (Hexin) MiddlewareProxy.getUiManager().getActivity();
        if (hexin.getActivityState() != 6) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        messageHandler.removeMessages(4);
        final HXProgressDialogWithCloseBtn dialogView = (HXProgressDialogWithCloseBtn) LayoutInflater
                .from(hexin).inflate(R.layout.dialog_view_with_close, null);
        dialogView.setDialogContent(content, cancelable);
        progressDialog = HXProgressDialogWithCloseBtn.createDialog(dialogView);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogView.hideDialogView();
            }
        });
        progressDialog.show();
        // The close button dismisses the dialog, cancels the timer and resets LoginManager, which
        // drops queued clients and the stored callback so the abandoned login reports to no one.
        dialogView.showWaitingView(new HXProgressDialogWithCloseBtn.CloseListener() {

            @Override
            public void onClose() {
                BehaviorTracker.logPageToggle("jiaoyi.qiehuanzhanghao.quxiao", true);
                progressDialog.dismiss();
                messageHandler.removeMessages(4);
                LoginManager.getInstance().reset();
            }
        });

        // Example: autoDismiss true queues code 4 for 2000 ms later; if another dialog is shown
        // first, removeMessages(4) above cancels it.
        if (autoDismiss) {
            messageHandler.sendEmptyMessageDelayed(4, 2000L);
        }
    }

    public boolean tryAutoLogin(final boolean flag, final boolean refreshPage) {
        // Returns tryLogin's result, always using internalCallback and value -1.
        if (!tryLogin(refreshPage, internalCallback, -1)) {
            return false;
        }
        return true;
    }

    public boolean tryLogin(boolean loginState, ResultCallback callback, int value) {
        // Stored before any check, so reLoginPending is set even when no login starts. Seat-code
        // logins use mode 1, whose final failure makes LoginManager post code 7. Returns false
        // when there is no last account or no usable credentials.
        this.reLoginPending = loginState;
        WeituoAccountManager accountManager = WeituoAccountManager.getInstance();
        WeituoAccount lastLoginAccount = accountManager.getLastLoginAccount();
        if (lastLoginAccount == null) {
            return false;
        }

        if (!TextUtils.isEmpty(lastLoginAccount.getSeatCode())) {
            AccountBindingInfo loginParams = new AccountBindingInfo(lastLoginAccount, lastLoginAccount.getSeatCode(), 1);
            LoginManager.getInstance().login(callback, loginParams);
            return true;
        } else {
            BindingWTInfo findBinding = FingerprintBindingManager.getInstance().findBinding(lastLoginAccount);
            if (findBinding == null || TextUtils.isEmpty(findBinding.token)
                    || TextUtils.isEmpty(findBinding.timeTamp)) {
                return false;
            } else {
                AccountBindingInfo loginParams = new AccountBindingInfo(lastLoginAccount, findBinding.token, findBinding.timeTamp);
                LoginManager.getInstance().login(callback, loginParams);
                return true;
            }
        }
    }

    /**
     * 切换账号登录
     */
    public void loginWithAccount(WeituoAccount account, ResultCallback callback) {
        // Uses the same credential order as tryLogin, but with mode 2, whose final failure posts
        // code 3 and retries auto-login. With neither a seat code nor a complete binding, no login
        // starts and the callback is never called.
        if (account == null) {
            return;
        }
        BindingWTInfo bindingWTInfo = FingerprintBindingManager.getInstance().findBinding(account);
        if (!TextUtils.isEmpty(account.getSeatCode())) {
            AccountBindingInfo loginParams = new AccountBindingInfo(account, account.getSeatCode(), 2);
            LoginManager.getInstance().login(callback, loginParams);
        } else {
            if (bindingWTInfo != null && !TextUtils.isEmpty(bindingWTInfo.token)
                    && !TextUtils.isEmpty(bindingWTInfo.timeTamp)) {
                AccountBindingInfo loginParams = new AccountBindingInfo(account, bindingWTInfo.token, bindingWTInfo.timeTamp);
                LoginManager.getInstance().login(callback, loginParams);
            }
        }
    }

    /**
     * 使用临时密码登录
     */
    public void loginWithTemporaryPassword(WeituoAccount currentAccount, ResultCallback mLoginCallback) {
        if(currentAccount == null) {
            return;
        }
        // The seat code is written onto the passed account object itself, so the caller's account
        // keeps it afterwards.
        currentAccount.setSeatCode("123456");
        AccountBindingInfo loginParams = new AccountBindingInfo(currentAccount, currentAccount.getSeatCode(), 2);
        if (!TextUtils.isEmpty(currentAccount.getSeatCode())) {
            LoginManager.getInstance().login(mLoginCallback, loginParams);
        }
    }

    private void refreshCurrentPage() {
        if (isLoggedIn()) {
            // The page is captured now and onHide then onShow run later through the root view's
            // queue, so the captured page is refreshed even if another page shows first.
            Page controller = MiddlewareProxy.getCurrentPage();
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (controller != null && uiManager != null && uiManager.getRootView() != null) {
                final Page finalController = controller;
                uiManager.getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        finalController.onHide();
                        finalController.onShow();
                    }
                });
            }
        }
    }

    /**
     * Logged in means the account manager reports enabled; this gates the relogin dialogs and the
     * page refresh.
     */
    private boolean isLoggedIn() {
        return WeituoAccountManager.getInstance().isEnabled();
    }
}
