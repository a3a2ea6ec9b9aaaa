/*
 * Contract for handing out tagged loggers and setting the level they log at.
 */
package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

public interface LoggerFactory {
    NamedLogger getLogger(String tag);

    void setLevel(Level level);
}
