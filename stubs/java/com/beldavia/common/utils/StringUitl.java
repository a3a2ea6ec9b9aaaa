/* Stand-in for the account-opening SDK (com.beldavia.common, not served): only the members the app calls. */
package com.beldavia.common.utils;

/** String checks of the account-opening pages. */
public class StringUitl {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
