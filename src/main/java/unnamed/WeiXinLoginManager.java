package unnamed;

import android.content.Context;

import com.evtanix.plat.android.HexinApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat open SDK: asks WeChat for an authorization of the user's
 * profile. The answer comes back to the app's WeChat entry page, which the program does not have,
 * so a sign-in asked for here ends in WeChat.
 */
public class WeiXinLoginManager {

    /** The app id the WeChat SDK is registered with, as in WeiXinShareManager. */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    private static WeiXinLoginManager instance;

    public static synchronized WeiXinLoginManager getInstance() {
        if (instance == null) {
            instance = new WeiXinLoginManager();
        }
        return instance;
    }

    private IWXAPI api(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /** Whether WeChat is installed, so it can take a sign-in. */
    public boolean isWeiXinInstalled(Context context) {
        return api(context).isWXAppInstalled();
    }

    /** Asks WeChat for the user's authorization; a request WeChat does not take fails at once (922). */
    public void login(SinaWeiboOperationManager.ThirdSdkCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api(HexinApplication.getHxApplication()).sendReq(req) && callback != null) {
            callback.onThirdSDKRequestFail(922, "WeChat did not take the request");
        }
    }
}
