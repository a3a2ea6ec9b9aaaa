package unnamed;

/**
 * The registry of services an AuthSdk hands to ServiceLocator; it has no members of its own.
 */
public interface ServiceRegistry {
}
