package unnamed;

import android.icu.text.Transliterator;

/**
 * Turns Chinese characters into their pinyin (Latin letters, no tone marks) so names sort by
 * pronunciation; other characters are kept. Each converted character is followed by separator.
 */
public class TextConverter {
    private static Transliterator transliterator;

    public static synchronized String convert(String text, String separator) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                sb.append(transliterator.transliterate(String.valueOf(c)).trim()).append(separator);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
