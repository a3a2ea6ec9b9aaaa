package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

/**
 * Runtime permission checks the login, download and share code shares: whether permissions are
 * held, whether the system may still show its own request dialog, and the app's dialogs that
 * explain a request or lead to the app's settings page.
 */
public class FingerprintSupport {

    /** Preference file that records which permissions were requested once. */
    private static final String SP_REQUESTED = "sp_permission_requested";

    private FingerprintSupport() {
    }

    public static boolean checkPermission(Context context, String permission) {
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isPermissionGranted(Activity activity, String permission) {
        return checkPermission(activity != null ? activity : HexinApplication.getHxApplication(), permission);
    }

    public static boolean isPermissionGranted(HexinApplication application, String permission) {
        return checkPermission(application, permission);
    }

    /** The phone-state permission that account binding asks for. */
    public static boolean isPermissionGranted() {
        return hasReadPhoneStatePermission();
    }

    public static boolean hasReadPhoneStatePermission() {
        return hasPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasPermission(String permission) {
        return checkPermission(HexinApplication.getHxApplication(), permission);
    }

    public static boolean arePermissionsGranted(HexinApplication application, String[] permissions) {
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (!checkPermission(application, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(String[] permissions) {
        return arePermissionsGranted(HexinApplication.getHxApplication(), permissions);
    }

    /** True when the system would explain any of the permissions before asking again. */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        if (activity == null || permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** Notes that the permissions were asked for, so a later refusal can be told from a first ask. */
    public static void recordRequest(String[] permissions) {
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            SharedPrefs.putBoolean(SP_REQUESTED, permission, true);
        }
    }

    /**
     * False once the user has refused the permission with "don't ask again": it was asked for
     * before, is not held, and the system no longer shows a rationale.
     */
    public static boolean canShowSystemDialog(Activity activity, String permission) {
        if (hasPermission(permission) || !SharedPrefs.getBoolean(SP_REQUESTED, permission, false)) {
            return true;
        }
        return shouldShowRationale(activity, new String[]{permission});
    }

    public static boolean couldPopUpSystemDialog(Activity activity, String permission) {
        return canShowSystemDialog(activity, permission);
    }

    /** Opens this app's page in the system settings; the result comes back under requestCode. */
    public static void openAppDetailsSettings(int requestCode) {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Explains the request; OK asks the system for the permissions, cancel reports a refusal. */
    public static void showPermissionDialog(String title, String message, final String[] permissions,
            final PermissionRequestManager.PermissionResultListener listener) {
        showDialog(title, message, listener, new Runnable() {
            @Override
            public void run() {
                PermissionRequestManager.getInstance().requestPermissions(permissions, listener);
            }
        });
    }

    /** Tells the user to grant the permissions in the settings; OK opens the app's settings page. */
    public static void showPermissionSettingDialog(String title, String message, final String[] permissions,
            final PermissionRequestManager.PermissionResultListener listener) {
        showDialog(title, message, listener, new Runnable() {
            @Override
            public void run() {
                PermissionRequestManager.getInstance().gotoAppDetailsForPermissions(permissions, listener);
            }
        });
    }

    private static void showDialog(String title, String message,
            final PermissionRequestManager.PermissionResultListener listener, final Runnable onOk) {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final CustomDialog dialog = DialogFactory.createWeituoConfirmDialog(activity, title, message,
                activity.getString(R.string.button_cancel), activity.getString(R.string.button_ok));
        if (dialog == null) {
            return;
        }
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onOk.run();
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPermissionRequestResult(false, false);
                }
            }
        });
        dialog.show();
    }
}
