/*
 * Runs, on each lifecycle event, every no-argument method of the implementing class that is marked
 * for that event, calling it reflectively.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Method;

/**
 * A lifecycle observer whose methods marked @OnAppLifecycleEvent(event = ...) run when the
 * observed lifecycle reaches that event.
 */
public interface AppLifecycleObserver extends LifecycleEventObserver {

    @Override
    default void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only the concrete class's own methods are scanned, not inherited ones, and in no
        // guaranteed order.
        for (Method method : getClass().getDeclaredMethods()) {
            OnAppLifecycleEvent mark = method.getAnnotation(OnAppLifecycleEvent.class);
            if (mark != null && mark.event() == event && method.getParameterTypes().length == 0) {
                try {
                    method.setAccessible(true);
                    method.invoke(this);
                } catch (ReflectiveOperationException e) {
                    // A handler that throws arrives wrapped as InvocationTargetException and is
                    // rethrown here, which skips the later handlers for this event.
                    throw new IllegalStateException("cannot run " + method.getName() + " on " + event, e);
                }
            }
        }
    }
}
