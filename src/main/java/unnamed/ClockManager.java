/*
 * Lazily creates one shared ClockManager that reports the current time in milliseconds. It uses a
 * TimeProvider when one is held and the system clock otherwise, and LogEntry stamps new entries
 * through it.
 */
package unnamed;

/**
 * 时间管理
 */
public class ClockManager {
    private static ClockManager instance;
    private TimeProvider clock;

    public static ClockManager getInstance() {
        if (instance == null) {
            synchronized (ClockManager.class) {
                if (instance == null) {
                    instance = new ClockManager();
                }
            }
        }
        return instance;
    }

    public long getTimeMillis() {
        if (clock != null) {
            return clock.currentTimeMillis();
        }
        return System.currentTimeMillis();
    }
}
