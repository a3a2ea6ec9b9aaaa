package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's access to the passport SDK: built once from the application's builder, then hands out
 * the SDK's login, bind, one-key and permission services and forwards the third-party auth
 * activity's events to it.
 */
public class AuthSdkManager {

    private static AuthSdkManager instance;

    private static AuthRequestInterceptor bindRequestInterceptor;

    private static AuthClient2 currentAuthClient;

    private final AuthSdk authSdk;

    private AuthSdkManager(AuthSdk authSdk) {
        this.authSdk = authSdk;
    }

    public static synchronized void init(AuthSdk.Builder builder) {
        AuthSdk sdk = builder.build();
        sdk.init();
        instance = new AuthSdkManager(sdk);
    }

    public static synchronized AuthSdkManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AuthSdkManager.init has not run");
        }
        return instance;
    }

    /** The passport login (account, third-party, one-key and auto login). */
    public static LocalStorage getAuthService() {
        return getInstance().authSdk.getAuthLoginService();
    }

    public static BindClient getBindService() {
        return getInstance().authSdk.getBindService();
    }

    /** The carrier one-key service, which also fetches the masked phone number in advance. */
    public static OneKeyAuthController getPreNumberService() {
        return getInstance().authSdk.getQuickLoginService();
    }

    public static CardInfoBase getService(Class serviceClass) {
        return getInstance().authSdk.getService(serviceClass);
    }

    /** The one-key client of the auth now under way, or null. */
    public static AuthClient2 getCurrentAuthClient() {
        return currentAuthClient;
    }

    static void setCurrentAuthClient(AuthClient2 client) {
        currentAuthClient = client;
    }

    /** The app sends the SDK's bind requests itself through this interceptor. */
    public static void setBindRequestInterceptor(AuthRequestInterceptor interceptor) {
        bindRequestInterceptor = interceptor;
    }

    public PermissionService getPermissionService() {
        return authSdk.getSessionService();
    }

    /** The transparent activity that hosts a QQ or Weibo authorization has started. */
    public void setAuthActivity(Activity activity) {
        authSdk.getPassportStore().resumeAuth(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authSdk.getPassportStore().onActivityResult(requestCode, resultCode, data);
    }
}
