package com.evtanix.performancemonitor.fps;

/**
 * Told each frame rate counted by FpsCounter (frames per second).
 */
public interface FpsListener {
    void onFpsUpdate(int fps);
}
