/*
 * Keeps an in-memory list of fingerprint-bound trading accounts for each user id and mirrors it to
 * a per-user file named user id plus fingerBinding.txt. A binding matches an account on three
 * fields at once: branch code as qsId, account number as account and client id as wtId. Lookups
 * for the current user read the map under MiddlewareProxy.getUserId(). loadBindings must therefore
 * have filled that user's entry first, or lookups return false or null. addBinding changes memory
 * only and needs saveBindings to persist, while the remove methods rewrite or delete the file
 * themselves. The enabled and verified flags are only stored and returned here.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.weituo.fingerprint.BindingWTInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 指纹绑定管理
 **/
public class FingerprintBindingManager {
    /**
     * Created on the first getInstance call and then reused.
     */
    private static FingerprintBindingManager instance;

    /**
     * 用来缓存所有绑定的信息
     * key: userId
     * value: 用户绑定账户
     */
    private Map<String, ArrayList<BindingWTInfo>> bindingsByUser = new HashMap<>();

    private boolean enabled = false;

    private boolean verified = false;

    public static FingerprintBindingManager getInstance() {
        if (instance == null) {
            instance = new FingerprintBindingManager();
        }
        return instance;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 检测当前选中的账户是否已绑定
     */
    public boolean isCurrentAccountBound() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account == null) {
            return false;
        }

