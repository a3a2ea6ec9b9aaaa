/*
 * Decides whether the overlay permission is granted and, if not, asks the user through a dialog
 * before sending them to a settings page. hasPermission picks a vendor-specific check below API 23
 * and Settings.canDrawOverlays from API 23 on, except on Meizu and Vivo. requestPermission and
 * requestPermissionFps act at once when granted; otherwise applyPermission2 picks a vendor path.
 * Each path shows a dialog whose buttons end in PermissionCallback codes: 0 declined, 2 when the
 * open-settings call returned true, 3 when it returned false.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;

import com.evtanix.android.futures.R;

public class FloatWindowPermissionManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile FloatWindowPermissionManager instance;
    /**
     * Only the latest dialog is kept, so showPermissionDialog can close it before showing another.
     */
    private Dialog dialog;

    public static FloatWindowPermissionManager getInstance() {
        if (FloatWindowPermissionManager.instance == null) {
            synchronized (FloatWindowPermissionManager.class) {
                if (FloatWindowPermissionManager.instance == null) {
                    FloatWindowPermissionManager.instance = new FloatWindowPermissionManager();
                }
            }
        }
        return FloatWindowPermissionManager.instance;
    }

    /**
     * When permission is already granted, the float window is started and the callback is never
     * called. Mode 1 picks the standard dialog text.
     */
    public void requestPermission(final Context context, final PermissionCallback permissionCallback) {
        if (this.hasPermission(context)) {
            SelfStockFloatManager.startFloatWindow();
        }
        else {
            this.applyPermission2(context, permissionCallback, 1);
        }
    }

    /**
     * Mode 2 picks the frame-rate dialog text; when already granted, the window is updated instead
     * of started.
     */
    public void requestPermissionFps(final Context context, final PermissionCallback permissionCallback) {
        if (this.hasPermission(context)) {
            SelfStockFloatManager.updateFloatWindow();
        }
        else {
            this.applyPermission2(context, permissionCallback, 2);
        }
    }

    /**
     * Below M the checks run in a fixed order (MIUI, Meizu, Huawei, 360, Vivo), so the first ROM
     * match wins; with no match, the app-op check in AbstractPermissionUtils decides.
     */
    public boolean hasPermission(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (ProcessStatus.isMiui()) {
                return this.checkMiuiPermission(context);
            }
            if (ProcessStatus.isMeizu()) {
                return this.checkMeizuPermission(context);
            }
            if (ProcessStatus.isHuawei()) {
                return this.checkHuaweiPermission(context);
            }
            if (ProcessStatus.is360()) {
                return this.check360Permission(context);
            }
            if (ProcessStatus.isVivo()) {
                return FloatWindowPermissionHelper.canDrawOverlays(context);
            }
            return AbstractPermissionUtils.checkOverlayPermission(context);
        }
        else {
            return this.checkDefaultPermission(context);
        }
    }

    private boolean checkHuaweiPermission(final Context context) {
        return HuaweiPermissionUtils.checkPermission(context);
    }

    private boolean checkMiuiPermission(final Context context) {
        return MiuiPermissionUtils.checkPermission(context);
    }

    private boolean checkMeizuPermission(final Context context) {
        return MeizuPermissionUtils.checkPermission(context);
    }

    private boolean check360Permission(final Context context) {
        return Qihoo360PermissionUtils.checkPermission(context);
    }

    /**
     * Meizu and Vivo keep their own checks from M on; all others use the platform overlay check.
     */
    private boolean checkDefaultPermission(final Context context) {
        if (ProcessStatus.isMeizu()) {
            return this.checkMeizuPermission(context);
        }
        if (ProcessStatus.isVivo()) {
            return FloatWindowPermissionHelper.canDrawOverlays(context);
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Below M the order is Huawei, MIUI, Meizu, 360, which differs from hasPermission. Vivo has no
     * branch here and, like every device from M on, reaches applyDefaultPermission.
     */
    private void applyPermission2(final Context context, final PermissionCallback permissionCallback, final int mode) {
        AppLog.logInfo("floatwindow", "applyPermission()");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (ProcessStatus.isHuawei()) {
                this.applyHuaweiPermission(context, permissionCallback, mode);
            }
            else if (ProcessStatus.isMiui()) {
                this.applyMiuiPermission(context, permissionCallback, mode);
            }
            else if (ProcessStatus.isMeizu()) {
                this.applyMeizuPermission(context, permissionCallback, mode);
            }
            else if (ProcessStatus.is360()) {
                this.apply360Permission(context, permissionCallback, mode);
            }
            else {
                this.applyDefaultPermission(context, permissionCallback, mode);
            }
        }
        else {
            this.applyDefaultPermission(context, permissionCallback, mode);
        }
    }

    /**
     * If the user declines, this logs and sends 0. If they confirm, it sends 2 or 3 depending on
     * whether HuaweiPermissionUtils.applyPermission returned true. The callback runs from the
     * dialog button handler.
     */
    private void applyHuaweiPermission(final Context context, final PermissionCallback permissionCallback, final int mode) {
        this.showPermissionDialog(context, new ConfirmListener() {
            @Override
            public void confirmResult(final boolean confirmed) {
                if (confirmed) {
                    if (HuaweiPermissionUtils.applyPermission(context)) {
                        permissionCallback.onCallback(2);
                    }
                    else {
                        permissionCallback.onCallback(3);
                    }
                }
                else {
                    Log.e("PermissionManager", "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                    permissionCallback.onCallback(0);
                }
            }
        }, mode);
    }

    /**
     * Same flow as the Huawei path, using MiuiPermissionUtils.
     */
    private void applyMiuiPermission(final Context context, final PermissionCallback permissionCallback, final int mode) {
        this.showPermissionDialog(context, new ConfirmListener() {
            @Override
            public void confirmResult(final boolean confirmed) {
                if (confirmed) {
                    if (MiuiPermissionUtils.applyPermission(context)) {
                        permissionCallback.onCallback(2);
                    }
                    else {
                        permissionCallback.onCallback(3);
                    }
                }
                else {
                    Log.e("PermissionManager", "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                    permissionCallback.onCallback(0);
                }
            }
        }, mode);
    }

    /**
     * Same flow as the Huawei path, using MeizuPermissionUtils; applyDefaultPermission also routes
     * here.
     */
    private void applyMeizuPermission(final Context context, final PermissionCallback permissionCallback, final int mode) {
        this.showPermissionDialog(context, new ConfirmListener() {
            @Override
            public void confirmResult(final boolean confirmed) {
                if (confirmed) {
                    if (MeizuPermissionUtils.applyPermission(context)) {
                        permissionCallback.onCallback(2);
                    }
                    else {
                        permissionCallback.onCallback(3);
                    }
                }
                else {
                    Log.e("PermissionManager", "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                    permissionCallback.onCallback(0);
                }
            }
        }, mode);
    }

    /**
     * Same flow as the Huawei path, using Qihoo360PermissionUtils.
     */
    private void apply360Permission(final Context context, final PermissionCallback permissionCallback, final int mode) {
        this.showPermissionDialog(context, new ConfirmListener() {
            @Override
            public void confirmResult(final boolean confirmed) {
                if (confirmed) {
                    if (Qihoo360PermissionUtils.applyPermission(context)) {
                        permissionCallback.onCallback(2);
                    }
                    else {
                        permissionCallback.onCallback(3);
                    }
                }
                else {
                    Log.e("PermissionManager", "ROM:360, user manually refuse OVERLAY_PERMISSION");
                    permissionCallback.onCallback(0);
                }
            }
        }, mode);
    }

    /**
     * The Meizu test uses <= M, so Meizu on M itself still takes the Meizu path. Vivo below O
     * opens the Vivo page. Every other device goes through ProcessStatus.openOverlaySettings.
     */
    private void applyDefaultPermission(final Context context, final PermissionCallback permissionCallback, final int mode) {
        if (ProcessStatus.isMeizu() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            this.applyMeizuPermission(context, permissionCallback, mode);
        }
        else if (ProcessStatus.isVivo() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.applyFallbackPermission(context, permissionCallback, mode);
        }
        else {
            this.showPermissionDialog(context, confirmed -> notifyDefaultResult(context, permissionCallback, confirmed), mode);
        }
    }

    /**
     * Sends 0 when declined; after confirmation, sends 2 or 3 depending on whether the settings
     * page call returned true.
     */
    private static void notifyDefaultResult(final Context context, final PermissionCallback permissionCallback, final boolean confirmed) {
        if (confirmed) {
            if (ProcessStatus.openOverlaySettings(context)) {
                permissionCallback.onCallback(2);
            }
            else {
                permissionCallback.onCallback(3);
            }
        }
        else {
            permissionCallback.onCallback(0);
        }
    }

    private void applyFallbackPermission(final Context context, final PermissionCallback permissionCallback, final int mode) {
        this.showPermissionDialog(context, confirmed -> notifyFallbackResult(context, permissionCallback, confirmed), mode);
    }

    /**
     * The same mapping as notifyDefaultResult, with the Vivo permission page as the target.
     */
    private static void notifyFallbackResult(final Context context, final PermissionCallback permissionCallback, final boolean confirmed) {
        if (confirmed) {
            if (FloatWindowPermissionHelper.openVivoPermissionPage(context)) {
                permissionCallback.onCallback(2);
            }
            else {
                permissionCallback.onCallback(3);
            }
        }
        else {
            permissionCallback.onCallback(0);
        }
    }

    /**
     * Any dialog from this manager that is still showing is closed first, so at most one is on
     * screen.
     */
    private void showPermissionDialog(final Context context, final ConfirmListener confirmListener, final int mode) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        final String string = context.getResources().getString(R.string.floatwindow_permission_title);
        String s;
        // Mode 1 picks the standard text, 2 the frame-rate text, and any other value the common
        // text.
        if (1 == mode) {
            s = context.getResources().getString(R.string.floatwindow_permission_content);
        }
        else if (2 == mode) {
            s = context.getResources().getString(R.string.floatwindow_permission_content_fps);
        }
        else {
            s = context.getResources().getString(R.string.floatwindow_permission_content_common);
        }
        final String string2 = context.getResources().getString(R.string.floatwindow_permission_cancel_btn_text);
        final String string3 = context.getResources().getString(R.string.floatwindow_permission_ok_btn_text);
        // The builder is set non-cancelable, so the user is expected to answer through one of the
        // two buttons.
        this.dialog = AlertDialog2.newBuilder(context).setMessage(s).setMessageGravity(Gravity.START).setTitle(string).setPositiveButton(string3, (dialogInterface, which) -> onDialogConfirmed(confirmListener, dialogInterface, which)).setNegativeButton(string2, (dialogInterface, which) -> onDialogCancelled(confirmListener, dialogInterface, which)).setCancelable(false).show();
    }

    /**
     * The dialog is dismissed before the listener runs, so any screen the listener opens does not
     * sit under it. A null interface only skips the dismiss.
     */
    private static void onDialogConfirmed(final ConfirmListener confirmListener, final DialogInterface dialogInterface, final int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        confirmListener.confirmResult(true);
        BehaviorTracker.logPageToggle("tishi.qukaiqi", true);
    }

    /**
     * Mirrors onDialogConfirmed but reports false and logs the decline event.
     */
    private static void onDialogCancelled(final ConfirmListener confirmListener, final DialogInterface dialogInterface, final int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        confirmListener.confirmResult(false);
        BehaviorTracker.logPageToggle("tishi.bukaiqi", true);
    }

    /**
     * Codes sent by this class are 0 (declined), 2 (open call returned true) and 3 (it returned
     * false).
     */
    public interface PermissionCallback {
        void onCallback(final int code);
    }

    /**
     * Receives true from the positive button and false from the negative one.
     */
    public interface ConfirmListener {
        void confirmResult(final boolean confirmed);
    }
}
