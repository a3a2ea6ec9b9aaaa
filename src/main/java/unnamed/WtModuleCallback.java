package unnamed;

/**
 * What the native trade module asks of the Java side: bytes to send on, bytes received, and
 * configuration values by type.
 */
public interface WtModuleCallback {
    void send(byte[] data);

    void onReceive(byte[] bytes);

    String query(String type);
}
