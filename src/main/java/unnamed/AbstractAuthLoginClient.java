/*
 * Base for socket login and bind clients. request() tells the start listener first, asks the
 * subclass for the request text, then sends that text through the SocketClient singleton with the
 * frame, page and instance ids. Subclasses override buildRequestText(), may call encrypt() for
 * secret fields, and may override getPageId() to choose the page at send time. The client passes
 * itself to newRequest as the object the request is tied to.
 */
package unnamed;

public abstract class AbstractAuthLoginClient implements AuthClient {
    private int instanceId;
    /**
     * 登录类型
     */
    protected int loginType;
    /**
     * socket请求mCtrlframeId
     */
    protected int frameId;
    /**
     * socket请求mCtrlpageId
     */
    protected int pageId;
    /**
     * 加密管理器
     */
    private UrlBuilder encryptor;
    /**
     * 登录监听
     */
    private AuthProgressListener listener;
    private RequestBuffer requestBuffer;

    /**
     * With this constructor frame id, page id and instance id keep the int default 0.
     */
    public AbstractAuthLoginClient(int loginType,
                                   AuthProgressListener listener) {
        this.loginType = loginType;
        this.listener = listener;
        this.requestBuffer = new RequestBuffer();
    }

    /**
     * 构造方法
     *
     * @param loginType  登录类型
     * @param frameId    socket请求mCtrlframeId
     * @param pageId     socket请求mCtrlpageId
     * @param instanceId 实例id
     */
    public AbstractAuthLoginClient(int loginType,
                                   int frameId, int pageId,
                                   int instanceId,
                                   AuthProgressListener listener) {
        this.loginType = loginType;
        this.frameId = frameId;
        this.pageId = pageId;
        this.instanceId = instanceId;
        this.listener = listener;
        this.requestBuffer = new RequestBuffer();
    }

    public void setEncryptor(UrlBuilder encryptor) {
        this.encryptor = encryptor;
    }

    /**
     * The listener hears about the start before the text is built, so an exception inside
     * buildRequestText or encrypt comes after onAuthStart has fired.
     */
    public void request() {
        notifyAuthStart();
        String requestText = buildRequestText();
        // Read through getPageId() rather than the field so a subclass override decides the page
        // that is sent; this local shadows the field.
        int pageId = getPageId();
        AuthLogger.info("AbstractAuthLoginClient.request() " +
                "type={},frameId={},pageId={},instanceId={},requestText={}", loginType, frameId, pageId, instanceId, requestText);
        SocketClient.getInstance().newRequest(frameId, pageId, this, requestText)
                .setInstanceId(instanceId)
                .send();
    }

    protected String buildRequestText() {
        return "";
    }

    /**
     * setEncryptor must be called first, because with no encryptor this throws
     * NullPointerException; the flags and GBK charset go to UrlBuilder.buildUrl unchanged.
     */
    protected String encrypt(String password) {
        String encode = encryptor.buildUrl(password,
                true, false, "GBK");
        AuthLogger.info("AbstractAuthLoginClient.encryptAndFormatBase64() encode={}", encode);
        return encode;
    }

    protected int getPageId() {
        return pageId;
    }

    protected void notifyAuthStart() {
        AuthLogger.info("AbstractAuthLoginClient.onNotifyAuthStart() type={}", loginType);
        if (listener != null) {
            listener.onAuthStart(loginType);
        }
    }
}
