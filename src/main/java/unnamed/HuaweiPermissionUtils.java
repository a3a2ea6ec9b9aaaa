package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on EMUI (Huawei) phones: checked through the overlay app-op; applied on the maker's
 * permission screen (huawei.intent.action.NOTIFICATIONMANAGER), or the app's settings when that screen is missing.
 */
public class HuaweiPermissionUtils extends AbstractPermissionUtils {

    public static boolean checkPermission(Context context) {
        return checkOverlayPermission(context);
    }

    public static boolean applyPermission(Context context) {
        Intent intent = new Intent("huawei.intent.action.NOTIFICATIONMANAGER");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canResolveIntent(intent, context)) {
            startIntentSafely(context, intent);
            return true;
        }
        return openAppSettings(context);
    }
}
