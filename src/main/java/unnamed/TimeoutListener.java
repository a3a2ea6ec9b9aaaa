/*
 * Accepts a timeout value given as a long.
 */
package unnamed;

public interface TimeoutListener {
    void setTimeout(long timeout);
}
