/*
 * Fills a login dialog's content area with a list of trade accounts the user can pick from, plus a
 * footer for adding an account and, in guide mode, an open-account entry. showLoginComponentView
 * first merges simulated game accounts into WeituoAccountManager. It then turns the stored
 * accounts into list items and hands them, with a preselected item, to the parent layout before
 * fixing the height. Tapping an item logs the choice and passes it to loginAccount, which closes
 * the dialog, logs in at once with a callback, asks about fingerprint settings, or switches the
 * dialog to the password view. setGuide must be called before showLoginComponentView, because both
 * the merge and the list read the guide flag.
 */
package com.evtanix.android.weituo.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.WeituoAccountManager;
import unnamed.TradeCalcUtil;
import unnamed.FingerprintBindingManager;
import unnamed.ClientHtmlJump;
import unnamed.ConfirmClickListener;
import unnamed.LoginCallbackListener;
import unnamed.LoginComponentCallback;
import unnamed.AccountBindingInfo;
import unnamed.WeituoLoginHelper;
import unnamed.MoniFutureAccountManager;
import unnamed.MoniGameAccountManager;
import unnamed.FingerprintCheckManager;
import unnamed.ResourceUrlManager;
import unnamed.LoginManagerDialog;
import unnamed.BehaviorTracker;
import unnamed.TradeDateHelper;
import unnamed.TradeInfo;
import unnamed.WeituoAccount;
import unnamed.AccountSwitchDialog;
import unnamed.ResponseData;

/**
 * 委托登录多账号列表选择窗口。
 */
public class WeituoLoginComponentAccountListView extends WeituoSwitchAccountContentLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoginComponentCallback {

    /**
     * Item preselected in the list: the item for the account passed to showLoginComponentView, or
     * the first item when that account is null or yields no item. loginAccount compares the chosen
     * item against it to decide between just closing and also notifying.
     */
    protected AccountSwitchDialog.AccountItem currentItem = null;

    /**
     * Built by loadAccounts from every account stored in WeituoAccountManager, and cleared when
     * the component is removed.
     */
    private List<AccountSwitchDialog.AccountItem> accountItems;

    /**
     * Guide mode, set by the host for login type 9. It makes loadAccounts pass the simulated
     * futures account into the merge, and it is forwarded to the item list.
     */
    private boolean guide;

    public WeituoLoginComponentAccountListView(Context context) {
        super(context);
    }

    public WeituoLoginComponentAccountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showLoginComponentView(WeituoAccount weituoAccount,final int viewFlag) {
        // Accounts load before super.init because init receives currentItem and accountItems.
        loadAccounts(weituoAccount, viewFlag);
        setOrientation(VERTICAL);
        // A positive viewFlag passes false as init's last argument, and anything else passes true
        // (the host's default is 0). For example, viewFlag 2 gives false.
        if (viewFlag > 0) {
            super.init(currentItem, accountItems, true, false);
        } else {
            super.init(currentItem, accountItems, true, true);
        }
        if(mWeituoSwitchAccountItemList!=null){
            mWeituoSwitchAccountItemList.setGuide(guide);
        }
        // Height is set by addFooterView below instead of by the parent's limit.
        super.limitHeightEnabled = false;
        if(mFooterView != null){
            mFooterView.setOnClickListener(this);
        }
        setOnItemClickListener(this);
        // addFooterView casts getLayoutParams() to LinearLayout.LayoutParams, so this method must
        // run after the view has been added to a LinearLayout, as the host does before calling it.
        addFooterView();
    }

    @Override
    public void hideLoginComponentView() {

    }

    @Override
    public void onWeituoLoginComponentRemove() {
        // The list reference is dropped only when items were loaded. currentItem is reset either
        // way, so a later show picks it again.
        if (accountItems != null) {
            accountItems.clear();
            mWeituoSwitchAccountItemList = null;
        }
        currentItem = null;
    }

    @Override
    public void onClick(View v) {
        // Only the footer is wired to this listener; it logs the tap and opens the add-account
        // flow.
        if(v == mFooterView){
            BehaviorTracker.logPageToggle("zhgl.tjzh",true);
            LoginManagerDialog.getInstance().addAccount();
        }
    }

