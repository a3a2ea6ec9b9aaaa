package unnamed;

/**
 * Common type of the services the auth SDK registers in its ServiceManager.
 */
public interface CardInfoBase {
}
