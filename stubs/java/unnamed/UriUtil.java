/* Stand-in for the LZQH account-opening SDK's URI helper (not served): the file path of a picked picture. */
package unnamed;

import android.app.Activity;
import android.net.Uri;

public class UriUtil {
    /** The path of a file URI; null for other URIs. */
    public static String getPath(Activity activity, Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }
}
