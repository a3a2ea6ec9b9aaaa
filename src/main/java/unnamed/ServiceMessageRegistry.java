package unnamed;

/**
 * Where the auth SDK registers the server-state parameters it watches.
 */
public interface ServiceMessageRegistry {
    void addObserver(AuthParam param);
}
