package unnamed;

/**
 * Device and app details sent with an open-account processing log (as JSON through Gson).
 */
public class KhProcessingInfo {

    private final String appVersion;
    private final String mobileType;
    private final String sdkVersion;
    private final String mobileSdk;
    private final String mobileSystem;

    public KhProcessingInfo(String appVersion, String mobileType, String sdkVersion, String mobileSdk,
                            String mobileSystem) {
        this.appVersion = appVersion;
        this.mobileType = mobileType;
        this.sdkVersion = sdkVersion;
        this.mobileSdk = mobileSdk;
        this.mobileSystem = mobileSystem;
    }
}
