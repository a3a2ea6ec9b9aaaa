package unnamed;

import java.io.File;

/**
 * Creates the cache of ELK records kept in a file.
 */
public interface LogCacheFactory {
    LogCache createCache(File cacheFile);
}
