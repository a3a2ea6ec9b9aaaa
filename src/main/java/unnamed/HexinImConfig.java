/*
 * Process-wide singleton holding the SDK connection settings: app id and secret, server host and
 * port, the SSL flag, an upload address, a custom extension string and a device type. Fields start
 * as empty strings or false, and the device type starts as "2". Every value except the device type
 * can be replaced through plain setters, and getters return whatever was stored last.
 */
package unnamed;

/**
 * sdk的配置信息
 *
 */

public class HexinImConfig {

    //初始化的appID
    private String appId = "";
    //appId对应的appSecret
    private String appSecret = "";
    //服务器的host
    private String host = "";
    //服务器的port
    private String port = "";
    //是否使用ssl
    private boolean ssl = false;
    //上传地址
    private String uploadUrl = "";
    //自定义字段
    private String appExt = "";
    //设备类型
    private String deviceType = "2";

    //单例
    private static volatile HexinImConfig instance;

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the check inside the lock stops two threads from each creating one.
     */
    public static HexinImConfig getInstance() {
        if (instance == null) {
            synchronized (HexinImConfig.class) {
                if (instance == null) {
                    instance = new HexinImConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the configuration.
     */
    private HexinImConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public boolean isSsl() {
        return ssl;
    }

    public String getAppExt() {
        return appExt;
    }

    /**
     * deviceType has no setter, so it always stays "2".
     */
    public String getDeviceType() {
        return deviceType;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setAppExt(String appExt) {
        this.appExt = appExt;
    }

    /**
     * Lists every field, appSecret included, and wraps string values in single quotes.
     */
    @Override
    public String toString() {
        return "HexinIMConfig{" +
                "appId='" + appId + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", host='" + host + '\'' +
                ", port='" + port + '\'' +
                ", ssl=" + ssl +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", appExt='" + appExt + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}
