/*
 * Service type supplying a timestamp as a long.
 */
package unnamed;

public interface ClockService extends CardInfoBase {
    long getTimestamp();
}
