/*
 * Creates and caches one AndroidNameLogger per tag, with all of them sharing a single level. Both
 * methods lock the factory, so logger creation and level changes don't interleave.
 */
package unnamed;

import com.zenvivo.android.middleware.logger.core.AndroidNameLogger;
import com.zenvivo.android.middleware.logger.event.Level;

import java.util.HashMap;
import java.util.Map;

public class LevelLoggerFactory implements LoggerFactory {
    private Map<String, AndroidNameLogger> loggers;
    private Level level;

    public LevelLoggerFactory(Level level) {
        this.level = level;
        loggers = new HashMap<>();
    }

    @Override
    public synchronized NamedLogger getLogger(String tag) {
        AndroidNameLogger logger = loggers.get(tag);
        // A tag seen for the first time gets a logger set to the factory's current level. Later
        // calls with the same tag return that same object.
        if (logger == null) {
            logger = new AndroidNameLogger(tag);
            logger.setLevel(level);
            loggers.put(tag, logger);
        }
        return logger;
    }

    @Override
    public synchronized void setLevel(Level level) {
        this.level = level;
        if (loggers != null && loggers.size() > 0) {
            for (AndroidNameLogger logger : loggers.values()) {
                logger.setLevel(level);
            }
        }
    }
}
