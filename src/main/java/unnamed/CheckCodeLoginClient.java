/*
 * Builds and sends the auth-host requests of the phone check-code flow. The type given to a
 * constructor picks, in request(), one sender. That sender checks the fields it needs, builds a
 * two-line parameter string (a host line, CRLF, then a url line with a query) and hands it to
 * MiddlewareProxy.request with a request code, the shared 1101 and an instance id allocated for
 * this client. Any mobile value placed in a query is URL-encoded after encryption;
 * buildCheckCodeUrl skips only the encryption when the number arrives already encoded.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 手机登录业务请求
 */
public class CheckCodeLoginClient extends AbstractCheckCodeClient {

    /**
     * The raw number unless mobileEncoded is true; every sender except those of types 3 and 5
     * sends nothing when it is empty.
     */
    private String mobileNum;
    /**
     * Appended as naccount only for type 2; when it is empty, type 2 logs an error and sends
     * nothing.
     */
    private String userName;
    /**
     * Set only by the constructor that takes a code; types 6 to 9 return without sending while it
     * is empty.
     */
    private String signCode;
    /**
     * Read only by buildCheckCodeUrl (type 0); the other builders encrypt mobileNum regardless of
     * it.
     */
    private boolean mobileEncoded = false;

    /**
     * Leaves signCode null, so with this constructor types 6 to 9 never send: type 6 reaches
     * checkSignCode, sees an empty signCode and returns.
     */
    public CheckCodeLoginClient(int type, String mobile, CheckCodeResultHandler.ResultCallback callback) {
        super(callback, type);
        mobileNum = mobile;
    }

    public CheckCodeLoginClient(int type, String mobile, String code, CheckCodeResultHandler.ResultCallback callback) {
        super(callback, type);
        mobileNum = mobile;
        signCode = code;
    }
    /**
     * For a number the caller has already encrypted; only type 0 honours the flag.
     */
    public CheckCodeLoginClient(int type, String mobile, boolean isMobileEncoded, CheckCodeResultHandler.ResultCallback callback) {
        super(callback, type);
        mobileNum = mobile;
        mobileEncoded = isMobileEncoded;
    }

    @Override
    public void request() {
        // Types 1 and 2 differ only in requiring userName, types 6 and 8 run the same check, and a
        // type outside 0 to 9 sends nothing.
        switch (type) {
            case 0:
                sendCheckCode();
                break;
            case 1:
                sendCheckCodeWithUser(false);
                break;
            case 2:
                sendCheckCodeWithUser(true);
                break;
            case 3:
                sendSignCode();
                break;
            case 4:
                sendModifyWithoutName();
                break;
            case 5:
                sendActiveInfoModify();
                break;
            case 6:
                checkSignCode();
                break;
            case 7:
                verifySignCode();
                break;
            case 8:
                checkSignCode();
                break;
            case 9:
                checkMobileSignCode();
                break;
            default:
        }
    }

    /**
     * 发验证码接口，登录注册时用
     */
    private void sendCheckCode() {
        // With no number only an error is logged and no request is made.
        if (TextUtils.isEmpty(mobileNum)) {
            AppLog.logError("CheckCodeLoginClient", "getCheckcodeForLoginOrReg() --> TextUtils.isEmpty(mobileNum)");
            return;
        }

        String submitParam = buildCheckCodeUrl();
        MiddlewareProxy.request(4222, 1101,
                ClientInstanceRegistry.tryAllocateInstanceId(this), submitParam);
    }

