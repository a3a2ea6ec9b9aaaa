/*
 * Keeps a list of Callback listeners and calls each one's onEvent, in the order they were added,
 * when notifyCallbacks runs. getInstance lazily creates a shared registry on its first call and
 * returns that same registry afterwards.
 */
package unnamed;

import java.util.ArrayList;

public class CallbackRegistry {

    private ArrayList<Callback> callbacks = new ArrayList<>();

    private static CallbackRegistry instance;

    public void addCallback(Callback callback) {
        // Null callbacks and callbacks already in the list (compared by equals) are ignored, so
        // one listener is called once per event.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void notifyCallbacks() {
        if (!callbacks.isEmpty()) {
            for (Callback callback : callbacks) {
                callback.onEvent();
            }
        }
    }

    public static final CallbackRegistry getInstance() {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }

    public interface Callback {
        public void onEvent();
    }
}
