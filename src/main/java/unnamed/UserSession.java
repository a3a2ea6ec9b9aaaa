/*
 * Holds process-wide login and account state in a single lazily created instance reached through
 * getInstance(). Some setters normalise their input: account ids and stored values keep only their
 * digits, and names are trimmed. reset() returns most fields to their constructor defaults, while
 * token, mobileBound, landscapeClosed and parsedValues keep their values. The two account lists
 * are synchronized wrappers returned by reference, so callers change the shared lists directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSession {

    private boolean loggedIn;
    private boolean tradeEnabled;

    private boolean riskAccepted;

    private boolean mobileBound;
    private boolean pendingFlag;

    private String accountId;
    private String userCode;
    private String accountName;
    private String token;
    private String sessionType;

    private List<String> recentAccounts;
    private List<String> pendingAccounts;
    private WeituoAccount currentAccount;

    private final Map<String, String> parsedValues = new HashMap<>();

    /**
     * -1 means no index is selected; the constructor and reset() both set this value.
     */
    private int selectedIndex;


    private UserSession() {
        token = "";
        sessionType = "0";
        selectedIndex = -1;
        recentAccounts = Collections.synchronizedList(new ArrayList<String>());
        pendingAccounts = Collections.synchronizedList(new ArrayList<String>());
    }

    public static UserSession getInstance() {
        return UserSessionHolder.INSTANCE;
    }

    // stores only the digits of the value
    public void putValue(String key, String value) {
        // A null value throws NullPointerException. For example, "12-34 a" is stored as "1234",
        // and a value with no digits is stored as an empty string.
        parsedValues.put(key, value.replaceAll("\\D", ""));
    }

    public String getValue(String key) {
        return parsedValues.get(key);
    }

    public void setAccountId(String accountId) {
        // Uses the same digit filter as putValue, so "A-001" becomes "001"; a null argument
        // throws.
        this.accountId = accountId.replaceAll("\\D", "");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        // trim() throws on null, so callers must pass a non-null name.
        this.accountName = accountName.trim();
    }

    public boolean isMobileBound() {
        return mobileBound;
    }

    public void updateMobileBound(String version) {
        // Only ever sets the flag to true, so an unlisted version leaves an earlier true in place,
        // and reset() does not clear it either.
        if (VersionControl.isInternalVersionListed(version))
            this.mobileBound = true;
    }

    public boolean needDetain() {
        return pendingFlag;
    }

    public void setNeedDetain(boolean needDetain) {
        this.pendingFlag = needDetain;
    }

    public boolean isTradeEnabled() {
        return tradeEnabled;
    }

    public void setTradeEnabled(boolean tradeEnabled) {
        this.tradeEnabled = tradeEnabled;
    }

    public void setCurrentAccount(WeituoAccount currentAccount) {
        this.currentAccount = currentAccount;
    }

    public String getAccountKey() {
        // Joins account number, branch code and client id with no separator. For example, "123",
        // "45" and "6" give "123456". With no current account the key is an empty string.
        return this.currentAccount != null ? this.currentAccount.getAccountNo() + this.currentAccount.getBranchCode() + this.currentAccount.getClientId() : "";
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isRiskAccepted() {
        return this.riskAccepted;
    }

    public void setRiskAccepted(boolean riskAccepted) {
        this.riskAccepted = riskAccepted;
    }

    public List<String> getRecentAccounts() {
        // Returns the shared synchronized list itself, so iterating over it still needs a lock on
        // the list.
        return this.recentAccounts;
    }

    public List<String> getPendingAccounts() {
        return pendingAccounts;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void reset() {
        this.accountId = "";
        this.accountName = "";
        this.userCode = "";
        this.sessionType = "0";
        this.loggedIn = false;
        this.pendingFlag = false;
        this.tradeEnabled = false;
        this.riskAccepted = false;
        this.currentAccount = null;
        // The lists are cleared in place rather than replaced, so references already handed out by
        // the getters see the empty state.
        this.recentAccounts.clear();
        this.pendingAccounts.clear();
        this.selectedIndex = -1;
    }

    static class UserSessionHolder {

        /**
         * Created once, when UserSessionHolder is first loaded, which the first getInstance() call
         * triggers.
         */
        private static final UserSession INSTANCE = new UserSession();
    }

    /** Set when the user closes the enlarged landscape web view. */
    private boolean landscapeClosed;

    public void setLandscapeClosed(boolean landscapeClosed) {
        this.landscapeClosed = landscapeClosed;
    }

    public boolean isLandscapeClosed() {
        return landscapeClosed;
    }
}
