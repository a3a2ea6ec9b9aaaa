package unnamed;

/**
 * A client of the passport SDK that sends a request and receives its response.
 */
public interface AuthClient {
}
