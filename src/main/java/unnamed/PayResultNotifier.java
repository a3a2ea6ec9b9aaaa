/*
 * Keeps one process-wide list of success callbacks. notifyPaySuccess runs each callback that is
 * registered at that moment, on the caller's thread.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the pages waiting for a WeChat payment (WXPayEntryActivity's result) that it succeeded.
 */
public class PayResultNotifier {

    private static final PayResultNotifier INSTANCE = new PayResultNotifier();

    /**
     * Iteration walks a snapshot, so a callback may remove itself while it is being notified.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static PayResultNotifier getInstance() {
        return INSTANCE;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void notifyPaySuccess() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
