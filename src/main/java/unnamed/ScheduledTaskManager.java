package unnamed;

import android.os.Handler;

/**
 * Keeps the main screen's handler that scheduled work is run on; Hexin hands it over on message
 * 32.
 */
public class ScheduledTaskManager {

    private static final ScheduledTaskManager INSTANCE = new ScheduledTaskManager();

    private volatile Handler handler;

    public static ScheduledTaskManager getInstance() {
        return INSTANCE;
    }

    public void schedule(Handler handler) {
        this.handler = handler;
    }
}
