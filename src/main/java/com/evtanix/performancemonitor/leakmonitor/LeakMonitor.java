/*
 * Detects objects that outlive their use by keeping only weak references to them and, after
 * requesting a garbage collection, logging any that can still be reached. Destroyed activities are
 * tracked through the application's lifecycle callbacks, which start registers and stop removes.
 * Separately, a single RefWatcher tracks objects passed to it whether or not the monitor is on.
 * Each pass drops the collected references and keeps the live ones, so a leaked object is logged
 * again at every later pass.
 */
package com.evtanix.performancemonitor.leakmonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.evtanix.performancemonitor.PMLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The leak monitor of the debug menu: while on, it keeps weak references to destroyed activities
 * and logs those still reachable after a garbage collection at the next activity destroy.
 */
public class LeakMonitor {
    private static Application application;
    private static final List<WeakReference<Activity>> DESTROYED = new ArrayList<>();

    /**
     * Only destruction is acted on; the other lifecycle events are ignored.
     */
    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityDestroyed(Activity activity) {
            // The check runs before the new activity is added, so a just-destroyed activity is
            // first examined at the next destroy, which gives it time to be collected.
            check();
            synchronized (DESTROYED) {
                DESTROYED.add(new WeakReference<>(activity));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    /**
     * Only the first start registers. The application context must be an Application, or the cast
     * fails.
     */
    public static synchronized void start(Context context) {
        if (application == null && context != null) {
            application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(CALLBACKS);
        }
    }

    public static synchronized void stop() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(CALLBACKS);
            application = null;
            // Forgets the tracked activities, so a later start does not report activities from an
            // earlier run.
            synchronized (DESTROYED) {
                DESTROYED.clear();
            }
        }
    }

    public static synchronized boolean getLeakStatus() {
        return application != null;
    }

    private static void check() {
        // Runtime.gc only requests a collection, so an activity that is in fact collectable may
        // still be reported on this pass.
        Runtime.getRuntime().gc();
        synchronized (DESTROYED) {
            Iterator<WeakReference<Activity>> it = DESTROYED.iterator();
            while (it.hasNext()) {
                Activity activity = it.next().get();
                if (activity == null) {
                    it.remove();
                } else {
                    PMLog.i("LEAK", "destroyed activity still reachable: " + activity.getClass().getName());
                }
            }
        }
    }

    /**
     * A single shared instance that works whether or not the monitor is started.
     */
    private static final RefWatcher REF_WATCHER = new RefWatcher();

    /** Watches objects that should be collected, such as a removed page's components. */
    public static RefWatcher getRefWatcher() {
        return REF_WATCHER;
    }

    /** Keeps weak references to watched objects and logs those still reachable at the next watch after a collection. */
    public static class RefWatcher {
        private final List<WeakReference<Object>> watched = new ArrayList<>();

        /**
         * The check reuses the destroy-time pattern under this watcher's own lock. Passing null
         * only runs the check.
         */
        public synchronized void watch(Object obj) {
            Runtime.getRuntime().gc();
            Iterator<WeakReference<Object>> it = watched.iterator();
            while (it.hasNext()) {
                Object old = it.next().get();
                if (old == null) {
                    it.remove();
                } else {
                    PMLog.i("LEAK", "removed object still reachable: " + old.getClass().getName());
                }
            }
            if (obj != null) {
                watched.add(new WeakReference<>(obj));
            }
        }
    }
}
