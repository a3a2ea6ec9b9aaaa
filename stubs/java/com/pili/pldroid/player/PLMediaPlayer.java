/*
 * Stand-in for the PLDroid player SDK (com.pili.pldroid.player, not served; its native decoder is not
 * available on this host): the player plays nothing and reports that to its error listener.
 */
package com.pili.pldroid.player;

public class PLMediaPlayer {
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /** The error reported for every source: no decoder on this host. */
    public static final int ERROR_CODE_PLAYER_UNAVAILABLE = -1;

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp, int preparedTime);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PLMediaPlayer mp);
    }
}
