/*
 * Stand-in for the video-witness SDK's stream (LZQH account-opening SDK, not served; native engine):
 * no video session runs on this host. It keeps the state its activity moves it through.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class VideoStreamer {
    public static final int IDLE = 0, STARTED = 1, PAUSED = 2, RELEASED = 3;

    private final Context context;
    private final Activity activity;
    private int state = IDLE;

    public VideoStreamer(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /** Would join the witness's room on the video server; here the session only counts as started. */
    public void start(int userId, int empId, String ip, int port, int roomId) {
        state = STARTED;
    }

    public void pause() {
        if (state == STARTED) {
            state = PAUSED;
        }
    }

    public void resume() {
        if (state == PAUSED) {
            state = STARTED;
        }
    }

    public void restart() {
        resume();
    }

    public void release() {
        state = RELEASED;
    }

    public int getState() {
        return state;
    }
}
