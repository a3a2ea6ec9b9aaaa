/*
 * Listens for the start of a login and records it: each onAuthStart call writes one log line
 * carrying the login type.
 */
package unnamed;

/**
 * 用户服务监听器: logs the start of each login.
 */
public class UserAuthTask implements AuthStartListener {

    private final UserInfoManager3 userInfoManager;
    private final AuthService authService;

    public UserAuthTask(UserInfoManager3 userInfoManager, AuthService authService) {
        this.userInfoManager = userInfoManager;
        this.authService = authService;
    }

    @Override
    public void onAuthStart(int loginType) {
        AuthLogger.info("UserAuthTask.onAuthStart() loginType={}", loginType);
    }
}