    /**
     * 刷新adapter中的数据
     * @param weituoAccount  account
     * @param viewFlag  viewFlag
     */
    private void loadAccounts(WeituoAccount weituoAccount, final int viewFlag) {
        //获取模拟期货账户
        ArrayList<TradeInfo> tradeInfos = MoniGameAccountManager.getInstance().getGameAccounts();
        // Game accounts are merged into WeituoAccountManager only when an account is given. With no
        // account, the stored list is shown as it is.
        if (weituoAccount != null && tradeInfos != null) {
            // In guide mode the simulated futures account is handed to the merge as well;
            // otherwise null is passed.
            WeituoAccount weituoAccount1 = null;
            if(guide){
                weituoAccount1=MoniFutureAccountManager.getInstance().getAccount();
            }
            WeituoAccountManager.getInstance().updateAccounts(tradeInfos, weituoAccount1);
        }
        // The list always reflects the manager's full store, whether or not the merge ran.
        List<WeituoAccount> accounts = WeituoAccountManager.getInstance().getAccounts();
        accountItems = WeituoLoginHelper.getInstance().toLoginItems(accounts);
        // With no items, currentItem keeps its previous value, which is null after construction or
        // removal.
        if (accountItems != null && accountItems.size() > 0) {
            if(weituoAccount == null){
                currentItem = null;
            }else{
                currentItem = WeituoLoginHelper.getInstance().toLoginItem(weituoAccount);
            }
            // Falls back to the first item when the given account converts to no item.
            if (currentItem == null)
                currentItem = accountItems.get(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no list or no adapter yet there is nothing to act on.
        if (mWeituoSwitchAccountItemList == null) {
            return;
        }
        WeituoSwitchAccountItemList.AccountListAdapter adapter = mWeituoSwitchAccountItemList.adapter;
        if (adapter == null) {
            return;
        }
        // The guide row opens an account-opening page instead of logging in.
        if (adapter.isGuidePosition(position)) {
            final String banner = SpFunctionConfig.INSTANCE.getClipUserSource();
            // The name found for the clip user source code matters only for being null or not: it
            // picks the URL in the branch without time-based jumping, and the time-based branch
            // overwrites it.
            String url= WeituoAccountManager.getInstance().getAccountStore().findNameByCode(banner);
            // With the time-based resource flag on, the URL depends on whether the current time is
            // within trading hours on a trading day. For example, a trading day outside those
            // hours gives the out-of-trade-time page.
            if (getResources().getBoolean(R.bool.jump_to_open_account_by_time)) {
                if (TradeDateHelper.isTradeDay() && TradeDateHelper.isInTradingHours()) {
                    url = ResourceUrlManager.getStringByIdStatic(R.string.open_account_in_trade_time_url);
                } else {
                    url = ResourceUrlManager.getStringByIdStatic(R.string.open_account_out_trade_time_url);
                }
                ClientHtmlJump.jumpToPage(url, getResources().getString(R.string.toujiao_kaihu_tv), null, false);
            } else {
                if(url!=null){
                    url=ResourceUrlManager.getStringByIdStatic(R.string.goto_future_open_account);
                }else{
                    url = ResourceUrlManager.getStringByIdStatic(R.string.five_mimulate_open_account);
                }
                BehaviorTracker.logPageToggle("fenshi.zhgl.kaihu", false);
                ClientHtmlJump.openUrl(url, HexinApplication.getResString(R.string.toujiao_kaihu_tv),
                        2804);
            }
        } else {
            // Other rows are logged by kind and then logged in; here the adapter's item is
            // converted to an account only to build the logging tag.
            WeituoAccount account = WeituoLoginHelper.getInstance().toAccount(adapter.getAccount(position));
            if(!TradeCalcUtil.isAccountOpen(account)) {
                // The tag uses the 1-based row, so position 0 logs zhgl.zhanghu1.
                BehaviorTracker.logPageToggle(String.format("zhgl.zhanghu%s", position + 1), true);
            }else {
                // For accounts passing isAccountOpen on the default branch, the tag carries the
                // matching game account's name, and nothing is logged when none matches.
                if (account != null && account.isDefaultBranch()) {
                    TradeInfo info = MoniGameAccountManager.getInstance().findAccountByTradeNo(account);
                    if (info != null) {
                        BehaviorTracker.logPageToggle("zhgl." + info.getName(), true);
                    }
                } else {
                    BehaviorTracker.logPageToggle("zhgl.monizhanghu", true);
                }
            }
            loginAccount(adapter.getAccount(position));
        }
    }

    public void setGuide(boolean guide) {
        this.guide = guide;
    }



    /**
     * 帐号登录
     *
     * @param item 帐号项
     */
    private void loginAccount(final AccountSwitchDialog.AccountItem item) {
        LoginManagerDialog manager = LoginManagerDialog.getInstance();
        // A null item, or an item that converts to no account, just closes the dialog.
        if (item == null) {
            manager.dismissLoginDialog();
            return;
        }

        final WeituoAccount account = WeituoLoginHelper.getInstance().toAccount(item);
        if (account == null) {
            manager.dismissLoginDialog();
            return;
        }

        WeituoAccount lastAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        // Choosing the last logged-in account dismisses the dialog in both cases. When the chosen
        // item is not the preselected one, the dialog is also told the login finished.
        if (lastAccount != null && lastAccount.matchesAccount(account)) {
            LoginManagerDialog.getInstance().dismissLoginDialog();
            if (currentItem != null && currentItem.isSameAccount(item)) {
                manager.dismissLoginDialog();
            } else {
                manager.notifyLoginFinished();
            }
        } else {
            // An updated account logs in directly. Success is reported to the dialog, and failure
            // resumes the login flow with the type LoginManagerDialog picks for this account.
            if (account.isUpdated()) {
                LoginManagerDialog.getInstance().dismissLoginDialog();
                WeituoLoginHelper.getInstance().loginWithAccount
                        (account, new LoginCallbackListener() {
                            @Override
                            public void onResponse(ResponseData baseStruct, AccountBindingInfo params) {
                            }

                            @Override
                            public void onResult(AccountBindingInfo params) {
                                LoginManagerDialog.getInstance().notifyLoginSuccess(null);
                            }

                            @Override
                            public void onError(AccountBindingInfo params) {
                                int loginType = LoginManagerDialog.getInstance().getLoginTypeFor(account);
                                LoginManagerDialog.getInstance().resumeLogin
                                        (getContext(), loginType, account, false);
                            }
                        });
            } else {
                // Otherwise an account passing isAccountOpen logs in with a temporary password,
                // with the same success and failure handling.
                if (TradeCalcUtil.isAccountOpen(account)) {
                    LoginManagerDialog.getInstance().dismissLoginDialog();
                    WeituoLoginHelper.getInstance().loginWithTemporaryPassword
                            (account, new LoginCallbackListener() {
                                @Override
                                public void onResponse(ResponseData baseStruct, AccountBindingInfo params) {
                                }

                                @Override
                                public void onResult(AccountBindingInfo params) {
                                    LoginManagerDialog.getInstance().notifyLoginSuccess(null);
                                }

                                @Override
                                public void onError(AccountBindingInfo params) {
                                    int loginType = LoginManagerDialog.getInstance().getLoginTypeFor(account);
                                    LoginManagerDialog.getInstance().resumeLogin
                                            (getContext(), loginType, account, false);
                                }
                            });
                } else if (FingerprintBindingManager.getInstance().canUseFingerprintLogin
                        (account.getBranchCode(), account.getAccountNo(), account.getClientId()) &&
                        MiddlewareProxy.getCurrentActivity() != null) {
                    // Reached when fingerprint login is available for this branch code, account
                    // number and client id, and an activity is current. The dialog explains
                    // switching to password login, worded by whether a fingerprint is enrolled.
                    Context current = MiddlewareProxy.getCurrentActivity();
                    String title = current.getResources().getString(R.string.revise_notice);
                    String fing = current.getResources().getString(R.string.finger_to_pwd_login);
                    // Captured as final so the confirm callback logs the same variant the dialog
                    // showed.
                    final boolean hasEnrolledFingerprint = FingerprintCheckManager.getInstance().hasEnrolledFingerprint();
                    String confirm;
                    if (hasEnrolledFingerprint) {
                        confirm = current.getResources().getString(R.string.finger_modify_dialog);
                    } else {
                        confirm = current.getResources().getString(R.string.finger_close_dialog);
                    }
                    FingerprintCheckManager.getInstance().showConfirmDialog(MiddlewareProxy.getCurrentActivity(), title,
                            null, fing, confirm, new ConfirmClickListener() {
                                @Override
                                public void onClick(boolean confirm) {
                                    // On confirm, fingerprint use is set enabled and the dialog
                                    // moves to login type 1, the password view; a cancel does
                                    // nothing here.
                                    if (confirm) {
                                        if (hasEnrolledFingerprint) {
                                            BehaviorTracker.logStockAction(1, "jiaoyi_dlyichang_zhiwenbiangeng.mmdenglu", null,false);
                                        } else {
                                            BehaviorTracker.logStockAction(1, "jiaoyi_dlyichang_zhiwenguanbi.mmdenglu", null,false);
                                        }
                                        FingerprintBindingManager.getInstance().setEnabled(true);
                                        LoginManagerDialog.getInstance().updateLoginView(1,
                                                account, false);
                                    }
                                }
                            });
                } else {
                    // Without fingerprint login, the dialog goes straight to the password view.
                    LoginManagerDialog.getInstance().updateLoginView(1, account, false);
                }
            }
        }

    }

    public void requestLoginComponentFocus() {

    }

    /**
     * 调整列表与整个窗口的高度
     * */
    private void addFooterView(){
        // Fixes the whole view at 400dp and the list at 400dp minus a 50dp header. For example, at
        // density 3 that is 1200 px and 1050 px.
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.dimen_400dp);
        int headHeadHeight=getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
        if(mWeituoSwitchAccountItemList!=null&&mFooterView!=null){
                // Skipped when the parent created no list or footer; the view's own height is
                // still set.
                LinearLayout.LayoutParams listViewParams=(LinearLayout.LayoutParams)mWeituoSwitchAccountItemList.getLayoutParams();
            listViewParams.height=maxHeight-headHeadHeight;
            mWeituoSwitchAccountItemList.setLayoutParams(listViewParams);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = maxHeight;
        setLayoutParams(params);
    }
}