    private String buildCheckCodeUrl() {
        // udid goes into the query as it is, without the encryption or URL-encoding applied to
        // mobile.
        String udid = MiddlewareProxy.getHangqingConfigManager().getUniqueId();
        String mobile = mobileNum;
        // Encrypts only a raw number; an already-encoded number is still URL-encoded below.
        if (!mobileEncoded) {
            mobile = HexinUtils.encryptAndFormatBase64(mobile);
        }
        String submitParam;
        try {
            // Fills udid, the URL-encoded mobile and the RSA version in that order; URL-encoding
            // escapes reserved characters in the encrypted text so they cannot split the query.
            submitParam = String.format("host=auth\r\n" +
                            "url=verify?reqtype=wlh_thsreg_modify&mobile_login=1&qsid=800&regflag&udid=%s&encoding=GBK&mobile=%s&rsa_version=%s", udid,
                    URLEncoder.encode(mobile, "UTF-8"), HexinUtils.getRSAVer());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must be supported by every Java platform, so this branch is not expected to
            // run; if it does, the result is an empty string.
            AppLog.logThrowable(e);
            return "";
        }

        // A boolean resource decides whether progid is added; it is appended after String.format,
        // so it needs no placeholder.
        boolean isWithID = HexinApplication.getHxApplication().getResources().getBoolean(R.bool.phone_check_code_for_id);
        if (isWithID) {
            submitParam += "&progid=7030";
        }

        return submitParam;
    }

    private void sendCheckCodeWithUser(boolean isWithUserName) {
        if (TextUtils.isEmpty(mobileNum)) {
            return;
        }

        // Type 2 also needs userName; type 1 does not.
        if (isWithUserName && TextUtils.isEmpty(userName)) {
            AppLog.logError("CheckCodeLoginClient", "getCheckcodeForLoginOrReg() --> isWithUserName && TextUtils.isEmpty(mUserName)");
            return;
        }

        String submitParams;
        submitParams = buildModifyUrl(isWithUserName);
        MiddlewareProxy.request(4224, 1101,
                ClientInstanceRegistry.tryAllocateInstanceId(this), submitParams);
    }

    private String buildModifyUrl(boolean isWithUserName) {
        // The template has three %s slots: userid, mobile and rsa_version. For type 4,
        // buildTypeParam gives "type=2", so the url reads
        // "...source=001007&type=2&userid=<id>&...&mobile=<encoded>&rsa_version=<ver>".
        String submitParams = "host=auth\r\n" +
                "url=verify?reqtype=pa_modify_active_info_v2&mode=2&source=001007&"
                + buildTypeParam() + "&userid=%s&" +
                "mobile_login=1&secflag=1&encoding=GBK&mobile=%s&rsa_version=%s";
        if (isWithUserName) {
            // Concatenated before String.format, so naccount follows rsa_version and is not
            // URL-encoded.
            submitParams += "&naccount=" + userName;
        }

        String userId = MiddlewareProxy.getUserId();
        // Always encrypts, ignoring mobileEncoded.
        String mobile = HexinUtils.encryptAndFormatBase64(mobileNum);
        try {
            return String.format(submitParams, userId, URLEncoder.encode(mobile, "UTF-8"), HexinUtils.getRSAVer());
        } catch (UnsupportedEncodingException e) {
            AppLog.logThrowable(e);
            return "";
        }
    }

    /**
     * Maps types 1 and 2 to type=1, type 4 to type=2 and type 5 to type=3, and any other type to
     * an empty string; only types 1, 2 and 4 reach it, through buildModifyUrl.
     */
    private String buildTypeParam() {
        if (type == 1 ||
                type == 2) {
            return "type=1";
        }
        if (type == 5) {
            return "type=3";
        }
        if (type == 4) {
            return "type=2";
        }
        return "";
    }

    /**
     * Checks no field: only the current user id goes into the query.
     */
    private void sendSignCode() {
        String submitParams = buildSignCodeSendUrl();
        MiddlewareProxy.request(4225, 1101,
                ClientInstanceRegistry.tryAllocateInstanceId(this), submitParams);
    }

    private String buildSignCodeSendUrl() {
        return String.format("host=auth\r\n" +
                "url=verify?reqtype=common_signcode_send&mobile_login=1&source=170420&length=6" +
                "&userid=%s&encoding=GBK", MiddlewareProxy.getUserId());
    }

