/*
 * Names the day and night themes and turns a stored int back into one of them. fromValue() returns
 * DAY for any value other than 0 or 1, such as 2 or -1, instead of returning null.
 */
package com.common.library.skin;

/**
 * Definition of day and night theme .
 */
public enum SkinTheme {

    DAY(0), NIGHT(1);

    private int value;

    SkinTheme(int value) {
        this.value = value;
    }

    public static SkinTheme fromValue(int value) {
        for (SkinTheme theme : SkinTheme.values()) {
            if (theme.value == value) {
                return theme;
            }
        }
        return SkinTheme.DAY;
    }
}
