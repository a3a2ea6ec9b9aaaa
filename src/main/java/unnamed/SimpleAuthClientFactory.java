/*
 * Builds login clients by reflection. The constructor looks up client classes by name and stores
 * their public constructors under type codes 1–3 and 11–13, and each create method invokes the
 * stored constructor. A class or constructor that cannot be found is logged and left out, so its
 * create method returns null; any exception during creation is also logged and gives null.
 * Third-party clients get the callback through their constructor, while one-key clients are built
 * from context and credential and get their callback through a setter afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.zenvivo.android.b2c.securityauth.third.client.OneKeyAuthClient;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class SimpleAuthClientFactory implements AuthClientFactory {
    /**
     * Maps type code to constructor; written only while the constructor runs.
     */
    private Map<Integer, Constructor> constructors = new HashMap<>();

    public SimpleAuthClientFactory() {
        registerClients();
    }

    // 1: 微博, 2: QQ, 3: 微信, 11: 移动, 12: 联通, 13: 电信
    private void registerClients() {
        loadClient("com.zenvivo.android.b2c.securityauth.third.client.third.WeiBoAuthClient", 1, Activity.class, ThirdAuthConfig.WeiboConfig.class, ProcessAuthCallback.class);
        loadClient("com.zenvivo.android.b2c.securityauth.third.client.third.WeiXinAuthClient", 3, Context.class, ThirdAuthConfig.WeixinConfig.class, ProcessAuthCallback.class);
        loadClient("com.zenvivo.android.b2c.securityauth.third.client.third.QQAuthClient", 2, Activity.class, ThirdAuthConfig.QQConfig.class, ProcessAuthCallback.class);
        // One-key clients are looked up with a (Context, AppCredential) constructor only, so the
        // create method chooses the callback kind later.
        loadClient("com.zenvivo.android.b2c.securityauth.third.client.onekey.ChinaMobileAuthClient", 11, Context.class, AuthConfig.AppCredential.class);
        loadClient("com.zenvivo.android.b2c.securityauth.third.client.onekey.ChinaTelecomAuthClient", 13, Context.class, AuthConfig.AppCredential.class);
        loadClient("com.zenvivo.android.b2c.securityauth.third.client.onekey.ChinaUnicomAuthClient", 12, Context.class, AuthConfig.AppCredential.class);
    }

    @Override
    public AuthClient2 createWeiboClient(Activity activity, ThirdAuthConfig.WeiboConfig config, ProcessAuthCallback callback) {
        Constructor constructor = constructors.get(1);
        if (constructor != null) {
            try {
                // newInstance wraps a failing constructor in InvocationTargetException, which
                // lands in this catch and yields null.
                return (AuthClient2) constructor.newInstance(activity, config, callback);
            } catch (Exception e) {
                AuthLogger.info("SimpleAuthClientFactory.createWeibo() error .", e);
            }
        }
        return null;
    }

    @Override
    public AuthClient2 createWeixinClient(Context context, ThirdAuthConfig.WeixinConfig config, ProcessAuthCallback callback) {
        Constructor constructor = constructors.get(3);
        if (constructor != null) {
            try {
                return (AuthClient2) constructor.newInstance(context, config, callback);
            } catch (Exception e) {
                AuthLogger.info("SimpleAuthClientFactory.createWeixin() error .", e);
            }
        }
        return null;
    }

    @Override
    public AuthClient2 createQQClient(Activity activity, ThirdAuthConfig.QQConfig config, ProcessAuthCallback callback) {
        Constructor constructor = constructors.get(2);
        if (constructor != null) {
            try {
                return (AuthClient2) constructor.newInstance(activity, config, callback);
            } catch (Exception e) {
                AuthLogger.info("SimpleAuthClientFactory.createQQ() error .", e);
            }
        }
        return null;
    }

    @Override
    public OneKeyAuthClient createOneKeyClient(Context context, int type, AuthConfig.AppCredential config, ProcessAuthCallback callback) {
        // The type is not checked against 11–13. Type 1 would find the three-argument Weibo
        // constructor, newInstance with two arguments would throw IllegalArgumentException, and
        // null would come back.
        Constructor constructor = constructors.get(type);
        OneKeyAuthClient result = null;
        if (constructor != null) {
            try {
                result = (OneKeyAuthClient) constructor.newInstance(context, config);
                if (result != null) {
                    // Sets the login callback, so this client reports to the ProcessAuthCallback.
                    result.setProcessAuthCallback(callback);
                }
            } catch (Exception e) {
                AuthLogger.info("SimpleAuthClientFactory.createOneKey()1 error .", e);
            }
        }
        return result;
    }

    @Override
    public OneKeyAuthClient createOneKeyClient(Context context, int type, AuthConfig.AppCredential sdkParams, PhoneNumberCallback callback) {
        Constructor constructor = constructors.get(type);
        OneKeyAuthClient result = null;
        if (constructor != null) {
            try {
                result = (OneKeyAuthClient) constructor.newInstance(context, sdkParams);
                if (result != null) {
                    // Sets the prefetch callback instead, so this instance serves number prefetch.
                    result.setPreFetchPhoneNumberCallback(callback);
                }
            } catch (Exception e) {
                AuthLogger.info("SimpleAuthClientFactory.createOneKey()2 error .", e);
            }
        }
        return result;
    }

    /**
     * getConstructor matches the exact parameter types of a public constructor; a class that is
     * present but has other parameters is skipped like a missing one.
     */
    private void loadClient(String className, int clientType, Class... params) {
        try {
            Class weiBoAuthClientClass = Class.forName(className);
            if (weiBoAuthClientClass != null) {
                Constructor constructor = weiBoAuthClientClass.getConstructor(params);
                if (constructor != null) {
                    constructors.put(clientType, constructor);
                }
            }
        } catch (Exception e) {
            AuthLogger.info("SimpleAuthClientFactory.loadWeiboClient() error name={}", className, e);
        }
    }
}
