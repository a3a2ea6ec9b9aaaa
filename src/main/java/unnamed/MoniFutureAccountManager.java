/*
 * Keeps the simulated futures account for the current uid and caches it in SharedPrefs under a key
 * per uid. refreshAccount reads that cache, and on a miss requestAccount queries the server on the
 * thread pool. If the reply says the user does not exist, openAccount asks the server to open an
 * account. Both replies go through cacheAccount, which saves any non-empty account but installs it
 * and notifies the listener only while its uid is still currentUid. Listener callbacks therefore
 * run on a pool thread.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoniFutureAccountManager {

    private WeituoAccount account;
    /**
     * Volatile because pool threads compare it in cacheAccount after the caller may already have
     * switched to another uid.
     */
    private volatile String currentUid;
    private AccountListener listener;

    public static MoniFutureAccountManager instance;

    public static MoniFutureAccountManager getInstance() {
        if (instance == null) {
            instance = new MoniFutureAccountManager();
        }
        return instance;
    }

    public void refreshAccount(String uid) {
        currentUid = uid;
        // Cleared before the checks, so a blank uid or a temporary user leaves no account from the
        // previous uid.
        clearAccount();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (MiddlewareProxy.isUserInfoTemp()) {
            return;
        }
        String saved = SharedPrefs.getString("sp_name_moni_account", "sp_key_moni_account_" + uid);
        if (TextUtils.isEmpty(saved)) {
            requestAccount(uid);
        } else {
            // A cache hit sets the account directly and does not call the listener.
            account = WeituoAccount.Factory.createTypeA(saved);
        }
    }

    private void clearAccount() {
        this.account = null;
    }

    public void requestAccount(final String uid) {
        currentUid = uid;
        //模拟期货账户资料，如用户第一次登录，则需要开户
        final String url = String.format(ResourceUrlManager.getInstance().getStringById(R.string.moni_future_search_url), uid);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = HexinUtils.requestJsonString(url);
                if (!TextUtils.isEmpty(result)) {
                    String accunt = parseUserId(result, uid);
                    cacheAccount(accunt, uid);
                }
            }
        });

    }

    private void cacheAccount(String account, String uid) {
        if (!TextUtils.isEmpty(account)) {
            SharedPrefs.saveString("sp_name_moni_account", "sp_key_moni_account_" + uid, account);
            // A result for a uid other than the current one is saved only.
            if (!TextUtils.equals(uid, currentUid)) {
                return;
            }
            this.account = WeituoAccount.Factory.createTypeA(account);
            if (listener != null) {
                listener.onAccountUpdated();
            }
        }
    }

    public WeituoAccount getAccount() {
        return this.account;
    }


    private String parseUserId(String json, String uid) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            String resCode = object.optString("errorcode");
            String resMsg = object.optString("errormsg");
            // Only errorcode "0" yields an id, taken from usrid of the first result entry. A
            // missing or empty result array throws, is caught and gives null.
            if (TextUtils.equals(resCode, "0")) {
                JSONArray array = object.getJSONArray("result");
                JSONObject o = array.getJSONObject(0);
                return o.optString("usrid");
            } else {
                // An error message containing "用户不存在" (user does not exist) starts account opening
                // as a further pool task, which reports back through cacheAccount.
                if (resMsg.contains("用户不存在")) {
                    openAccount(uid);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    //模拟期货开户
    public void openAccount(final String uid) {
        //模拟期货账户资料，如用户第一次登录，则需要开户
        final String url = String.format(ResourceUrlManager.getInstance().getStringById(R.string.moni_future_kaihu_url), uid);

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = HexinUtils.requestJsonString(url);
                AppLog.logInfo("MoniFutureAccountManager", "OpenAccount result：" + result);
                if (!TextUtils.isEmpty(result)) {
                    String accountNo = parseOpenResult(result);
                    cacheAccount(accountNo, uid);
                }
            }
        });
    }

    private String parseOpenResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        String res = null;
        try {
            JSONObject object = new JSONObject(json);
            String resCode = object.optString("errorcode");
            if (TextUtils.equals(resCode, "0")) {
                JSONArray array = object.getJSONArray("result");
                JSONObject o = array.getJSONObject(0);
                // The account number is read from o_ret_msg of the first result entry; any other
                // errorcode returns null, so nothing is cached.
                res = o.optString("o_ret_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public interface AccountListener {
        void onAccountUpdated();
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }
}
