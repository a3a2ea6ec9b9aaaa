/* Stand-in for the LZQH account-opening SDK's cookie helper (not served): no cookies are saved, so none are restored. */
package unnamed;

import android.content.Context;

public class CookieUtil {
    public static void restoreCookies(Context context, String cacheDir) {
    }
}
