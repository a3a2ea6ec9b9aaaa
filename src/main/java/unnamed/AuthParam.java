package unnamed;

/**
 * A server-state parameter the auth SDK watches, named by its key.
 */
public interface AuthParam {
}
