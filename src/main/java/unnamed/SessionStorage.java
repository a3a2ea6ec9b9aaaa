package unnamed;

/**
 * The session that the cookie URL is opened with: saved by SessionCookieRequest, null until then.
 */
public class SessionStorage {

    private static volatile String sessionId;
    private static volatile String sessionKey;

    public static void saveSession(String id, String key) {
        sessionId = id;
        sessionKey = key;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getSessionKey() {
        return sessionKey;
    }
}
