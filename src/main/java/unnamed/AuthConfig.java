package unnamed;

public class AuthConfig {

    private AppCredential mobileConfig;
    private AppCredential unicomConfig;
    private AppCredential telecomConfig;

    /**
     * Each getter returns null when its setter was never called.
     */
    public AppCredential getMobileConfig() {
        return mobileConfig;
    }

    public void setMobileConfig(AppCredential mobileConfig) {
        this.mobileConfig = mobileConfig;
    }

    public AppCredential getUnicomConfig() {
        return unicomConfig;
    }

    public void setUnicomConfig(AppCredential unicomConfig) {
        this.unicomConfig = unicomConfig;
    }

    public AppCredential getTelecomConfig() {
        return telecomConfig;
    }

    public void setTelecomConfig(AppCredential telecomConfig) {
        this.telecomConfig = telecomConfig;
    }

    /**
     * A carrier app's credentials; no setters, so values are fixed at construction.
     */
    public static class AppCredential {
        private String appId;
        private String appKey;
        private int authType;

        /**
         * @param authType the carrier's auth type (11, 12, 13)
         * @param appId    the app's id at the carrier
         * @param appKey   the app's key at the carrier
         */
        public AppCredential(int authType, String appId, String appKey) {
            this.authType = authType;
            this.appId = appId;
            this.appKey = appKey;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        /** China Unicom's SDK calls the app key its check key. */
        public String getCheckKey() {
            return appKey;
        }
    }
}
