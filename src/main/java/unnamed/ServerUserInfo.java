/*
 * Builds a user record from a server reply of &-separated name=value pairs and keeps the raw reply
 * for logging. parse fills only the name, password, signValid, webKey and two prefix flags.
 * userId, gid and firstLoginMillis keep their defaults, and sid is set later through setSid.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;

// 登录账号信息
public class ServerUserInfo {

    public String getUserId() {
        return userId;
    }

    private String userId;

    private String userName;

    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    private String passwd;

    private String signValid;

    private int gid = 0;

    private int theFirstLogin = 0;

    private long firstLoginMillis;

    private String webKey;

    private boolean temporary;

    private boolean moAccount;

    private String rawContent;

    private ServerUserInfo() {

    }

    /**
     * Returns null when the reply is empty or yields no pairs. The map is built before that check,
     * so MapParser receives the raw input even when it is empty.
     */
    public static ServerUserInfo parse(String result) {
        Map<String, String> params = MapParser.parseMap(result, "&", "=");
        ServerUserInfo instance = null;
        do {
            if (TextUtils.isEmpty(result) || null == params || params.size() <= 0) {
                break;
            }
            instance = new ServerUserInfo();
            instance.userName = MapParser.getOrDefault(params, "uname", "");
            instance.passwd = MapParser.getOrDefault(params, "passwd", "");
            instance.signValid = MapParser.getOrDefault(params, "signvalid", "");
            instance.webKey = MapParser.getOrDefault(params, "webkey", "");
            // A name starting with mt_ marks a temporary account and one starting with mo_ a mo
            // account; both are case-sensitive prefix checks.
            instance.temporary = instance.userName.startsWith("mt_");
            instance.moAccount = instance.userName.startsWith("mo_");
            instance.rawContent = result;
        } while (false);
        // Logs on every call, including a null result; a non-null instance is rendered through
        // toString.
        AuthLogger.debug("ServerUserInfo.parse() content={},serverUserInfo={}", result, instance);
        return instance;
    }

    public int getGid() {
        return gid;
    }

    public long getFirstLoginMillis() {
        return firstLoginMillis;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getSignValid() {
        return signValid;
    }

    public String getWebKey() {
        return webKey;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public boolean isMoAccount() {
        return moAccount;
    }

    /**
     * Log keys differ from field names: passwd prints as md5, signValid as expirationDate, webKey
     * as webkey and rawContent as userInfoConfig.
     */
    @Override
    public String toString() {
        return "ServerUserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", sid='" + sid + '\'' +
                ", md5='" + passwd + '\'' +
                ", expirationDate='" + signValid + '\'' +
                ", gid=" + gid +
                ", theFirstLogin=" + theFirstLogin +
                ", firstLoginMillis=" + firstLoginMillis +
                ", webkey='" + webKey + '\'' +
                ", isTemporary=" + temporary +
                ", userInfoConfig='" + rawContent + '\'' +
                '}';
    }
}
