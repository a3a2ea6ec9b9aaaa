/*
 * Sits between a login client and the caller's AuthCallback. Every event is logged through
 * AuthServiceProvider's auth service. Start and token events stop there, while success, failure
 * and cancel are passed on when a callback was given. On success, saving the user info to the
 * ThirdUserCache is started before the caller is told; the save runs in place, or through
 * ForegroundThreadPool when on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.zenvivo.android.b2c.securityauth.third.models.AuthUserInfo;

/**
 * 处理第三方登录过程回调，并缓存登录结果；在主线程回调时缓存操作转到其他线程执行
 */
public class DefaultAuthCallback implements ProcessAuthCallback {

    private Context context;
    /**
     * May be null, in which case saving is skipped.
     */
    private ThirdUserCache store;
    /**
     * May be null, in which case events are only logged.
     */
    private AuthCallback<AuthUserInfo> callback;

    public DefaultAuthCallback(Context context, AuthCallback<AuthUserInfo> callback, ThirdUserCache store) {
        this.context = context;
        this.callback = callback;
        this.store = store;
    }

    @Override
    public void onAuthStart2(int type) {
        AuthServiceProvider.getAuthService().info("DefaultProcessAuthCallback", "onAuthStart(): authType={}", type);
    }

    @Override
    public void onTokenSuccess(int type, StringPair authOpenParams) {
        AuthServiceProvider.getAuthService().info("DefaultProcessAuthCallback", "onGetTokenSuccess(): authType={}", type);
    }

    @Override
    public void onTokenFailed() {
        AuthServiceProvider.getAuthService().info("DefaultProcessAuthCallback", "onGetTokenFailed()");
    }

    @Override
    public void onSuccess(int type, AuthUserInfo thirdUserData) {
        AuthServiceProvider.getAuthService().debug("DefaultProcessAuthCallback", "onThirdAuthSuccess(): authType={},thirdUserInfo={}", type, thirdUserData);
        saveUserInfo(context, thirdUserData);
        if (callback != null) {
            callback.onSuccess(type, thirdUserData);
        }
    }

    @Override
    public void onFailed(int type, int errCode, String errorMsg) {
        AuthServiceProvider.getAuthService().info("DefaultProcessAuthCallback", "onThirdAuthFailed(): authType={}, errorCode={}, message={}", type, errCode, errorMsg);
        if (callback != null) {
            callback.onFailed(type, errCode, errorMsg);
        }
    }

    @Override
    public void onCancel(int type) {
        AuthServiceProvider.getAuthService().info("DefaultProcessAuthCallback", "onUserCancel(): authType={}", type);
        if (callback != null) {
            callback.onCancel(type);
        }
    }

    private void saveUserInfo(Context context, AuthUserInfo userData) {
        // Compares the current thread with the main looper's thread to decide whether the save can
        // run here.
        boolean b = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (b) {
            // The save is only queued here, so it can finish after the caller's onSuccess has run.
            ForegroundThreadPool.execute3(() -> DefaultAuthCallback.this.saveUserInfoOnBackground(context, userData));
        } else {
            //如果在子线程的回调
            if (store != null) {
                store.saveThirdUserInfo(context, userData);
            }
        }
    }

    private void saveUserInfoOnBackground(Context context, AuthUserInfo userData) {
        if (store != null) {
            store.saveThirdUserInfo(context, userData);
        }
    }

}
