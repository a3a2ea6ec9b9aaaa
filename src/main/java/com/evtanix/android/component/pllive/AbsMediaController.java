/*
 * Puts a control overlay over a PLVideoView, with all its timing in one main-looper Handler.
 * setAnchorView must run first: it inflates the subclass layout, lets the subclass bind its views
 * and moves the overlay into the anchor's parent. show makes the overlay visible, starts a
 * self-repeating progress refresh and arms a fade-out, and hide cancels both. Subclasses draw
 * buttons and progress through the abstract hooks and report user input through the
 * ControlAdapter, which is also told when the overlay appears and disappears.
 */
package com.evtanix.android.component.pllive;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.widget.PLVideoView;

/**
 * Base of the video player's control bars: lays the subclass's controller layout over the video
 * view, shows it for a while (message 1 hides it) and refreshes the progress every second while
 * shown (message 2). The player (PLVideoPlayer) receives the user's actions through ControlAdapter.
 */
public abstract class AbsMediaController extends FrameLayout implements IMediaController {

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_SHOW_PROGRESS = 2;

    /** The player's side of the controller. */
    public interface ControlAdapter {
        boolean isErrorViewVisible();

        boolean isBuffering();

        void onControl(int controlId);

        void onSeek(long progress);

        void onControllerShown();

        void onControllerHidden();
    }

    private PLVideoView player;
    private ControlAdapter controlAdapter;
    private boolean showing;
    private boolean dragging;
    private final AudioManager audioManager;
    /**
     * Bound to the main looper, so hide and updateProgress touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_OUT:
                    hide();
                    break;
                case MSG_SHOW_PROGRESS:
                    updateProgress();
                    // The refresh stops re-posting while dragging or hidden, and a drag's end does
                    // not restart it by itself. A later show call posts it again.
                    if (!dragging && showing) {
                        sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
                    }
                    break;
            }
        }
    };

    public AbsMediaController(Context context) {
        this(context, null);
    }

    public AbsMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setVisibility(View.GONE);
    }

    public abstract void initControllerView(View v, boolean fullScreen);

    public abstract int getControllerViewId(boolean fullScreen);

    public abstract View getPauseButton();

    public abstract void setTitleText(String title);

    protected abstract void updatePauseButton();

    protected abstract long updateProgress();

    protected abstract void setButtonEnabled(int buttonId, boolean value);

    protected abstract void setButtonVisible(int buttonId, boolean value);

    protected abstract void setPlayButtonState(boolean playing);

    @Override
    public void setMediaPlayer(PLVideoView player) {
        this.player = player;
        updatePauseButton();
    }

    /** Inflates the controller layout and lays this controller over the anchor's parent. */
    public void setAnchorView(View anchor, boolean fullScreen) {
        removeAllViews();
        // Inflated with attachToRoot false and then added, so the earlier controller layout
        // removed above is replaced, for example when switching to full screen.
        View root = LayoutInflater.from(getContext()).inflate(getControllerViewId(fullScreen), this, false);
        addView(root);
        initControllerView(root, fullScreen);
        // A view can have only one parent, and addView throws if it already has one, so the
        // controller is detached first. If the anchor has no ViewGroup parent, the controller
        // stays detached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (anchor != null && anchor.getParent() instanceof ViewGroup) {
            ((ViewGroup) anchor.getParent()).addView(this, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the controller; it hides itself after timeout ms, or stays while timeout is 0. */
    public void show(int timeout) {
        // Only the first show after a hide changes visibility and notifies the adapter; repeated
        // calls only refresh the button and the timers.
        if (!showing) {
            setVisibility(View.VISIBLE);
            showing = true;
            if (controlAdapter != null) {
                controlAdapter.onControllerShown();
            }
        }
        updatePauseButton();
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        // Clearing the pending fade-out restarts the timer: show() at 0 ms and again at 2000 ms
        // hides the controller at 5000 ms, not at 3000 ms.
        handler.removeMessages(MSG_FADE_OUT);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MSG_FADE_OUT, timeout);
        }
    }

    public void hide() {
        // This guard keeps the adapter from getting onControllerHidden twice.
        if (!showing) {
            return;
        }
        handler.removeMessages(MSG_SHOW_PROGRESS);
        handler.removeMessages(MSG_FADE_OUT);
        setVisibility(View.GONE);
        showing = false;
        if (controlAdapter != null) {
            controlAdapter.onControllerHidden();
        }
    }

    /** A tap on the video toggles the controller; nothing shows over the error view. */
    public void showonSingleTap() {
        if (showing) {
            hide();
        } else if (controlAdapter == null || !controlAdapter.isErrorViewVisible()) {
            show();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    protected boolean isDragging() {
        return dragging;
    }

    protected void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    protected boolean isPlaying() {
        // False without a player, so updatePauseButton can run before setMediaPlayer.
        return player != null && player.isPlaying();
    }

    protected PLVideoView getPlayer() {
        return player;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    protected AudioManager getAudioManager() {
        return audioManager;
    }

    protected ControlAdapter getControlAdapter() {
        return controlAdapter;
    }

    public void setControlAdapter(ControlAdapter controlAdapter) {
        this.controlAdapter = controlAdapter;
    }
}