        // userId
        String userId = MiddlewareProxy.getUserId();
        // All three fields are compared with TextUtils.equals, which treats two nulls as equal, so
        // null account fields match a binding holding the same nulls.
        ArrayList<BindingWTInfo> bindingList = bindingsByUser.get(userId);
        if (bindingList != null
                && bindingList.size() > 0) {
            String qsId = account.getBranchCode();
            String account1 = account.getAccountNo();
            String wtId = account.getClientId();
            for (BindingWTInfo wtInfo : bindingList) {
                if (TextUtils.equals(qsId, wtInfo.qsId)
                        && TextUtils.equals(account1, wtInfo.account)
                        && TextUtils.equals(wtId, wtInfo.wtId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasBinding(String qsId, String account, String wtId) {
        String userId = MiddlewareProxy.getUserId();
        ArrayList<BindingWTInfo> bindingList = bindingsByUser.get(userId);
        if (bindingList != null
                && bindingList.size() > 0) {
            for (BindingWTInfo bindingInfo : bindingList) {
                if (TextUtils.equals(qsId, bindingInfo.qsId)
                        && TextUtils.equals(account, bindingInfo.account)
                        && TextUtils.equals(wtId, bindingInfo.wtId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断是否可以使用指纹登录
     */
    public boolean canUseFingerprintLogin(String qsId, String account, String wtId) {
        // Checks run in order and return false at the first miss: hardware present, then a binding
        // for the three fields, then fingerprint login configured for wtId.
        FingerprintCheckManager manager = FingerprintCheckManager.getInstance();
        if (!manager.isFingerprintSupported()) {
            return false;
        }

        if(!hasBinding(qsId, account, wtId)){
            return false;
        }

        if(!ConfigUtils.isFingerprintLoginConfigured(wtId)){
            return false;
        }

        if (!manager.hasEnrolledFingerprint()) {
            return true;
        }

        return manager.isFingerprintChanged();
    }

    public BindingWTInfo findBinding(WeituoAccount account) {
        if (account == null) {
            return null;
        }

        // userId
        String userId = MiddlewareProxy.getUserId();
        ArrayList<BindingWTInfo> bindingList = bindingsByUser.get(userId);
        if(bindingList != null && bindingList.size() > 0){
            String qsId = account.getBranchCode();
            String account1 = account.getAccountNo();
            String wtId = account.getClientId();
            for (BindingWTInfo wtInfo : bindingList) {
                if (TextUtils.equals(qsId, wtInfo.qsId)
                        && TextUtils.equals(account1, wtInfo.account)
                        && TextUtils.equals(wtId, wtInfo.wtId)) {
                    return wtInfo;
                }
            }
        }

        return null;
    }

    /**
     * 增加绑定的账户信息
     */
    public void addBinding(String userId, BindingWTInfo wtInfo) {
        // The whole binding is logged through toString, so wtInfo must not be null.
        AppLog.logInfo("FingerBindingAccountsManager", "FingerBindingAccountsManageraddBindingWTAccount BindingWTInfo" + wtInfo.toString());
        ArrayList<BindingWTInfo> bindingList = bindingsByUser.get(userId);
        if (bindingList == null) {
            bindingList = new ArrayList<>();
            bindingsByUser.put(userId, bindingList);
        }

        // There is no duplicate check: adding the same three fields twice stores two entries, and
        // a later remove takes out only the first.
        bindingList.add(wtInfo);
    }

    /**
     * 从缓存、文件中移除用户下所有绑定的账户信息
     */
    public void removeAllBindings(String userId) {
        // Dropping the key lets the next loadBindings for this user read the file again, which has
        // just been deleted.
        bindingsByUser.remove(userId);
        CacheStorage.deleteFilesDirFile(buildFilePath(userId, "fingerBinding.txt"));
    }

    public void removeBinding(String userId, WeituoAccount bindingWTAccount) {
        ArrayList<BindingWTInfo> bindingWTAccounts = bindingsByUser.get(userId);
        // When this user's list was never loaded, nothing happens, not even a file write.
        if (bindingWTAccounts != null
                && bindingWTAccount != null) {
            for (int i = 0; i < bindingWTAccounts.size(); i++) {
                BindingWTInfo wtInfo = bindingWTAccounts.get(i);
                if (TextUtils.equals(wtInfo.account, bindingWTAccount.getAccountNo())
                        && TextUtils.equals(wtInfo.qsId, bindingWTAccount.getBranchCode())
                        && TextUtils.equals(wtInfo.wtId, bindingWTAccount.getClientId())) {
                    // Removing by object and breaking at once avoids walking the shifted list;
                    // only the first match is removed.
                    bindingWTAccounts.remove(wtInfo);
                    break;
                }
            }

            // 清空文件
            if (bindingWTAccounts.size() < 1) {
                // An emptied list deletes the file instead of writing an empty array. The empty
                // list stays in the map, so loadBindings will not reread the file.
                CacheStorage.deleteFilesDirFile(buildFilePath(userId, "fingerBinding.txt"));
                return;
            }

            String filesString = toJsonString(bindingWTAccounts);
            if (!TextUtils.isEmpty(filesString)) {
                CacheStorage.writeFilesString(buildFilePath(userId, "fingerBinding.txt"), filesString);
            }
        }
    }

    /**
     * Works like removeBinding but takes the three fields directly, in the order account, qsId,
     * wtId, and the list need not belong to a loaded account object.
     */
    public void removeBindingByFields(String userId, String account, String qsId, String wtId) {
        ArrayList<BindingWTInfo> bindingWTInfos = bindingsByUser.get(userId);
        if (bindingWTInfos == null) {
            return;
        }

        for (int i = 0; i < bindingWTInfos.size(); i++) {
            BindingWTInfo wtAccount = bindingWTInfos.get(i);
            if (TextUtils.equals(wtAccount.account, account)
                    && TextUtils.equals(wtAccount.qsId, qsId)
                    && TextUtils.equals(wtAccount.wtId, wtId)) {
                bindingWTInfos.remove(wtAccount);
                break;
            }
        }

        // 清空文件
        if (bindingWTInfos.size() < 1) {
            CacheStorage.deleteFilesDirFile(buildFilePath(userId, "fingerBinding.txt"));
        } else {
            String filesString = toJsonString(bindingWTInfos);
            if (!TextUtils.isEmpty(filesString)) {
                CacheStorage.writeFilesString(buildFilePath(userId, "fingerBinding.txt"), filesString);
            }
        }
    }

    /**
     * 解绑账号
     */
    public void unbindAccount(WeituoAccount account) {
        // Both the existence check and the removal use the current user id, so only the logged-in
        // user's list and file change.
        if (account != null
                && hasBinding(account.getBranchCode(), account.getAccountNo(), account.getClientId())) {
            removeBinding(MiddlewareProxy.getUserId(), account);
        }
    }

    private String buildFilePath(String userId, String tail) {
        // Plain concatenation with no separator: user id "1001" gives "1001fingerBinding.txt".
        return userId + tail;
    }

    /**
     * 从文件中加载用户下所有绑定账户信息
     */
    public void loadBindings(String userId) {
        // Loads at most once per user: while the key is present, even with a list emptied by
        // removals, the file is not read again.
        if (bindingsByUser.containsKey(userId)) {
            return;
        }

        String jsonStr = CacheStorage.readFilesString(buildFilePath(userId, "fingerBinding.txt"));
        ArrayList<BindingWTInfo> bindingList = new ArrayList<>();
        // Whatever listFromJson returns is cached as is; the ArrayList created just above is
        // discarded.
        bindingList = BindingWTInfo.listFromJson(jsonStr);
        bindingsByUser.put(userId, bindingList);
    }

    /**
     * 存储用户下所有绑定账户信息到文件
     */
    public void saveBindings(String userId) {
        ArrayList<BindingWTInfo> bindingWTInfos = bindingsByUser.get(userId);
        // A missing or empty list removes both the map entry and the file rather than writing an
        // empty array.
        if (bindingWTInfos == null || bindingWTInfos.size() < 1) {
            removeAllBindings(userId);
            return;
        }

        String filesString = toJsonString(bindingWTInfos);
        if (!TextUtils.isEmpty(filesString)) {
            CacheStorage.writeFilesString(buildFilePath(userId, "fingerBinding.txt"), filesString);
        }
    }

    private String toJsonString(List<BindingWTInfo> bindings) {
        // Each binding's own toJson output becomes one array element, in list order.
        JSONArray jsonArr = new JSONArray();
        for (BindingWTInfo binding : bindings) {
            jsonArr.put(binding.toJson());
        }

        return jsonArr.toString();
    }
}
