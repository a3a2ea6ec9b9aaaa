/*
 * Checks permissions through FingerprintSupport and requests them through
 * PermissionRequestManager, using the Activity last passed to setActivity. setActivity must be
 * called before requestPermissions, because the activity reference is read there.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class PermissionServiceImpl implements PermissionService {

    /**
     * Held weakly, so this service does not keep a finished Activity in memory.
     */
    private WeakReference<Activity> activityRef;

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean hasPermission(Context ctx, String permission) {
        return FingerprintSupport.checkPermission(ctx,permission);
    }

    @Override
    public void requestPermissions(final String[] permissions, final PermissionResultCallback callback) {

        // Passes the manager's two result flags unchanged to the caller's callback.
        PermissionRequestManager.PermissionResultListener listener = new PermissionRequestManager.PermissionResultListener() {
            @Override
            public void onPermissionRequestResult(boolean allGranted, boolean shouldShowRationale) {
                callback.onResult(allGranted, shouldShowRationale);
            }
        };

        Activity activity = activityRef.get();
        // If the activity has been collected, nothing is requested and the callback is never
        // called.
        if (activity == null) {
            return;
        }
        PermissionRequestManager.getInstance().requestPermissionsInActivity(permissions, listener, activity);
    }
}
