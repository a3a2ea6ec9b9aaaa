/*
 * Runs a task only when the phone-state and storage permissions allow it. Missing permissions are
 * requested through a PermissionService taken from AuthSdkManager and cached on first use.
 * runWithPermission decides whether to run the task now or to call requestPermissionThenRun. That
 * method's callback re-checks the permissions and then either runs the task or notifies the denied
 * listener.
 */
package unnamed;

import android.os.Build;

public class PermissionHelper {

    private static PermissionService permissionService;

    public static boolean runWithPermission(final Runnable runnable, final int requestCode,
                                            final PermissionDeniedListener listener) {
        // Below Android M, permissions are granted at install time, so the task runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // needsPermissionRequest returns true when no request is needed (code 13, or both
            // permissions granted), so the negated branch is the one that asks.
            if (!needsPermissionRequest(requestCode)) {
                return requestPermissionThenRun(runnable, requestCode, listener);
            } else {
                if (null != runnable) {
                    runnable.run();
                }
                return true;
            }
        } else {
            if (null != runnable) {
                runnable.run();
            }
            return true;
        }
    }

    public static boolean requestPermissionThenRun(final Runnable runnable, final int requestCode, final PermissionDeniedListener listener) {
        final boolean storagePermission = hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        final boolean phoneStatePermission = hasPermission("android.permission.READ_PHONE_STATE");
        String[] requestPermission = buildPermissionList(storagePermission, phoneStatePermission);
        // A null list means both permissions are already granted. In that case nothing is
        // requested, the task is not run and false is returned.
        if (null != requestPermission) {
            ensureService();
            permissionService.requestPermissions(requestPermission, new PermissionResultCallback() {
                @Override
                public void onResult(boolean phoneStatePermission, boolean storagePermission) {
                    // The callback ignores the flags it receives and checks the permissions again,
                    // so request code 13 runs the task even if the user refused.
                    if (needsPermissionRequest(requestCode)) {
                        if (null != runnable) {
                            runnable.run();
                        }
                    } else {
                        if (null != listener) {
                            listener.onDenied();
                        }
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    // True for request code 13 or when both phone state and storage permissions are granted
    private static boolean needsPermissionRequest(int requestCode) {
        boolean isGetTVTicket = (requestCode == 13);
        boolean permissionGrant = hasPhoneStatePermission() &&
                hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return isGetTVTicket || permissionGrant;
    }

    /**
     * Lists only the missing permissions; for example, storage granted and phone state not granted
     * yields just READ_PHONE_STATE.
     */
    private static String[] buildPermissionList(boolean storagePermission, boolean phoneStatePermission) {
        if (!storagePermission && !phoneStatePermission) {
            return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE"};
        } else if (!phoneStatePermission) {
            return new String[]{"android.permission.READ_PHONE_STATE"};
        } else if (!storagePermission) {
            return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        } else {
            return null;
        }
    }

    private static boolean hasPhoneStatePermission() {
        ensureService();
        return permissionService.hasPermission(ContextAccess.getContext(), "android.permission.READ_PHONE_STATE");
    }

    private static boolean hasPermission(String perm) {
        ensureService();
        return permissionService.hasPermission(ContextAccess.getContext(), perm);
    }

    private static void ensureService() {
        if (null == permissionService) {
            permissionService = AuthSdkManager.getInstance().getPermissionService();
        }
    }

}
