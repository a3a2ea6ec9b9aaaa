/*
 * Receives a PushSession's status codes through onStatus and its data through onData.
 */
package unnamed;

public interface SessionDataListener {
    void onStatus(int status);

    void onData(byte[] data, int seq, int mid, int type);
}
