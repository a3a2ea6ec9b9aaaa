package unnamed;

import android.text.TextUtils;

/**
 * Fills a configured page address with a value: into its "%s" when it has one, else as the
 * query of the address.
 */
public class UrlHelper {
    public static String formatUrl(String url, String value) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String text = value == null ? "" : value;
        if (url.contains("%s")) {
            return url.replace("%s", text);
        }
        if (TextUtils.isEmpty(text)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + text;
    }
}
