package unnamed;

/**
 * Stand-in for the QQ open SDK's session token (openid, access token and the time it expires),
 * as TencentApi holds it.
 */
public class QqAuthToken {

    private final String openId;

    private final String accessToken;

    private final long expireTime;

    public QqAuthToken(String openId, String accessToken, long expireTime) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.expireTime = expireTime;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** When the access token expires, in milliseconds since the epoch. */
    public long getExpireTime() {
        return expireTime;
    }
}
