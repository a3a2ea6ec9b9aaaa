/*
 * Creates a new FileLogCache for the given file on every call.
 */
package unnamed;

import java.io.File;

/**
 * 创建LoggerCache
 */
public class DefaultLogCacheFactory implements LogCacheFactory{

    @Override
    public LogCache createCache(File cacheFile) {

        return new FileLogCache(cacheFile);
    }
}
