package unnamed;

/**
 * The app's settings that a user session (UserSession2) carries: its id, name, code, server and
 * domain, version and login channel.
 */
public interface AppConfig {
    String getAppId();

    String getAppName();

    String getAppCode();

    String getServerUrl();

    String getAppDomain();

    String getAppVersion();

    String getLoginChannel();
}
