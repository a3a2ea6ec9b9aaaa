/*
 * Runs Android runtime permission requests against whichever activity is in front and reports each
 * outcome once to a caller's listener. requestPermission and requestPermissions answer at once
 * with a grant when FingerprintSupport reports the permissions as already held. Otherwise
 * executeRequest gets a request code from RequestCodeRegistry with this singleton as the receiver,
 * and stores the listener and a rationale flag under that code. onRequestPermissionsResult later
 * looks both up by code, reports the combined result and removes them. The settings route
 * re-checks the grant itself when the user returns, and a granted READ_PHONE_STATE makes the
 * device identifiers be read again.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 完成动态权限申请
 *
 */
public class PermissionRequestManager implements PermissionResultListener {

    /**
     * Created lazily by getInstance under the class lock; all request state below lives in this
     * one object.
     */
    public static PermissionRequestManager instance;
    /**
     * Listeners keyed by request code from registerCallback; an entry is removed only when a
     * non-empty result arrives for its code.
     */
    private SparseArray<PermissionResultListener> callbacks = new SparseArray<PermissionResultListener>();
    /**
     * Rationale flag captured before launching each request, stored under the same code and passed
     * on as the listener's second argument.
     */
    private SparseBooleanArray rationaleFlags = new SparseBooleanArray();

    /**
     * Set true by checkHexinResumed when a Hexin activity is resuming at request time; only
     * onResume clears it, and only while no settings visit is pending.
     */
    private boolean isHexinResumed = false;
    /**
     * True from gotoAppDetailsForPermissions until its result callback runs, so onResume on return
     * from settings leaves isHexinResumed set.
     */
    private boolean gotoSettingsPending = false;

    public interface PermissionResultListener {


        /**
         * granted is true only when no permission was denied; the second flag is the stored
         * rationale flag, true on a custom-dialog cancel, and false when already held or after the
         * settings route.
         */
        void onPermissionRequestResult(boolean granted, boolean isUserCheckedNoTip);
    }


    public static synchronized PermissionRequestManager getInstance() {
        if (instance == null) {
            instance = new PermissionRequestManager();
        }

        return instance;
    }

    private PermissionRequestManager() {
    }


    /**
     * An empty permission or a null current activity is only logged, and the callback is never
     * called.
     */
    public void requestPermissionWithCustomDialog(final String permission, final PermissionResultListener callback, final String title, final String content, final String okString, final String cancelString, final OnClickListener cancelListener, final OnClickListener okListener) {
        if (TextUtils.isEmpty(permission)) {
            AppLog.logError("PermissionRequestManager", "requestPermissionWithCustomDialog() --> TextUtils.isEmpty(permission)");
            return;
        }

        final Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null) {
            AppLog.logError("PermissionRequestManager", "requestPermissionWithCustomDialog()-->activity == null");
            return;
        }

