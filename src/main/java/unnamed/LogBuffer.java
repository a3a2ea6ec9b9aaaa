package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The factory LoggerProvider hands out while the real one is being set up: its loggers
 * (LoggerBinding) queue their calls until LoggerManager binds them and replays the queue.
 */
public class LogBuffer implements LoggerFactory {
    private final Map<String, LoggerBinding> bindings = new LinkedHashMap<>();
    private final Queue<LogEvent> queue = new ConcurrentLinkedQueue<>();

    @Override
    public synchronized NamedLogger getLogger(String tag) {
        LoggerBinding binding = bindings.get(tag);
        if (binding == null) {
            binding = new LoggerBinding(tag, queue);
            bindings.put(tag, binding);
        }
        return binding;
    }

    /** The level belongs to the real factory the loggers are bound to later. */
    @Override
    public void setLevel(Level level) {
    }

    public synchronized Collection<LoggerBinding> getBindings() {
        return new ArrayList<>(bindings.values());
    }

    public Queue<LogEvent> getQueue() {
        return queue;
    }
}
