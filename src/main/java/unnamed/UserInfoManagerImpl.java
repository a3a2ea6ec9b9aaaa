package unnamed;

/**
 * 用户信息管理：user data from the request client and the user info loader, timed by the server
 * clock.
 */
public class UserInfoManagerImpl implements UserInfoManager3 {

    private final CombinedAuthListener requestClient;
    private final UserInfoLoader userInfoLoader;
    private final ClockService clockService;

    public UserInfoManagerImpl(CombinedAuthListener requestClient, UserInfoLoader userInfoLoader, ClockService clockService) {
        this.requestClient = requestClient;
        this.userInfoLoader = userInfoLoader;
        this.clockService = clockService;
    }
}
