/*
 * Checks this app's overlay permission and opens its system settings page. checkOverlayPermission
 * counts devices below KitKat as granted and otherwise asks checkAppOp, which calls AppOpsManager
 * by reflection. openAppSettings builds an app-details intent, checks with canResolveIntent that
 * some activity can handle it, and only then launches it through startIntentSafely.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public abstract class AbstractPermissionUtils {
    // 24 is the app-op code for drawing system alert windows
    public static boolean checkOverlayPermission(final Context context) {
        // Returns true below API 19 without any check, because AppOpsManager only exists from API
        // 19; so checkAppOp is only ever called from API 19 up.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || checkAppOp(context, 24);
    }

    @TargetApi(19)
    private static boolean checkAppOp(final Context context, final int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // The checkOp overload that takes an int op code is found by reflection.
                // Binder.getCallingUid gives this process's own uid when no binder call is in
                // progress.
                final int mode = (Integer)AppOpsManager.class
                        .getDeclaredMethod("checkOp", int.class, int.class, String.class)
                        .invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                // 0 = allowed, 3 = default
                return mode == 0 || mode == 3;
            }
            catch (Exception ex) {
                // Any failure in finding or invoking the method, or in unboxing its result, counts
                // as not granted.
                Log.e("permissionUtil", Log.getStackTraceString(ex));
                return false;
            }
        }
        Log.e("permissionUtil", "Below API 19 cannot invoke!");
        return false;
    }

    /**
     * setFlags replaces any flags set earlier, so the NEW_TASK that openAppSettings sets is
     * dropped on the Activity path, and the result comes back with request code 4. Other contexts
     * keep the caller's flags, which a non-Activity start needs.
     */
    protected static void startIntentSafely(final Context context, final Intent intent) {
        if (context instanceof Activity) {
            final Activity activity = (Activity)context;
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, 4);
        }
        else {
            context.startActivity(intent);
        }
    }

    public static boolean openAppSettings(final Context context) {
        final String packageName = context.getPackageName();
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canResolveIntent(intent, context)) {
            startIntentSafely(context, intent);
            return true;
        }
        return false;
    }

    protected static boolean canResolveIntent(final Intent intent, final Context context) {
        // A null intent gives false; otherwise the result is true only when at least one activity
        // matches the intent.
        return intent != null && context.getPackageManager().queryIntentActivities(intent, 65536).size() > 0;
    }
}
