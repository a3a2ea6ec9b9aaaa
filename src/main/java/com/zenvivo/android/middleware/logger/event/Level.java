package com.zenvivo.android.middleware.logger.event;

/**
 * Log levels in rising order; a logger set to a level writes that level and the ones above it.
 * The values are android.util.Log's priorities; NULL is above every level, so it writes nothing.
 */
public enum Level {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    NULL(Integer.MAX_VALUE);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
