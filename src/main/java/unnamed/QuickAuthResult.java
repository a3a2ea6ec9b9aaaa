package unnamed;

/**
 * What the quick-auth app returns: the user name and password QuickLoginManager logs in with, the
 * account it shows and the user info it stores.
 */
public class QuickAuthResult {

    public String userName;

    public String password;

    public String account;

    public String userInfo;
}
