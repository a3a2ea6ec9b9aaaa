package unnamed;

/**
 * Registry of the services the auth SDK hands to its plug-ins.
 */
public interface ServiceRegistry {
}
