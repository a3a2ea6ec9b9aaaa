package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on 360 phones: checked through the overlay app-op; applied on the maker's
 * permission screen (com.qihoo360.mobilesafe.permission), or the app's settings when that screen is missing.
 */
public class Qihoo360PermissionUtils extends AbstractPermissionUtils {

    public static boolean checkPermission(Context context) {
        return checkOverlayPermission(context);
    }

    public static boolean applyPermission(Context context) {
        Intent intent = new Intent("com.qihoo360.mobilesafe.permission");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canResolveIntent(intent, context)) {
            startIntentSafely(context, intent);
            return true;
        }
        return openAppSettings(context);
    }
}