    /**
     * Same request code and template as type 1 without naccount; only the type value differs,
     * type=2 instead of type=1.
     */
    private void sendModifyWithoutName() {
        if (TextUtils.isEmpty(mobileNum)) {
            return;
        }

        String submitParams = buildModifyUrl(false);
        MiddlewareProxy.request(4224, 1101,
                ClientInstanceRegistry.tryAllocateInstanceId(this), submitParams);
    }

    /**
     * 修改激活信息，type=3
     */
    private void sendActiveInfoModify() {
        String submitParams = buildActiveInfoUrl();
        MiddlewareProxy.request(4224, 1101,
                ClientInstanceRegistry.tryAllocateInstanceId(this), submitParams);
    }

    /**
     * Fixes type=3 and notcheck=1 in the template itself and carries no mobile, so it needs
     * neither buildTypeParam nor an encoding step.
     */
    private String buildActiveInfoUrl() {
        String submitParams = "host=auth\r\n" +
                "url=verify?reqtype=pa_modify_active_info_v2&mobile_login=1&notcheck=1&mode=2&source=001007&type=3" +
                "&userid=%s&encoding=GBK";
        return String.format(submitParams, MiddlewareProxy.getUserId());
    }

    /**
     * Shared by types 6 and 8; both mobileNum and signCode must be non-empty.
     */
    private void checkSignCode() {
        if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(signCode)) {
            return;
        }

        String submitParams = buildCheckSignUrl();
        MiddlewareProxy.request(4223, 1101,
                ClientInstanceRegistry.tryAllocateInstanceId(this), submitParams);
    }

    private String buildCheckSignUrl() {
        // Only mobile is encrypted and URL-encoded; signCode is formatted in as it is.
        String mobile = HexinUtils.encryptAndFormatBase64(mobileNum);
        try {
            return String.format("host=auth\r\n" +
                            "url=verify?reqtype=wlh_check_signcode_mobile&mobile_login=1&isweb=0&encoding=GBK" +
                            "&mobile=%s&rsa_version=%s&signcode=%s",
                    URLEncoder.encode(mobile, "UTF-8"), HexinUtils.getRSAVer(), signCode);
        } catch (UnsupportedEncodingException e) {
            AppLog.logThrowable(e);
            return "";
        }
    }

    /**
     * Requires mobileNum to be non-empty, although buildVerifyUrl does not send it.
     */
    private void verifySignCode() {
        if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(signCode)) {
            return;
        }

        String submitParams = buildVerifyUrl();
        MiddlewareProxy.request(4226, 1101,
                ClientInstanceRegistry.tryAllocateInstanceId(this), submitParams);
    }

    private String buildVerifyUrl() {
        String userId = MiddlewareProxy.getUserId();
        // Here signCode, not mobile, is encrypted and then URL-encoded.
        String signCodeEncode = HexinUtils.encryptAndFormatBase64(signCode);
        try {
            return String.format("host=auth\r\n" +
                            "url=verify?reqtype=common_signcode_check&mobile_login=1&userid=%s&source=170420&encoding=GBK" +
                            "&signcode=%s&rsa_version=%s", userId,
                    URLEncoder.encode(signCodeEncode, "UTF-8"), HexinUtils.getRSAVer());
        } catch (UnsupportedEncodingException e) {
            AppLog.logThrowable(e);
            return "";
        }
    }

    /**
     * Uses request code 4223 and the same reqtype as checkSignCode, but its builder sends userid
     * instead of mobile.
     */
    private void checkMobileSignCode() {
        if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(signCode)) {
            return;
        }

        String submitParams = buildMobileCheckUrl();
        MiddlewareProxy.request(4223, 1101,
                ClientInstanceRegistry.tryAllocateInstanceId(this), submitParams);
    }

    /**
     * All three values go in unencoded: userid, the RSA version and the plain signCode.
     */
    private String buildMobileCheckUrl() {
        return String.format("host=auth\r\n" +
                "url=verify?reqtype=wlh_check_signcode_mobile&mobile_login=1&userid=%s&encoding=GBK&rsa_version=%s&signcode=%s",
                MiddlewareProxy.getUserId(), HexinUtils.getRSAVer(), signCode);
    }
}
