/*
 * Control panel for recorded (on-demand) video: it binds buttons, title, time labels and a seek
 * bar from one of two layouts chosen by full-screen mode. Each button click becomes an integer
 * control code passed to the ControlAdapter: stop 2, back 6, pause 1, full 5, the same codes
 * PLFullVideoPlayer.handleControl switches on. The seek bar runs from 0 to 1000 and maps linearly
 * onto the duration cached by updateProgress. With instantSeek the music stream is muted during a
 * drag, and seeks are debounced to 200 ms after the last change; otherwise a single seek runs on
 * release.
 */
package com.evtanix.android.component.pllive;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import java.util.Locale;

/**
 * 视频播放器控制器
 */
public class RecordMediaController extends AbsMediaController
        implements View.OnClickListener {
    private ImageButton fullButton;
    private ImageButton pauseButton;
    private TextView titleText;
    private TextView currentTimeText;
    private TextView endTimeText;
    private SeekBar progressSeekBar;
    private ImageButton stopButton;
    private ImageButton backButton;
    /**
     * Cached by updateProgress and used for every seek calculation; until the first update it is
     * 0, so any seek lands at position 0.
     */
    private long duration;

    /**
     * Nothing in this class changes it, so the debounced drag-seek path is the one taken.
     */
    private boolean instantSeek = true;
    /**
     * Read only when the controller view is bound, to enable or disable the seek bar.
     */
    private boolean seekBarDisabled = false;
    /**
     * Holds the latest scheduled seek so the next drag step can cancel it.
     */
    private Runnable pendingSeekTask;

    public RecordMediaController(Context context) {
        super(context);
    }

    public RecordMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every looked-up view is dereferenced below, so both layouts must contain all these ids.
     */
    @Override
    public void initControllerView(View v, boolean fullScreen) {
        fullButton = (ImageButton) v.findViewById(R.id.pl_full_button);
        pauseButton = (ImageButton) v.findViewById(R.id.pl_pause_button);
        currentTimeText = (TextView) v.findViewById(R.id.pl_currenttime_text);
        endTimeText = (TextView) v.findViewById(R.id.pl_endtime_text);
        progressSeekBar = (SeekBar) v.findViewById(R.id.pl_progress_seekbar);
        titleText = (TextView) v.findViewById(R.id.pl_video_title_text);
        stopButton = (ImageButton) v.findViewById(R.id.pl_stop_button);
        backButton = (ImageButton) v.findViewById(R.id.pl_bk_button);

        progressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        progressSeekBar.setThumbOffset(1);
        // A scale of 1000 makes progress a per-mille of the duration.
        progressSeekBar.setMax(1000);
        progressSeekBar.setEnabled(!seekBarDisabled);

        // 设置点击事件
        fullButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Setting a listener on the root makes the panel clickable, so taps on its background are
        // taken here and do not reach views beneath it.
        v.setOnClickListener(this);
    }

    @Override
    protected void updatePauseButton() {
        if (pauseButton == null)
            return;
        if (isPlaying()) {
            pauseButton.setImageResource(R.drawable.pl_video_pause_button);
        } else {
            pauseButton.setImageResource(R.drawable.pl_video_resume_button);
        }
    }

    // 更新百分比
    @Override
    protected long updateProgress() {
        // Returns 0 and skips the update while dragging, so the bar is not pulled away from the
        // user's finger.
        if (getPlayer() == null || isDragging()) {
            return 0;
        }
        long position = getPlayer().getCurrentPosition();
        long duration = getPlayer().getDuration();
        if (progressSeekBar != null) {
            // When the duration is zero or less the thumb is left where it was, but the buffer bar
            // is still updated.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressSeekBar.setProgress((int) pos);
            }
            int percent = getPlayer().getBufferPercentage();
            // Buffer percent 0..100 is scaled to the 0..1000 range, e.g. 45 becomes 450.
            progressSeekBar.setSecondaryProgress(percent * 10);
        }

        this.duration = duration;

        if (endTimeText != null)
            endTimeText.setText(formatTime(this.duration));
        if (currentTimeText != null)
            currentTimeText.setText(formatTime(position));

        return position;
    }

    // 格式化时间(不带小数点)
    private String formatTime(long timeMs) {
        // E.g. 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s, formatted "01:02:05"; 65,000 ms
        // has no hours and gives "01:05".
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes,
                    seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            setDragging(true);

            show(3600000);

            // Message 2 is cancelled for the whole drag and re-posted one second after release.
            getHandler().removeMessages(2);
            if (instantSeek) {
                getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC,
                        true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress,
                boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // E.g. duration 600,000 ms at progress 250 gives 600000*250/1000 = 150,000 ms; long
            // arithmetic keeps the product from overflowing.
            final long position = duration * progress / 1000L;
            String time = formatTime(position);
            if (instantSeek) {
                // Each drag step cancels the previous pending seek, so a seek runs only after 200
                // ms with no further change. It goes through the adapter when one exists,
                // otherwise straight to the player.
                getHandler().removeCallbacks(pendingSeekTask);
                pendingSeekTask = new Runnable() {
                    @Override
                    public void run() {
                        AbsMediaController.ControlAdapter controlAdapter = getControlAdapter();
                        if (controlAdapter != null) {
                            controlAdapter.onSeek(position);
                        }else{
                            getPlayer().seekTo(position);
                        }
                    }
                };
                getHandler().postDelayed(pendingSeekTask, 200);
            }
            // 更新时间
            if (currentTimeText != null)
                currentTimeText.setText(time);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Non-instant mode seeks once, from the bar's final progress.
            if (!instantSeek) {
                long position = duration * bar.getProgress() / 1000L;
                AbsMediaController.ControlAdapter controlAdapter = getControlAdapter();
                if (controlAdapter != null) {
                    controlAdapter.onSeek(position);
                }else{
                    getPlayer().seekTo(position);
                }
            }

            show();

            getHandler().removeMessages(2);
            // The stream is unmuted on every release whatever the mode, then dragging is cleared
            // before message 2 is re-posted.
            getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);
            setDragging(false);
            getHandler().sendEmptyMessageDelayed(2, 1000);
        }
    };

    @Override
    public View getPauseButton() {
        return pauseButton;
    }

    @Override
    protected void setButtonEnabled(int buttonId, boolean value) {
        // Only ids 1, 3 and 4 map to buttons; any other id is ignored.
        switch (buttonId) {
            case 1:
                pauseButton.setEnabled(value);
                break;
            case 3:
                fullButton.setEnabled(value);
                break;
            case 4:
                stopButton.setEnabled(value);
                break;
        }
    }

    @Override
    protected void setButtonVisible(int buttonId, boolean value) {
        // INVISIBLE rather than GONE keeps each hidden button's space in the layout.
        int visibility = (value ? View.VISIBLE : View.INVISIBLE);
        switch (buttonId) {
            case 1:
                pauseButton.setVisibility(visibility);
                break;
            case 3:
                fullButton.setVisibility(visibility);
                break;
            case 4:
                stopButton.setVisibility(visibility);
                break;
        }
    }

    @Override
    protected void setPlayButtonState(boolean playing) {
        if (pauseButton == null) {
            return;
        }
        if (playing) {
            pauseButton.setImageResource(R.drawable.pl_video_resume_button);
        } else {
            pauseButton.setImageResource(R.drawable.pl_video_pause_button);
        }
    }

    @Override
    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public int getControllerViewId(boolean fullScreen) {
        if (fullScreen) {
            return R.layout.control_pl_video_record_player_full;
        } else {
            return R.layout.control_pl_video_record_player;
        }
    }

    @Override
    public void onClick(View v) {
        // 获取控制器
        final AbsMediaController.ControlAdapter controlAdapter = getControlAdapter();
        // Without an adapter every click is dropped, the stop and back buttons included.
        if (controlAdapter == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.pl_stop_button:
                controlAdapter.onControl(2);
                break;
            case R.id.pl_bk_button:
                controlAdapter.onControl(6);
                break;
            case R.id.pl_pause_button:
                controlAdapter.onControl(1);
                break;
            case R.id.pl_full_button:
                controlAdapter.onControl(5);
                break;
        }
    }

}
