/*
 * Samples another thread's call stack on the RepeatingTask schedule. Each doWork turns the target
 * thread's frames into text, one CRLF-ended line per frame, and stores it keyed by the current
 * time in milliseconds. The sample map is static, so all instances share it and every access locks
 * on it. getSamplesBetween returns the samples with timestamps strictly inside a range, in
 * insertion order.
 */
package unnamed;

import com.evtanix.performancemonitor.blockmonitor.HandlerThreadFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 采样某个线程的函数调用堆栈
 */
public class StackTraceSampler extends RepeatingTask {
    private Thread targetThread;
    private int maxSamples = 50;
    private final static LinkedHashMap<Long, String> samples = new LinkedHashMap<Long, String>();

    public StackTraceSampler(Thread targetThread, int maxSamples, long intervalMs) {
        super(intervalMs);
        this.targetThread = targetThread;
        this.maxSamples = maxSamples;
    }

    public void startSampling(long intervalMs) {
        start();
    }

    public StackTraceSampler(Thread targetThread, long intervalMs) {
        this(targetThread, 50, intervalMs);
    }

    public ArrayList<String> getSamplesBetween(long starttime, long endtime) {
        ArrayList<String> betweenSamples = new ArrayList<String>();
        synchronized (samples) {
            Set<Long> keys = samples.keySet();
            for (Long l : keys) {
                if(starttime < l && l < endtime) {
                    betweenSamples.add(samples.get(l));
                }
            }
            return betweenSamples;
        }
    }

    @Override
    protected void doWork() {
        final StringBuilder result = new StringBuilder();

        for (StackTraceElement stackFrame : targetThread.getStackTrace()) {
            result.append(stackFrame.toString());
            result.append("\r\n");
        }

        synchronized(samples) {
            // Keeps a bounded FIFO: with maxSamples 50, the 51st sample first drops the
            // earliest-inserted key. Zero or negative maxSamples never evicts.
            if(samples.size() == maxSamples && maxSamples > 0) {
                Long key = samples.keySet().iterator().next();
                samples.remove(key);
            }
            // Two samples in the same millisecond share a key, so the later text replaces the
            // earlier one.
            samples.put(System.currentTimeMillis(), result.toString());
        }
    }

    public SampleRunner createRunner() {
        return new SampleRunner();
    }

    public class SampleRunner implements Runnable {

        SampleRunner() {
        }

        @Override
        public void run() {
            doWork();
            if (isRunning()) {
                // Re-posts the inherited task rather than this runner.
                HandlerThreadFactory.getTimerThreadHandler().postDelayed(task, intervalMs);
            }
        }
    }
}
