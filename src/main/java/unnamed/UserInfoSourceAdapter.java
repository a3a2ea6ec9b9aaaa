package unnamed;

/**
 * 用户服务: the network info of the user data that UserInfoManager3 manages.
 */
public class UserInfoSourceAdapter implements NetworkService {

    private final UserInfoManager3 userInfoManager;

    public UserInfoSourceAdapter(UserInfoManager3 userInfoManager) {
        this.userInfoManager = userInfoManager;
    }

    @Override
    public NetworkInfo2 getNetworkInfo() {
        return null;
    }
}
