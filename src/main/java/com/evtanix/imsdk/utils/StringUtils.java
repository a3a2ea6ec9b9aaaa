/*
 * Holds a null-or-empty check for strings; the class has no instances.
 */
package com.evtanix.imsdk.utils;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
