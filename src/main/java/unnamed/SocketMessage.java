package unnamed;

/**
 * A message the passport SDK sends over the quote server's connection.
 */
public interface SocketMessage {
}
