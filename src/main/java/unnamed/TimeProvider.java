/*
 * Source of the current time in milliseconds, consulted by ClockManager when present.
 */
package unnamed;

public interface TimeProvider {
    long currentTimeMillis();
}
