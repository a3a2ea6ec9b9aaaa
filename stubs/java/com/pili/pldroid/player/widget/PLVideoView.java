/*
 * Stand-in for the PLDroid player SDK (com.pili.pldroid.player, not served; its native decoder is not
 * available on this host): the player plays nothing and reports that to its error listener.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final PLMediaPlayer player = new PLMediaPlayer();
    private PLMediaPlayer.OnErrorListener onErrorListener;
    /**
     * This stub never calls the info, prepared or completion listeners; the SDK calls them as a
     * stream opens, buffers and ends.
     */
    private PLMediaPlayer.OnInfoListener onInfoListener;
    private PLMediaPlayer.OnPreparedListener onPreparedListener;
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private View bufferingIndicator;
    private String videoPath;
    private int displayAspectRatio;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /**
     * Nothing can be decoded here: the error listener hears so, as a player reports its errors, after
     * start has returned (on the main thread), and nothing plays.
     */
    public void start() {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(GONE);
        }
        final String path = videoPath;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (path != null && path.equals(videoPath) && onErrorListener != null) {
                    onErrorListener.onError(player, PLMediaPlayer.ERROR_CODE_PLAYER_UNAVAILABLE);
                }
            }
        });
    }

    public void pause() {
    }

    public void stopPlayback() {
        videoPath = null;
    }

    public boolean isPlaying() {
        return false;
    }

    /**
     * The SDK reports the end of a seek later through the listener; this stub calls the listener
     * before seekTo returns, and the position stays 0.
     */
    public void seekTo(long position) {
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(player);
        }
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    /**
     * The options are ignored here, whereas the SDK applies them to the player it opens.
     */
    public void setAVOptions(AVOptions options) {
    }

    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
    }

    public int getDisplayAspectRatio() {
        return displayAspectRatio;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setMediaController(IMediaController controller) {
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(PLMediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    /** Percent of the stream buffered ahead; nothing is ever loaded here. */
    public int getBufferPercentage() {
        return 0;
    }
}
