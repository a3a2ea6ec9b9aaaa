/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.utils.imageloader;

import android.widget.ImageView;

import java.io.IOException;
import java.util.Locale;

/** Image sources by scheme: "http://", "https://", "file://", "assets://", "drawable://". */
public interface ImageBase {

    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"),
        DRAWABLE("drawable"), UNKNOWN("");

        private final String scheme;
        private final String uriPrefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            this.uriPrefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s != UNKNOWN && s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        public String toUri(String path) {
            return uriPrefix + path;
        }

        /** The uri without this scheme's prefix. */
        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(uri + " has no scheme " + scheme);
            }
            return uri.substring(uriPrefix.length());
        }

        /** The uri without whatever scheme it has. */
        public static String cropScheme(String uri) {
            Scheme s = ofUri(uri);
            return s == UNKNOWN ? uri : s.crop(uri);
        }
    }

    void displayImage(String uri, ImageView imageView) throws IOException;
}
