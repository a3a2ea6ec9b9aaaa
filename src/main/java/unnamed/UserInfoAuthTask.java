/*
 * Listens for the start of a login and writes one log line naming this class and the login type.
 */
package unnamed;

/**
 * 用户信息服务: logs the start of each login.
 */
public class UserInfoAuthTask implements AuthStartListener {

    private final UserInfoManager3 userInfoManager;
    private final UserInfoLoader userInfoLoader;
    private final DeviceService passportService;

    public UserInfoAuthTask(UserInfoManager3 userInfoManager, UserInfoLoader userInfoLoader, DeviceService passportService) {
        this.userInfoManager = userInfoManager;
        this.userInfoLoader = userInfoLoader;
        this.passportService = passportService;
    }

    @Override
    public void onAuthStart(int loginType) {
        // The {} in the text is filled with loginType, so login type 2 logs as loginType=2.
        AuthLogger.info("UserInfoAuthTask.onAuthStart() loginType={}", loginType);
    }
}
