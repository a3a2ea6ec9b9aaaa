/*
 * Full-screen variant of the video player, driven by integer control codes through handleControl.
 * Code 1 toggles playback, and code 4 rebuilds the player from its url and title. Code 2 clears
 * the shared playback state, marks it muted and closes the host activity. Codes 5 and 6 first
 * write the current position and playing flag into the shared state and then close. sendAction and
 * adjustVideoLayout do nothing here, and isFullScreen always reports true.
 */
package com.evtanix.android.component.pllive;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import unnamed.MediaPlaybackManager;
import unnamed.PlaybackState;

/**
 * 视频点播全屏播放器
 */
public class PLFullVideoPlayer extends PLVideoPlayer {
    public PLFullVideoPlayer(Context context) {
        this(context, null);
    }

    public PLFullVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLFullVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The resume position is stored before super.init runs, so it is already set when the base
     * initialisation happens.
     */
    public void init(String url, String title, long lastPosition) {
        setLastPosition(lastPosition);
        super.init(url, title);
    }

    @Override
    protected void adjustVideoLayout() {
    }

    @Override
    protected void handleControl(int action) {
        switch (action) {
            case 1:
                // Whichever call runs, its boolean result becomes the new paused flag;
                // startPlayback is chosen when currently paused.
                paused = paused ? startPlayback() : pausePlayback();
                break;
            case 2:
                // Close-and-mute path: the shared state is reset rather than saved, so no position
                // is handed back; context is cast to Activity without a check.
                PlaybackState playbackState = MediaPlaybackManager.getInstance()
                        .getStatus();
                playbackState.reset();
                playbackState.setMuted(true);
                ((Activity) context).finish();
                break;
            case 4:
                resetVideoPlayer(url, title);
                break;
            // Both codes take the save-and-close path below.
            case 5:
            case 6:
                initGestureAndInfo();
                break;
            default:
                break;
        }

    }

    @Override
    protected void sendAction(int action) {

    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 保存播放状态并关闭全屏界面
     */
    private void initGestureAndInfo() {
        // Acts only when hosted by PLFullVideoActivity and a videoView exists; otherwise nothing
        // is saved and the activity stays open.
        if (context != null && context instanceof PLFullVideoActivity
                && videoView != null) {
            getMediaController().hide();
            // reset runs first, so only the ready mark, getLastPosition() and the live isPlaying()
            // value are carried in the shared state after finish.
            PlaybackState playbackState = MediaPlaybackManager.getInstance()
                    .getStatus();
            playbackState.reset();
            playbackState.markVideoReady();
            playbackState.setPositionMs(getLastPosition());
            playbackState.setPlaying(videoView.isPlaying());
            ((Activity) context).finish();
        }
    }

}
