package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Quick login through an authorising app on the device: startAuth opens that app for a result
 * (request code 10), and the answer (result code 10, the account in the extras) goes to the
 * QuickAuthCallback. Without such an app, quick login is not offered.
 */
public class DeviceSupportUtils {

    /** The intent action the authorising app answers. */
    static final String ACTION_QUICK_AUTH = "unnamed.intent.action.QUICK_AUTH";

    static final int REQUEST_CODE = 10;

    static final int RESULT_CODE = 10;

    private final Activity activity;

    private QuickAuthCallback authCallback;

    public DeviceSupportUtils(Activity activity) {
        this.activity = activity;
    }

    public void setAuthCallback(QuickAuthCallback callback) {
        this.authCallback = callback;
    }

    /** Whether an app on the device can authorise a quick login. */
    public static boolean isQuickLoginSupported(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return !pm.queryIntentActivities(new Intent(ACTION_QUICK_AUTH), 0).isEmpty();
    }

    /** Whether the login page may offer the third-party login entry: it rests on the same app. */
    public static boolean supportsThirdLogin(Context context) {
        return isQuickLoginSupported(context);
    }

    /** Opens the authorising app for the given app id; a failure goes to onAuthFailed. */
    public void startAuth(String appId, String extra) {
        if (activity == null || !isQuickLoginSupported(activity)) {
            fail(-1, "quick login is not supported");
            return;
        }
        Intent intent = new Intent(ACTION_QUICK_AUTH);
        intent.putExtra("appid", appId);
        intent.putExtra("extra", extra);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail(-1, e.getMessage());
        }
    }

    /** The authorising app's answer; anything but request and result code 10 counts as refused. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QuickAuthCallback callback = authCallback;
        if (callback == null) {
            return;
        }
        if (requestCode != REQUEST_CODE || resultCode != RESULT_CODE || data == null) {
            callback.onAuthFailed(resultCode, "auth refused");
            return;
        }
        QuickAuthResult result = new QuickAuthResult();
        result.userName = data.getStringExtra("username");
        result.password = data.getStringExtra("password");
        result.account = data.getStringExtra("account");
        result.userInfo = data.getStringExtra("userinfo");
        callback.onAuthResult(0, "", result.userName == null ? null : result);
    }

    /** Stops passing answers on: a result that arrives later is dropped. */
    public void cancel() {
        authCallback = null;
    }

    private void fail(int code, String msg) {
        if (authCallback != null) {
            authCallback.onAuthFailed(code, msg);
        }
    }
}
