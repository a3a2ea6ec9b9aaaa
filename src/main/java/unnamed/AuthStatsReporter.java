package unnamed;

/**
 * Receives the auth SDK's statistics events.
 */
public interface AuthStatsReporter {
}
