/*
 * Single callback told, as a boolean, whether scrolling is in progress.
 */
package unnamed;

public interface ScrollStatusListener {
    void notifyScrollStatusChanged(boolean scrolling);
}
