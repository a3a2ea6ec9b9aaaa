/*
 * Maps drawable names to resource ids with a default fallback, counts arrays with null counted as
 * 0, and encrypts or decrypts bytes in place with the shared AesCipher from SecretNative's key
 * holder.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.SecretNative;

public class ResourceCodecUtil {
    public final static AesCipher secretCipher = SecretNative.getInstance().getKeyHolder();

    /**
     * Numeric names, and names getIdentifier cannot find (it returns 0), both resolve to
     * qihuo_default.
     */
    private static int findDrawableId(String name) {
        if (NumberUtils.isDecimal(name)) {
            return R.drawable.qihuo_default;
        }
        int resId = HexinApplication.getHxApplication().getResources()
                .getIdentifier(name,
                        "drawable", HexinApplication.getHxApplication()
                                .getPackageName());
        if (resId == 0) {
            resId = R.drawable.qihuo_default;
        }
        return resId;
    }
    /**
     * An empty or null name looks up qihuo_default itself.
     */
    public static int getDrawableIdOrDefault(String name) {

        if (!TextUtils.isEmpty(name)) {
            return findDrawableId(name);
        }
        return findDrawableId("qihuo_default");

    }

    public static int countItems(Object[] items) {
        return items != null ? items.length : 0;
    }



    //原地解密字节并转为字符串
    public static String decrypt(byte[] encrypted) {
        if (encrypted != null) {
            // Overwrites the caller's array, which holds the plaintext afterwards; the string uses
            // the platform default charset, matching getBytes in encrypt.
            secretCipher.process(encrypted, 0, encrypted.length, false);
            return new String(encrypted);
        }
        return null;
    }

    //将字符串加密为字节
    public static byte[] encrypt(String text) {
        if (text != null) {
            byte[] data = text.getBytes();
            secretCipher.process(data, 0, data.length, true);
            return data;
        }
        return null;
    }
}
