/*
 * Callback interface through which a PushResponse is handed to its consumer.
 */
package unnamed;

public interface MessageListener {
    void onMessage(PushResponse resp);
}
