/*
 * Owns the app's single login dialog and the login view inside it, building both on the UI thread.
 * Each show call first tears down any existing dialog and view through resetLoginState, then
 * inflates a fresh view, wraps it in a dialog and initialises it by type and account. resumeLogin
 * reuses the current pair when both exist. setLoginState drives a timed dismiss, and
 * dismissLoginDialog refuses while the state is 5. Registered LoginDialogListeners hear show and
 * dismiss events. The LoginCallback and the bind-phone listener are fields that outside code sets
 * and reads.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoBindPhoneView;
import com.evtanix.android.weituo.account.WeituoGuideComponentBaseView;
import com.evtanix.android.weituo.account.WeituoLoginComponentBaseView;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginManagerDialog {

    /**
     * InstanceHolder defers construction until the first call, and class initialisation guarantees
     * it happens once.
     */
    public static LoginManagerDialog getInstance(){
        return InstanceHolder.instance;
    }

    private CustomDialog dialog;
    private LoginCallback loginCallback;
    private String extraData = null;
    private boolean pendingShow = false;

    public boolean startLogin(Context context) {
        WeituoAccount account = getDefaultAccount();
        return startLoginWithAccount(context, account);
    }

    public boolean startLoginWithAccount(Context context, WeituoAccount account) {
        return startLoginWithBundle(context, account, null);
    }

    /**
     * Returns false without showing anything when account is null, unless the type is 6. Because
     * getLoginTypeFor returns 1, a null account always gives false.
     */
    public boolean startLoginWithBundle(Context context, WeituoAccount account, Bundle bundle) {
        int type = getLoginTypeFor(account);
        if (account == null && type != 6) {
            return false;
        } else {
            startLoginWithType(context, type, account);
            return true;
        }
    }

    public void startLoginWithType(Context context, int loginType, WeituoAccount account){
        startLoginWithFlag(context, loginType, account, false);
    }

    /**
     * autoLogin is forwarded to initBaseView, and no map data is passed.
     */
    void startLoginWithFlag(Context context, int loginType, WeituoAccount account, boolean autoLogin){
        showLoginView(context, loginType, account, autoLogin, null);
    }

    public void showGuideLogin(Context context, List<WeituoAccount> accounts, EQBasicStockInfo stock, View view) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // resetLoginState nulls any dialog, so the null check below always passes and each
                // call builds a new guide dialog.
                resetLoginState();
                if (dialog == null) {
                    WeituoGuideComponentBaseView guideView = (WeituoGuideComponentBaseView) LayoutInflater.from(context)
                            .inflate(R.layout.view_weituo_guide_component, null);
                    guideView.setMWeituoLoginStatusCallBack(new ResultCallback() {
                        @Override
                        public void onResult(AccountBindingInfo params) {
                            // On a successful login result, the dialog is closed and a flash order
                            // is opened for the given stock and anchor view; both run on the UI
                            // thread.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoginDialog();
                                    FlashOrderManager.getInstance().showFlashOrder(context, stock, 1, view);
                                }
                            });
                        }

                        @Override
                        public void onResponse(ResponseData responseData, AccountBindingInfo params) {
                        }

                        @Override
                        public void onError(AccountBindingInfo params) {
                        }
                    });
                    dialog = DialogFactory.createViewDialogAndShow(context, guideView);
                }
                dialog.show();
            }
        });
    }

    private WeituoLoginComponentBaseView loginView;
    private boolean dismissedFlag = true;
    
    /**
     * Uses the same teardown-then-build order as the guide. resetLoginState nulls loginView, so
     * the inner null check always inflates a new view. Unless a newer dialog has replaced its own,
     * the dismiss listener hides the view, tells listeners the dialog closed and drops bindPhoneCallback.
     */
    public void showLoginView(Context context, int type, WeituoAccount account, boolean autoLogin, Map<String, String> hashMapData){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetLoginState();
                if (dialog == null) {
                    if(loginView == null){
                        loginView = (WeituoLoginComponentBaseView) LayoutInflater.from(context).inflate(R.layout.view_weituo_base_login_component, null);
                    }
                    dialog = DialogFactory.createViewDialogAndShow(context, loginView);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(LoginManagerDialog.this.dialog != null && LoginManagerDialog.this.dialog != dialog)
                                return;
                            if(loginView != null)
                                loginView.hideLoginComponentBaseView();
                            notifyLoginDialogState(false);
                            bindPhoneCallback = null;
                        }
                    });
                }
                // Only non-empty maps are applied, and they reach the view before initLoginView
                // runs.
                if(hashMapData != null && hashMapData.size() > 0){
                    loginView.putHashMapData(hashMapData);
                }

                initLoginView(type, account, autoLogin);
                dialog.show();
                // Listeners hear the show event after the dialog is visible; the dismiss listener
                // above sends the matching dismiss event.
                notifyLoginDialogState(true);
            }
        });
    }

    /**
     * Passes type, account and autoLogin to initBaseView with a fixed last argument of 0, and does
     * nothing when no view exists.
     */
    void initLoginView(int type, WeituoAccount account, boolean autoLogin){
        if(loginView != null)
            loginView.initBaseView(type, account, autoLogin, 0);
    }

    /**
     * Updates the existing view in place through updateBaseView; unlike showLoginView it neither
     * shows the dialog nor notifies listeners.
     */
    public void updateLoginView(int type, WeituoAccount account, boolean autoLogin){
        if(loginView != null)
            loginView.updateBaseView(type, account, autoLogin,false);
    }

    public void resumeLogin(final Context context, final int type, final WeituoAccount account, final boolean autoLogin) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the existing pair without resetLoginState, so view state is kept, and
                // here the dialog is shown before initialisation. Without both, it falls back to
                // startLogin with the last account, so the given type, account and autoLogin are
                // not used.
                if (dialog != null && loginView != null) {
                    dialog.show();
                    initLoginView(type, account, autoLogin);
                } else {
                    startLogin(context);
                }
            }
        });
    }

    /**
     * Reports success with the response, and notifyLoginFinished makes the same call with null
     * data. Both pass autoLogin false and do nothing when no callback is set.
     */
    public void notifyLoginSuccess(ResponseData responseData) {
        if(loginCallback != null){
            loginCallback.onLoginSuccess(responseData, false);
        }
    }

    private int loginState = 0;
    private long lastStateTime = 0L;
    
    public void setLoginState(int loginState) {
        this.loginState = loginState;
        handleStateChange();
    }

    // 状态5且位于12001页面时记录时间；状态2时若距记录超过5分钟则关闭登录框
    private void handleStateChange() {
        switch (this.loginState){
            case 2:
                // Example: state 5 is recorded at time T. State 2 arriving at T+301 s gives 301000
                // > 300000, so the dialog closes (the state-5 guard in dismissLoginDialog no
                // longer applies) and the timestamp resets. At T+240 s, the dialog stays open and
                // the timestamp is kept.
                if(lastStateTime > 0L){
                    long elapsedTime = System.currentTimeMillis() - lastStateTime;
                    if(elapsedTime > 300000){
                        dismissLoginDialog();
                        lastStateTime = 0L;
                    }
                }
                break;
            case 5:
                // On any other page, state 5 leaves the timestamp unchanged.
                if(MiddlewareProxy.getCurrentPageId() == 12001){
                    lastStateTime = System.currentTimeMillis();
                    getInstance().setDismissable(false);
                }
                break;
        }
    }

    /**
     * The dialog is closed first (unless the state is 5), then the callback is told, and then page
     * 12001 is opened through a StockAction.
     */
    public void addAccount() {
        dismissLoginDialog();
        if(loginCallback != null){
            loginCallback.onAddAccount(false);
        }
        MiddlewareProxy.executorAction(new StockAction(0, 12001));
    }

    private boolean dismissable = true;



    public void notifyLoginFinished() {
        if(loginCallback != null){
            loginCallback.onLoginSuccess(null, false);
        }
    }

    public void dismissLoginDialog() {
        // While loginState is 5, this method cannot close the dialog, which blocks addAccount, the
        // guide's success path and the timeout. resetLoginState dismisses directly and is not
        // subject to this guard.
        if(loginState != 5 && dialog != null){
            dialog.dismiss();
        }
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void clearLoginCallback() {
        this.loginCallback = null;
    }

    /**
     * Runs at the start of every show. It dismisses a visible dialog, drops the dialog reference,
     * and calls onRemove on the view before dropping it, so the next show builds both anew.
     */
    public void resetLoginState() {
        dismissedFlag = true;
        if(dialog != null){
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if(loginView != null){
            loginView.onRemove();
            loginView = null;
        }
    }

    public boolean isShowingLoginType6() {
        // Because getLoginTypeFor returns 1, type 6 can appear only when a caller passes it to
        // startLoginWithType or showLoginView.
        if(dialog != null && dialog.isShowing() && loginView != null && loginView.getLoginType() == 6) {
            return true;
        }
        return false;
    }

    private WeituoAccount getDefaultAccount() {
        WeituoAccountManager accountManager = WeituoAccountManager.getInstance();
        return accountManager.getLastLoginAccount();
    }

    private List<LoginDialogListener> loginListeners;

    /**
     * Walks the live listener list and skips null entries, though addLoginListener never stores
     * null.
     */
    private void notifyLoginDialogState(boolean isShow) {
        if(loginListeners != null) {
            for (LoginDialogListener listener : loginListeners) {
                if(listener != null){
                    if(isShow){
                        listener.onLoginDialogShow();
                    }
                    else{
                        listener.onLoginDialogDissmiss();
                    }
                }
            }
        }

    }

    /**
     * The list is created lazily. Null and already-registered listeners (compared by equals) are
     * ignored, so each listener hears each event at most once.
     */
    public void addLoginListener(LoginDialogListener listener){
        if(loginListeners == null) {
            loginListeners = new ArrayList<>();
        }

        if(listener != null && !loginListeners.contains(listener)){
            loginListeners.add(listener);
        }
    }

    public void removeLoginListener(LoginDialogListener listener){
        if(loginListeners == null) {
            return;
        }
        if(listener != null){
            loginListeners.remove(listener);
        }
    }

    public int getLoginTypeFor(WeituoAccount weituoAccount){
        return 1;
    }
    
    public static interface LoginCallback {
        void onLoginSuccess(ResponseData responseData, boolean autoLogin);
        void onAddAccount(boolean autoLogin);
    }
    
    static class InstanceHolder{
        private static final LoginManagerDialog instance = new LoginManagerDialog();
    }

    /**
     * The login dialog's dismiss listener clears this, so a listener set for one dialog does not
     * outlive that dialog.
     */
    private WeituoBindPhoneView.BindSuccessListener bindPhoneCallback;

    public WeituoBindPhoneView.BindSuccessListener getBindPhoneCallback() {
        return bindPhoneCallback;
    }

    public void setBindPhoneCallback(WeituoBindPhoneView.BindSuccessListener bindPhoneCallback) {
        this.bindPhoneCallback = bindPhoneCallback;
    }
}
