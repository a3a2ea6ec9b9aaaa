package unnamed;

public final class ServiceLocator {

    /**
     * Holds one process-wide registry; each setRegistry call replaces the previous one.
     */
    private static ServiceRegistry registry;

    public static void setRegistry(ServiceRegistry registry) {
        ServiceLocator.registry = registry;
    }
}
