/*
 * Keeps a single process-wide list of the user's trading accounts, backed by a
 * FuturesYybInfoManager store that syncs records and calls back onUdataSyncSuccess. Every change
 * builds a new list and publishes it as an unmodifiable snapshot, so readers of getAccounts never
 * see it change in place. The manager is registered as a user-info license so a name change clears
 * everything. Login-time and activity-time lookups pick the newest account, and they drive
 * clearing, relogin prompts and account-list requests. Logout and reload clear per-account
 * sessions before sending their middleware actions.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.android.weituo.component.Transaction;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeituoAccountManager implements FuturesYybInfoManager.SyncListener, UserStateListener {
    /**
     * Created once under the synchronized getInstance; the other fields are read and written
     * without locking.
     */
    private static WeituoAccountManager instance;
    /**
     * Every assignment is an unmodifiable or empty list, so mutators copy it, change the copy and
     * swap it in.
     */
    private List<WeituoAccount> accounts;
    private FuturesYybInfoManager accountStore;
    private WeituoAccount currentAccount;
    private List<FuturesYybInfoManager.SyncListener> listeners;
    /**
     * An empty string means no user is loaded yet; refreshForUser and clearAll rely on that.
     */
    private String userId;

    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        if (oldName == null || !oldName.equals(newName)) {
            clearAll();
        }
    }

    @Override
    public void onSidChanged(String oldSid, String newSid) {
    }

    @Override
    public String getUserLicense() {
        return "";
    }

    private WeituoAccountManager() {
        this.accounts = Collections.emptyList();
        this.accountStore = new FuturesYybInfoManager();
        this.userId = "";
    }

    public static synchronized WeituoAccountManager getInstance() {
        if (instance == null) {
            instance = new WeituoAccountManager();
            UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
            if (userInfo != null) {
                // Registration happens only when the instance is first created; without user info
                // it is logged instead and never registered, so name changes will not clear it.
                userInfo.addLicense(instance);
            } else {
                MiddlewareProxy.saveBehaviorStr(String.format("exception_weituo_account_nouserinfo", MiddlewareProxy.getUserId()));
            }
        }
        return instance;
    }

    public void refreshForUser() {
        // The store listener is set and a full refresh run only on first use or a changed user id;
        // a sync is requested on every call.
        String userId = MiddlewareProxy.getUserId();
        if (TextUtils.isEmpty(this.userId) || !TextUtils.equals(userId, this.userId)) {
            this.userId = userId;
            this.accountStore.setListener(this);
            this.accountStore.refresh();
        }
        syncAccountStore();
    }

    public FuturesYybInfoManager getAccountStore() {
        return this.accountStore;
    }

    public List<WeituoAccount> getAccounts() {
        return this.accounts;
    }

    /**
     * Returns a new mutable list without the YYB-flagged accounts, leaving the shared snapshot
     * untouched.
     */
    public List<WeituoAccount> getAvailableAccounts() {
        ArrayList arrayList = new ArrayList();
        List<WeituoAccount> list = this.accounts;
        for (int i = 0; i < list.size(); i++) {
            WeituoAccount weituoAccount = list.get(i);
            if (!weituoAccount.isYYBFlagged()) {
                arrayList.add(weituoAccount);
            }
        }
        return arrayList;
    }

    /**
     * Existing accounts keep their order and new ones are appended. The given account is added
     * when nothing matches it, then each TradeInfo's stock info is added when unmatched. Matching
     * runs against the growing merged list, so two equal entries in arrayList add only one
     * account; a null arrayList merges just the single account.
     */
    public void updateAccounts(ArrayList<TradeInfo> arrayList, WeituoAccount weituoAccount) {
        boolean accountFound;
        ArrayList mergedAccounts = new ArrayList(this.accounts);
        if (weituoAccount != null) {
            Iterator it = mergedAccounts.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (((WeituoAccount) it.next()).matchesAccount(weituoAccount)) {
                        accountFound = true;
                        break;
                    }
                } else {
                    accountFound = false;
                    break;
                }
            }
            if (!accountFound) {
                mergedAccounts.add(weituoAccount);
            }
        }
        if (arrayList == null) {
            this.accounts = Collections.unmodifiableList(mergedAccounts);
            return;
        }
        Iterator<TradeInfo> it2 = arrayList.iterator();
        while (it2.hasNext()) {
            TradeInfo tradeInfo = it2.next();
            boolean infoFound;
            Iterator it3 = mergedAccounts.iterator();
            while (true) {
                if (it3.hasNext()) {
                    if (((WeituoAccount) it3.next()).matchesAccount(tradeInfo.getStockInfo())) {
                        infoFound = true;
                        break;
                    }
                } else {
                    infoFound = false;
                    break;
                }
            }
            if (!infoFound) {
                mergedAccounts.add(tradeInfo.getStockInfo());
            }
        }
        this.accounts = Collections.unmodifiableList(mergedAccounts);
    }

    public void addListener(FuturesYybInfoManager.SyncListener syncListener) {
        if (this.listeners == null) {
            // Copy-on-write lets the UI-thread loop in onUdataSyncSuccess iterate while listeners
            // are added or removed; contains keeps each listener once.
            this.listeners = new CopyOnWriteArrayList();
        }
        if (!this.listeners.contains(syncListener)) {
            this.listeners.add(syncListener);
        }
    }

    public void removeListener(FuturesYybInfoManager.SyncListener syncListener) {
        List<FuturesYybInfoManager.SyncListener> list = this.listeners;
        if (list == null) {
            return;
        }
        list.remove(syncListener);
    }

    public void clearAll() {
        // Runs before the list is emptied because clearAccountData logs out each account still in
        // it; the empty userId makes the next refreshForUser reload the store.
        clearAccountData();
        this.accounts = Collections.emptyList();
        this.userId = "";
        this.currentAccount = null;
    }

    /**
     * Picks the highest getUpdateTime. The strict comparison keeps the first of equal times, and
     * accounts with times of zero or below are never chosen. For example, times 5, 9, 9 return the
     * second account, and times 0, 0 return null.
     */
    public WeituoAccount getLastLoginAccount() {
        List<WeituoAccount> accounts = getAccounts();
        if (accounts == null || accounts.size() == 0) {
            return null;
        }
        long j = 0;
        WeituoAccount weituoAccount = null;
        for (WeituoAccount weituoAccount2 : accounts) {
            if (weituoAccount2.getUpdateTime() > j) {
                j = weituoAccount2.getUpdateTime();
                weituoAccount = weituoAccount2;
            }
        }
        return weituoAccount;
    }

    public boolean hasAccountOfType(WeituoYYBInfo.WtType wtType) {
        if (wtType == null) {
            return false;
        }
        WeituoAccount lastLoginAccount = getLastLoginAccount();
        if (lastLoginAccount == null) {
            return false;
        }
        WeituoYYBInfo accountInfo = lastLoginAccount.getAccountInfo();
        if (accountInfo == null) {
            return false;
        }
        // Compared by identity with the requested type; null type, no login account or no account
        // info all give false.
        return accountInfo.getWtType() == wtType;
    }

    /**
     * Same selection as getLastLoginAccount but by getMaxUpdateTime.
     */
    public WeituoAccount getLastActiveAccount() {
        List<WeituoAccount> accounts = getAccounts();
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        long j = 0;
        WeituoAccount weituoAccount = null;
        for (WeituoAccount weituoAccount2 : accounts) {
            if (weituoAccount2.getMaxUpdateTime() > j) {
                j = weituoAccount2.getMaxUpdateTime();
                weituoAccount = weituoAccount2;
            }
        }
        return weituoAccount;
    }

    public void addAccount(WeituoAccount weituoAccount) {
        if (weituoAccount == null || TextUtils.isEmpty(weituoAccount.getAccountNo())) {
            return;
        }
        // Set through the singleton, so it targets the shared instance rather than this one.
        getInstance().setCurrentAccount(weituoAccount);
        ArrayList<WeituoAccount> arrayList = new ArrayList<>(this.accounts);
        Iterator<WeituoAccount> it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            WeituoAccount next = it.next();
            if (next.matchesAccount(weituoAccount)) {
                // Only the first matching entry is dropped, then the new account goes to the front
                // at index 0.
                arrayList.remove(next);
                break;
            }
        }
        arrayList.add(0, weituoAccount);
        this.accounts = Collections.unmodifiableList(arrayList);
        // Default-branch accounts stay in the in-memory list but are not written to the store.
        if (weituoAccount.isDefaultBranch()) {
            return;
        }
        this.accountStore.addRecord(weituoAccount);
    }

    public void removeAccount(WeituoAccount weituoAccount) {
        if (weituoAccount == null || TextUtils.isEmpty(weituoAccount.getAccountNo())) {
            return;
        }
        ArrayList arrayList = new ArrayList(this.accounts);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            // Unlike addAccount, every matching entry is removed; the store record is then updated
            // and any fingerprint binding for the account removed.
            if (((WeituoAccount) it.next()).matchesAccount(weituoAccount)) {
                it.remove();
            }
        }
        this.accounts = Collections.unmodifiableList(arrayList);
        this.accountStore.updateRecord(weituoAccount);
        FingerprintBindingManager.getInstance().unbindAccount(weituoAccount);
    }

    public void logout() {
        clearSession();
        sendLogoutRequest();
    }

    public void sendLogoutRequest() {
        MiddlewareProxy.executorAction(new StockAction(0, 12002));
    }

    public void sendReloadRequest() {
        clearSession();
        MiddlewareProxy.executorAction(new StockAction(0, 12001));
    }

    /**
     * Ends each account's session and clears cached data, but leaves the account list itself in
     * place.
     */
    public void clearSession() {
        clearAccountData();
        resetRuntimeData();
        TradeCollectInfoManager.getInstance().clearAll();
    }

    private void resetRuntimeData() {
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            MiddlewareProxy.getmRuntimeDataManager().clearCachedLists();
        }
    }

    public void clearAccountData() {
        // Returns early when no account has a positive update time, so nothing was logged in.
        if (getInstance().getLastLoginAccount() == null) {
            return;
        }
        FuturesNoticeDialog.reset(Transaction.mNoticeDialog);
        Transaction.mNoticeDialog = null;
        // The account-list request is sent before each account is logged out and its session
        // cleared.
        requestAccountList();
        for (WeituoAccount weituoAccount : this.accounts) {
            TradeServiceFacade.INSTANCE.logout(weituoAccount);
            weituoAccount.clearSession();
        }
    }

    public void requestAccountList() {
        WeituoAccount lastActiveAccount = getInstance().getLastActiveAccount();
        // No request is sent while the most recently active account has status four or eight.
        if (lastActiveAccount != null && (lastActiveAccount.isStatusFour() || lastActiveAccount.isStatusEight())) {
            return;
        }
        MiddlewareProxy.request(12001, 1817, -1, "reqctrl=2021", true, true);
    }

    public WeituoAccount getCurrentAccount() {
        return this.currentAccount;
    }

    public void setCurrentAccount(WeituoAccount weituoAccount) {
        this.currentAccount = weituoAccount;
    }

    public void syncAccountStore() {
        this.accountStore.requestSync();
    }

    public long getAccountStoreTime() {
        return this.accountStore.getVersion();
    }

    /**
     * The last-login account is looked up before the list is replaced, so the check below compares
     * the old login against the freshly synced records. loginMissing stays true when nothing was logged in or
     * the old login is missing from the new records.
     */
    @Override
    public void onUdataSyncSuccess() {
        boolean loginMissing;
        WeituoAccount lastLoginAccount = getLastLoginAccount();
        final ArrayList arrayList = new ArrayList(this.accountStore.getAllRecords());
        if (lastLoginAccount != null) {
            Iterator<WeituoAccount> it = arrayList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    loginMissing = true;
                    break;
                } else if (lastLoginAccount.matchesAccount(it.next())) {
                    loginMissing = false;
                    break;
                }
            }
        } else {
            loginMissing = true;
        }
        // The new list is published before the UI runnable is posted, so listeners called there
        // read the synced accounts.
        this.accounts = Collections.unmodifiableList(arrayList);
        final boolean promptReLogin = loginMissing;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int currentPageId = MiddlewareProxy.getCurrentPageId();
                // The relogin prompt appears only on a trade page other than 12001 and 12038, and
                // only when the old login is missing. For example, page 12100 with the login gone
                // prompts, while page 12001 never does.
                if (WeituoAccountManager.this.isWeituoPage(currentPageId) && currentPageId != 12001 && currentPageId != 12038 && promptReLogin) {
                    WeituoLoginHelper.getInstance().sendReLoginMessage(null);
                }
                if (WeituoAccountManager.this.listeners != null && !WeituoAccountManager.this.listeners.isEmpty()) {
                    for (FuturesYybInfoManager.SyncListener syncListener : WeituoAccountManager.this.listeners) {
                        if (syncListener != null) {
                            syncListener.onUdataSyncSuccess();
                        }
                    }
                }
            }
        });
    }

    public boolean isCurrentAccountDisabled() {
        // With no login account the current account counts as enabled, so the method returns
        // false.
        WeituoAccount lastLoginAccount = getLastLoginAccount();
        if (lastLoginAccount == null) {
            return false;
        }
        return lastLoginAccount.isYYBFlagged();
    }

    // Trade pages use ids 12001..12500, plus page 2680.
    private boolean isWeituoPage(int i) {
        return (i >= 12001 && i <= 12500) || i == 2680;
    }
}
