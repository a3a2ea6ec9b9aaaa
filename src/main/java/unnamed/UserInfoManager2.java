/*
 * Keeps the user's passport data and trading state. loadContent parses an '&'-separated key=value
 * string into the user name, password, sign value and web key; when given no string, it reads the
 * copy last written to a private file and runs it back through the cipher. It then tells each
 * registered UserStateListener about the name. setSid and setTradeAccount likewise notify
 * listeners or reset dependent managers when their values change, and four ready flags decide
 * checkWeituoPermission and the other permission checks. Two listener lists are kept: the licenses
 * Vector, guarded by its own lock, and a copy-on-write list of load listeners.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserInfoManager2 extends UserInfo {

    /**
     * Callback that notifyLoadFinish fires with the load result.
     */
    public interface UserInfoListener {
        void onLoadUserInfoFinish(boolean finished);
    }

    private AesCipher cipher;
    private Context context;
    private String deviceId;
    /**
     * UserStateListeners keyed by their license string; a non-multiable listener replaces an
     * earlier one with the same license. Every read or change of this list in the class holds its
     * monitor.
     */
    private final Vector<UserStateListener> licenses = new Vector();
    /**
     * Copy-on-write, so the loop in notifyLoadFinish iterates over a snapshot, and a listener may
     * add or remove itself during its callback without a ConcurrentModificationException.
     */
    private List<UserInfoListener> listeners = new CopyOnWriteArrayList();
    private int loginType = -1;
    private String mobileOverride = null;
    private String onlineTime;
    private String password;
    private String serverVersion = "0";
    private int state = 0;
    private String thirdUserName = null;
    private String token;
    private String userLevel;
    private String userName;
    private boolean accountChanged;
    private String sid;
    private String signValid;
    private String tradeAccount;
    private int tradeType = 0;

    /**
     * True for a missing user name or one starting with "mt_". isGuest, isTemporary, isLoggedOut
     * and isAuthorized all derive from it.
     */
    private boolean visitor;
    private String webKey;
    private boolean weituoReady = false;

    /**
     * Starts as a visitor, then loads the given content; passing null or empty content reuses the
     * saved file instead.
     */
    public UserInfoManager2(String content, Context context) {
        this.context = context;
        this.cipher = new AesCipher("PLACEHOLDER_KEY_".getBytes());
        this.visitor = true;
        loadContent(content);
    }

    public String getOnlineTime() {
        return this.onlineTime;
    }

    public String getUserLevel() {
        return this.userLevel;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void addListener(UserInfoListener listener) {
        // Null listeners and repeats are ignored, so each listener is called at most once per
        // notifyLoadFinish.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(UserInfoListener listener) {
        if (listener != null && this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Returns null when there is no context, no file, an empty file or a read error. Otherwise it
     * runs the cipher over the bytes in place with the flag false (saveUserInfo uses true) and
     * builds the string with the platform charset, the same charset saveUserInfo encodes with.
     */
    private String readSavedUserInfo() {
        if (this.context == null) {
            return null;
        }
        InputStream fileInputStream = null;
        try {
            fileInputStream = this.context.openFileInput("user_info.dat");
        } catch (FileNotFoundException ex) {
        }
        if (fileInputStream == null) {
            return null;
        }
        try {
            int available = fileInputStream.available();
            if (available <= 0) {
                return null;
            }
            byte[] buffer = new byte[available];
            fileInputStream.read(buffer);
            this.cipher.crypt(buffer, buffer.length, false);
            return new String(buffer);
        } catch (IOException ex) {
            AppLog.logError("UserInfo", "IOException when getSavedInfo");
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException ex) {
            }
        }
        return null;
    }

    /**
     * Skips null or empty content. Otherwise it opens the file in mode 0 (Context.MODE_PRIVATE),
     * which replaces any earlier copy, and writes the content after the cipher has transformed it
     * in place. Open and write failures are logged, not thrown.
     */
    private void saveUserInfo(String content) {
        if (content != null && content.length() != 0 && this.context != null) {
            OutputStream fileOutputStream = null;
            try {
                fileOutputStream = this.context.openFileOutput("user_info.dat", 0);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            if (fileOutputStream != null) {
                try {
                    byte[] bytes = content.getBytes();
                    this.cipher.crypt(bytes, bytes.length, true);
                    fileOutputStream.write(bytes);
                } catch (IOException ex) {
                    AppLog.logError("UserInfo", "IOException when saveUserInfo");
                } finally {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    /**
     * Non-empty content is saved first and then parsed. Empty content falls back to the saved
     * copy; when that is missing too, the event is logged and no field changes.
     */
    public void loadContent(String content) {
        if (content == null || content.length() == 0) {
            content = readSavedUserInfo();
            if (content == null || content.length() == 0) {
                BehaviorTracker.logPage("exception_hqauth_nouserdata_exception");
                return;
            }
        } else {
            saveUserInfo(content);
        }
        // Example: "UNAME=mt_12&passwd=ab&x" gives the keys uname and passwd (keys are
        // lower-cased, values kept as they are) and drops "x" because it has no value. A repeated
        // key keeps its last value.
        String[] split = HexinUtils.split(content, "&");
        Hashtable hashtable = new Hashtable(split.length);
        for (String data : split) {
            String[] pair = HexinUtils.split(data, "=");
            if (pair != null && pair.length >= 2) {
                hashtable.put(pair[0].toLowerCase(), pair[1]);
            }
        }
        // Kept so the listeners and the change check below can compare the old and new names.
        String oldUserName = this.userName;
        Object obj = hashtable.get("uname");
        if (obj != null && (obj instanceof String)) {
            this.userName = (String) obj;
            // A name starting with "mt_", such as "mt_12", marks a visitor; any other name counts
            // as logged in.
            this.visitor = this.userName.startsWith("mt_");
            // Only a real change, including the first name after null, clears the runtime notified
            // flag and the cached account; reloading the same name keeps both.
            if (oldUserName == null || !oldUserName.equals(this.userName)) {
                AppLog.logInfo("sendlog", "loadContent oldUser=" + oldUserName + ",newUser=" + this.userName);
                RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                if (runtimeDataManager != null) {
                    runtimeDataManager.setNotified(false);
                }
                AccountQueryHandler.clearCachedAccount();
            }
        } else {
            // No uname means a visitor with an empty name, and the notified flag is cleared each
            // time, whether or not the name changed.
            this.userName = "";
            this.visitor = true;
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.setNotified(false);
            }
        }
        // The password, sign value and web key are overwritten only when present, so values from
        // an earlier load survive a content string that leaves them out.
        obj = hashtable.get("passwd");
        if (obj != null && (obj instanceof String)) {
            this.password = (String) obj;
        }
        obj = hashtable.get("signvalid");
        if (obj != null && (obj instanceof String)) {
            this.signValid = (String) obj;
        }
        Object webKeyValue = hashtable.get("webkey");
        if (webKeyValue instanceof String) {
            this.webKey = (String) webKeyValue;
        }
        // Listeners are told of every load, even when the name is unchanged. Vector methods lock
        // the same monitor, so only a listener running on this thread can shrink the list during
        // the loop. If it does, elementAt throws, and the rethrow adds the size, the index and
        // both names.
        synchronized (this.licenses) {
            int size = this.licenses.size();
            for (int i = 0; i < size; i++) {
                try {
                    this.licenses.elementAt(i).onNameChanged(oldUserName, this.userName);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    throw new ArrayIndexOutOfBoundsException("UserInfo loadContent size=" + size + ", i=" + i + ", oldUser=" + oldUserName + ", userName=" + this.userName);
                }
            }
        }
    }


    /**
     * Does nothing when the new account is null or equals the old one. Otherwise it clears all
     * four ready flags and tells the push, self-stock, game-account and user-source managers. The
     * KaihuFlagManager request runs only when the previous account was non-empty; for example,
     * going from null to "A" skips it and calls requestUserSource(false).
     */
    public void onTradeAccountChanged(String oldAccount) {
        if (this.tradeAccount != null && !this.tradeAccount.equals(oldAccount)) {
            this.weituoReady = false;
            this.hkStockReady = false;
            this.usStockReady = false;
            this.optionReady = false;
            PushConnectManager.getInstance().onUserChanged(oldAccount);
            MiddlewareProxy.resetWeituoState();
            SelfStockSyncManager.getInstance().onUserChanged(oldAccount, this.tradeAccount);
            MoniGameAccountManager.getInstance().clearGameAccounts();
            if (!TextUtils.isEmpty(oldAccount)) {
                KaihuFlagManager.getInstance().requestKaihuFlag();
            }
            UserSourceManager.getInstance().requestUserSource(!TextUtils.isEmpty(oldAccount));
        }
    }

    public String getUserName() {
        return this.userName == null ? "" : this.userName;
    }

    /**
     * A user whose name starts with "mo_" sees the third-party name when one is set. Everyone else
     * sees the plain name, or "" when it is null. Both names are also logged.
     */
    public String getDisplayUserName() {
        AppLog.logInfo("AM_LOGIN", "UserInfo getUserName userName=" + this.userName + ",mThirdUserName=" + this.thirdUserName);
        if (this.userName != null && this.userName.startsWith("mo_") && this.thirdUserName != null) {
            return this.thirdUserName;
        }
        return this.userName == null ? "" : this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    public String getSignValid() {
        return this.signValid;
    }

    public String getSid() {
        return this.sid;
    }

    public boolean isVisitor() {
        return this.visitor;
    }

    @Override
    public boolean isGuest() {
        return isVisitor();
    }

    @Override
    public String getSessionId() {
        return getSid();
    }

    @Override
    public String getMobile() {
        return getMobileNumber();
    }

    /** The passport account: its user name, which may be a mobile number. */
    public String getAccount() {
        return getUserName();
    }

    public String getBindPhone() {
        return getMobileNumber();
    }

    public String getPhone() {
        return getMobileNumber();
    }

    /** The password as the passport content gives it (digested). */
    public String getPwdMd5() {
        return getPassword();
    }

    /** Temporary ("mt_") users are visitors, not logged in to an account. */
    public boolean isTemporary() {
        return isVisitor();
    }

    public boolean isLoggedOut() {
        return isVisitor();
    }

    public boolean isAuthorized() {
        return !isVisitor();
    }

    /**
     * Listeners hear only real changes: TextUtils.equals treats two nulls as equal, so setting the
     * same value twice, or null over null, notifies no one.
     */
    public void setSid(String s) {
        String oldSid = this.sid;
        this.sid = s;
        if (!TextUtils.equals(oldSid, s)) {
            notifySidChanged(oldSid);
        }
    }

    /**
     * Uses the same loop and rethrow as loadContent, passing the old and new sid.
     */
    private void notifySidChanged(String oldSid) {
        synchronized (this.licenses) {
            int size = this.licenses.size();
            for (int i = 0; i < size; i++) {
                try {
                    this.licenses.elementAt(i).onSidChanged(oldSid, this.sid);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    throw new ArrayIndexOutOfBoundsException("UserInfo setSid size=" + size + ", i=" + i + ", oldSid=" + oldSid + ", this.sid=" + this.sid);
                }
            }
        }
    }

    /**
     * Listeners without a license string are ignored. removeSameLicense relies on running under
     * the licenses lock, which this method holds.
     */
    public void addLicense(UserStateListener listener) {
        if (listener != null && listener.getUserLicense() != null) {
            synchronized (this.licenses) {
                removeSameLicense(listener);
                this.licenses.add(listener);
            }
        }
    }

    /**
     * Removes only the first listener with the same license, and only when the new listener is not
     * multiable; multiable listeners accumulate.
     */
    private void removeSameLicense(UserStateListener listener) {
        if (listener != null && !listener.isMultiable() && listener.getUserLicense() != null) {
            String userLicense = listener.getUserLicense();
            int size = this.licenses.size();
            for (int i = 0; i < size; i++) {
                if (userLicense.equals(this.licenses.elementAt(i).getUserLicense())) {
                    this.licenses.removeElementAt(i);
                    return;
                }
            }
        }
    }

    /**
     * Matches by identity, not equals, and removes at most one entry.
     */
    public void removeLicense(UserStateListener listener) {
        synchronized (this.licenses) {
            int size = this.licenses.size();
            for (int i = 0; i < size; i++) {
                if (listener == this.licenses.elementAt(i)) {
                    this.licenses.removeElementAt(i);
                    break;
                }
            }
        }
    }

    public void setMobileOverride(String str) {
        this.mobileOverride = str;
    }

    /**
     * A non-empty override wins. Otherwise the value comes from SharedPrefs under
     * "sp_userinfo_mobile_record", with the trade account as the further argument, and null
     * becomes "".
     */
    public String getMobileNumber() {
        if (TextUtils.isEmpty(this.mobileOverride)) {
            String mobileNumber = SharedPrefs.getString(this.context, "sp_userinfo_mobile_record", this.tradeAccount);
            if (mobileNumber == null) {
                return "";
            }
            return mobileNumber;
        }
        return this.mobileOverride;
    }

    public String getTradeAccount() {
        return this.tradeAccount;
    }

    public boolean isAccountChanged() {
        return this.accountChanged;
    }

    /**
     * Only compares the given account with the stored one and records the result; it never stores
     * the account. Called after setTradeAccount with the same value, it reports no change.
     */
    public void checkAccountChanged(String account) {
        if (!TextUtils.equals(this.tradeAccount, account)) {
            this.accountChanged = true;
        } else {
            this.accountChanged = false;
        }
    }

    /**
     * The field is updated before onTradeAccountChanged runs, so the managers it notifies see the
     * new account while getting the old one as the argument.
     */
    public void setTradeAccount(String account) {
        String oldAccount = this.tradeAccount;
        this.tradeAccount = account;
        onTradeAccountChanged(oldAccount);
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOnlineTime(String onlineTime) {
        AppLog.logError("dev", "userInfo -> setOnLineTime -> " + onlineTime);
        this.onlineTime = onlineTime;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public boolean isWeituoReady() {
        return this.weituoReady;
    }

    /**
     * Returns true only while the flag set by setWeituoReady is true, and onTradeAccountChanged
     * clears that flag; "mt_" visitors get false early. The HK, US and option checks below follow
     * the same pattern with their own flags.
     */
    public boolean checkWeituoPermission() {
        if (this.weituoReady) {
            return this.weituoReady;
        }
        if (this.userName != null && this.userName.startsWith("mt_")) {
            return false;
        }
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null && runtimeDataManager.isFullScreen()) {
            // the runtime state is queried but does not grant the permission
        }
        return false;
    }

    private boolean hkStockReady = false;

    public boolean checkHkPermission() {
        if (this.hkStockReady) {
            return this.hkStockReady;
        }
        if (this.userName != null && this.userName.startsWith("mt_")) {
            return false;
        }
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null && runtimeDataManager.isSupported()) {
            // the runtime state is queried but does not grant the permission
        }
        return false;
    }

    private boolean usStockReady = false;

    public boolean checkUsPermission() {
        if (this.usStockReady) {
            return this.usStockReady;
        }
        if (this.userName != null && this.userName.startsWith("mt_")) {
            return false;
        }
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null && runtimeDataManager.isTrading()) {
            // the runtime state is queried but does not grant the permission
        }
        return false;
    }

    private boolean optionReady = false;

    public boolean checkOptionPermission() {
        if (this.optionReady) {
            return this.optionReady;
        }
        if (this.userName != null && this.userName.startsWith("mt_")) {
            return false;
        }
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null && runtimeDataManager.isMarketOpen()) {
            // the runtime state is queried but does not grant the permission
        }
        return false;
    }

    public boolean isHkStockReady() {
        return this.hkStockReady;
    }

    public boolean isUsStockReady() {
        return this.usStockReady;
    }

    public boolean isOptionReady() {
        return this.optionReady;
    }

    public void setWeituoReady(boolean weituoReady) {
        this.weituoReady = weituoReady;
    }

    public String getWebKey() {
        return this.webKey;
    }


    public void setHkStockReady(boolean hkStockReady) {
        this.hkStockReady = hkStockReady;
    }

    public void setUsStockReady(boolean usStockReady) {
        this.usStockReady = usStockReady;
    }

    public void setOptionReady(boolean optionReady) {
        this.optionReady = optionReady;
    }

    /**
     * Calls each load listener with the result, then the inherited notifyLoadListeners.
     */
    public void notifyLoadFinish(boolean result) {
        if (this.listeners != null) {
            for (UserInfoListener futuresUserInfoListener : this.listeners) {
                futuresUserInfoListener.onLoadUserInfoFinish(result);
            }
        }
        notifyLoadListeners();
    }


    /**
     * Drops every UserStateListener, so later name and sid changes reach no one until listeners
     * are added again.
     */
    public void clearLicenses() {
        synchronized (this.licenses) {
            this.licenses.clear();
        }
    }


    public int getLoginType() {
        return this.loginType;
    }

    public int getTradeType() {
        return this.tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * Read only by getDisplayUserName, for "mo_" users.
     */
    public void setThirdUserName(String thirdUserName) {
        this.thirdUserName = thirdUserName;
    }

    /** 云选股 parameter chosen on a web page: 1 wr, 2 kdj, 3 rsi, 4 macd. */
    private int cloudStockParam;

    public void setCloudStockParam(int cloudStockParam) {
        this.cloudStockParam = cloudStockParam;
    }
}
