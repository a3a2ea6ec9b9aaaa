/*
 * Holds the identity and login flags of one trading company entry, plus two preset
 * simulated-trading entries built in static blocks. Instances come from create, which fills the
 * name, counter type, type string and the two ids, or from the presets. The remaining fields start
 * with their defaults and change only through setters. WtType.fromName maps a free-text counter
 * name to an enum constant by matching aliases as substrings. isSameCompany and isMoniYyb both
 * identify a company by the pair of company id and broker id, not by its name.
 */
package com.evtanix.android.weituo.account;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

/**
 * 封装交易公司的信息.
 */
public class WeituoYYBInfo {

    /**
     * 券商类型.
     */
    public enum WtType {
        JSD("金仕达", "JSD"),
        UFX("UFX"),
        CTP("CTP"),
        DINGDIAN("顶点", "DINGDIAN"),
        FM("飞马"),
        UNKNOWN("未知柜台类型");


        private final String[] aliases;

        WtType(String... aliases) {
            this.aliases = aliases;
        }

        public String[] getAliases() {
            return aliases;
        }

        /**
         * Upper-cases the input for each alias check and returns the first constant, in
         * declaration order, whose alias occurs anywhere in it; null or empty input gives UNKNOWN.
         * For example "ctp counter" becomes "CTP COUNTER", skips JSD and UFX, and matches CTP.
         * Aliases are compared as declared, so only upper-case Latin aliases can match lower-case
         * input, while the Chinese aliases match unchanged.
         */
        public static WtType fromName(String qsName) {
            if (TextUtils.isEmpty(qsName)) {
                return WtType.UNKNOWN;
            }

            WtType[] values = WtType.values();
            for (WtType wtType : values) {
                String[] aliases = wtType.getAliases();
                for (String name : aliases) {
                    if (qsName.toUpperCase().contains(name)) {
                        return wtType;
                    }
                }
            }

            return WtType.UNKNOWN;
        }
    }

    /**
     * 公司名称，用于展示
     */
    protected String displayName;

    /**
     * 公司名称.
     */
    public String name;

    /**
     * 公司类型.
     */
    protected String type;

    /**
     * 公司编号.
     */
    protected String companyId;

    /**
     * 部门号
     */
    protected String brokerId;

    /**
     * 柜台来自于UFX／CTP／JSD／FM
     */
    protected WtType wtType = WtType.UNKNOWN;

    // 用户ID
    private String userId = "0";

    // 国家
    private String nation = "中国";

    // 分支机构
    private String branchCode = "0001";

    private String accountNumber = "";

    // 交易账号
    private String accountName = "";

    // 账户类型
    private String accountType = "A";

    /**
     * Key of the configured entry: company name and counter type, e.g. "abc_CTP".
     */
    private String key;

    /**
     * 是否需要自动登录
     */
    private boolean autoLogin = false;
    /**
     * 柜台是否需要验证码
     */
    private boolean needVerify = false;
    /**
     * 交易功能是否可用
     */
    private boolean tradeEnabled = false;
    /**
     * 查询功能是否可用
     */
    private boolean queryEnabled = false;
    /**
     * 密码是否已经设置
     */
    private boolean passwordSet = false;
    /**
     * 是否隐藏该柜台，不显示在柜台列表中
     */
    private boolean hidden = false;
    /** 当前柜台状态是否锁定 */
    private boolean locked = false;

    /**
     * 期货模拟柜台
     */
    public static final WeituoYYBInfo monifuturesInfo = new WeituoYYBInfo();

    /**
     * Declared after monifuturesInfo but before the static block, so the string resource is
     * already loaded when the block below reads it. Loading this class therefore needs the
     * application instance to exist.
     */
    private static final String moniYybName = HexinApplication.getHxApplication().getString(R.string.moni_future_moni_yyb_name);
    static {
        monifuturesInfo.companyId = "6408";
        monifuturesInfo.brokerId = "6916";
        monifuturesInfo.type = "qihuo_moni";
        monifuturesInfo.displayName = moniYybName;
        monifuturesInfo.name = moniYybName;
    }

    /**
     * 期货模拟炒股大赛柜台
     */
    public static final WeituoYYBInfo monigameInfo = new WeituoYYBInfo();

    static {
        // This block must stay after the one above because it copies ids and defaults from
        // monifuturesInfo. The contest entry thus shares the same company id and broker id, and
        // isMoniYyb also returns true for it.
        monigameInfo.userId = monifuturesInfo.userId;
        monigameInfo.nation = monifuturesInfo.nation;
        monigameInfo.branchCode = monifuturesInfo.branchCode;
        monigameInfo.accountNumber = monifuturesInfo.accountNumber;
        monigameInfo.companyId = monifuturesInfo.companyId;
        monigameInfo.brokerId = monifuturesInfo.brokerId;
        monigameInfo.type = "qihuo_moni_game";
        monigameInfo.name = "模拟比赛";
        monigameInfo.displayName = "模拟比赛";
    }


    protected WeituoYYBInfo() {
        super();
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getUserId() {
        return accountName;
    }

    /**
     * 营业部代码
     */
    public String getYybCode() {
        return branchCode;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAccountType(String accountType) {

        // Null or empty input is ignored and the previous value, "A" by default, is kept;
        // otherwise the value is stored upper-cased, so "b" becomes "B".
        if (!TextUtils.isEmpty(accountType)) {
            this.accountType = accountType.toUpperCase();
        }
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    public boolean isTradeEnabled() {
        return tradeEnabled;
    }

    public void setTradeEnabled(boolean tradeEnabled) {
        this.tradeEnabled = tradeEnabled;
    }

    public boolean isQueryEnabled() {
        return this.queryEnabled;
    }

    public void setQueryEnabled(boolean queryEnabled) {
        this.queryEnabled = queryEnabled;
    }

    public boolean isPasswordSet() {
        return this.passwordSet;
    }

    public void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 创建交易公司对象
     *
     * @param name      公司名称
     * @param type      公司类型
     * @param companyId 公司编号
     */
    public static WeituoYYBInfo create(String name, WtType wtType, String type, String companyId, String brokerId) {
        // displayName starts equal to name; key, the account fields and all boolean flags keep
        // their field defaults until set.
        WeituoYYBInfo yybInfo = new WeituoYYBInfo();
        yybInfo.name = name;
        yybInfo.wtType = wtType;
        yybInfo.type = type;
        yybInfo.companyId = companyId;
        yybInfo.brokerId = brokerId;
        yybInfo.displayName = name;
        return yybInfo;
    }

    /**
     * 是否是同一个交易公司，由公司编号和部门号决定
     */
    public boolean isSameCompany(WeituoYYBInfo other) {
        // Matches only when both ids are equal. Because equals is called on the other entry's ids,
        // both must be non-null there, while null ids on this entry simply give false.
        if (other == null) {
            return false;
        }
        return other.getCompanyId().equals(companyId) && other.getBrokerId().equals(brokerId);
    }

    /**
     * 判断当前交易公司是否是模拟交易公司
     * 这里的逻辑要与 monifuturesInfo 对应！！
     */
    public boolean isMoniYyb() {
        // TextUtils.equals tolerates null ids. Any entry whose two ids equal the preset's counts
        // as simulated, including monigameInfo and entries from create that carry the same ids.
        return TextUtils.equals(companyId, monifuturesInfo.companyId)
                && TextUtils.equals(brokerId, monifuturesInfo.brokerId);
    }

    /**
     * 获取券商系统类型
     */
    public WtType getWtType() {
        return wtType;
    }
}
