package unnamed;

import android.app.Activity;

/**
 * Asks the system for runtime permissions. The static form passes the request code that
 * PermissionRequestManager registered; the instance form runs the whole request through
 * PermissionRequestManager, which answers the listener.
 */
public class PermissionRequester {

    /** Answered with whether every permission was granted, and the manager's rationale flag. */
    public interface PermissionResultListener extends PermissionRequestManager.PermissionResultListener {
    }

    /** A PermissionResultListener that callers subclass. */
    public abstract static class PermissionCallback implements PermissionResultListener {
    }

    private static final PermissionRequester INSTANCE = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return INSTANCE;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity != null && permissions != null && permissions.length > 0) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public void requestPermissions(String[] permissions, PermissionResultListener listener) {
        PermissionRequestManager.getInstance().requestPermissions(permissions, listener);
    }
}
