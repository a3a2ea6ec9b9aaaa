/*
 * Builds the bind-account request text that the base class sends over the socket. The setters
 * supply token, mobile, SMS code and captcha, plus the union id for bind types 2 and 3.
 * buildRequestText writes these values as numbered ctrlid/ctrlvalue pairs separated by CRLF.
 */
package unnamed;

/**
 * 绑定账号
 *
 */
public class BindAccountClient extends AbstractAuthLoginClient {
    /**
     * 绑定类型
     */
    private int bindType;
    /**
     * 用户的unionid
     */
    private String unionId;
    /**
     * token
     */
    private String token;
    /**
     * 图形验证码
     */
    private String captcha;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 短信验证码
     */
    private String smsCode;

    public BindAccountClient(int loginType, AuthProgressListener listener) {
        this(loginType, 2025, 1025, 8890, listener);
    }

    public BindAccountClient(int loginType,
                             int frameId, int pageId,
                             int instanceId,
                             AuthProgressListener listener) {
        super(loginType, frameId, pageId, instanceId, listener);
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    @Override
    protected String buildRequestText() {
        StringBuffer requestText = new StringBuffer();
        // Types 2 and 3 add a fifth control whose value is prefixed with unionid=, so ctrlcount is
        // 5. Every other type, including the unset 0, sends four. Example: bindType 3 with unionId
        // u1 ends the text with ctrlid_4=34354 and then ctrlvalue_4=unionid=u1.
        if (bindType == 3 || bindType == 2) {
            requestText
                    .append("bind=0")
                    .append("\r\nctrlcount=5");
            appendCommonControls(requestText);
            requestText.append("\r\nctrlid_4=34354");
            requestText.append("\r\nctrlvalue_4=unionid=");
            requestText.append(unionId);
        } else {
            requestText
                    .append("bind=0")
                    .append("\r\nctrlcount=4");
            appendCommonControls(requestText);
        }
        return requestText.toString();
    }

    /**
     * Writes controls 0 to 3 in the order token, mobile, SMS code, captcha; the caller's ctrlcount
     * must match the controls appended. StringBuffer writes a field that was never set as the text
     * null.
     */
    private void appendCommonControls(StringBuffer requestText) {
        requestText
                .append("\r\nctrlid_0=34350")
                .append("\r\nctrlvalue_0=");
        requestText.append(token);
        requestText
                .append("\r\nctrlid_1=34351")
                .append("\r\nctrlvalue_1=");
        requestText.append(mobile);
        requestText.append("\r\nctrlid_2=34352").append("\r\nctrlvalue_2=");
        requestText.append(smsCode);
        requestText.append("\r\nctrlid_3=34353").append("\r\nctrlvalue_3=");
        requestText.append(captcha);
    }
}
