/*
 * Process-wide fan-out of connectivity broadcasts: the app calls onNetworkChange with each
 * broadcast Intent, and every registered listener receives it.
 */
package com.evtanix.bull.module;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the app's connectivity broadcasts on to the plugins' listeners (service 4 of the bundle
 * manager).
 */
public class NetworkChangeObserver {
    public interface NetworkChangeListener {
        void onNetworkChange(Intent intent);
    }

    private static final NetworkChangeObserver INSTANCE = new NetworkChangeObserver();
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static NetworkChangeObserver getInstance() {
        return INSTANCE;
    }

    public void addListener(NetworkChangeListener listener) {
        // Null and an already registered listener are ignored, so each listener is told once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    public void onNetworkChange(Intent intent) {
        // The copy-on-write list iterates over a snapshot, so listeners may add or remove
        // themselves during the call.
        for (NetworkChangeListener listener : listeners) {
            listener.onNetworkChange(intent);
        }
    }
}
