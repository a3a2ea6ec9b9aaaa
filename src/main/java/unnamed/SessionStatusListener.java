/*
 * Callback that Session.setSessionStatus invokes with the session and its new status.
 */
package unnamed;

public interface SessionStatusListener {
    public void onSessionStatusChanged(Session conn, int status);
}