        // The dialog must be built on the main thread, so from any other thread it is posted and
        // this method returns before the dialog exists.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomDialog(permission, callback, title, content, okString, cancelString, cancelListener, okListener);
                }
            });
        } else {
            showCustomDialog(permission, callback, title, content, okString, cancelString, cancelListener, okListener);
        }
    }

    private void showCustomDialog(final String permission, final PermissionResultListener callback, final String title, final String content, final String okString, final String cancelString, final OnClickListener cancelListener, final OnClickListener okListener) {
        // Reads the current activity again at show time; if the factory returns null nothing is
        // shown and no callback is made.
        final CustomDialog dialog = DialogFactory.createWeituoConfirmDialog(MiddlewareProxy.getCurrentActivity(), title, content, okString, cancelString);
        if (dialog != null) {
            dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the real request before dismissing; the system result reaches
                    // callback later through onRequestPermissionsResult.
                    requestPermission(permission, callback);
                    dialog.dismiss();
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                }

            });
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // Cancel reports a denial with the second flag true without asking the
                        // system.
                        callback.onPermissionRequestResult(false, true);
                    }

                    dialog.dismiss();
                    if (cancelListener != null) {

                        cancelListener.onClick(v);
                    }
                }
            });
            dialog.show();
        }
    }


    /**
     * An empty permission is logged and returns without calling the callback.
     */
    public void requestPermission(String permission, PermissionResultListener callback) {
        if (TextUtils.isEmpty(permission)) {
            AppLog.logError("PermissionRequestManager", "requestPermission() --> TextUtils.isEmpty(permission)");
            return;
        }

        requestPermissions(new String[]{ permission }, callback);
    }


    /**
     * A null or empty array is logged and the callback is never called.
     */
    public void requestPermissions(String[] permissions, PermissionResultListener callback) {
        if (permissions == null || permissions.length == 0) {
            AppLog.logError("PermissionRequestManager", "requestPermission() --> permissions == null || permissions.length == 0");
            return;
        }




        // Already held: the callback runs synchronously with (true, false) and nothing is
        // recorded.
        if (FingerprintSupport.hasPermissions(permissions)) {

            if (callback != null) {
                callback.onPermissionRequestResult(true, false);
            }
        }
        else {

            // Checked with the same two lookups executeRequest uses, so the request is recorded
            // only when an activity existed to launch it.
            boolean hasActivity = MiddlewareProxy.getResumingActivity() != null || MiddlewareProxy.getCurrentActivity() != null;

            executeRequest(permissions, callback);


            if (hasActivity) {
                FingerprintSupport.recordRequest(permissions);
            }
        }
    }

    /**
     * Prefers the resuming activity, then the current one; with neither, the request is dropped
     * and the callback never runs.
     */
    private void executeRequest(String[] permissions, PermissionResultListener callback) {
        Activity curActivity = MiddlewareProxy.getResumingActivity();
        if (curActivity == null) {
            curActivity = MiddlewareProxy.getCurrentActivity();
        }
        if (curActivity == null) {
            AppLog.logError("PermissionRequestManager", "excuteReust() --> curActivity == null");
            return;
        }

        checkHexinResumed();

        // Evaluated before launching the request; the stored value is what the listener later
        // receives.
        boolean showRationale = FingerprintSupport.shouldShowRationale(curActivity, permissions);

        // Timed callbacks stamp their start time here, just before launch.
        if (callback instanceof TimedPermissionCallback) {
            ((TimedPermissionCallback) callback).markRequested();
        }
        // registerCallback runs first, so the listener is stored under the code before any result
        // can arrive.
        PermissionRequester.requestPermissions(curActivity, permissions, registerCallback(callback, showRationale));
    }


    /**
     * Same flow as requestPermissions with a caller-given activity; a null activity is only
     * checked after the grant check, so held permissions still succeed.
     */
    public void requestPermissionsInActivity(String[] permissions, PermissionResultListener callback, Activity curActivity) {
        if (permissions == null || permissions.length == 0) {
            AppLog.logError("PermissionRequestManager", "requestPermission() --> permissions == null || permissions.length == 0");
            return;
        }



        if (FingerprintSupport.hasPermissions(permissions)) {

            if (callback != null) {
                callback.onPermissionRequestResult(true, false);
            }
        }
        else {


            if (curActivity == null) {
                AppLog.logError("PermissionRequestManager", "excuteReust() --> curActivity == null");
                return;
            }

            boolean showRationale = FingerprintSupport.shouldShowRationale(curActivity, permissions);

            if (callback instanceof TimedPermissionCallback) {
                ((TimedPermissionCallback) callback).markRequested();
            }
            PermissionRequester.requestPermissions(curActivity, permissions, registerCallback(callback, showRationale));


            FingerprintSupport.recordRequest(permissions);
        }
    }

    /**
     * The registry routes results for the returned code back to this object; a null callback is
     * still stored and simply cleaned up later.
     */
    private int registerCallback(PermissionResultListener callback, boolean showRationale) {

        int requestCode = RequestCodeRegistry.INSTANCE.registerResultCallback(this);

        callbacks.put(requestCode, callback);
        rationaleFlags.put(requestCode, showRationale);
        return requestCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        AppLog.logInfoWithCaller("PermissionRequestManager", "onRequestPermissionResult(), grantResults=" + Arrays.toString(grantResults));
        // Empty arrays return without a callback and leave the stored entries in place.
        if (permissions.length == 0 || grantResults.length == 0) {


            return;
        }

        PermissionResultListener callback = this.callbacks.get(requestCode);

        if (callback instanceof TimedPermissionCallback) {
            ((TimedPermissionCallback) callback).markResponded();
        }

        // All or nothing: grantResults of {GRANTED, DENIED} gives false.
        boolean granted = true;
        for (int res : grantResults) {
            if (res == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }

        if (granted) {
            refreshHdInfoIfNeeded(permissions);
        }

        if (callback != null) {
            // SparseBooleanArray.get gives false for a code with no stored flag.
            callback.onPermissionRequestResult(granted, rationaleFlags.get(requestCode));
        }

        // Removed after the callback, so each code is served once.
        callbacks.remove(requestCode);
        rationaleFlags.delete(requestCode);
    }


    public boolean isHexinResumed() {
        return isHexinResumed;
    }



    /**
     * A null permission is caught by the empty check in gotoAppDetailsForPermissions.
     */
    public void gotoAppDetailsForPermission(String permission, final PermissionResultListener callback) {
        gotoAppDetailsForPermissions(new String[]{ permission }, callback);
    }

    public void gotoAppDetailsForPermissions(final String[] permissions, final PermissionResultListener callback) {
        // A null array or any empty element returns without calling the callback.
        if (permissions == null) {
            return;
        }

        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                AppLog.logError("PermissionRequestManager", "gotoAppDetailsForPermission()--> TextUtils.isEmpty(permission)");
                return;
            }
        }

        // Set before leaving for settings so the resume on return keeps isHexinResumed until the
        // result callback clears this flag.
        gotoSettingsPending = true;
        checkHexinResumed();

        ActivityResultListener2 resultCallback = new ActivityResultListener2() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {



                // The settings screen returns no grant results, so the grant is re-checked against
                // the application context; requestCode, resultCode and data are ignored.
                boolean granted = FingerprintSupport.arePermissionsGranted(HexinApplication.getHxApplication(), permissions);
                if (granted) {
                    PermissionRequestManager.getInstance().refreshHdInfoIfNeeded(permissions);
                }

                gotoSettingsPending = false;
                if (callback != null) {
                    callback.onPermissionRequestResult(granted, false);
                }
            }
        };
        // Opens the app-details screen under a registry code so the return is routed to
        // resultCallback.
        int requestCode = RequestCodeRegistry.INSTANCE.registerResultCallback(resultCallback);
        FingerprintSupport.openAppDetailsSettings(requestCode);
    }

    /**
     * Only ever sets the flag; clearing is left to onResume.
     */
    private void checkHexinResumed() {
        Activity resumingActivity = MiddlewareProxy.getResumingActivity();
        if (resumingActivity != null && resumingActivity instanceof Hexin) {
            isHexinResumed = true;
        }
    }

    /**
     * Clears the flag unless a settings visit is still pending.
     */
    public void onResume() {
        if (!gotoSettingsPending) {
            isHexinResumed = false;
        }
    }

    /**
     * Only a granted READ_PHONE_STATE triggers the identifier refresh.
     */
    private void refreshHdInfoIfNeeded(String[] permissions) {
        if (containsPhoneStatePermission(permissions)) {
            updateHdInfo();
        }
    }

    private boolean containsPhoneStatePermission(String[] permissions) {
        for (String permission : permissions) {
            if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: re-read system ids, clear the cached hd info, then getHdInfo to rebuild it,
     * logging the config before and after.
     */
    private void updateHdInfo() {
        AppLog.logInfoWithCaller("PermissionRequestManager", "updateHdInfo(), 更新前imei=" + MiddlewareProxy.getHangqingConfigManager().toString());
        MiddlewareProxy.getHangqingConfigManager().readSystemIds();
        MiddlewareProxy.clearHdInfo();
        MiddlewareProxy.getHdInfo();
        AppLog.logInfoWithCaller("PermissionRequestManager", "updateHdInfo(), 更新后imei=" + MiddlewareProxy.getHangqingConfigManager().toString());
    }

    /**
     * Reports the time between markRequested and markResponded along with the result.
     */
    public static abstract class TimedPermissionCallback implements PermissionResultListener {

        private long requestTime = 0;
        private long responseTime = 0;

        public void markRequested() {
            this.requestTime = SystemClock.elapsedRealtime();
        }

        public void markResponded() {
            this.responseTime = SystemClock.elapsedRealtime();
        }

        @Override
        public final void onPermissionRequestResult(boolean granted, boolean isUserCheckedNoTip) {
            // Delay stays 0 unless both stamps are set and the response is later; requested at
            // 1000 ms and answered at 3500 ms gives 2500.
            long delay = 0;
            if (requestTime > 0 && responseTime > requestTime) {
                delay = responseTime - requestTime;
            }
            onTimedResult(granted, isUserCheckedNoTip, delay);
        }

        public abstract void onTimedResult(boolean granted, boolean isUserCheckedNoTip, long responseDelay);
    }

    /**
     * As requestPermission; a TimedPermissionCallback also hears how long the answer took after
     * the request.
     */
    public void requestPermission2(String permission, final PermissionResultListener callback) {
        // Non-timed callbacks go straight through with no timing.
        if (!(callback instanceof TimedPermissionCallback)) {
            requestPermission(permission, callback);
            return;
        }
        // The wrapper below is not a TimedPermissionCallback, so executeRequest does not stamp
        // again; the wrapper stamps the response and forwards, and an already-held permission
        // gives a delay near zero.
        final TimedPermissionCallback timed = (TimedPermissionCallback) callback;
        timed.markRequested();
        requestPermission(permission, new PermissionResultListener() {
            @Override
            public void onPermissionRequestResult(boolean granted, boolean isUserCheckedNoTip) {
                timed.markResponded();
                timed.onPermissionRequestResult(granted, isUserCheckedNoTip);
            }
        });
    }
}
