/*
 * Holds one trading account: its number, its branch info object, session fields, and two status
 * words with update timestamps. Inside this class, instances are built only through the nested
 * Factory, which sets the number and branch info. Branch and client ids are read through
 * accountInfo, so getBranchCode, getClientId, isYYBFlagged and the match methods need it to be
 * non-null. Sameness is defined two ways: equals and hashCode use account number, currency and the
 * accountInfo object, while matchesAccount compares account number, currency and the branch and
 * client id strings.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.weituo.account.WeituoYYBInfo;

import java.util.Objects;

public class WeituoAccount {

    /**
     * 更新时间
     */
    private long updateTime = 0;

    /**
     * Max Updated time
     */
    private long maxUpdateTime;

    /**
     * 营业部信息
     */
    private WeituoYYBInfo accountInfo;

    /**
     * 账号
     */
    private String accountNo;

    /**
     * 别名
     */
    private String accountAlias;

    private String seatCode;

    private String sessionId;

    /**
     * 账户状态
     */
    private int status = 0;
    /**
     * Second status word. updateState sets it together with status, and clearStatus zeroes it when
     * its 0x0c bits read 8.
     */
    private int flags = 0;

    /**
     * 币种
     */
    private String currencyCode = "1";

    /**
     * 禁止外部构造。使用工厂类的工厂方法。
     */
    private WeituoAccount() {
    }

    public WeituoYYBInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * 别名
     */
    public String getAccountAlias() {
        return accountAlias;
    }

    /**
     * @param accountAlias
     *            the accountAlias to set
     */
    public void setAccountAlias(String accountAlias) {
        this.accountAlias = accountAlias;
    }

    /**
     * 营业部ID
     */
    public String getBranchCode() {
        // Reads through accountInfo, so a null accountInfo makes this throw NullPointerException.
        return accountInfo.getCompanyId();
    }

    /**
     * 客户id
     */
    public String getClientId() {
        return accountInfo.getBrokerId();
    }

    /**
     * 账号
     */
    public String getAccountNo() {
        return accountNo;
    }

    /**
     * 币种
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getSeatCode() {
        return seatCode;
    }

    /**
     * @param sessionId
     *            the sessionId to set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @param seatCode
     *            the seatCode to set
     */
    public void setSeatCode(String seatCode) {
        this.seatCode = seatCode;
    }

    public void updateStatus(int status) {
        // Stamps the current time into both timestamps, so maxUpdateTime equals updateTime
        // afterwards. flags is left unchanged.
        this.updateTime = System.currentTimeMillis();
        this.maxUpdateTime = this.updateTime;
        this.status = status;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * @param status
     *            更新状态
     */
    public void updateState(long time, int status, int flags) {
        // updateTime takes the given time even when it is older, while maxUpdateTime only moves
        // forward. Calls with 200 and then 150 leave updateTime at 150 and maxUpdateTime at 200.
        this.updateTime = time;
        if (time > this.maxUpdateTime) {
            this.maxUpdateTime = time;
        }
        this.status = status;
        this.flags = flags;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isUpdated() {
        return updateTime > 0;
    }

    public long getMaxUpdateTime() {
        return maxUpdateTime;
    }

    public int getStatus() {
        return status;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * status 的 0x0c 位是否为 4
     */
    public boolean isStatusFour() {
        // Masking with 0x0c keeps bits 2 and 3, and 4 means only bit 2 is set. Status 5 gives 4
        // (true), while status 12 gives 12 and matches neither this nor isStatusEight.
        return getMaxUpdateTime() >= updateTime && 4 == (status & 0x0c);
    }

    /**
     * status 的 0x0c 位是否为 8
     */
    public boolean isStatusEight() {
        return getMaxUpdateTime() >= updateTime && 8 == (status & 0x0c);
    }

    /**
     * flags 或 status 的 0x0c 位是否为 8
     */
    public boolean isAnyStatusEight() {
        return getMaxUpdateTime() >= updateTime
                && (8 == (flags & 0x0c) || 8 == (status & 0x0c));
    }

    /**
     * 清除status信息
     */
    public void clearStatus() {
        // status is cleared first, so the following isAnyStatusEight test sees the new zero. As a
        // result, flags is cleared only when its own 0x0c bits read 8.
        if (isStatusEight()) {
            status = 0;
        }

        if (isAnyStatusEight()) {
            flags = 0;
        }
    }

    public boolean matchesAccount(WeituoAccount other) {
        if (other == null) {
            return false;
        }
        // Values are taken from other through its getters, so other's accountInfo must be
        // non-null.
        return matchesAllFour(other.getAccountNo(), other.getCurrencyCode(),
                other.getBranchCode(), other.getClientId());
    }

    /**
     * 判断传入的四个参数是否与本账号一致。
     * 
     * @param accountNo
     *            账号
     * @param currencyMoneyType
     *            币种
     * @param yybId
     *            营业部ID
     * @param clientId
     *            客户ID
     * @return 相等为true 不等为false
     */
    public boolean matchesAllFour(String accountNo, String currencyMoneyType,
            String yybId, String clientId) {
        // Any null argument gives false. The comparison uses case-sensitive String.equals.
        if (accountNo == null || currencyMoneyType == null || yybId == null
                || clientId == null) {
            return false;
        }

        if (accountNo.equals(this.accountNo)
                && currencyMoneyType.equals(this.currencyCode)
                && yybId.equals(this.getBranchCode())
                && clientId.equals(this.getClientId())) {
            return true;
        }
        return false;
    }

    /**
     * 判断传入的三个参数是否与本账号一致
     * 
     * @param accountNo
     *            账号
     * @param yybId
     *            营业部ID
     * @param clientId
     *            客户ID
     * @return 相等为true 不等为false
     */
    public boolean matchesAccountKey(String accountNo, String yybId,
            String clientId) {
        // Same as matchesAllFour but without the currency, so accounts that differ only in
        // currency match here.
        if (accountNo == null || yybId == null || clientId == null) {
            return false;
        }

        if (accountNo.equals(this.accountNo)
                && yybId.equals(this.getBranchCode())
                && clientId.equals(this.getClientId())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof WeituoAccount)) {
            return false;
        }

        WeituoAccount other = (WeituoAccount) o;

        if (!Objects.equals(accountNo, other.accountNo)) {
            return false;
        }

        if (!Objects.equals(currencyCode, other.currencyCode)) {
            return false;
        }

        // accountInfo is compared with Objects.equals on the object itself, not on the branch and
        // client ids that matchesAllFour uses.
        if (!Objects.equals(accountInfo, other.accountInfo)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the 31 multiplier, so equal accounts
        // produce equal hash codes.
        int result = accountNo != null ? accountNo.hashCode() : 0;
        result = 31 * result + (currencyCode != null ? currencyCode.hashCode() : 0);
        result = 31 * result + (accountInfo != null ? accountInfo.hashCode() : 0);
        return result;
    }

    /**
     * 营业部信息的 isMoniYyb 标志
     */
    public boolean isYYBFlagged() {
        return accountInfo.isMoniYyb();
    }

    /**
     * @param accountInfo
     *            the accountInfo to set
     */
    public void setAccountInfo(WeituoYYBInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * 暴露给外部的构造类
     */
    public static class Factory {
        public static WeituoAccount create(String accountNo, WeituoYYBInfo info) {
            // currencyCode keeps its "1" initial value, and status, flags and both timestamps
            // start at zero.
            WeituoAccount result = new WeituoAccount();
            result.accountNo = accountNo;
            result.accountInfo = info;
            return result;
        }

        /**
         * 使用 monifuturesInfo 创建账号
         */
        public static WeituoAccount createTypeA(String accountNo) {
            return create(accountNo, WeituoYYBInfo.monifuturesInfo);
        }

        /**
         * 使用 monigameInfo 创建账号
         */
        public static WeituoAccount createTypeB(String accountNo) {
            return create(accountNo, WeituoYYBInfo.monigameInfo);
        }
    }

    /**
     * isYYBFlagged 为真且营业部名称与 monigameInfo 相同
     */
    public boolean isDefaultBranch() {
        return isYYBFlagged() && TextUtils.equals(accountInfo.getName(), WeituoYYBInfo.monigameInfo.getName());
    }

    /**
     * 清除会话信息
     */
    public void clearSession() {
        // Only session data is dropped. updateTime returns to 0, so isUpdated becomes false, but
        // status, flags and maxUpdateTime are kept.
        this.seatCode = null;
        this.sessionId = null;
        this.updateTime = 0;
    }


    /**
     * 处理帐号
     * 
     * @param account
     *            原始帐号
     * @return result 处理的帐号
     */
    public static String maskAccountNo(String account) {
        String result = account;
        // More than seven characters gives "***" plus the last four, e.g. "12345678" gives
        // "***5678". Five to seven characters give one star per character beyond four, e.g.
        // "123456" gives "**3456". Four or fewer are returned unchanged, and null or empty input
        // gives "--".
        if (!TextUtils.isEmpty(account)) {
            int accountLen = account.length();
            if (accountLen > 7) {
                result = "***" + account.substring(accountLen - 4, accountLen);
            }
            else if (accountLen > 4) {
                StringBuffer sb = new StringBuffer();
                int count = accountLen;
                while (count > 4) {
                    sb.append("*");
                    count--;
                }
                sb.append(account, accountLen - 4, accountLen);
                result = sb.toString();
            }
        }
        else {
            result = "--";
        }

        return result;

    }

}
