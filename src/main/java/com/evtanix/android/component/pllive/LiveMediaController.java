/*
 * Fills the controller hooks for live playback, using one fixed layout for both screen modes.
 * initControllerView binds four buttons and a title and routes their clicks to onClick, which
 * turns each click into an action code for the ControlAdapter. The base class calls
 * updatePauseButton and updateProgress, and the numeric button ids let callers enable or hide the
 * pause, full-screen and stop buttons.
 */
package com.evtanix.android.component.pllive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtanix.android.futures.R;

/**
 * Control bar of a live stream: back, title, pause, stop and full screen. A live stream has no
 * known length, so there is no progress bar and no seeking.
 */
public class LiveMediaController extends AbsMediaController implements View.OnClickListener {
    private ImageButton fullButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageButton backButton;
    private TextView titleText;

    public LiveMediaController(Context context) {
        super(context);
    }

    public LiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initControllerView(View v, boolean fullScreen) {
        fullButton = (ImageButton) v.findViewById(R.id.pl_full_button);
        pauseButton = (ImageButton) v.findViewById(R.id.pl_pause_button);
        stopButton = (ImageButton) v.findViewById(R.id.pl_stop_button);
        backButton = (ImageButton) v.findViewById(R.id.pl_bk_button);
        titleText = (TextView) v.findViewById(R.id.pl_video_title_text);
        // All four buttons must exist in control_pl_video_live_player; a missing one is null, and
        // its setOnClickListener call throws.
        fullButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public int getControllerViewId(boolean fullScreen) {
        // fullScreen is ignored, so switching to full screen inflates this same layout again.
        return R.layout.control_pl_video_live_player;
    }

    @Override
    public View getPauseButton() {
        return pauseButton;
    }

    @Override
    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    protected void updatePauseButton() {
        // Passes true when playback is paused or there is no player, which shows the resume
        // drawable; while playing it passes false, which shows the pause drawable.
        setPlayButtonState(!isPlaying());
    }

    /** Returns the play position; there is no progress to show. */
    @Override
    protected long updateProgress() {
        // Nothing is drawn here, and with no player the method returns 0.
        return getPlayer() == null ? 0 : getPlayer().getCurrentPosition();
    }

    /** Ids 1, 3 and 4 are pause, full screen and stop, as in RecordMediaController. */
    @Override
    protected void setButtonEnabled(int buttonId, boolean value) {
        View button = findButton(buttonId);
        if (button != null) {
            button.setEnabled(value);
        }
    }

    @Override
    protected void setButtonVisible(int buttonId, boolean value) {
        View button = findButton(buttonId);
        if (button != null) {
            // INVISIBLE keeps the button's space, so the rest of the bar does not shift.
            button.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Any other id, such as 2, yields null, and the enable and visibility calls then do nothing;
     * the back button and the title have no id here.
     */
    private View findButton(int buttonId) {
        switch (buttonId) {
            case 1:
                return pauseButton;
            case 3:
                return fullButton;
            case 4:
                return stopButton;
            default:
                return null;
        }
    }

    @Override
    protected void setPlayButtonState(boolean playing) {
        if (pauseButton == null) {
            return;
        }
        pauseButton.setImageResource(playing ? R.drawable.pl_video_resume_button : R.drawable.pl_video_pause_button);
    }

    /** Action codes 2, 6, 1 and 5 as PLVideoPlayer.handleControl reads them. */
    @Override
    public void onClick(View v) {
        AbsMediaController.ControlAdapter controlAdapter = getControlAdapter();
        // Without an adapter a click is ignored.
        if (controlAdapter == null) {
            return;
        }
        int id = v.getId();
        // Stop sends 2, back sends 6, pause sends 1 and full screen sends 5.
        if (id == R.id.pl_stop_button) {
            controlAdapter.onControl(2);
        } else if (id == R.id.pl_bk_button) {
            controlAdapter.onControl(6);
        } else if (id == R.id.pl_pause_button) {
            controlAdapter.onControl(1);
        } else if (id == R.id.pl_full_button) {
            controlAdapter.onControl(5);
        }
    }
}
