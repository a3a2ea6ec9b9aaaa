/*
 * Coordinates the native trade module: it prepares Lua resources, starts the module through
 * WtModuleBridge once an encryption key exists, forwards request packets and decides when login
 * should take the downgrade path. Downgrade state lives in a daily record store keyed by qsid and
 * wtid; onDowngradeEvent writes to it, while shouldUseDowngrade, isDowngraded and handleErrorCode
 * read it together with debug switches and YybSwitchConfig. As the registered ModuleEventListener
 * it also runs queued one-shot callbacks. The instance is created lazily through a holder class.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.weituo.account.WeituoYYBInfo;

import java.util.ArrayList;
import java.util.List;

public class WTModuleManager implements ModuleEventListener {

    private final YybPropertyStore tradeLoginHelper;
    private final DailyRecordStore downgradeState;
    private final List<ModuleCallback> callbacks;
    private WeituoAccount currentAccount;

    private WTModuleManager() {
        this.tradeLoginHelper = new YybPropertyStore();
        this.downgradeState = new DailyRecordStore();
        this.callbacks = new ArrayList<>();

        // The YYB cache and the Lua config map, which also sets the packet cipher key, are
        // prepared before this instance registers for bridge events.
        resetConnector();
        LuaResourceManager.getInstance().initConfigMap();
        WtModuleBridge.getInstance().setCallback(this);
    }

    public static WTModuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void resetConnector() {
        tradeLoginHelper.loadYybCache();
    }

    public void notifyInitWTModule() {
        // Today's downgrade records are reloaded on every init call.
        downgradeState.loadTodayRecords();

        // Extraction runs when the entry script is missing or the saved applet version differs,
        // and the combined Lua and Lua-so commit info is stored after it.
        if (!LuaResourceManager.getInstance().isLuaReady()) {
            LuaResourceManager.getInstance().extractResources();
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfigStore.INSTANCE.getLuaCommitVersion());
            sb.append("\n");
            sb.append("LuaSoVersion:\n");
            sb.append(AppConfigStore.INSTANCE.getLuaSoCommitVersion());
            String luaCommit = sb.toString();
            AppConfigStore.INSTANCE.setLuaCommitInfo(luaCommit);
        }

        AppLog.logDebug("WTModuleManager", "notifyInitWTModule");

        if (isTradeServerConnected()) {
            return;
        }

        String encryptKey = EncryptKeyManager.getInstance().getKey();
        if (TextUtils.isEmpty(encryptKey)) {
            return;
        }

        // Checked again because extraction can fail, in which case the module is not started.
        if (!LuaResourceManager.getInstance().isLuaReady()) {
            return;
        }

        // Reached only when not yet connected, a key is present and Lua resources are ready.
        WtModuleBridge.getInstance().initModule(encryptKey);
    }

    public void sendRequest(byte[] pkg, int minLen, int maxLen, String encKey) {
        // The packet is first transformed by PacketCipher, keyed in initConfigMap, then unwrapped
        // with the caller's key and sent.
        byte[] raw = PacketCipher.getInstance().transform(pkg);
        byte[] decrypted = PayloadCodec.unwrap(raw, encKey);
        WtModuleBridge.getInstance().sendData(decrypted);
    }

    public void addCallback(ModuleCallback cb) {
        // Callbacks run once: notifyCallbacks invokes them and then clears the list.
        callbacks.add(cb);
    }

    public void onSessionIdChanged() {
        AppLog.logInfo("wt_login_", "WTModuleManagernotifySessionIdHasChanged");
        downgradeState.loadTodayRecords();

        String encKey = EncryptKeyManager.getInstance().getKey();
        boolean hasKey = !TextUtils.isEmpty(encKey);

        // A session change stops a running module only when a key exists.
        if (hasKey && isTradeServerConnected()) {
            WtModuleBridge.getInstance().stopModule();
        }
    }

    public void updateYYBInfo(WeituoYYBInfo yybInfo) {
        if (yybInfo == null) return;
        tradeLoginHelper.requestYybInfo(yybInfo);
    }

    public void clearYYBInfo() {
        tradeLoginHelper.requestAllYybInfo();
    }

    public String queryYYBValue(String key, String filter) {
        return tradeLoginHelper.getYybValue(key, filter);
    }

    public void onDowngradeEvent(TradeLogEntry tradeLog) {
        // Only log type 112 triggers a downgrade; other types are ignored.
        if (tradeLog.type == 112) {
            String qsid = String.valueOf(tradeLog.qsId);

            LoginManager mgr = LoginManager.getInstance();
            AccountBindingInfo loginRequest = mgr.getLastLoginRequest();
            String wtid = "";
            if (loginRequest != null) {
                String bindQsid = loginRequest.getBranchId();
                wtid = loginRequest.getSubAccount();
                // The last login request supplies wtid only if its branch id equals the event's
                // qsid; otherwise the last login account is tried with the same check.
                if (!TextUtils.equals(qsid, bindQsid)) {
                    wtid = "";
                }
            }

            if (TextUtils.isEmpty(wtid)) {
                WeituoAccount lastAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
                if (lastAccount != null) {
                    String code = lastAccount.getBranchCode();
                    if (TextUtils.equals(qsid, code)) {
                        wtid = lastAccount.getClientId();
                    }
                }
            }

            triggerDowngrade(qsid, wtid);
        }
    }

    private void triggerDowngrade(String qsid, String wtid) {
        ToastUtils.showSilently("降级触发  qsid：" + qsid + " wtid: " + wtid);

        // A record is saved only when both ids are known; the toast is shown either way.
        if (!TextUtils.isEmpty(qsid) && !TextUtils.isEmpty(wtid)) {
            downgradeState.saveRecord(qsid, wtid);
        }

        WeituoAccount lastAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (lastAccount != null) {
            String code = lastAccount.getBranchCode();
            String id = lastAccount.getClientId();
            // Auto login is retried only when the last login account has a valid downgrade record,
            // whether it was just saved or existed before.
            boolean shouldRetry = downgradeState.isRecordValid(code, id);
            if (shouldRetry) {
                WeituoLoginHelper.getInstance().tryAutoLogin(false, false);
            }
        }
    }

    public boolean isDowngraded(String qsid, String wtid) {
        return downgradeState.isRecordValid(qsid, wtid);
    }

    public boolean handleErrorCode(int errorCode) {
        boolean isTrade = ConnectionManager.isTradePackage(errorCode);
        if (!isTrade) return false;

        boolean isSpecial = ConnectionManager.isSpecialPackage(errorCode);
        LoginManager mgr = LoginManager.getInstance();
        AccountBindingInfo loginRequest = mgr.getLastLoginRequest();

        if (isSpecial && loginRequest != null) {
            String qsid = loginRequest.getBranchId();
            String wtid = loginRequest.getSubAccount();
            boolean downgraded = shouldUseDowngrade(qsid, wtid);

            // Flag 4 marks a downgraded login and 0 a normal one; the rebuilt current account gets
            // the same status.
            int loginFlag = downgraded ? 4 : 0;
            loginRequest.setFlag(loginFlag);
            rebuildCurrentAccount(loginRequest, downgraded);

            return downgraded;
        }

        // For these two codes the current account's status decides; with no current account, the
        // last active account is consulted instead.
        if (errorCode == 12032 || errorCode == 12031) {
            final WeituoAccount currentAcc = currentAccount;
            if (currentAcc != null) {
                return currentAcc.isStatusFour();
            }
        }

        WeituoAccountManager accountMgr = WeituoAccountManager.getInstance();
        WeituoAccount lastActive = accountMgr.getLastActiveAccount();
        if (lastActive != null) {
            return lastActive.isStatusFour();
        }
        return false;
    }

    public boolean shouldUseDowngrade(String qsid, String wtid) {
        boolean result = false;
        // Precedence: the unnative debug switch forces false and the native switch forces true;
        // otherwise it needs no valid record for the pair and YybSwitchConfig enabled for it.
        // Example: a pair with a valid record gives false even when enabled.
        boolean forceUnnative = DebugOptionsDialog.isLoginUnnative();
        if (!forceUnnative) {
            boolean forceNative = DebugOptionsDialog.isLoginNative();
            if (forceNative) {
                result = true;
            } else {
                result = !downgradeState.isRecordValid(qsid, wtid);
                if (result) {
                    YybSwitchConfig cfg = YybSwitchConfig.INSTANCE;
                    result = cfg.isRecordEnabled(qsid, wtid);
                }
            }
        }
        return result;
    }

    public WeituoAccount getCurrentAccount() {
        return this.currentAccount;
    }

    private void rebuildCurrentAccount(AccountBindingInfo loginRequest, boolean withFlag) {
        // Cleared first so that a failure while building leaves no stale account.
        currentAccount = null;
        WeituoAccount choice = loginRequest.getAccount();
        String accountId = loginRequest.getAccountNo();
        WeituoAccount account = WeituoAccount.Factory.create(accountId, choice.getAccountInfo());
        String title = loginRequest.getTitle();
        account.setSeatCode(title);
        int status = withFlag ? 4 : 0;
        account.updateStatus(status);
        currentAccount = account;
    }

    @Override
    public void onSetup() {
    }

    @Override
    public void notifyCallbacks() {
        // Null entries are skipped, and the list is emptied after all have run.
        for (ModuleCallback cb : callbacks) {
            if (cb != null) {
                cb.onCallback();
            }
        }
        callbacks.clear();
    }

    @Override
    public void logMessage(String msg) {
        CommonKt.logWithTag("WTModuleManager", msg);
    }

    public boolean isTradeServerConnected() {
        return WtModuleBridge.getInstance().isModuleReady();
    }

    public interface ModuleCallback {
        void onCallback();
    }

    static class InstanceHolder {
        private static final WTModuleManager INSTANCE = new WTModuleManager();
    }
}
