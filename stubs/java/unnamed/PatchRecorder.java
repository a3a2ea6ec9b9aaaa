/*
 * Stand-in for the hot-patch library (Tencent Tinker, not served) under the name the app calls.
 * Patching is off in this build (tinkerFlags 0): no patch is ever loaded or applied.
 */
package unnamed;

import android.content.Context;

/** The library's step after a patch result (ends the patch service process): there is none here. */
public class PatchRecorder {
    public static void record(Context context) {
    }
}
