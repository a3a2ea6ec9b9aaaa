/*
 * Opens the system page where this app can be added to the MIUI hidden-apps list, passing the
 * app's package name and label as extras. openHiddenAppsConfig first tries the action intent, then
 * falls back to two explicit powerkeeper activities in a fixed order. startPowerKeeperActivity
 * launches a component only when it resolves, and reports whether the launch went through so the
 * next name can be tried. isMiuiAtLeastV4 gates on the version that OsJudgement reports.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evtanix.plat.android.HexinApplication;

/**
 * Miui 隐藏应用相关功能，跳转到设置
 */
public class MiuiHiddenAppsSettings {
    /**
     * Non-MIUI devices fail here because getMiuiVersion then reports -1, and so does a device
     * whose version code was never read.
     */
    public static boolean isMiuiAtLeastV4() {
        return OsJudgement.isMiuiOs()
                && OsJudgement.getMiuiVersion() >= 4;
    }

    /**
     * Resolving before starting skips absent components without an exception; a launch that still
     * throws is logged and reported as false.
     */
    private static boolean startPowerKeeperActivity(Context context, String powerKeeperActivityName) {
        Intent powerKeeperIntent = new Intent();
        powerKeeperIntent.setComponent(new ComponentName("com.miui.powerkeeper", powerKeeperActivityName));
        powerKeeperIntent.putExtra("package_name", HexinApplication.getHxApplication().getPackageName());
        powerKeeperIntent.putExtra("package_label", HexinApplication.APP_NAME);
        if (context.getPackageManager().resolveActivity(powerKeeperIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                context.startActivity(powerKeeperIntent);
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 跳转到小米的隐藏应用设置页面（action：HIDDEN_APPS_CONFIG_ACTIVITY），
     * 无法跳转时改为打开 powerkeeper 的隐藏应用页面。
     * @param context
     */
    public static void openHiddenAppsConfig(Context context) {
        Intent addPackageToListIntent = new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
        addPackageToListIntent.putExtra("package_name", HexinApplication.getHxApplication().getPackageName());
        addPackageToListIntent.putExtra("package_label", HexinApplication.APP_NAME);
        // 如果不能解析，直接到powerkeeper解析
        if (context.getPackageManager().resolveActivity(addPackageToListIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            // 如果启动失败,依次尝试powerkeeper的两个页面
            try {
                context.startActivity(addPackageToListIntent);
            } catch (Exception exception) {
                exception.printStackTrace();
                // The second class name is tried only when the first one cannot be resolved or
                // started.
                if (!startPowerKeeperActivity(context, "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity")) {
                    startPowerKeeperActivity(context, "com.miui.powerkeeper.ui.appscontainer.HiddenAppsContainerManagementActivity");
                }
            }
        } else {
            // Reached when no activity handles the action, so the same two-step fallback runs
            // without a first attempt.
            if (!startPowerKeeperActivity(context, "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity")) {
                startPowerKeeperActivity(context, "com.miui.powerkeeper.ui.appscontainer.HiddenAppsContainerManagementActivity");
            }
        }
    }
}
