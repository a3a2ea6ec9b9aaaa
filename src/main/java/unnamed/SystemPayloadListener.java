/*
 * Receives payloads from ListenerRegistry.dispatchPayload, but only for its one system topic.
 */
package unnamed;

public interface SystemPayloadListener {
    void onPayload(String topic, byte[] payload);
}
