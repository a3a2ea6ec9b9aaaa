/*
 * Stand-in for the hot-patch library (Tencent Tinker, not served) under the name the app calls.
 * Patching is off in this build (tinkerFlags 0): no patch is ever loaded or applied.
 */
package unnamed;

import android.content.Context;

/** The library's upgrade retry (UpgradePatchRetry): no patch is applied, so none waits for a retry. */
public class UpgradeRetryConfig {
    private static final UpgradeRetryConfig INSTANCE = new UpgradeRetryConfig();
    private volatile boolean enabled;

    public static UpgradeRetryConfig get(Context context) {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRetryPending() {
        return false;
    }
}
