/*
 * Discards every tag and message, so log calls have no effect.
 */
package unnamed;

public class PerfLog {

    public static void log(String tag, String msg) {
    }

}
