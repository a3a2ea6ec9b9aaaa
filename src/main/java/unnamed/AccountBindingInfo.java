/*
 * Holds the data for one account binding request built from a WeituoAccount: a display name, a
 * token, an extra string, a mode and a '#'-joined signature taken from the account's branch info.
 * applyToAccount writes these values back into the account. The getters expose account fields and
 * fixed constants to whoever sends the request.
 */
package unnamed;

import com.evtanix.android.weituo.account.WeituoYYBInfo;

/**
 * 账户绑定数据结构
 * signature 格式：brokerId#companyId#accountNumber#userId#
 */

public class AccountBindingInfo {
    private WeituoAccount account;
    private String accountName;
    private String token;
    private String signature;
    /**
     * Status passed to account.updateStatus by applyToAccount; it stays 0 until setFlag is called.
     */
    private int flag = 0;
    private String extra;

    /**
     * 绑定模式，3 为银期
     */
    private int mode;


    public int getFlag() {
        return flag;
    }

    /**
     * 银期绑定，mode 固定为 3
     *
     * @param account
     * @param token
     * @param exttra
     */
    public AccountBindingInfo(WeituoAccount account, String token, String exttra) {
        // account must be non-null, because the name and signature are read from it immediately.
        // Mode is fixed at 3 and the account's seat code becomes the title.
        this.account = account;
        this.mode = 3;
        this.accountName = this.account.getSeatCode();
        this.token = token;
        this.extra = exttra;
        signature = buildSignature(this.account.getAccountInfo());
    }

    /**
     * This constructor never sets token or extra, so getToken and getExtra return null and
     * applyToAccount writes a null session id.
     */
    public AccountBindingInfo(WeituoAccount account, String name, int binding_mode) {
        this.account = account;
        this.mode = binding_mode;
        this.accountName = name;
        signature = buildSignature(this.account.getAccountInfo());
    }

    public int getMode() {
        return mode;
    }

    /**
     * Joins broker id, company id, account number and user id, each followed by '#', e.g.
     * "B1#C2#A3#U4#". Returns null when the account has no branch info.
     */
    private String buildSignature(WeituoYYBInfo yybInfo) {
        StringBuilder builder = new StringBuilder();
        if (yybInfo == null) {
            return null;
        }
        builder.append(yybInfo.getBrokerId()).
                append("#").
                append(yybInfo.getCompanyId()).
                append("#").
                append(yybInfo.getAccountNumber()).
                append("#").
                append(yybInfo.getUserId()).
                append("#").toString();
        return builder.toString();
    }

    /**
     * Copies the title to the seat code, the token to the session id and the flag to the status of
     * the wrapped account, so call setFlag first if the status matters.
     */
    public void applyToAccount() {
        WeituoAccount account = getAccount();
        account.setSeatCode(getTitle());
        account.setSessionId(getToken());
        account.updateStatus(getFlag());
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAccountNo() {
        return account.getAccountNo();
    }

    public String getTitle() {
        return accountName;
    }

    public WeituoAccount getAccount() {
        return account;
    }

    public String getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }

    public String getExtra() {
        return extra;
    }

    public String getBranchId() {
        return account.getBranchCode();
    }

    public String getSubAccount() {
        return account.getClientId();
    }

    /**
     * This getter and the three after it return fixed values that do not depend on the account:
     * "", "0", "" and "1".
     */
    public String getEmptyValue() {
        return "";
    }

    public String getDefaultCode() {
        return "0";
    }

    public String getEmptySuffix() {
        return "";
    }

    public String getDefaultFlag() {
        return "1";
    }

    public String getAccountType() {
        return account.getCurrencyCode();
    }
}
