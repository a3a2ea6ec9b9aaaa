package unnamed;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import com.evtanix.plat.android.HexinApplication;

import java.util.List;
import java.util.Locale;

/**
 * The app process's state for the floating windows (foreground, screen on, whether the floating
 * quote window may run and has a window to lay out) and the phone maker, whose overlay
 * permission screens differ.
 */
public class ProcessStatus {

    /** Whether this app's process is the foreground one. */
    public static boolean isForeground() {
        Context context = HexinApplication.getHxApplication();
        ActivityManager am = context == null ? null
                : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isForegroundMode() {
        return isForeground();
    }

    /** In the foreground with the screen on. */
    public static boolean isForegroundVisible() {
        Context context = HexinApplication.getHxApplication();
        PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return isForeground() && pm != null && pm.isInteractive();
    }

    /** The floating quote window is switched on and may be drawn. */
    public static boolean canRun() {
        return SelfStockFloatManager.isFloatWindowAllowed();
    }

    /** A floating window is showing, so its layout follows screen changes. */
    public static boolean needsWindowRelayout() {
        return FloatWindowManager.getSmallWindow() != null || FloatWindowManager.getBigWindow() != null;
    }

    /** Opens the system screen that grants drawing over other apps; false when there is none. */
    public static boolean openOverlaySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isMiui() {
        return maker().contains("xiaomi");
    }

    public static boolean isMeizu() {
        return maker().contains("meizu");
    }

    public static boolean isHuawei() {
        return maker().contains("huawei") || maker().contains("honor");
    }

    public static boolean is360() {
        return maker().contains("360") || maker().contains("qiku");
    }

    public static boolean isVivo() {
        return maker().contains("vivo");
    }

    private static String maker() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }
}
