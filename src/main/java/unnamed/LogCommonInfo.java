/*
 * Carries the app, device and session values shared by all log entries. LogEntry.copyFrom reads
 * them through the getters, and createLogInfo supplies the cache factory that AppInfoConfig
 * requires.
 */
package unnamed;

public class LogCommonInfo implements AppInfoConfig{

    private String osVersion;
    private String platform;
    private String appVersion;
    private String userId;
    private String clientIp;
    private String serverIp;
    private String sessionId;//登录的标识 会话
    private String packageName;
    private String deviceId;//android唯一
    private String operation;//操作
    private String network;//网络


    public String getOsVersion() {
        return osVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getNetwork() {
        return network;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOperation() {
        return operation;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public LogCacheFactory createLogInfo() {
        return new DefaultLogCacheFactory();
    }
}
