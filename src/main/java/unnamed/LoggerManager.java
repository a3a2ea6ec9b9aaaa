/*
 * Holds the single process-wide choice of which LoggerFactory serves real loggers, and connects
 * LoggerProvider's startup buffer to it. attachBuffer binds every binding in the buffer to a
 * logger from the current factory, then replays the buffered events in queue order. setFactory
 * repeats the binding step, so bindings follow a factory change. Until a factory is set, a
 * LevelLoggerFactory at Level.NULL is used.
 */
package unnamed;

import android.annotation.SuppressLint;

import com.zenvivo.android.middleware.logger.event.Level;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;

public class LoggerManager {
    private static LoggerManager INSTANCE = new LoggerManager();
    private LogBuffer buffer;
    private LoggerFactory activeFactory;
    private LoggerFactory defaultFactory;
    private SimpleDateFormat dateFormat;
    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    static {
        // Runs after INSTANCE is assigned, because static initialisers run in textual order, so
        // the defaults exist before getInstance can return the instance.
        INSTANCE.initialize();
    }

    @SuppressLint("SimpleDateFormat")
    void initialize(){
        activeFactory = null;
        defaultFactory = new LevelLoggerFactory(Level.NULL);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
    }


    /**
     * Keeps the buffer so later setFactory calls can rebind it, binds its loggers, then replays
     * its queue; it always reports success.
     */
    public boolean attachBuffer(LogBuffer buffer){
        this.buffer = buffer;
        attachLoggers(buffer);
        drainQueue(buffer.getQueue());
        return true;
    }

    private void attachLoggers(LogBuffer buffer){
        if(buffer == null){
            return;
        }

        for (LoggerBinding binding : buffer.getBindings()) {
            binding.bind(getFactory().getLogger(binding.getName()));
        }
    }

    /**
     * Polls until the queue returns null, so events added while draining are replayed too.
     */
    private void drainQueue(Queue<LogEvent> queue){
        if(queue == null){
            return;
        }

        LogEvent event = queue.poll();
        while(event != null){
            dispatch(event);
            event = queue.poll();
        }
    }



    /**
     * Each event goes to its own logger at its own level. The formatted time-and-thread string is
     * passed as the message, together with the event's tag and two arguments. Events at any other
     * level are dropped.
     */
    private void dispatch(LogEvent event){
        switch(event.getLevel()){
            case VERBOSE:
                event.getLogger().verbose(event.getTag(),formatEvent(event),event.getFirstArg(),event.getSecondArg());
                break;
            case DEBUG:
                event.getLogger().debug(event.getTag(), formatEvent(event) ,event.getFirstArg(),event.getSecondArg());
                break;
            case INFO:
                event.getLogger().info(event.getTag(),formatEvent(event) ,event.getFirstArg(),event.getSecondArg());
                break;
            case WARN:
                event.getLogger().warn(event.getTag(),formatEvent(event) ,event.getFirstArg(),event.getSecondArg());
                break;
            case ERROR:
                event.getLogger().error(event.getTag(),formatEvent(event) ,event.getFirstArg(),event.getSecondArg());
                break;
            default:
                break;
        }
    }

    /**
     * Builds a suffix made of a colon, the event time in the pattern yyyy-MM-dd HH:mm:ss SSS, and
     * the thread name in square brackets.
     */
    private String formatEvent(LogEvent event){
        return new StringBuffer()
                .append(":")
                .append(dateFormat.format(new Date(event.getTimeMillis())))
                .append("[")
                .append(event.getThreadName())
                .append("]").toString();
    }


    /**
     * Passing null falls back to the default factory. Any attached buffer's bindings are rebound
     * to loggers from whichever factory is now in effect.
     */
    public void setFactory(LoggerFactory factory) {
        this.activeFactory = factory;
        attachLoggers(buffer);
    }

    public LoggerFactory getFactory(){
        return this.activeFactory != null ? this.activeFactory : this.defaultFactory;
    }
}
