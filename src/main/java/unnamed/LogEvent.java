package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

/**
 * A log call made before the logger factory was ready, kept by LogBuffer to be replayed through
 * its LoggerBinding: the level, tag, time and thread of the call, the message as first argument
 * and the call's arguments (one object, an array or a throwable) as second.
 */
public class LogEvent {
    private final Level level;
    private final LoggerBinding logger;
    private final String tag;
    private final Object firstArg;
    private final Object secondArg;
    private final long timeMillis = System.currentTimeMillis();
    private final String threadName = Thread.currentThread().getName();

    public LogEvent(Level level, LoggerBinding logger, String tag, Object firstArg, Object secondArg) {
        this.level = level;
        this.logger = logger;
        this.tag = tag;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public Level getLevel() {
        return level;
    }

    public NamedLogger getLogger() {
        return logger;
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
