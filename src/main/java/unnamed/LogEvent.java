package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

/**
 * A log call made before the logging factory was ready: the logger it was made on, its level,
 * tag and first two arguments, and when and on which thread it was made. LoggerManager replays it
 * once the factory is attached.
 */
public class LogEvent {
    private final NamedLogger logger;
    private final Level level;
    private final String tag;
    private final Object firstArg;
    private final Object secondArg;
    private final long timeMillis;
    private final String threadName;

    public LogEvent(NamedLogger logger, Level level, String tag, Object firstArg, Object secondArg) {
        this.logger = logger;
        this.level = level;
        this.tag = tag;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.timeMillis = System.currentTimeMillis();
        this.threadName = Thread.currentThread().getName();
    }

    public NamedLogger getLogger() {
        return logger;
    }

    public Level getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public Object getFirstArg() {
        return firstArg;
    }

    public Object getSecondArg() {
        return secondArg;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public String getThreadName() {
        return threadName;
    }
}
