package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Flyme (Meizu) phones: checked through the overlay app-op; applied on the maker's
 * permission screen (com.meizu.safe.security.SHOW_APPSEC), or the app's settings when that screen is missing.
 */
public class MeizuPermissionUtils extends AbstractPermissionUtils {

    public static boolean checkPermission(Context context) {
        return checkOverlayPermission(context);
    }

    public static boolean applyPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canResolveIntent(intent, context)) {
            startIntentSafely(context, intent);
            return true;
        }
        return openAppSettings(context);
    }
}
