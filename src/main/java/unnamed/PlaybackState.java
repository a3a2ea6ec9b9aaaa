/*
 * Mutable holder for playback position, a numeric play-state code, a mute flag and a
 * video-readiness code. Play state is 0 initially and after reset, 1 when playing and 2 when not
 * playing. Video state 1 means ready and 0 means not ready.
 */
package unnamed;

/**
 * 播放状态
 */
public class PlaybackState {

    private long positionMs;
    private int playState;
    private boolean muted;
    private int videoState;

    public long getPositionMs() {
        return positionMs;
    }

    public void setPositionMs(long ms) {
        this.positionMs = ms;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlaying(boolean isPlaying) {
        // setPlaying(false) stores 2, not 0, so getPlayState can tell a paused player from one
        // that was never set or was reset; isPlaying is true only for 1.
        playState = isPlaying ? 1 : 2;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isPlaying() {
        return playState == 1;
    }

    public boolean isVideoReady() {
        return videoState == 1;
    }

    public void setVideoState(int state) {
        this.videoState = state;
    }

    public void markVideoReady() {
        setVideoState(1);
    }

    public void markVideoNotReady() {
        setVideoState(0);
    }

    public void reset() {
        // reset leaves videoState untouched, so a ready video stays ready after a reset.
        playState = 0;
        positionMs = 0;
        muted = false;
    }
}
