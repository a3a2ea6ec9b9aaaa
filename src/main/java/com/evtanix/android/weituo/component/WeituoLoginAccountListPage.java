/*
 * Shows the user's saved trading accounts as a swipeable list with divider rows between them, and
 * starts login for the account that is tapped. onFinishInflate builds the list and its adapter.
 * When a last-login account exists, onForeground forwards straight to action 12006. Otherwise it
 * registers with WeituoAccountManager, fills the list, and may open login on its own when only one
 * account is saved. refreshAccountList drops accounts that have no account number and dispatches
 * action 12002 when none remain. Deleting a row through its swipe view removes that account and
 * refreshes the list, and onBackground unregisters the listener added in onForeground.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.swipe.HXSlideListView;
import com.evtanix.android.view.swipe.SlideView;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.WeituoAccountManager;
import unnamed.TradeCalcUtil;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.FingerprintBindingManager;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.ItemClickListener;
import unnamed.ListContentCallback;
import unnamed.FingerprintCheckManager;
import unnamed.PageHeaderConfig;
import unnamed.ActionArgs;
import unnamed.LoginManagerDialog;
import unnamed.BehaviorTracker;
import unnamed.WeituoAccount;
import unnamed.FuturesYybInfoManager;

public class WeituoLoginAccountListPage extends LinearLayout
        implements View.OnClickListener, ComponentLifecycle, ComponentContainer,
        ItemClickListener, FuturesYybInfoManager.SyncListener, SlideView.SwipeListener {
    private HXSlideListView accountListView;
    private View addAccountButton;
    private AccountListAdapter adapter;
    /**
     * Set by the delete handler when a removal leaves exactly one account. onForeground clears it
     * before it calls autoSelectSingleAccount, which skips the automatic login while the flag is
     * true.
     */
    private boolean suppressAutoSelect = false; // 用于避免程序自动选中玩家登录界面

    public WeituoLoginAccountListPage(Context context) {
        super(context);
    }

    public WeituoLoginAccountListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeituoLoginAccountListPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Must run after inflation because it looks up child views. The adapter is created once here
     * and afterwards only receives new lists through setAccounts.
     */
    private void initViews() {
        accountListView = (HXSlideListView) findViewById(R.id.accountlist);
        accountListView.setOnHXSlideOnItemClickListener(this);
        adapter = new AccountListAdapter();
        accountListView.setAdapter(adapter);

        addAccountButton = findViewById(R.id.btn_addaccount);
        addAccountButton.setOnClickListener(this);
    }

    /**
     * Keeps only accounts whose account number is non-empty, so three accounts where one has an
     * empty number show as two account rows plus one divider.
     */
    private void refreshAccountList() {
        List<WeituoAccount> accounts = WeituoAccountManager.getInstance().getAvailableAccounts();
        List<WeituoAccount> valids = new ArrayList<>();
        for (WeituoAccount account : accounts) {
            if (!TextUtils.isEmpty(account.getAccountNo())) {
                valids.add(account);
            }
        }
        // When every account is filtered out, the adapter keeps its previous list and the page
        // hands off to action 12002 instead.
        if (valids.size() > 0) {
            adapter.setAccounts(valids);
            accountListView.notifyAllDataChanged();
        } else {
            openAccountLoginPage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_addaccount:
                recordOperation("tjzh"); // 统计
                openAddAccountPage();
                break;
            default:
                break;
        }
    }

    private void recordOperation(String key) {  // 统计
        if (key == null) {
            return;
        }
        BehaviorTracker.logPageToggle(key, true);
    }

    @Override
    public void onItemClick(int pos) {
        // Even positions hold accounts and odd positions hold dividers, so a tap on a divider
        // yields null and is ignored.
        WeituoAccount account = pos % 2 == 0 ? (WeituoAccount) adapter.getItem(pos) : null;
        if (account != null) {
            // The statistics key is one-based: a tap at position 4 maps to account index 2 and
            // logs "zhanghu3".
            recordOperation(String.format("zhanghu%s", adapter.toAccountPosition(pos) + 1));
            // Fingerprint login is offered only when the account has a usable binding and a
            // current activity exists to host the dialog. Otherwise the regular login dialog opens
            // for that account.
            if (FingerprintBindingManager.getInstance().canUseFingerprintLogin(
                    account.getBranchCode(), account.getAccountNo(), account.getClientId()) && MiddlewareProxy.getCurrentActivity() != null) {
                FingerprintCheckManager.getInstance().showFingerprintSwitchDialog(account);
            } else {
                LoginManagerDialog.getInstance().startLoginWithAccount(getContext(), account);
            }
        }
    }

    private void openAddAccountPage() {
        MiddlewareProxy.executorAction(new StockAction(0, 12001));
    }

    private void openAccountLoginPage() {
        MiddlewareProxy.executorAction(new StockAction(0, 12002));
    }

    /**
     * Builds a header with no left view. The real/simulated tab strip becomes the center view only
     * when the is_support_moni_trade resource is true, with the real tab checked and the simulated
     * tab switching modes.
     */
    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig config = new PageHeaderConfig();
        config.setShowLeft(false);
        View tabLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_trade_menu, null);
        CheckedTextView shipanBtn = (CheckedTextView) tabLayout.findViewById(R.id.shipan_btn);
        shipanBtn.setChecked(true);
        CheckedTextView moniBtn = (CheckedTextView) tabLayout.findViewById(R.id.moni_btn);
        moniBtn.setChecked(false);
        moniBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorTracker.logStockAction(1, "jiaoyi.moni", null, false);
                switchToSimulatedTrade();
            }
        });
        config.setCenterView(getResources().getBoolean(R.bool.is_support_moni_trade) ? tabLayout : null);
        config.setLeftView((View) null);
        return config;
    }

    // 切换到模拟交易
    private void switchToSimulatedTrade() {
        // Dispatches action 12038 with a map that sets "gomoni" to "false", wrapped in ActionParam
        // type 18.
        ActionRequest request = new StockAction(1, 12038);
        HashMap<String, Object> params = new HashMap<>();
        params.put("gomoni", "false");
        request.setParam(new ActionParam(18, params));
        MiddlewareProxy.executorAction(request);
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs p) {

    }

    public int OnNotifyProcess(String strReStPar) {
        return 0;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {
        // Closes any login dialog this page opened, so it does not stay up once the container goes
        // to the background.
        LoginManagerDialog.getInstance().dismissLoginDialog();
    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {
        // Pairs with the addListener call in onForeground, so the manager stops calling back into
        // a backgrounded page.
        WeituoAccountManager.getInstance().removeListener(this);
    }

    @Override
    public void onForeground() {
        // With a last-login account the list is skipped and action 12006 is dispatched. Only
        // without one does the page register for updates, refresh the list and try the
        // single-account login.
        WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (weituoAccount != null) {
            ActionRequest request = new StockAction(1, 12006);
            request.setParam(new ActionArgs(1, null));
            MiddlewareProxy.executorAction(request);
        } else {
            suppressAutoSelect = false;
            WeituoAccountManager.getInstance().addListener(this);
            refreshAccountList();
            autoSelectSingleAccount();
        }
    }

    /**
     * 只存在一个账户时，进入登录界面（未打开登录界面时）
     */
    private void autoSelectSingleAccount() {
        // Does nothing while MiddlewareProxy reports temporary user info.
        if (MiddlewareProxy.isUserInfoTemp()) {
            return;
        }
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        // Counts all saved accounts, not only those with an account number, so this count can
        // differ from the rows the list shows.
        int accountCount = WeituoAccountManager.getInstance().getAccounts().size();
        if (account == null && accountCount == 1 && !suppressAutoSelect) {
            account = WeituoAccountManager.getInstance().getAccounts().get(0);
            // An account that TradeCalcUtil already reports as open needs no login dialog.
            if (TradeCalcUtil.isAccountOpen(account)) {
                return;
            }
            if (account != null) {
                if (FingerprintBindingManager.getInstance().canUseFingerprintLogin(
                        account.getBranchCode(), account.getAccountNo(), account.getClientId())) {// 已经绑定指纹，不进入登录
                    return;
                }
            }
            LoginManagerDialog.getInstance().startLoginWithAccount(getContext(), account);
        }
    }

    @Override
    public void onSlide(View view, int status) {

    }

    @Override
    public void onUdataSyncSuccess() {   // 成功刷新页面
        // After a sync, the login dialog is closed and the list is rebuilt from fresh account
        // data.
        LoginManagerDialog.getInstance().dismissLoginDialog();
        refreshAccountList();
    }

    /**
     * Gives HXSlideListView a row model in which each account takes an even position and a divider
     * fills each odd position between two accounts.
     */
    public class AccountListAdapter implements ListContentCallback {
        private List<WeituoAccount> accounts;

        public void setAccounts(List<WeituoAccount> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            if (accounts == null) {
                return 0;
            }
            return getRowCount();
        }

        public Object getItem(int position) {
            // Returns null when no list has been set or when the mapped index is past the end of
            // the list.
            int accountPosition = toAccountPosition(position);

            if (accounts != null && accounts.size() > accountPosition) {
                return accounts.get(accountPosition);
            }

            return null;
        }

        // 因为要加分隔线，所以剩余的position都要加倍
        private int getRowCount() {
            // Adds one divider between each pair of accounts. One account gives 1 row; three
            // accounts give 5 rows (0 account, 1 divider, 2 account, 3 divider, 4 account).
            int rowWithoutDivider = accounts.size();
            if (rowWithoutDivider >= 2) {
                return rowWithoutDivider + rowWithoutDivider - 1;
            }
            return rowWithoutDivider;
        }

        private int toAccountPosition(int position) {
            // Positions 0 and 1 both map to index 0. From 2 on, halving gives the account index,
            // so 2 maps to 1 and 4 maps to 2.
            if (position < 2) {
                return 0;
            }
            return position / 2;
        }

        @Override
        public View getView(final int position, View view) {
            // Even positions inflate or reuse a swipe item bound to an account. Odd positions
            // inflate a divider with a fixed 10dp height and full width.
            if (position % 2 == 0) {
                if (view == null) {
                    view = LayoutInflater.from(WeituoLoginAccountListPage.this.getContext()).inflate(R.layout.view_account_swipe_list_item, null);
                }
                final WeituoAccount account = accounts.get(toAccountPosition(position));

                AccountSlideItemView accountSlideItemView = (AccountSlideItemView) view;
                if (accountSlideItemView != null) {
                    accountSlideItemView.initData(account);
                    accountSlideItemView.setOnSlideListener(WeituoLoginAccountListPage.this);
                    accountSlideItemView.initTheme();
                    // Each bind resets a recycled item to its closed state, so a row swiped open
                    // earlier does not appear open for another account.
                    accountSlideItemView.setCanBeOpened(true);
                    if (accountSlideItemView.isOpened()) {
                        accountSlideItemView.goToDefault();
                    }
                    accountSlideItemView.getDeleteView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the same one-based statistics index as onItemClick, with a
                            // ".shanchu" suffix.
                            String paramStringBuilder = String.format("zhanghu%s.shanchu", adapter.toAccountPosition(position) + 1);
                            recordOperation(paramStringBuilder);// 统计记录
                            WeituoAccountManager.getInstance().removeAccount(account);
                            // Refreshing right after the removal can leave the page: if the
                            // removed account was the last valid one, refreshAccountList
                            // dispatches action 12002.
                            refreshAccountList();
                            // Checked after the refresh, and against all saved accounts rather
                            // than only the listed ones.
                            if (WeituoAccountManager.getInstance().getAccounts().size() == 1) {
                                suppressAutoSelect = true;
                            }
                        }
                    });
                }
            } else {
                if (view == null) {
                    view = LayoutInflater.from(WeituoLoginAccountListPage.this.getContext()).inflate(R.layout.component_chicang_list_item_divider, null);
                    int height = WeituoLoginAccountListPage.this.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
                    view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
                }
            }
            return view;
        }
    }
}
