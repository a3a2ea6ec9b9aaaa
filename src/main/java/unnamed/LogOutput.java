package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

/**
 * Where a named logger writes its formatted messages (Logcat, a stream).
 */
public interface LogOutput {
    void log(Level level, String fqcn, FormattedMessage message);
}
