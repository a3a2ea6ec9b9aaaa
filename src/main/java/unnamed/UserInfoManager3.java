package unnamed;

/**
 * 用户信息管理 of the auth SDK.
 */
public interface UserInfoManager3 {
}
