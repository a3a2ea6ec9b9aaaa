/*
 * Carries the settings for one authentication: type, policy, level, app id and key, redirect URL,
 * scope and a channel. Instances come from newBuilder(authType) followed by build. Policy, level
 * and scope can still be changed on the built object, and the channel is attached only through
 * setChannel afterwards.
 */
package unnamed;

public class AuthParams {

    private int authType;

    private int policy;

    private int level;

    private String appId;

    private String appKey;

    private String redirectUrl;

    private String scope;

    private AuthParams(int authType, int policy, int level, String appId, String appKey, String redirectUrl, String scope) {
        this.authType = authType;
        this.policy = policy;
        this.level = level;
        this.appId = appId;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public AuthChannel getChannel() {
        return channel;
    }

    private AuthChannel channel;

    public void setChannel(AuthChannel channel) {
        this.channel = channel;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public int getAuthType() {
        return authType;
    }

    public int getPolicy() {
        return policy;
    }

    public int getLevel() {
        return level;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Accepts only auth types 11, 12 and 13. Any other value, for example 10, throws
     * IllegalArgumentException before a builder exists.
     */
    public static Builder newBuilder(int authType) {
        if ((authType != 11
                && authType != 13
                && authType != 12)) {
            throw new IllegalArgumentException("authType is error!");
        }
        return new Builder(authType);
    }

    /**
     * Collects values for AuthParams; build copies authType, policy, level, appId, appKey,
     * redirectUrl and scope into a new instance. Policy and level have no setter here, so they
     * reach the built object as 0 and must be set on it with setPolicy and setLevel.
     */
    public static class Builder {

        private int authType;

        private int policy;

        private int level;

        private String appId;

        private String appKey;

        private String redirectUrl;

        private String scope;

        /**
         * Takes any type without checking; only newBuilder enforces the 11 to 13 rule.
         */
        public Builder(int authType) {
            this.authType = authType;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
            return this;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        /**
         * Each call returns a new object, so later setter calls on the builder do not change
         * instances already built.
         */
        public AuthParams build() {
            return new AuthParams(authType, policy, level, appId, appKey, redirectUrl, scope);
        }

        /** The user, device and client address of a bind request. */
        private String userId;

        private String deviceId;

        private String clientIp;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setClientIp(String clientIp) {
            this.clientIp = clientIp;
            return this;
        }
    }
}
