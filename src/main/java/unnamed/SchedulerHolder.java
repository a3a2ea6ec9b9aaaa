/*
 * Holds a one-thread scheduled executor, created at class load, plus a flag and a counter, all
 * private static fields.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SchedulerHolder {
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static boolean enabled = false;
    private static int counter = 0;
}
