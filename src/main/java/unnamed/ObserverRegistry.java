/*
 * Holds one lazily created registry that keeps a list of listeners and a running flag, and reset()
 * clears both together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ObserverRegistry {

    private static ObserverRegistry instance;

    public static int level = 2;

    private boolean running = false;
    private List<Event> listeners;

    private ObserverRegistry() {
        this.listeners = new ArrayList<>();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ObserverRegistry getInstance() {
        if (instance == null) {
            instance = new ObserverRegistry();
        }
        return instance;
    }

    private void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Sets running back to false and empties the listener list.
     */
    public void reset() {
        running = false;
        clearListeners();
    }

    public interface Listener {
        void onEvent(Event event);
    }

    public interface Event {

    }
}
