package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's info as pages read it: the investor-education user type and its time (kept by
 * HexinApplication), the behaviour-statistics group and first-login flag, and the account
 * members that UserInfoManager2, the logged-in account, answers from its content.
 */
public class UserInfo {

    /** Told when the account's user info has finished loading. */
    public interface OnLoadListener {
        void onLoadUserInfoFinish();
    }

    private final List<OnLoadListener> loadListeners = new CopyOnWriteArrayList<>();

    private String userType;

    private long time;

    private int userGid;

    private int firstLogin;

    public UserInfo() {
    }

    public UserInfo(String userType, long time) {
        this.userType = userType;
        this.time = time;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUserGid() {
        return userGid;
    }

    public void setUserGid(int userGid) {
        this.userGid = userGid;
    }

    public int getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(int firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getUserName() {
        return "";
    }

    /** The passport user name is the user's id; visitors' ids start with "mt_". */
    public String getUserId() {
        return getUserName();
    }

    public String getMobile() {
        return "";
    }

    public String getSessionId() {
        return null;
    }

    public boolean isGuest() {
        return true;
    }

    /** Paid technical indicators: without a purchase the user holds none of them. */
    public boolean hasMacdPermission() {
        return false;
    }

    public boolean hasKdjPermission() {
        return false;
    }

    public boolean hasRsiPermission() {
        return false;
    }

    public boolean hasWrPermission() {
        return false;
    }

    public void addLoadListener(OnLoadListener listener) {
        if (listener != null && !loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public void removeLoadListener(OnLoadListener listener) {
        loadListeners.remove(listener);
    }

    protected void notifyLoadListeners() {
        for (OnLoadListener listener : loadListeners) {
            listener.onLoadUserInfoFinish();
        }
    }
}
