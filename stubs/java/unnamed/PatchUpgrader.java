/*
 * Stand-in for the hot-patch library (Tencent Tinker, not served) under the name the app calls.
 * Patching is off in this build (tinkerFlags 0): no patch is ever loaded or applied.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

/**
 * The library's installer (TinkerInstaller): install marks it enabled when the application's
 * tinker flags are not 0; upgrade cannot apply a patch here, so it reports a failed result to the
 * result service that was installed.
 */
public class PatchUpgrader {
    private static Class<? extends DefaultTinkerResultService> resultServiceClass;

    public static void install(ApplicationLike applicationLike) {
        TinkerStatus.get(applicationLike.getApplication()).setEnabled(applicationLike.getTinkerFlags() != 0);
    }

    public static void install(ApplicationLike applicationLike, BaseLoadReporter loadReporter, Object patchReporter,
                               Object patchListener, Class<? extends DefaultTinkerResultService> serviceClass,
                               DefaultUpgradeLink upgradeLink) {
        resultServiceClass = serviceClass;
        install(applicationLike);
    }

    public static void upgrade(Context context, String patchPath) {
        if (resultServiceClass == null || context == null) {
            return;
        }
        PatchResult result = new PatchResult();
        result.isSuccess = false;
        result.rawPatchFilePath = patchPath;
        Intent intent = new Intent(context, resultServiceClass);
        intent.putExtra(DefaultTinkerResultService.RESULT_EXTRA, result);
        context.startService(intent);
    }
}
