/*
 * Merges a parsed server user record, an AppConfig and third-party client details into one
 * session. The constructor copies each non-null source into the session's own fields in a fixed
 * order. Any source passed as null leaves its fields at their defaults, such as loginChannel "0"
 * and thirdParty false.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserSession2 implements NetworkInfo2 {

    private ServerUserInfo serverInfo;

    private AppConfig configInfo;

    private ThirdClientInfo clientInfo;

    private String appKey = null;

    private String sid;

    private String userName;

    private String userId;

    private String displayName;

    private String password;

    private String signValid;

    private boolean temporary;

    private String appId =null;

    private String appName =null;

    private String serverUrl;

    private String appDomain;

    private String appCode;

    private int gid;

    private long firstLoginMillis;

    private int firstLoginFlag = 0;

    private String webKey;

    private String appVersion;

    private String loginChannel = "0";

    private int clientType;

    private boolean thirdParty;

    public UserSession2(ServerUserInfo serverUserInfo, AppConfig appConfig, ThirdClientInfo clientInfo) {
        this.serverInfo = serverUserInfo;
        this.configInfo = appConfig;
        this.clientInfo = clientInfo;
        // Server info must be applied before client info, because applyClientInfo reads the
        // userName set here to decide whether to replace displayName.
        applyServerInfo();
        applyConfig();
        applyClientInfo();
    }
    /**
     * Also copies userId, sid, gid and firstLoginMillis, but ServerUserInfo.parse does not fill
     * them. They stay null or 0 unless they were set on the record first.
     */
    private void applyServerInfo() {
        if (null != serverInfo) {
            setUserId(serverInfo.getUserId());
            setUserName(serverInfo.getUserName());
            // displayName starts as the account name; applyClientInfo may replace it.
            setDisplayName(serverInfo.getUserName());
            setPassword(serverInfo.getPasswd());
            setSid(serverInfo.getSid());
            setSignValid(serverInfo.getSignValid());
            setGid(serverInfo.getGid());
            setFirstLoginMillis(serverInfo.getFirstLoginMillis());
            setWebKey(serverInfo.getWebKey());
            setTemporary(serverInfo.isTemporary());
        }
    }

    private void applyConfig() {
        if (null != configInfo) {
            setAppId(configInfo.getAppId());
            setAppName(configInfo.getAppName());
            setAppCode(configInfo.getAppCode());
            setServerUrl(configInfo.getServerUrl());
            setAppDomain(configInfo.getAppDomain());
            setAppVersion(configInfo.getAppVersion());
            setLoginChannel(configInfo.getLoginChannel());
            setAppDomain(configInfo.getAppDomain());
        }
    }

    private Map<String, Object> extras = new ConcurrentHashMap<String, Object>();

    private int retryCount = 0;

    private void applyClientInfo() {
        if (null != clientInfo) {
            // Marks the session as third-party whenever client info is given, whatever its type.
            setThirdParty(true);
            setClientType(clientInfo.getType());
            // The client's userName goes into appKey and its gender into ticket. The displayName
            // check below reads appKey, so appKey must be set first.
            setAppKey(clientInfo.getUserName());
            setTicket(clientInfo.getGender());
            // For mo_ accounts with a non-empty appKey, the client name replaces the display name.
            // For example, userName "mo_42" with client name "nick" gives displayName "nick",
            // while "mt_42" keeps "mt_42".
            if(userName != null && userName.startsWith("mo_") && !TextUtils.isEmpty(appKey)){
                this.displayName = appKey;
            }
        }
    }

    private String ticket;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSignValid(String signValid) {
        this.signValid = signValid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setAppDomain(String appDomain) {
        this.appDomain = appDomain;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setFirstLoginMillis(long firstLoginMillis) {
        this.firstLoginMillis = firstLoginMillis;
    }

    /**
     * Only set by callers; the constructor leaves it at 0.
     */
    public void setFirstLoginFlag(int firstLoginFlag) {
        this.firstLoginFlag = firstLoginFlag;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setWebKey(String webKey) {
        this.webKey = webKey;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

}
