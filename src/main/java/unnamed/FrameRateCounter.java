/*
 * Measures frame rate by taking a Choreographer callback on every frame. Once per interval, it
 * reports frames per elapsed second, truncated to an int, to every registered listener.
 */
package unnamed;

import android.annotation.TargetApi;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(16)
class FrameRateCounter implements Choreographer.FrameCallback {
	private Choreographer choreographer;
	private long lastFrameTime = 0;
	private int frameCount = 0;
	private List<FpsListener3> listeners = new ArrayList<>();
	private int intervalMs = 500;

	public FrameRateCounter() {
		// Choreographer.getInstance is per-thread and needs a Looper, so this must be constructed
		// on a looper thread.
		choreographer = Choreographer.getInstance();
	}

	public void start() {
		choreographer.postFrameCallback(this);
	}

	public void stop() {
		lastFrameTime = 0;
		frameCount = 0;
		choreographer.removeFrameCallback(this);
	}

	public void addListener(FpsListener3 listener) {
		listeners.add(listener);
	}

	public void setInterval(int intervalMs) {
		this.intervalMs = intervalMs;
	}

	@Override
	public void doFrame(long frameTimeNanos) {
		long frameTime = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
		// The first frame after construction or stop only records a timestamp, and counting starts
		// with the next frame.
		if (lastFrameTime > 0) {
			long timeSpan = frameTime - lastFrameTime;
			frameCount++;
			if (timeSpan > intervalMs) {
				// Example: 31 frames over 510 ms with a 500 ms interval give 31000 / 510 = 60.78,
				// truncated to 60.
				double fps = (double) (frameCount * 1000) / timeSpan;
				int roundFps = (int) fps;
				lastFrameTime = frameTime;
				frameCount = 0;
				for (FpsListener3 listener : listeners) {
					listener.onFpsChanged(roundFps);
				}
			}
		} else {
			lastFrameTime = frameTime;
		}
		// Reposting on every frame keeps the callback running until stop removes it.
		choreographer.postFrameCallback(this);
	}
}
