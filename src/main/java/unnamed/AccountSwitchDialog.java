/*
 * Handles taps in the account switch dialog: a list item selects an account and the add button
 * opens the open-account page. onAccountSelected chooses between logging in directly, showing a
 * fingerprint prompt and showing the password login dialog. It dismisses the dialog on every path,
 * so dialog must be set before any callback arrives.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoSwitchAccountItemList;
import com.evtanix.middleware.MiddlewareProxy;

/**
 * 账户选择弹窗
 */
public class AccountSwitchDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static class AccountItem {
        private WeituoAccount account;

        public AccountItem(WeituoAccount info) {
            account = info;
        }

        /**
         * Handles a null argument; the comparison itself is delegated to matchesAccount on the
         * wrapped accounts.
         */
        public boolean isSameAccount(AccountItem accountItem) {
            return accountItem != null && getAccount().matchesAccount(accountItem.getAccount());
        }

        public WeituoAccount getAccount() {
            return account;
        }

        public String getAccountName() {
            return account.getAccountInfo().getDisplayName();
        }

        public String getAccountCode() {
            return account.getAccountInfo().getType();
        }
    }

    /**
     * 当前选中的账户
     */
    protected AccountItem selectedAccount;


    /**
     * 弹窗
     */
    protected Dialog dialog;


    /**
     * Passed to loginWithAccount to receive the result of a direct login.
     */
    private ResultCallback accountManager;

    private SwitchCallback callback;


    /**
     * 在账户管理界面选择一个账户
     * @param item 被选择的账号
     */
    public void onAccountSelected(AccountItem item) {
        // A null item, the already selected account and an item the helper cannot convert each
        // close the dialog without starting any login.
        if (item == null) {
            dialog.dismiss();
            return;
        }
        if (selectedAccount != null && selectedAccount.isSameAccount(item)) {
            //选中账户，不处理
            dialog.dismiss();
            return;
        }
        WeituoAccount account = WeituoLoginHelper.getInstance().toAccount(item);
        if (account == null) {
            dialog.dismiss();
            return;
        }
        // An updated account logs in straight away after onSwitchStart. Other accounts need
        // credentials: the fingerprint prompt is used only when binding data exists for the
        // branch, account and client id and a foreground activity is present, otherwise the
        // password dialog opens.
        if (account.isUpdated()) {
            if (callback != null) {
                callback.onSwitchStart();
            }
            WeituoLoginHelper.getInstance().loginWithAccount(account, accountManager);
        } else {
            //指纹登录相关，若相关数据完整，则弹出指纹解锁页面，否则进入原密码登录
            //当前台无activity时，不弹出指纹相关弹窗
            if (FingerprintBindingManager.getInstance().canUseFingerprintLogin(account.getBranchCode(), account.getAccountNo(), account.getClientId()) && MiddlewareProxy.getCurrentActivity() != null) {
                FingerprintCheckManager.getInstance().showFingerprintSwitchDialog(account);
            } else {
                LoginManagerDialog.getInstance().startLoginWithAccount(MiddlewareProxy.getCurrentActivity(), account);
            }
        }
        dialog.dismiss();
    }


    /**
     * 点击 添加账户
     */
    public void onAddAccountClicked() {
        MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the list's adapter by position. Without the list, its adapter or a
        // UI manager, the click is ignored and the dialog stays open.
        WeituoSwitchAccountItemList list = (WeituoSwitchAccountItemList) dialog.findViewById(R.id.dialog_listview);
        if (list != null && list.adapter != null && MiddlewareProxy.getUiManager() != null) {
            WeituoSwitchAccountItemList.AccountListAdapter adapter = list.adapter;
            AccountItem item = adapter.getAccount(position);
            onAccountSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the add-account button is handled, and the dialog is dismissed after navigation
        // starts.
        if (id == R.id.add_account) {
            onAddAccountClicked();
            dialog.dismiss();
        }
    }

}
