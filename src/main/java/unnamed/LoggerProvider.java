/*
 * Static entry point for loggers that sets up logging on first use. state moves from 0 (untouched)
 * to 1 (initialising), then to 3 once LoggerManager accepts the buffer, or to 2 if it refuses. In
 * state 1 callers receive the buffer itself as their factory. After that they get LoggerManager's
 * current factory, except that state 2 makes getFactory, and so getLogger and setLevel, throw.
 */
package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

public class LoggerProvider {
    private LoggerProvider() {
    }

    /**
     * volatile so that threads outside the lock see each state change.
     */
    static volatile int state = 0;
    static final LogBuffer buffer = new LogBuffer();
    public static NamedLogger getLogger(String tag) {
        LoggerFactory factory = getFactory();
        return factory.getLogger(tag);
    }

    public static void setLevel(Level level) {
        LoggerFactory factory = getFactory();
        factory.setLevel(level);
    }

    private static final void initialize() {
        detectState();

        if(state == 3){
            onReady();
        }
    }

    private static final void detectState(){
        if(LoggerManager.getInstance().attachBuffer(buffer)){
            state  = 3;
        }else{
            state = 2;
        }
    }

    public static LoggerFactory getFactory() {
        if (state == 0) {
            // Double-checked: only the first caller runs initialize. A call that re-enters from
            // the same thread during initialize finds state 1 and gets the buffer.
            synchronized (LoggerProvider.class) {
                if (state == 0) {
                    state = 1;
                    initialize();
                }
            }
        }

        switch (state) {
            case 3:
                return LoggerManager.getInstance().getFactory();
            case 2:
                throw new IllegalStateException(" LoggerFactory performInitialization error ");
            case 1:
                return buffer;
            default:
                throw new IllegalStateException("Unreachable code");
        }
    }

    private static final void onReady(){

    }
}
