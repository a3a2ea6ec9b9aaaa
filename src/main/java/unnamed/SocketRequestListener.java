package unnamed;

/**
 * Told of the JSON messages that the passport SDK's socket requests bring back.
 */
public interface SocketRequestListener {
}
