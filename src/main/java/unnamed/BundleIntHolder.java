/*
 * Keeps an integer type and index plus a Bundle created on first use. Floats are written into the
 * Bundle, and ints are read back from it with a default of 0.
 */
package unnamed;

import android.os.Bundle;

/**
 * 持有类型值，并以 Bundle 存放附加参数。
 */
public class BundleIntHolder {

    private Bundle bundle;

    public int type;

    public int index;

    public BundleIntHolder(int type) {
        this.type = type;
    }

    public void putFloat(String key, float value) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putFloat(key, value);
    }

    public int getInt(String key) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return BundleUtils.getInt(bundle, key, 0);
    }
}
