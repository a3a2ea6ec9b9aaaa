package unnamed;

/**
 * Told of the passport SDK's socket connection events.
 */
public interface SocketListener {
}
