/*
 * Read-only holder of a login's passport, login data, success flag and auto-mode flag;
 * getLoginInfo and getProxyProvider return the same objects as getPassport and getLoginData.
 */
package unnamed;

public class LoginResponse {
    private Passport passport;

    private LoginData loginData;

    public LoginData getLoginData() {
        return loginData;
    }

    public Passport getPassport() {
        return passport;
    }

    public boolean isSuccess() {
        return success;
    }

    private boolean success;

    private boolean autoMode;

    public LoginData getProxyProvider() {
        return loginData;
    }

    public Passport getLoginInfo() {
        return passport;
    }

    public boolean isAutoMode() {
        return autoMode;
    }
}
