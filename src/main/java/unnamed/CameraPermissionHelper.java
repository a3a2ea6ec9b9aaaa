/*
 * Checks the storage and camera permissions for an activity and asks PermissionRequestManager for
 * them when any is missing. A denial shows a toast, while a grant calls onPermissionsGranted.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;

import com.evtanix.android.futures.R;

public class CameraPermissionHelper {

    public static void requestStoragePermissions(final Activity activity) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // When all three are already held, no request is made and the granted path below runs at
        // once.
        if (!FingerprintSupport.hasPermissions(permissions)) {
            PermissionRequestManager.getInstance().requestPermissions(permissions, new PermissionRequestManager.PermissionResultListener() {

                @Override
                public void onPermissionRequestResult(boolean allGranted, boolean needTipForPermissionSetting) {
                    if (!allGranted) {
                        ToastUtils.show(activity.getResources().getString(R.string.permission_takephoto_denied_notic));
                    }else {
                        onPermissionsGranted(activity);
                    }
                }
            });

            // Returning here keeps the granted path from running before the asynchronous result
            // arrives.
            return;
        }

        onPermissionsGranted(activity);
    }

    private static void onPermissionsGranted(final Activity activity) {
    }
}
