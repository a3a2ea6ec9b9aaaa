/*
 * Result of a one-key bind. OneKeyBindClient.parseResult fills a Builder from the response JSON,
 * and build() hands the builder to the constructor, which copies every builder field. Only status
 * code, status message and extra have getters. userId and extra can still be changed later through
 * their setters.
 */
package unnamed;

/**
 * 一键登录绑定账号手机结果数据
 *
 */
public class BindResult {
    /**
     * 状态码
     */
    private int statusCode;

    /**
     * 状态信息
     */
    private String statusMsg;

    /**
     * 手机号
     */
    private String mobile;

    private String middleMobile;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 账号名称
     */
    private String account;

    /**
     * 绑定的手机号
     */
    private String bindMobile;

    /**
     * 密钥版本号
     */
    private String rsaVersion;

    /**
     * 附加字段
     */
    private String extra;

    /**
     * extra is not part of the Builder, so it stays null here until setExtra is called.
     */
    public BindResult(Builder builder) {
        this.statusCode = builder.statusCode;
        this.statusMsg = builder.statusMsg;
        this.mobile = builder.mobile;
        this.middleMobile = builder.middleMobile;
        this.userId = builder.userId;
        this.account = builder.account;
        this.bindMobile = builder.bindMobile;
        this.rsaVersion = builder.rsaVersion;
    }

    /**
     * Status 0 and an empty status message, mobile and middle mobile; userId, account, bindMobile,
     * rsaVersion and extra stay null.
     */
    public BindResult() {
        this.statusCode = 0;
        this.statusMsg = "";
        this.mobile = "";
        this.middleMobile = "";
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getExtra() {
        return extra;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Collects the eight values the constructor copies. Each setter returns the builder so calls
     * chain, and an unset field keeps its Java default of 0 or null.
     */
    public static class Builder {
        private int statusCode;
        private String statusMsg;
        private String mobile;
        private String middleMobile;
        private String userId;
        private String account;
        private String bindMobile;
        private String rsaVersion;

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setStatusMsg(String statusMsg) {
            this.statusMsg = statusMsg;
            return this;
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setMiddleMobile(String middleMobile) {
            this.middleMobile = middleMobile;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setBindMobile(String bindMobile) {
            this.bindMobile = bindMobile;
            return this;
        }

        public Builder setRsaVersion(String rsaVersion) {
            this.rsaVersion = rsaVersion;
            return this;
        }

        /**
         * Each call creates a new BindResult from the builder's current values, so one builder can
         * produce several results.
         */
        public BindResult build() {
            return new BindResult(this);
        }
    }
}
