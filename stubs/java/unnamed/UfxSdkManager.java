package unnamed;

import android.content.Context;

/**
 * Stand-in for the UFX trade counter's native device-info SDK (a native library that no
 * registry serves): init records that the SDK is missing, the info parts stay null and the
 * error text says why, so the caller uses its fallback parts.
 */
public class UfxSdkManager {

    private static final UfxSdkManager INSTANCE = new UfxSdkManager();

    private String errorInfo;

    public static UfxSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        errorInfo = "UFX device info SDK is not available";
    }

    public String getFirstPart() {
        return null;
    }

    public String getSecondPart() {
        return null;
    }

    public String getType() {
        return null;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
