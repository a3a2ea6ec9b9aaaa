package unnamed;

/**
 * The app information copied into each ELK record, and the factory of the record caches.
 */
public interface AppInfoConfig {
    LogCacheFactory createLogInfo();
}
