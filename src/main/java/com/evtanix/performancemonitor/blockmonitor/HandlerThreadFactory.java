/*
 * Gives the monitors one shared background Looper thread, so their timed work runs off the main
 * thread.
 */
package com.evtanix.performancemonitor.blockmonitor;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The monitors' background timer thread, started on first use.
 */
public class HandlerThreadFactory {
    private static Handler timerHandler;

    /**
     * Creates the thread under the class lock, so concurrent first callers get the same Handler.
     * Nothing quits the thread.
     */
    public static synchronized Handler getTimerThreadHandler() {
        if (timerHandler == null) {
            HandlerThread thread = new HandlerThread("pm-timer");
            thread.start();
            timerHandler = new Handler(thread.getLooper());
        }
        return timerHandler;
    }
}
