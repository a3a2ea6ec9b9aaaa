/*
 * Expands "{}" placeholders in a pattern into a FormattedMessage, filling them from the arguments
 * left to right. A backslash before "{}" keeps the placeholder literal, and two backslashes print
 * one backslash followed by the argument. A trailing Throwable argument is split off as the
 * message's throwable. Arrays are printed element by element, with nested object arrays handled
 * recursively and cycles cut short.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class MessageFormatter {

    public static final FormattedMessage format(String messagePattern, Object arg) {
        return formatArray(messagePattern, new Object[]{arg});
    }

    public static final FormattedMessage format(String messagePattern, Object argA, Object argB) {
        return formatArray(messagePattern, new Object[]{argA, argB});
    }

    /**
     * Returns the last argument when it is a Throwable, otherwise null; a null or empty array
     * gives null.
     */
    static final Throwable getThrowableCandidate(Object[] argArray) {
        if ((argArray == null) || (argArray.length == 0)) {
            return null;
        }

        Object lastEntry = argArray[argArray.length - 1];
        if ((lastEntry instanceof Throwable)) {
            return (Throwable) lastEntry;
        }
        return null;
    }

    /**
     * Example: pattern "x {}" with a single Throwable e leaves no arguments, so the text stays "x
     * {}" and e becomes the throwable. With arguments 1 and e, it gives "x 1" and throwable e.
     */
    public static final FormattedMessage formatArray(String messagePattern, Object[] argArray) {
        Throwable throwableCandidate = getThrowableCandidate(argArray);
        Object[] args = argArray;
        if (throwableCandidate != null) {
            args = trimArgs(argArray);
        }
        return formatArray(messagePattern, args, throwableCandidate);
    }

    /**
     * Copies all but the last element. It is only reached with a non-empty array, because a
     * throwable candidate exists.
     */
    private static Object[] trimArgs(Object[] argArray) {
        if (argArray == null || argArray.length == 0) {
            throw new IllegalStateException("non-sensical empty or null argument array");
        }
        int trimmedLen = argArray.length - 1;
        Object trimmed[] = new Object[trimmedLen];
        System.arraycopy(argArray, 0, trimmed, 0, trimmedLen);
        return trimmed;
    }

    /**
     * This overload does not look for a throwable among the arguments, so a Throwable inside
     * argArray is printed like any other value.
     */
    public static final FormattedMessage formatArray(String messagePattern, Object[] argArray, Throwable throwable) {
        // A null pattern yields a null message, and a null argument array returns the pattern
        // unchanged without scanning it.
        if (messagePattern == null) {
            return new FormattedMessage(null, argArray, throwable);
        }
        if (argArray == null) {
            return new FormattedMessage(messagePattern);
        }
        // i is where copying resumes in the pattern, and L is the next argument index. Example: "a
        // {} b {}" with 1 and 2 gives "a 1 b 2". Extra arguments are ignored, and with only 1 the
        // result is "a 1 b {}".
        int i = 0;
        StringBuilder sbuf = new StringBuilder(messagePattern.length() + 50);

        int L = 0;
        for (L = 0; L < argArray.length; L++) {
            int j = messagePattern.indexOf("{}", i);
            if (j == -1) {
                // When the pattern has no placeholder at all, it is returned as is; otherwise the
                // unscanned tail is appended.
                if (i == 0) {
                    return new FormattedMessage(messagePattern, argArray, throwable);
                }
                sbuf.append(messagePattern, i, messagePattern.length());
                return new FormattedMessage(sbuf.toString(), argArray, throwable);
            }
            if (isEscaped(messagePattern, j)) {
                if (!isDoubleEscaped(messagePattern, j)) {
                    // Single escape: the backslash is dropped, "{" is emitted and scanning resumes
                    // at "}". L is decremented so the same argument fills the next placeholder.
                    // Example: \{} {} with 7 gives {} 7.
                    L--;
                    sbuf.append(messagePattern, i, j - 1);
                    sbuf.append('{');
                    i = j + 1;
                } else {
                    // Double escape: copying stops before the second backslash, so one backslash
                    // stays and the argument follows it. Example: \\{} with 7 gives \7.
                    sbuf.append(messagePattern, i, j - 1);

                    appendParameter(sbuf, argArray[L], new HashMap());
                    i = j + 2;
                }
            } else {
                sbuf.append(messagePattern, i, j);
                appendParameter(sbuf, argArray[L], new HashMap());
                i = j + 2;
            }
        }
        sbuf.append(messagePattern, i, messagePattern.length());
        return new FormattedMessage(sbuf.toString(), argArray, throwable);
    }

    static final boolean isEscaped(String messagePattern, int j) {
        if (j == 0) {
            return false;
        }
        return messagePattern.charAt(j - 1) == '\\';
    }

    /**
     * Only checked after isEscaped returned true, so true here means two backslashes directly
     * before the placeholder.
     */
    static final boolean isDoubleEscaped(String messagePattern, int j) {
        return ((j >= 2) && (messagePattern.charAt(j - 2) == '\\'));
    }

    /**
     * null prints "null", a non-array uses toString, and primitive arrays print as "[1, 2]". Any
     * other array is an Object array and is handled recursively.
     */
    private static void appendParameter(StringBuilder sbuf, Object o, Map<Object[], Object> seenMap) {
        if (o == null) {
            sbuf.append("null");
            return;
        }
        if (!o.getClass().isArray()) {
            safeAppend(sbuf, o);
        } else if ((o instanceof boolean[])) {
            appendBooleanArray(sbuf, (boolean[]) o);
        } else if ((o instanceof byte[])) {
            appendByteArray(sbuf, (byte[]) o);
        } else if ((o instanceof char[])) {
            appendCharArray(sbuf, (char[]) o);
        } else if ((o instanceof short[])) {
            appendShortArray(sbuf, (short[]) o);
        } else if ((o instanceof int[])) {
            appendIntArray(sbuf, (int[]) o);
        } else if ((o instanceof long[])) {
            appendLongArray(sbuf, (long[]) o);
        } else if ((o instanceof float[])) {
            appendFloatArray(sbuf, (float[]) o);
        } else if ((o instanceof double[])) {
            appendDoubleArray(sbuf, (double[]) o);
        } else {
            appendArray(sbuf, (Object[]) o, seenMap);
        }
    }

    /**
     * A toString that throws is reported through ErrorReporter with the class name, and "[FAILED
     * toString()]" is written in its place, so one bad argument doesn't abort the message.
     */
    private static void safeAppend(StringBuilder sbuf, Object o) {
        try {
            sbuf.append(o.toString());
        } catch (Throwable t) {
            ErrorReporter.report(": Failed toString() invocation on an object of type [" + o.getClass().getName() + "]", t);

            sbuf.append("[FAILED toString()]");
        }
    }

    /**
     * seenMap holds the arrays currently being printed, and since arrays don't override equals,
     * lookups match the same array object. An array reached inside itself prints "[...]": an
     * Object[] holding 1 and itself gives "[1, [...]]". The array is removed when done, so the
     * same array appearing twice side by side prints fully both times.
     */
    private static void appendArray(StringBuilder sbuf, Object[] a, Map<Object[], Object> seenMap) {
        sbuf.append('[');
        if (!seenMap.containsKey(a)) {
            seenMap.put(a, null);
            int len = a.length;
            for (int i = 0; i < len; i++) {
                appendParameter(sbuf, a[i], seenMap);
                if (i != len - 1) {
                    sbuf.append(", ");
                }
            }

            seenMap.remove(a);
        } else {
            sbuf.append("...");
        }
        sbuf.append(']');
    }

    /**
     * Each primitive helper prints its elements comma-separated inside brackets. For example, a
     * char array holding a and b prints as [a, b], without quotes.
     */
    private static void appendBooleanArray(StringBuilder sbuf, boolean[] a) {
        sbuf.append('[');
        int len = a.length;
        for (int i = 0; i < len; i++) {
            sbuf.append(a[i]);
            if (i != len - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(']');
    }

    private static void appendByteArray(StringBuilder sbuf, byte[] a) {
        sbuf.append('[');
        int len = a.length;
        for (int i = 0; i < len; i++) {
            sbuf.append(a[i]);
            if (i != len - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(']');
    }

    private static void appendCharArray(StringBuilder sbuf, char[] a) {
        sbuf.append('[');
        int len = a.length;
        for (int i = 0; i < len; i++) {
            sbuf.append(a[i]);
            if (i != len - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(']');
    }

    private static void appendShortArray(StringBuilder sbuf, short[] a) {
        sbuf.append('[');
        int len = a.length;
        for (int i = 0; i < len; i++) {
            sbuf.append(a[i]);
            if (i != len - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(']');
    }

    private static void appendIntArray(StringBuilder sbuf, int[] a) {
        sbuf.append('[');
        int len = a.length;
        for (int i = 0; i < len; i++) {
            sbuf.append(a[i]);
            if (i != len - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(']');
    }

    private static void appendLongArray(StringBuilder sbuf, long[] a) {
        sbuf.append('[');
        int len = a.length;
        for (int i = 0; i < len; i++) {
            sbuf.append(a[i]);
            if (i != len - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(']');
    }

    private static void appendFloatArray(StringBuilder sbuf, float[] a) {
        sbuf.append('[');
        int len = a.length;
        for (int i = 0; i < len; i++) {
            sbuf.append(a[i]);
            if (i != len - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(']');
    }

    private static void appendDoubleArray(StringBuilder sbuf, double[] a) {
        sbuf.append('[');
        int len = a.length;
        for (int i = 0; i < len; i++) {
            sbuf.append(a[i]);
            if (i != len - 1) {
                sbuf.append(", ");
            }
        }
        sbuf.append(']');
    }
}
