/*
 * Builds the overseas account-and-password login text for the base socket request. The password is
 * encrypted unless it is flagged as already encrypted, the account is always encrypted, and the
 * country code is sent as foreign_country. The default constructor passes the same frame, page and
 * instance ids as PasswordLoginClient.
 */
package unnamed;

/**
 * 海外用户的自定义登录方式
 *
 */
public class OverseasLoginClient extends AbstractAuthLoginClient {
    /**
     * 海外用户国家代码
     */
    private String foreignCountry;
    private String password;
    private String account;
    /**
     * 密码是否已经加密
     */
    private boolean passwordEncrypted;

    public OverseasLoginClient(int type, AuthProgressListener onProgressListener) {
        this(type,
                2054, 1001, 8890, onProgressListener);
    }

    public OverseasLoginClient(int loginType,
                               int frameId, int pageId,
                               int instanceId,
                               AuthProgressListener listener) {
        super(loginType, frameId, pageId, instanceId, listener);
    }

    public void setForeignCountry(String foreignCountry) {
        this.foreignCountry = foreignCountry;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPasswordEncrypted(boolean passwordEncrypted) {
        this.passwordEncrypted = passwordEncrypted;
    }

    @Override
    protected String buildRequestText() {
        StringBuffer requestText = new StringBuffer();
        // Both encrypt calls need an encryptor from setEncryptor; with passwordEncrypted true the
        // password is sent as given.
        String pwd = passwordEncrypted ? password : encrypt(password);
        String account = encrypt(this.account);
        // ctrlcount=2 matches the two controls, password then account. The login type in the text
        // is the literal 7, not the loginType field, and an unset country is written as null.
        requestText
                .append("crypt=2")
                .append("\r\nctrlcount=2")
                .append("\r\nctrlid_0=34338")
                .append("\r\nctrlvalue_0=").append(pwd)
                .append("\r\nctrlid_1=34339")
                .append("\r\nctrlvalue_1=").append(account)
                .append("\r\nreqctrl=4304")
                .append("\r\nloginmode=1")
                .append("\r\nforeign=1")
                .append("\r\nforeign_country=").append(foreignCountry)
                .append("\r\nloginType=7");
        return requestText.toString();
    }
}
