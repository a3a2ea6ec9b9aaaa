/*
 * Receives every raw payload, with its topic, from ListenerRegistry.dispatchPayload.
 */
package unnamed;

public interface PayloadListener {
    void onPayload(String topic, byte[] payload);
}
