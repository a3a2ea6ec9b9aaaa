/*
 * Listener receiving a session sequence and socket status, implemented by AMConnectionManager.
 */
package unnamed;

public interface StatusListener3 {
    public void onStatusChanged(int sessionSeq, int socketStatus);
}
