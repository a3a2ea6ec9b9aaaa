package unnamed;

import android.content.Context;

/**
 * Stand-in for the JSD trade counter's native device-info collection (a native library that no
 * registry serves): no info can be collected, so the result is null.
 */
public class JsdInfoCollector {

    public static String collectInfo(Context context) {
        return null;
    }
}
