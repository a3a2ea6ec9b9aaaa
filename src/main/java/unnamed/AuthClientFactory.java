package unnamed;

import android.app.Activity;
import android.content.Context;

import com.zenvivo.android.b2c.securityauth.third.client.OneKeyAuthClient;

/**
 * 第三方登录客户端工厂
 *
 *
 */
public interface AuthClientFactory {
    /**
     * 生成新浪微博客户端
     */
    AuthClient2 createWeiboClient(Activity activity, ThirdAuthConfig.WeiboConfig config, ProcessAuthCallback callback);

    /**
     * 生成QQ客户端
     */
    AuthClient2 createQQClient(Activity activity, ThirdAuthConfig.QQConfig config, ProcessAuthCallback callback);

    /***
     * 微信
     */
    AuthClient2 createWeixinClient(Context context, ThirdAuthConfig.WeixinConfig config, ProcessAuthCallback callback);

    /**
     * 生成手机一键登录客户端
     */
    OneKeyAuthClient createOneKeyClient(Context context, int type, AuthConfig.AppCredential config, ProcessAuthCallback callback);

    /**
     * 生成手机一键登录预登录号码取值客户端
     *
     * @param sdkParams 初始化认证服务时的参数
     */
    OneKeyAuthClient createOneKeyClient(Context context, int type, AuthConfig.AppCredential sdkParams, PhoneNumberCallback callback);
}
