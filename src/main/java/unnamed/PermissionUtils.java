/*
 * Checks runtime permissions with checkSelfPermission. The forms that take no context use the
 * application's context.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evtanix.plat.android.HexinApplication;

/**
 * Whether the app holds runtime permissions (the application's context when none is given).
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(String permission) {
        return hasPermission(HexinApplication.getHxApplication(), permission);
    }

    public static boolean hasPermissions(String[] permissions) {
        // A null array asks for nothing, so it passes, and so does an empty one. The loop stops at
        // the first permission that is missing.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }
}
