package unnamed;

import android.content.Context;

/**
 * Stand-in for the CTP trade API's native system-info collection (a native library that no
 * registry serves). Without the library the collection fails as a missing native method does,
 * and the caller falls back to its preset info asset.
 */
public class CtpInfoCollector {

    public static byte[] collectInfo(Context context) {
        throw new UnsatisfiedLinkError("CTP system info collection library is not available");
    }
}
