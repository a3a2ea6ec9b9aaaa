/*
 * Returns the leading run of ASCII letters of a symbol with a trailing "LX" removed, and returns
 * the input unchanged when it starts with no letter.
 */
package unnamed;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public class SymbolUtils {
    public SymbolUtils() {
    }

    @NotNull
    public static String extractLetterPrefix(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        char[] charArray = symbol.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char ch : charArray) {
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                sb.append(ch);
            } else {
                break;
            }
        }
        String queryWord = sb.toString();
        if (queryWord.isEmpty()) {
            return symbol;
        }
        // Examples: "ALX01" gives "A", and "LX01" keeps "LX" because stripping would leave
        // nothing. The check is case-sensitive, so "alx" stays as it is.
        if (queryWord.endsWith("LX")) {
            queryWord = queryWord.substring(0, queryWord.length() - 2);
            if (queryWord.isEmpty()) {
                queryWord = sb.toString();
            }
        }
        return queryWord;
    }
}
