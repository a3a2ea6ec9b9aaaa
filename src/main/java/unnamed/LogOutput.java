package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

/**
 * Where a named logger writes a message of a level (Logcat on Android, a stream elsewhere).
 */
public interface LogOutput {
    void log(Level level, String fqcn, FormattedMessage message);
}
