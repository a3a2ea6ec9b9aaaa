package com.evtanix.performancemonitor.blockmonitor;

import android.content.Context;

import unnamed.StackTraceSampler;

/**
 * The block (jank) monitor of the debug menu: while on, it samples the main thread's stack on
 * the timer thread, so the stacks of a blocked stretch can be read back.
 */
public class BlockMonitor {
    private static final long SAMPLE_INTERVAL_MS = 100;
    private static StackTraceSampler sampler;

    public static synchronized void start(Context context) {
        if (sampler == null) {
            sampler = new StackTraceSampler(context.getMainLooper().getThread(), SAMPLE_INTERVAL_MS);
            sampler.startSampling(SAMPLE_INTERVAL_MS);
        }
    }

    public static synchronized void stop() {
        if (sampler != null) {
            sampler.stop();
            sampler = null;
        }
    }

    public static synchronized boolean getBlockMonitorStatus() {
        return sampler != null;
    }
}
