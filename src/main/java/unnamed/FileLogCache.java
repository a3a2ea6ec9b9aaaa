/*
 * A LogCache backed by a file whose JSON entries are parsed back through LogEntry.fromJson.
 */
package unnamed;

import java.io.File;

/**
 * 文件日志缓存
 */
public class FileLogCache extends LogCache {

    public FileLogCache(File cacheFile) {
        super(cacheFile);
    }

    @Override
    protected BaseLogInfo parseEntry(String json) {
        return LogEntry.fromJson(json);
    }
}
