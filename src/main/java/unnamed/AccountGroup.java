/*
 * Pairs a branch record (company and broker id) with the accounts that belong to it and converts
 * the group to and from JSON. parseFromJson builds the group from a stored object. addAccount and
 * removeAccount act on the first account that matches, and addAccount replaces a matched account
 * in place. toJson writes back only accounts that have both a number and a currency code.
 * setYybInfo pushes a new branch record into every held account.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.weituo.account.WeituoYYBInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营业部与账号组
 */

public class AccountGroup {
    private WeituoYYBInfo yybInfo;
    private List<WeituoAccount> accounts;

    public WeituoYYBInfo getYybInfo() {
        return yybInfo;
    }

    public List<WeituoAccount> getAccounts() {
        return accounts;
    }

    public AccountGroup(WeituoYYBInfo yybInfo) {
        this.yybInfo = yybInfo;
        accounts = new ArrayList<>();
    }

    /**
     * Keeps every account pointing at the same branch object as the group.
     */
    public void setYybInfo(WeituoYYBInfo yybInfo) {
        this.yybInfo = yybInfo;
        for (WeituoAccount accountItem : accounts) {
            accountItem.setAccountInfo(yybInfo);
        }
    }

    /**
     * Returns null when "qsid" or "wtid" is empty or the account array is empty. When neither
     * "accounts" nor "accountlist" exists, getJSONArray throws JSONException to the caller.
     */
    public static AccountGroup parseFromJson(JSONObject json) throws JSONException {
        String companyId = json.optString("qsid");
        String brokerId = json.optString("wtid");
        if (TextUtils.isEmpty(companyId) || TextUtils.isEmpty(brokerId)) {
            return null;
        }
        JSONArray accounts;
        if (json.has("accounts")) {
            accounts = json.getJSONArray("accounts");
        } else {
            accounts = json.getJSONArray("accountlist");
        }
        if (accounts == null || accounts.length() <= 0) {
            return null;
        }
        AccountGroupInfo info = new AccountGroupInfo(companyId, brokerId);
        AccountGroup group = new AccountGroup(info);
        // Iterates from the end, and addAccount appends new entries, so the order is reversed:
        // JSON [A, B] yields [B, A]. When two entries match, the earlier JSON entry replaces the
        // later one in its slot.
        for (int i = accounts.length() - 1; i >= 0; i--) {
            JSONObject object = accounts.getJSONObject(i);
            if (object != null) {
                WeituoAccount account = WeituoAccount.Factory.create(object.optString("acc"), info);
                group.addAccount(account);
            }
        }
        return group;
    }


    /**
     * Minimal branch record carrying only the two ids; name, type and display name are empty and
     * the trade type is UNKNOWN.
     */
    static class AccountGroupInfo extends WeituoYYBInfo {

        private AccountGroupInfo(String qsid, String wtid) {
            this.name = "";
            this.wtType = WeituoYYBInfo.WtType.UNKNOWN;
            this.type = "";
            this.companyId = qsid;
            this.brokerId = wtid;
            this.displayName = "";
        }
    }

    /**
     * Returns null if no account has both fields or building the outer object fails; a single bad
     * entry is skipped rather than aborting.
     */
    public JSONObject toJson() {
        try {
            JSONArray accounts = new JSONArray();
            for (int i = 0; i < this.accounts.size(); i++) {
                WeituoAccount account = this.accounts.get(i);
                String acc = account.getAccountNo();
                String accType = account.getCurrencyCode();
                if (!TextUtils.isEmpty(acc) && !TextUtils.isEmpty(accType)) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("acc", acc);
                        object.put("acctype", accType);
                        accounts.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (accounts.length() <= 0) {
                return null;
            }
            JSONObject json = new JSONObject();
            json.put("qsid", yybInfo.getCompanyId());
            json.put("wtid", yybInfo.getBrokerId());
            json.put("yybname", yybInfo.getName());
            json.put("accounts", accounts);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void removeAccount(WeituoAccount ins) {
        for (WeituoAccount account : accounts) {
            if (account.matchesAccount(ins)) {
                accounts.remove(account);
                break;
            }
        }
    }

    /**
     * index counts the entries before the match; with no match it equals the size, so the new
     * account goes at the end. Example: [A, B, C] plus B' matching B gives [A, B', C].
     */
    public void addAccount(WeituoAccount ins) {
        int index = 0;
        for (WeituoAccount account : accounts) {
            if (account.matchesAccount(ins)) {
                accounts.remove(account);
                break;
            }
            index++;
        }
        // 替换已有账户时保持其原位置
        accounts.add(index, ins);
    }

    public boolean hasAccounts() {
        return !accounts.isEmpty();
    }
}
