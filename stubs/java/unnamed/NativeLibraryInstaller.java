/*
 * Stand-in for the hot-patch library (Tencent Tinker, not served) under the name the app calls.
 * Patching is off in this build (tinkerFlags 0): no patch is ever loaded or applied.
 */
package unnamed;

import android.content.Context;

/** The library's patched native library installer: there are no patched libraries to install. */
public class NativeLibraryInstaller {
    public static boolean install(Context context, String abi) {
        return false;
    }
}
