/*
 * Stand-in for the hot-patch library (Tencent Tinker, not served) under the name the app calls.
 * Patching is off in this build (tinkerFlags 0): no patch is ever loaded or applied.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/** The library's loaded-state holder (Tinker.with): enabled once installed with patching on. */
public class TinkerStatus {
    private static volatile TinkerStatus instance;
    private volatile boolean enabled;

    public static TinkerStatus get(Context context) {
        if (instance == null) {
            synchronized (TinkerStatus.class) {
                if (instance == null) {
                    instance = new TinkerStatus();
                }
            }
        }
        return instance;
    }

    public static TinkerStatus getInstance(Context context) {
        return get(context);
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** No patch is loaded by this stand-in. */
    public boolean isLoaded() {
        return false;
    }
}
