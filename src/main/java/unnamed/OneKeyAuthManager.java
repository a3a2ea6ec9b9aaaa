/*
 * Runs one-key login and phone-number prefetch for types 11, 12 and 13, each picking its own
 * AppCredential from AuthConfig and asking the factory for a client. A login chains the caller's
 * callback through TransformAuthCallback and DefaultAuthCallback into the client, registers the
 * client with AuthSdkManager, then starts it. A prefetch binds the PhoneNumberCallback instead.
 * Any other type throws IllegalArgumentException before a client is made.
 */
package unnamed;

import android.content.Context;

import com.zenvivo.android.b2c.securityauth.third.client.OneKeyAuthClient;

public class OneKeyAuthManager implements OneKeyAuthController {

    private AuthClientFactory clientFactory;
    private Context context;
    private AuthConfig config;
    /**
     * One cache per manager, shared by every login it starts.
     */
    private ThirdUserCache store;

    public OneKeyAuthManager(Context context, AuthClientFactory authClientFactory, AuthConfig authConfig) {
        clientFactory = authClientFactory;
        config = authConfig;
        this.context = context;
        store = new ThirdUserCache();
        // Checked after the fields are set, so a null factory throws before the object can be
        // used.
        if (authClientFactory == null) {
            throw new IllegalArgumentException("authClientFactory is null");
        }
    }

    @Override
    public void startAuth2(int type, AuthCallback<AuthChannel> callback) {
        // For types 11–13 the transform produces an AuthChannel, matching the caller's callback
        // type; no completion listener is set here.
        TransformAuthCallback authCallback = new TransformAuthCallback(callback);
        ProcessAuthCallback processAuthCallback = new DefaultAuthCallback(context, authCallback, store);
        OneKeyAuthClient client = createClient(type, processAuthCallback);
        AuthSdkManager.setCurrentAuthClient(client);
        client.startAuth();
    }

    // 11: 移动, 12: 联通, 13: 电信
    private OneKeyAuthClient createClient(int type, ProcessAuthCallback processAuthCallback) {
        AuthConfig.AppCredential appInfo;
        // Example: type 12 reads getUnicomConfig() and passes 12 on, so the factory looks up the
        // constructor stored under 12.
        if (type == 11) {
            appInfo = config.getMobileConfig();
            return clientFactory.createOneKeyClient(context, type, appInfo, processAuthCallback);
        } else if (type == 12) {
            appInfo = config.getUnicomConfig();
            return clientFactory.createOneKeyClient(context, type, appInfo, processAuthCallback);
        } else if (type == 13) {
            appInfo = config.getTelecomConfig();
            return clientFactory.createOneKeyClient(context, type, appInfo, processAuthCallback);
        } else {
            throw new IllegalArgumentException("getAuthClient() third auth type is illegal with = " + type);
        }
    }

    @Override
    public void fetchPhoneNumber(int type, PhoneNumberCallback callback) {
        OneKeyAuthClient client = createPreFetchClient(type, callback);
        // A fresh client is made for every prefetch; nothing here keeps or registers it.
        client.preFetchNumber();
    }

    private OneKeyAuthClient createPreFetchClient(int type, PhoneNumberCallback callback) {
        AuthConfig.AppCredential appParams;
        if (type == 11) {
            appParams = config.getMobileConfig();
            return clientFactory.createOneKeyClient(context, type, appParams, callback);
        } else if (type == 12) {
            appParams = config.getUnicomConfig();
            return clientFactory.createOneKeyClient(context, type, appParams, callback);
        } else if (type == 13) {
            appParams = config.getTelecomConfig();
            return clientFactory.createOneKeyClient(context, type, appParams, callback);
        } else {
            throw new IllegalArgumentException("getPreFetchNumberClient() third auth type is illegal with = " + type);
        }
    }

}
