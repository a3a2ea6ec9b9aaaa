package unnamed;

/**
 * Result of a carrier one-key authorization (11 China Mobile, 12 China Unicom, 13 China Telecom):
 * the carrier's app id, check key and access token and the protocol version. The token starts
 * as the carrier's access token (what a bind sends); a login replaces it by the passport's id and
 * sends the access token as the code.
 */
public class AuthChannel implements AuthResult2 {

    private final int authType;

    private String appId;

    private String checkKey;

    private String accessToken;

    private String version;

    private String token;

    public AuthChannel(int authType) {
        this.authType = authType;
    }

    public AuthChannel(int authType, String appId, String checkKey, String accessToken, String version) {
        this.authType = authType;
        this.appId = appId;
        this.checkKey = checkKey;
        this.accessToken = accessToken;
        this.version = version;
        this.token = accessToken;
    }

    public int getAuthType() {
        return authType;
    }

    public int getType() {
        return authType;
    }

    public String getAppId() {
        return appId;
    }

    public String getUnionId() {
        return appId;
    }

    /** The carrier's access token. */
    public String getCode() {
        return accessToken;
    }

    /** The carrier's check key. */
    public String getCaptcha() {
        return checkKey;
    }

    /** China Telecom's gateway auth: its check key. */
    public String getGwAuth() {
        return checkKey;
    }

    /** The carrier protocol version. */
    public String getTicket() {
        return version;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "AuthChannel{authType=" + authType + ", appId=" + appId + ", version=" + version + "}";
    }
}
