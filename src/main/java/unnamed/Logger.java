/*
 * Prints exception stack traces only while the global DEBUG flag is on.
 */
package unnamed;

public class Logger {

    public static boolean DEBUG = false;

    public static void printIfDebug(Exception e) {
        if (DEBUG && e != null) {
            e.printStackTrace();
        }
    }

}
