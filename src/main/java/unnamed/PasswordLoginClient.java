/*
 * Builds the account-and-password login text sent by the base class, always encrypting the account
 * and encrypting the password unless passwordEncrypted is set.
 */
package unnamed;

/**
 * 密码登录
 *
 */
public class PasswordLoginClient extends AbstractAuthLoginClient {

    private String password;
    private String account;
    /**
     * 密码是否已经加密
     */
    private boolean passwordEncrypted;

    public PasswordLoginClient(int loginType,
                               AuthProgressListener listener) {
        this(loginType,
                2054, 1001, 8890, listener);
    }

    public PasswordLoginClient(int loginType, int frameId, int pageId, int instanceId,
                               AuthProgressListener listener) {
        super(loginType, frameId, pageId, instanceId, listener);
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
        // The account is encrypted even when the password is not, so an encryptor is needed in
        // every case.
        String pwd = passwordEncrypted ? password : encrypt(password);
        String account = encrypt(this.account);
        // Same two controls as the overseas client, but with loginType=3 and upa=1 instead of the
        // foreign fields; the text's login type does not follow the loginType field.
        requestText.append("crypt=2")
                .append("\r\nctrlcount=2")
                .append("\r\nctrlid_0=34338")
                .append("\r\nctrlvalue_0=").append(pwd)
                .append("\r\nctrlid_1=34339")
                .append("\r\nctrlvalue_1=").append(account)
                .append("\r\nreqctrl=4304")
                .append("\r\nloginType=3")
                .append("\r\nupa=1");
        return requestText.toString();
    }
}
