package unnamed;

/**
 * Told each new frame rate counted by FrameRateCounter (frames per second).
 */
public interface FpsListener3 {
    void onFpsChanged(int fps);
}
