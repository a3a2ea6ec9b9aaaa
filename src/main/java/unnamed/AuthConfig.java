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
     * No setters, so values are fixed at construction; appId has no getter.
     */
    public static class AppCredential {
        private String appKey;
        private String appSecret;
        private int appId;

        public AppCredential(int appId, String appKey, String appSecret) {
            this.appId = appId;
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }
    }
}
