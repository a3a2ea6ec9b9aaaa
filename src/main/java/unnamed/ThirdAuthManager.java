/*
 * Runs third-party logins for types 1–3 and holds the in-flight state: the wrapped callback, the
 * current client, a deferred type and the activity to close. startAuth builds the callback chain
 * with this manager as completion listener, then starts the client at once. For types 1 and 2
 * outside an AuthCallbackActivity, it instead opens QQAndWeiboAuthActivity and waits for
 * resumeAuth. onActivityResult forwards to the current client, and finishAuthActivity closes the
 * stored activity when the login ends.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvivo.android.b2c.securityauth.third.core.QQAndWeiboAuthActivity;

public class ThirdAuthManager implements ThirdAuthController, AuthCompletionListener {

    private AuthClientFactory clientFactory;
    private ThirdAuthConfig config;
    /**
     * Set by startAuth and passed to every client that createClient makes, so startAuth must run
     * before resumeAuth.
     */
    private ProcessAuthCallback callback;
    private Activity activity;
    private Context context;
    private ThirdUserCache store;
    /**
     * Starts at 0, which createClient rejects, so calling resumeAuth before a deferred startAuth
     * throws IllegalArgumentException.
     */
    private int pendingAuthType;
    /**
     * Replaced by each new login; only the latest client receives activity results.
     */
    private AuthClient2 currentClient;

    public ThirdAuthManager(Context context, AuthClientFactory authClientFactory, ThirdAuthConfig authConfig) {
        clientFactory = authClientFactory;
        config = authConfig;
        this.context = context;
        store = new ThirdUserCache();
        if (authClientFactory == null) {
            throw new IllegalArgumentException("authClientFactory is null");
        }
    }

    @Override
    public void startAuth(int type, Activity curActivity, AuthCallback<ThirdAuthParams> callback) {
        TransformAuthCallback authCallback = new TransformAuthCallback(callback);
        authCallback.setCompletionListener(this);
        this.callback = new DefaultAuthCallback(context, authCallback, store);

        // 1: 微博, 2: QQ
        if (type == 1 || type == 2) {
            //微博和QQ必须在AuthCallbackActivity中发起，才能收到回调结果
            if (curActivity instanceof AuthCallbackActivity) {
                currentClient = createClient(type, curActivity);
                currentClient.startAuth();
            } else {
                //如果Activity不是AuthCallbackActivity，则无法保证结果被接收，这里临时跳转到中间Activity来替代
                pendingAuthType = type;
                launchAuthActivity(curActivity);
            }
        } else {
            currentClient = createClient(type, curActivity);
            currentClient.startAuth();
        }
    }

    @Override
    public void resumeAuth(Activity curActivity) {
        // Kept so finishAuthActivity can close this activity once the login reports its outcome.
        activity = curActivity;
        currentClient = createClient(pendingAuthType, curActivity);
        currentClient.startAuth();
    }

    private void launchAuthActivity(Activity parentActivity) {
        Intent intent = new Intent(parentActivity, QQAndWeiboAuthActivity.class);
        parentActivity.startActivity(intent);
    }

    @Override
    public void finishAuthActivity() {
        // Only the intermediate activity is closed; any other stored activity stays open and stays
        // referenced.
        if (activity instanceof QQAndWeiboAuthActivity) {
            activity.finish();
            activity = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthLogger.debug("DefaultThirdAuthManager.onActivityResult(): requestCode={}, resultCode={}", requestCode, resultCode);
        if (currentClient != null) {
            // The last argument is passed as null; the client already holds the callback it was
            // given at creation.
            currentClient.onActivityResult(requestCode, resultCode, data, null);
        }
    }

    // 1: 微博, 2: QQ, 3: 微信
    private AuthClient2 createClient(int type, Activity curActivity) {
        AuthClient2 tpClient;
        if (type == 1) {
            tpClient = clientFactory.createWeiboClient(curActivity, config.getWeiboConfig(), callback);
        } else if (type == 2) {
            tpClient = clientFactory.createQQClient(curActivity, config.getQQConfig(), callback);
        } else if (type == 3) {
            tpClient = clientFactory.createWeixinClient(curActivity, config.getWeixinConfig(), callback);
        } else {
            throw new IllegalArgumentException("type is illegal with = " + type);
        }
        return tpClient;
    }

}
