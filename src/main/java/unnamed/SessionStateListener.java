/*
 * Notified by PushSession on each setState call and on connect timeout.
 */
package unnamed;

public interface SessionStateListener {
    void onStateChanged(PushSession session, int state);
}
