/*
 * Stand-in for the video-witness SDK's stream (LZQH account-opening SDK, not served; native engine):
 * no video session runs on this host, so starting, pausing, resuming and releasing change nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class VideoStreamer {

    public VideoStreamer(Context context, Activity activity) {
    }

    /** Would join the witness's room on the video server. */
    public void start(int userId, int empId, String ip, int port, int roomId) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void restart() {
    }

    public void release() {
    }
}
