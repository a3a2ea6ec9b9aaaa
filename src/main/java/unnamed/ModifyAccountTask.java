/*
 * Requests an account password change from the auth host. It sends one formatted parameter string
 * holding the verification code, the current user id and the new password, which is encrypted by
 * HexinUtils and then URL-encoded. Each request() call asks the registry to allocate an instance
 * id for this task.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ModifyAccountTask extends AbstractCheckCodeClient {
    private String verifyCode;
    private String newPassword;

    public ModifyAccountTask(String code, String pws, CheckCodeResultHandler.ResultCallback callback) {
        super(callback, 10);
        verifyCode = code;
        newPassword = pws;
    }

    @Override
    public void request() {
        String param = buildModifyAccountParams();
        MiddlewareProxy.request(4227, 1101, ClientInstanceRegistry.tryAllocateInstanceId(this), param);
    }

    private String buildModifyAccountParams() {
        String encodePws = HexinUtils.encryptAndFormatBase64(newPassword);
        // The Base64 password sits inside a query string, so it is URL-encoded to keep '+', '/'
        // and '=' intact. UTF-8 is a required charset in Java; if encoding fails anyway, the error
        // is logged and an empty parameter string is sent.
        try {
            return String.format("host=auth\r\nurl=verify?reqtype=modify_account&signcode=%s&userid=%s&notcheck=1&codetype=2&newpasswd=%s&rsa_version=%s&encoding=GBK",
                    verifyCode,MiddlewareProxy.getUserId(),URLEncoder.encode(encodePws, "UTF-8"), HexinUtils.getRSAVer());
        } catch (UnsupportedEncodingException e) {
            AppLog.logThrowable(e);
            return "";
        }
    }
}
