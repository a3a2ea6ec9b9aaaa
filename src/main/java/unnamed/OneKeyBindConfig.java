/*
 * Holds the app id that OneKeyBindClient.start checks, plus three URL templates with positional
 * placeholders that buildUrl fills through String.format.
 */
package unnamed;

/**
 * 绑定请求地址等的定义类
 *
 */
public class OneKeyBindConfig {
    private String appId;

    /**
     * Eight placeholders here and in the unicom template, nine in the telecom one; their order
     * must match the argument order in OneKeyBindClient.buildUrl.
     */
    private String bindMobileUrl = "https://passport.example/unisdk/bindMobile?appid=%1$s&cip=%2$s&app_flag=%3$s&token=%4$s&try=%5$s&type=%6$s&sessionid=%7$s&userid=%8$s";

    private String bindUnicomUrl = "https://passport.example/unisdk/bindUnicom?client_id=%1$s&cip=%2$s&app_flag=%3$s&token=%4$s&try=%5$s&type=%6$s&sessionid=%7$s&userid=%8$s";

    private String bindTelecomUrl = "https://passport.example/unisdk/bindTelecom?appid=%1$s&cip=%2$s&app_flag=%3$s&accessCode=%4$s&try=%5$s&type=%6$s&sessionid=%7$s&userid=%8$s&gwAuth=%9$s";

    public String getBindMobileUrl() {
        return bindMobileUrl;
    }

    public String getBindUnicomUrl() {
        return bindUnicomUrl;
    }

    public String getBindTelecomUrl() {
        return bindTelecomUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
