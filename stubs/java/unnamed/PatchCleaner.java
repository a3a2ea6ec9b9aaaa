/*
 * Stand-in for the hot-patch library (Tencent Tinker, not served) under the name the app calls.
 * Patching is off in this build (tinkerFlags 0): no patch is ever loaded or applied.
 */
package unnamed;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

/** The library's patch cleaner (TinkerApplicationHelper.cleanPatch): removes the patch folder. */
public class PatchCleaner {
    public static void clean(ApplicationLike applicationLike) {
        if (applicationLike != null) {
            SharePatchFileUtil.deleteDir(SharePatchFileUtil.getPatchDirectory(applicationLike.getApplication()));
        }
    }
}
