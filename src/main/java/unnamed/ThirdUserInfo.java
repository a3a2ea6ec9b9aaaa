package unnamed;

/**
 * A third-party (Weibo 1, QQ 2, WeChat 3) login user: what the SDK returned, the hexin account it
 * is bound to, and what ThirdLoginManager caches in "third_userinfo.dat". Fields keep the names
 * their writers and readers use.
 */
public class ThirdUserInfo {

    /** Platform: 1 Weibo, 2 QQ, 3 WeChat. */
    public int type;

    /** Access token of the platform. */
    public String token;

    public long expires;

    public long expiresIn;

    /** Open id of the user on the platform. */
    public String userId;

    public String thirdOpenId;

    public String userName;

    public String username;

    public String nickName;

    public String thirdUserName;

    public String gender;

    public String location;

    public String profileUrl;

    public String avatarUrl;

    /** The hexin account bound to this user. */
    public String hexinUserName;

    public String thsUsername;

    public String weixinUnionId;

    public ThirdUserInfo() {
    }

    public String getOpenId() {
        return thirdOpenId != null ? thirdOpenId : userId;
    }

    public String getAccessToken() {
        return token;
    }

    public String getUnionId() {
        return weixinUnionId;
    }
}
