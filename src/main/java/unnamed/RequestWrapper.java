package unnamed;

/**
 * Wraps the auth SDK's request client for the pages that send passport requests.
 */
public interface RequestWrapper {
}
