/*
 * Measures frame rate by registering as a Choreographer frame callback that re-posts itself on
 * every frame. Frames are counted until more than intervalMs have passed; the rate is then
 * computed, capped at 60 and pushed to every registered listener. start and stop add and remove
 * the callback, and stop also resets the counters, so the next start primes from a fresh first
 * frame. Choreographer.getInstance is per thread and needs a Looper, so construct and start it on
 * such a thread.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import com.evtanix.performancemonitor.fps.FpsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 帧率计算类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)    // FPS计算必须在API 16之上才能使用
public class FpsCounter implements Choreographer.FrameCallback {

    private long lastFrameTimeMs = 0;
    private int frameCount = 0;
    private List<FpsListener> listeners;
    private int intervalMs = 500;
    private Choreographer choreographer=null;

    public FpsCounter() {
        listeners = new ArrayList<FpsListener>();
        choreographer=Choreographer.getInstance();
    }

    public void start() {
        choreographer.postFrameCallback(this);
    }

    public void stop() {
        lastFrameTimeMs = 0;
        frameCount = 0;
        choreographer.removeFrameCallback(this);
    }

    public void addListener(FpsListener l) {
        listeners.add(l);
    }

    public void setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        final long currentMs = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
        // Zero means no frame has been seen since construction or the last stop; that first frame
        // only sets the baseline and is not counted.
        if (lastFrameTimeMs > 0) {
            final long durationTimeMs = currentMs - lastFrameTimeMs;
            frameCount++;

            if (durationTimeMs > intervalMs) {
                // With 30 frames over 510 ms: 30000 / 510 = 58.8, truncated to 58, plus 1 gives
                // 59.
                int fps = (int) ((double) (frameCount * 1000) / durationTimeMs) + 1;
                //最高为60帧
                if (fps > 60) {
                    fps = 60;
                }
                lastFrameTimeMs = currentMs;
                frameCount = 0;

                for (FpsListener l : listeners) {
                    l.onFpsUpdate(fps);
                }
            }
        } else {
            // 第一帧初始化lastFrameTimeMs
            lastFrameTimeMs = currentMs;
        }

        // Each post fires only once, so re-posting keeps the measurement loop alive until stop
        // removes it.
        choreographer.postFrameCallback(this);
    }
}
