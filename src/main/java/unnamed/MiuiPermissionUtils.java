package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on MIUI (Xiaomi) phones: checked through the overlay app-op; applied on the maker's
 * permission screen (miui.intent.action.APP_PERM_EDITOR), or the app's settings when that screen is missing.
 */
public class MiuiPermissionUtils extends AbstractPermissionUtils {

    public static boolean checkPermission(Context context) {
        return checkOverlayPermission(context);
    }

    public static boolean applyPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canResolveIntent(intent, context)) {
            startIntentSafely(context, intent);
            return true;
        }
        return openAppSettings(context);
    }
}
