package unnamed;

import com.zenvivo.android.middleware.logger.event.Level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The factory LoggerProvider hands out while logging starts: one LoggerBinding per tag, all
 * queueing into one queue that LoggerManager replays once the real factory is attached.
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

    /**
     * The level belongs to the real factory; while buffering there is none to set it on.
     */
    @Override
    public void setLevel(Level level) {
    }

    public synchronized List<LoggerBinding> getBindings() {
        return new ArrayList<>(bindings.values());
    }

    public Queue<LogEvent> getQueue() {
        return queue;
    }
}
