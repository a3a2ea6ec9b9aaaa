package unnamed;

/**
 * Lookups return null when no saved user matches the given id.
 */
public interface UserInfoLoader {

    /**
     * 根据用户id加载已保存的第三方登录用户信息
     * @param userId 用户id
     * @return 用户信息, 未找到时返回null
     */
    ThirdClientInfo loadUser(String userId);
}
