/*
 * Third-party bind client whose request text carries six controls built from token, union id,
 * captcha, ticket and code. Its default constructor passes page id -1, which getPageId resolves
 * from the bind type when request() sends.
 */
package unnamed;

/**
 * 第三方绑定账号
 *
 */
public class ThirdPartyBindClient extends AbstractAuthLoginClient {
    /**
     * Read only by getPageId to pick the page; it does not appear in the request text.
     */
    private int bindType;
    /**
     * 用户的unionid
     */
    private String unionId;
    /**
     * 图形验证码
     */
    private String captcha;
    /**
     * 票据
     */
    private String ticket;
    /**
     * token
     */
    private String token;
    /**
     * code
     */
    private String code;

    public ThirdPartyBindClient(int loginType,
                                AuthProgressListener listener) {
        this(loginType, 2054, -1, 8890, listener);
    }

    public ThirdPartyBindClient(int loginType,
                                int frameId,
                                int pageId,
                                int instanceId,
                                AuthProgressListener listener) {
        super(loginType, frameId, pageId, instanceId, listener);
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    @Override
    protected int getPageId() {
        // pageId为-1时根据绑定类型确定页面
        if (pageId == -1) {
            // Example: the default page id -1 with bindType 12 sends page 1027. A type other than
            // 11, 12 or 13 falls through and returns -1, and an explicit page id other than -1 is
            // always used as given.
            switch (bindType) {
                case 11:
                    return 1026;
                case 12:
                    return 1027;
                case 13:
                    return 1028;
            }
        }
        return super.getPageId();
    }

    @Override
    protected String buildRequestText() {
        StringBuffer requestText = new StringBuffer();
        // Controls 0 to 5 carry token, unionId, captcha, no value, ticket and code. ctrlcount=6
        // must match them, and unset strings are appended as null.
        requestText
                .append("\r\nctrlcount=6")
                .append("\r\nctrlid_0=34350")
                .append("\r\nctrlvalue_0=").append(token)
                .append("\r\nctrlid_1=34351")
                .append("\r\nctrlvalue_1=").append(unionId)
                .append("\r\nctrlid_2=34352")
                .append("\r\nctrlvalue_2=").append(captcha)
                .append("\r\nctrlid_3=34353")
                .append("\r\nctrlvalue_3=")
                .append("\r\nctrlid_4=34354")
                .append("\r\nctrlvalue_4=").append(ticket)
                .append("\r\nctrlid_5=34355")
                .append("\r\nctrlvalue_5=").append(code);

        return requestText.toString();
    }
}
